/*
 * A stream in which every emission is a whole list of creatives.
 */
package ru.dorvolio.promoblock

import io.reactivex.Observable

interface PromoBlockCreativeSource {
    fun creatives(): Observable<List<Creative>>
}
