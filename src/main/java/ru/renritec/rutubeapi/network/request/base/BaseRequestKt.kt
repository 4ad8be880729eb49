@file:JvmName("BaseRequestKt")

package ru.renritec.rutubeapi.network.request.base

/****
 * Дополнения для BaseRequest на уровне Kotlin
 */

private var adUniqueSeed: Long = System.currentTimeMillis()

/** не использовать в мультипоточном режиме, синхронизации здесь нет */
fun createUniqueId() = adUniqueSeed++
