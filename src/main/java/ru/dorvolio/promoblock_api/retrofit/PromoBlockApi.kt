/*
 * Retrofit interface to the promo block server. It has one call, select, which returns the whole
 * promo block. create builds it on the given OkHttp client with Gson and RxJava 2 adapters. Gson
 * is given a custom deserializer for CreativeContentDto, because content is polymorphic: its
 * "type" field decides which subclass the rest of the object becomes.
 */
package ru.dorvolio.promoblock_api.retrofit

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import ru.dorvolio.promoblock_api.dto.CreativeContentDto
import ru.dorvolio.promoblock_api.dto.PromoBlockDto

interface PromoBlockApi {

    @GET("select")
    fun select(): Observable<PromoBlockDto>

    companion object {
        /** The content's "type" picks its class; a type this client does not know is NotSupported. */
        private val contentDeserializer = JsonDeserializer<CreativeContentDto> { json, _, context ->
            val type = json.asJsonObject.get("type")?.asString
            when (type) {
                "channel" -> context.deserialize<CreativeContentDto>(json, CreativeContentDto.Channel::class.java)
                "telecast" -> context.deserialize<CreativeContentDto>(json, CreativeContentDto.Telecast::class.java)
                "movie" -> context.deserialize<CreativeContentDto>(json, CreativeContentDto.Movie::class.java)
                "series" -> context.deserialize<CreativeContentDto>(json, CreativeContentDto.Series::class.java)
                "tvshow" -> context.deserialize<CreativeContentDto>(json, CreativeContentDto.TvShow::class.java)
                else -> CreativeContentDto.NotSupported
            }
        }

        // Retrofit requires location to end in a slash, and the relative path select is then
        // resolved under it; each subscription to select makes a new request.
        fun create(location: String, client: OkHttpClient): PromoBlockApi =
            Retrofit.Builder()
                .baseUrl(location)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(CreativeContentDto::class.java, contentDeserializer)
                    .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PromoBlockApi::class.java)
    }
}
