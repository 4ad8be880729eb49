/*
 * Builds AdPredicate values from JSON with Gson and checks matches against lists of tag ids. It
 * covers how the form and parts decide a match, and that a missing form, empty parts or an unknown
 * form value match any tag list.
 */
package ru.dorvolio.moneyminer_api

import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dorvolio.moneyminer_api.data.replies.AdPredicate

class AdPredicateTest {

    private fun predicate(json: String) = Gson().fromJson(json, AdPredicate::class.java)

    @Test
    fun allPartsMustHoldInFormZeroAndAnyInFormOne() {
        val parts = """[{"positive_tags":[1,2]},{"negative_tags":[9]}]"""
        val all = predicate("""{"form":0,"parts":$parts}""")
        assertTrue(all.matches(listOf(2L)))
        assertFalse(all.matches(listOf(2L, 9L)))
        assertFalse(all.matches(listOf(3L)))

        val any = predicate("""{"form":1,"parts":[{"positive_tags":[1,2]},{"positive_tags":[5],"negative_tags":[9]}]}""")
        assertTrue(any.matches(listOf(1L, 2L)))
        assertTrue(any.matches(listOf(5L)))
        assertFalse(any.matches(listOf(1L, 9L)))
    }

    @Test
    fun noPartsEmptyPartsAndUnknownFormsMatchEverything() {
        // Neither an empty object, nor a part with no tags, nor form 7 with a positive tag may
        // filter anything out, even for an empty tag list.
        assertTrue(predicate("{}").matches(emptyList()))
        assertTrue(predicate("""{"form":0,"parts":[{}]}""").matches(emptyList()))
        assertTrue(predicate("""{"form":7,"parts":[{"positive_tags":[1]}]}""").matches(emptyList()))
    }
}
