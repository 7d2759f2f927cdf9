package com.belnorel.app;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int dorado = 0x7f05005a;
        public static int ic_launcher_background = 0x7f050061;
        public static int purple_200 = 0x7f0502fa;
        public static int purple_500 = 0x7f0502fb;
        public static int purple_700 = 0x7f0502fc;
        public static int teal_200 = 0x7f050309;
        public static int teal_700 = 0x7f05030a;
        public static int white = 0x7f05030d;

        private color() {}
    }

    public static final class drawable {
        public static int acuario = 0x7f070078;
        public static int aries = 0x7f070079;
        public static int background_layers = 0x7f07007c;
        public static int background_solid = 0x7f07007d;
        public static int btn_horoscope = 0x7f070082;
        public static int btn_instagram = 0x7f070083;
        public static int btn_qr = 0x7f070084;
        public static int cancer = 0x7f070089;
        public static int capricornio = 0x7f07008a;
        public static int carousel_1 = 0x7f07008b;
        public static int carousel_2 = 0x7f07008c;
        public static int carousel_3 = 0x7f07008d;
        public static int carousel_4 = 0x7f07008e;
        public static int carousel_5 = 0x7f07008f;
        public static int escorpion = 0x7f070095;
        public static int fondo_inicio = 0x7f070096;
        public static int geminis = 0x7f070097;
        public static int ic_instagram = 0x7f0700a1;
        public static int ic_launcher_background = 0x7f0700a3;
        public static int ic_launcher_foreground = 0x7f0700a4;
        public static int ic_whatsapp = 0x7f0700ad;
        public static int leo = 0x7f0700af;
        public static int libra = 0x7f0700b0;
        public static int logo_placeholder = 0x7f0700b1;
        public static int piscis = 0x7f0700fa;
        public static int sagitario = 0x7f0700fb;
        public static int tauro = 0x7f0700fc;
        public static int titulo_virales = 0x7f0700fe;
        public static int virgo = 0x7f070101;

        private drawable() {}
    }

    public static final class font {
        public static int cinzel_decorative_regular = 0x7f080000;

        private font() {}
    }

    public static final class id {
        public static int barcodeScannerView = 0x7f090051;
        public static int bgImage = 0x7f090056;
        public static int bgImageWeb = 0x7f090057;
        public static int btnHoroscope = 0x7f09005b;
        public static int btnInstagram = 0x7f09005c;
        public static int btnNext = 0x7f09005d;
        public static int btnPrev = 0x7f09005e;
        public static int btnScanQr = 0x7f09005f;
        public static int btnWhatsapp = 0x7f090060;
        public static int carouselItemRoot = 0x7f090063;
        public static int carouselViewPager = 0x7f090064;
        public static int imageCarousel = 0x7f0900cf;
        public static int imageView = 0x7f0900d0;
        public static int imgTitle = 0x7f0900d1;
        public static int ivSign = 0x7f0900d8;
        public static int logoApp = 0x7f0900e5;
        public static int playerContainer = 0x7f09014d;
        public static int playerControls = 0x7f09014e;
        public static int progressBar = 0x7f090152;
        public static int recyclerView = 0x7f090158;
        public static int root = 0x7f09015f;
        public static int scrollHoroscope = 0x7f090168;
        public static int titleVirales = 0x7f0901bb;
        public static int tvDate = 0x7f0901cc;
        public static int tvHoroscope = 0x7f0901cd;
        public static int tvQrHint = 0x7f0901ce;
        public static int tvSignName = 0x7f0901cf;
        public static int tvSubtitle = 0x7f0901d0;
        public static int txtCarouselTitle = 0x7f0901d1;
        public static int webCard = 0x7f0901de;
        public static int webPlayer = 0x7f0901df;
        public static int webView = 0x7f0901e0;

        private id() {}
    }

    public static final class layout {
        public static int activity_player = 0x7f0c001c;
        public static int activity_qr_scanner = 0x7f0c001d;
        public static int activity_webview = 0x7f0c001e;
        public static int activity_welcome = 0x7f0c001f;
        public static int galleryactivity = 0x7f0c0030;
        public static int horoscopeactivity = 0x7f0c0031;
        public static int item_carousel = 0x7f0c0034;
        public static int item_gallery = 0x7f0c0035;
        public static int videoactivity = 0x7f0c0073;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_background = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_round = 0x7f0e0003;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f11001c;
        public static int descubri_taza = 0x7f110031;
        public static int instrucciones_nfc = 0x7f110039;
        public static int seguinos_en_instagram = 0x7f1100b1;
        public static int virales_del_dia = 0x7f1100b5;

        private string() {}
    }

    public static final class style {
        public static int SignButtonStyle = 0x7f120193;
        public static int Theme_BelnoRel = 0x7f120228;
        public static int Theme_NFCPlayer = 0x7f120276;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int nfc_tech_filter = 0x7f140002;

        private xml() {}
    }
}
