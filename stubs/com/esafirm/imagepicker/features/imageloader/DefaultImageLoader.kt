// Stand-in for esafirm's image picker (not served): the picker's image loader.
package com.esafirm.imagepicker.features.imageloader

/**
 * Empty here, while the library's DefaultImageLoader draws the gallery thumbnails.
 */
class DefaultImageLoader
