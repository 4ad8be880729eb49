/*
 * Declares the Retrofit endpoints for account info, token issue and device code; each call returns
 * a Single that emits the parsed response or an error.
 */
package ru.dorvolio.auth_api.retrofit

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.dorvolio.auth_api.dto.AccountInfoDto
import ru.dorvolio.auth_api.dto.DeviceCodeDto
import ru.dorvolio.auth_api.dto.TokenDto

interface AuthApi {

    @GET("account")
    fun accountInfo(@Query("access_token") accessToken: String): Single<AccountInfoDto>

    /**
     * One form-encoded endpoint serves every grant type; Retrofit leaves out fields whose value is
     * null, so callers pass only the fields their grant needs.
     */
    @POST("token")
    @FormUrlEncoded
    fun token(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("signature") signature: String? = null,
        @Field("refresh_token") refreshToken: String? = null,
        @Field("code") code: String? = null,
        @Field("redirect_uri") redirectUri: String? = null,
        @Field("anonymous_token") anonymousToken: String? = null,
        @Field("device_code") deviceCode: String? = null
    ): Single<TokenDto>

    @GET("device_code")
    fun deviceCode(@Query("client_id") clientId: String): Single<DeviceCodeDto>

    companion object
}
