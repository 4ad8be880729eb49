/*
 * Gson-mapped ad targeting predicate whose matches method checks a list of tag ids against its
 * parts, combined according to form.
 */
package ru.dorvolio.moneyminer_api.data.replies

import com.google.gson.annotations.SerializedName

class AdPredicate(
    @SerializedName("form")
    private val form: Int = 0,
    @SerializedName("parts")
    private val parts: List<AdPredicatePart>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdPredicate) return false

        if (form != other.form) return false
        if (parts != other.parts) return false

        return true
    }

    override fun hashCode(): Int {
        var result = form
        result = 31 * result + (parts?.hashCode() ?: 0)
        return result
    }

    fun matches(tags: List<Long>) =
        if (parts == null || parts.isEmpty()) true // No predicate - conform unconditionally
        else {
            // Parts whose negative and positive lists are both null or empty are dropped; if none
            // remain, the predicate matches everything.
            val nonEmptyParts = parts.filter { !(it.negative.isNullOrEmpty() && it.positive.isNullOrEmpty()) }
            when {
                nonEmptyParts.isEmpty() -> true
                // Form 0 needs every part to match conjunctively, and form 1 needs any part to
                // match disjunctively; any other form matches unconditionally.
                form == 0 -> nonEmptyParts.all { part -> part.matchesConjuctive(tags) }
                form == 1 -> nonEmptyParts.any { part -> part.matchesDisjunctive(tags) }
                else -> true // Unknown predicate
            }
        }

    override fun toString(): String {
        return "AdPredicate(form=$form, parts=$parts)"
    }
}
