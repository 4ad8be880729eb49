/*
 * One image address together with its size in pixels.
 */
package ru.dorvolio.promoblock

data class CreativeImage(val url: String, val width: Int, val height: Int)
