/*
 * Account info reply filled by Gson; both fields may stay null, and the private setters leave them
 * to reflection.
 */
package ru.dorvolio.auth_api.dto

import com.google.gson.annotations.SerializedName

class AccountInfoDto {
    @SerializedName("account_id")
    var accountId: Long? = null
        private set

    /**
     * Absent for an anonymous account.
     */
    @SerializedName("login")
    var login: String? = null
        private set
}
