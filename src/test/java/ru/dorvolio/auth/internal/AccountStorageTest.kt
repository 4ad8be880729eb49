/*
 * Checks that AccountStorage keeps accounts in the "auth" SharedPreferences. A second instance
 * reads back what the first one saved, which shows the data is persisted and not just held in
 * memory. It also checks that saving a V1 token is refused without touching the stored entry, and
 * that remove clears the slot.
 */
package ru.dorvolio.auth.internal

import android.content.Context

import com.soywiz.klock.DateTime
import com.soywiz.klock.hours

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import ru.dorvolio.auth.data.Account
import ru.dorvolio.auth.data.Token

@RunWith(RobolectricTestRunner::class)
class AccountStorageTest {

    private val storage = AccountStorage(RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE))

    @Test
    fun accountIsReadBackAsSavedAndOnlyV2TokensAreSaved() {
        // 1_700_000_000_999 ms is expected back as 1_700_000_000_000, so createdAt is stored to
        // whole seconds.
        val createdAt = DateTime.fromUnix(1_700_000_000_999L)
        storage.save(3, Account.Personal(42, Token.V2("a", "r", 2.hours, createdAt), "anna"))

        val account = AccountStorage(RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE))[3] as Account.Personal
        val token = account.token as Token.V2
        assertEquals(42L, account.accountId)
        assertEquals("anna", account.username)
        assertEquals("a", token.accessToken)
        assertEquals("r", token.refreshToken)
        assertEquals(2.hours, token.timeToLive)
        assertEquals(1_700_000_000_000L, token.createdAt.unixMillisLong)
        // Slot 4 was never written, so the lookup gives null.
        assertNull(storage[4])

        // A V1 token must throw IllegalStateException; fail() catches a save that went through,
        // and slot 3 must still hold the earlier V2 entry.
        try {
            storage.save(3, Account.Anonymous(1, Token.V1("b", "r")))
            fail()
        } catch (expected: IllegalStateException) {
        }
        assertEquals("a", storage[3]!!.token.accessToken)

        storage.remove(3)
        assertNull(storage[3])
    }
}
