package ru.dorvolio.auth.internal.storagev2

import com.google.gson.annotations.SerializedName

/**
 * Stored form of a V2 token, not the server's reply.
 */
internal class TokenDto(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("expires_in")
    val expiresInSeconds: Long?,
    @SerializedName("created_at")
    val createdAtTimestampSeconds: Long?
)
