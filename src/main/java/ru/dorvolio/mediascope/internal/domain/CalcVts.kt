/*
 * Converts milliseconds to whole seconds as a decimal string, truncating, so 1999 gives "1".
 */
package ru.dorvolio.mediascope.internal.domain

internal class CalcVts {
    operator fun invoke(currentTimeMillis: Long): String {
        return (currentTimeMillis / 1000).toString()
    }
}
