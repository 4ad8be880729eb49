/*
 * Gson-mapped key/value pair whose properties can be set only from inside the class; equality and
 * hash compare both nullable fields, with a null field hashing as 0, so instances with the same
 * key and value are equal and hash alike.
 */
package ru.dorvolio.moneyminer_api.data.replies

import com.google.gson.annotations.SerializedName

class AdSystemParam {
    @SerializedName("key")
    var key: String? = null
        private set

    @SerializedName("value")
    var value: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdSystemParam) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "AdSystemParam(key=$key, value=$value)"
    }
}
