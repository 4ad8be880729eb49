package ru.dorvolio.mediascope.internal.domain

import mt.LogC8E6D9

internal class CalcVts {
    /**
     * Converts milliseconds to whole seconds, truncating, e.g. 1700000000999 gives "1700000000".
     */
    operator fun invoke(currentTimeMillis: Long): String {
        return (currentTimeMillis / 1000).toString().apply { LogC8E6D9.a(this) }
    }
}
