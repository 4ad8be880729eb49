/*
 * Holds the token endpoint's JSON response in Gson fields; each field is nullable, so success and
 * error responses share one shape.
 */
package ru.dorvolio.auth_api.dto

import com.google.gson.annotations.SerializedName

class TokenDto {
    @SerializedName("access_token")
    var accessToken: String? = null
        private set

    @SerializedName("refresh_token")
    var refreshToken: String? = null
        private set

    @SerializedName("expires_in")
    var expiresInSeconds: Long? = null
        private set

    @SerializedName("token_type")
    private var tokenType: String? = null

    /**
     * Filled when the server returns an error instead of a token.
     */
    @SerializedName("error")
    var error: String? = null
        private set

    @SerializedName("error_description")
    private var errorDescription: String? = null
}
