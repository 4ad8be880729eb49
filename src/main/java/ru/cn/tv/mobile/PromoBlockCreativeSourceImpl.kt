/*
 * Turns the promo block API reply into a list of domain creatives, with the work done off the main
 * thread. creatives() gets the API from the callable on the IO scheduler, subscribes to its
 * select() stream, and maps each reply. Items are dropped when they have no mobile promo image or
 * their content is NotSupported. A smart TV image, if present, is carried along as a bonus image.
 */
package ru.cn.tv.mobile

import com.soywiz.klock.DateTime
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.dorvolio.promoblock.Creative
import ru.dorvolio.promoblock.CreativeContent
import ru.dorvolio.promoblock.CreativeImage
import ru.dorvolio.promoblock.PromoBlockCreativeSource
import ru.dorvolio.promoblock_api.dto.CreativeContentDto
import ru.dorvolio.promoblock_api.dto.CreativeDto
import ru.dorvolio.promoblock_api.dto.CreativeProfileDto
import ru.dorvolio.promoblock_api.dto.PromoBlockDto
import ru.dorvolio.promoblock_api.retrofit.PromoBlockApi
import java.util.concurrent.Callable

class PromoBlockCreativeSourceImpl(
    private val promoBlockApiCallable: Callable<PromoBlockApi>
) : PromoBlockCreativeSource {

    /**
     * Null input gives null. NotSupported throws, so callers must drop those items first, as
     * creativeOrNull does.
     */
    private fun creativeContentOrNull(item: CreativeContentDto?): CreativeContent? =
        item?.let {
            when (it) {
                is CreativeContentDto.NotSupported -> error("Filter not supported content before mapping!")
                is CreativeContentDto.Channel -> CreativeContent.Channel(it.id)
                is CreativeContentDto.Movie -> CreativeContent.Movie(it.id)
                is CreativeContentDto.Series -> CreativeContent.Series(it.id)
                is CreativeContentDto.TvShow -> CreativeContent.TvShow(it.id)
                is CreativeContentDto.Telecast -> CreativeContent.Telecast(it.id, it.channelId, it.title ?: "",
                    DateTime(it.startTime?.time ?: 0), DateTime(it.endTime?.time ?: 0))
            }
        }

    /**
     * Rejected items are skipped, so a reply with no usable items yields an empty list rather than
     * an error.
     */
    private fun creativeList(reply: PromoBlockDto) = reply.items.mapNotNull { creativeOrNull(it) }

    private fun creativeOrNull(item: CreativeDto): Creative? {
        val image = imageOrNull(item, CreativeProfileDto.MOBILE_PROMO_BLOCK)
        // Checking content here keeps creativeContentOrNull's error branch from being reached on
        // this path.
        val supportedContent = item.content != CreativeContentDto.NotSupported
        return if (image != null && supportedContent) {
            // The smart TV image is optional: listOfNotNull gives an empty list when it is absent
            // and a single element when it is present.
            val smartTvImage = imageOrNull(item, CreativeProfileDto.SMART_TV_PROMO_BLOCK)
            Creative(
                id = item.id,
                image = image,
                bonusImages = listOfNotNull(smartTvImage),
                content = creativeContentOrNull(item.content),
                title = item.title,
                subtitle = item.subtitle,
                publicationEndTime = item.publicationEndTime?.time?.let { DateTime(it) }
            )
        } else {
            null
        }
    }

    private fun imageOrNull(item: CreativeDto, profile: CreativeProfileDto): CreativeImage? {
        // A null images list or no image with this profile gives null; if several images share the
        // profile, the first one is used.
        val dto = item.images
            ?.firstOrNull { it.profile == profile }
        return if (dto != null) {
            CreativeImage(
                url = dto.url,
                width = dto.widthPx,
                height = dto.heightPx
            )
        } else {
            null
        }
    }

    /**
     * fromCallable defers obtaining the API until subscription and runs it on IO, and an exception
     * from call() arrives as onError. Each reply emitted by select() produces one list.
     */
    override fun creatives(): Observable<List<Creative>> =
        Observable.fromCallable { promoBlockApiCallable.call() }
            .subscribeOn(Schedulers.io())
            .flatMap {
                it.select()
                    .subscribeOn(Schedulers.io())
            }
            .map { reply ->
                creativeList(reply)
            }

}
