package ru.cn.tv.mobile

/** What a launch intent asks the main activity to show. */
sealed class MobileAppArgs {

    /** A push notification opened; id is the push id (pdid). */
    sealed class Push(val id: Long) : MobileAppArgs() {
        class WithoutParams(id: Long) : Push(id)
        class Channel(id: Long, val catalogItem: Long) : Push(id)
        class Telecast(id: Long, val catalogItem: Long) : Push(id)
        class AppUpdate(id: Long) : Push(id)
        class Collection(id: Long, val collection: Long) : Push(id)
        class Url(id: Long, val url: String) : Push(id)
    }

    sealed class Reminder : MobileAppArgs() {
        class Channel(val channelId: Long) : Reminder()
        class Telecast(val telecastId: Long) : Reminder()
    }

    class Channel(val cnId: Long) : MobileAppArgs()

    object DisableAd : MobileAppArgs()

    /** Opened from a link to one of the app's pages. */
    sealed class DeepLink : MobileAppArgs() {
        class Telecast(val telecastId: Long) : DeepLink()
        class Collection(val collectionId: Long) : DeepLink()
        class Movie(val movieId: Long) : DeepLink()
    }
}
