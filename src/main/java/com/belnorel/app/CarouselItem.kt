package com.belnorel.app

// Imagen del carrusel y link opcional que se abre al tocarla
data class CarouselItem(val imageRes: Int, val linkUrl: String?)
