package ru.cn.tv.mobile;

import android.content.Intent;

/**
 * Where view models send the user: the host activity binds one (StbActivity starts the route's
 * intent). The purchase and link-device routes are implicit intents their screens answer; the
 * play routes are answered by the phone's main activity.
 */
public interface Routable {

    String ACTION_PURCHASE = "ru.cn.tv.action.PURCHASE";
    String ACTION_PURCHASE_NO_ADS = "ru.cn.tv.action.PURCHASE_NO_ADS";
    String ACTION_LINK_DEVICE = "ru.cn.tv.action.LINK_DEVICE";
    String ACTION_PLAY_CHANNEL = "ru.cn.tv.action.PLAY_CHANNEL";
    String ACTION_PLAY_TELECAST = "ru.cn.tv.action.PLAY_TELECAST";
    String ACTION_PLAY_MOVIE = "ru.cn.tv.action.PLAY_MOVIE";
    String ACTION_PLAY_SERIES = "ru.cn.tv.action.PLAY_SERIES";

    void navigate(Route to);

    /** The player's Buy on a denied location, which passes the location's contractor and channel. */
    default void purchase(long contractorId, long channelId) {
        navigate(new Route(new Intent(ACTION_PURCHASE)
                .putExtra("contractorId", contractorId)
                .putExtra("channelId", channelId)));
    }

    default void purchaseNoAds() {
        navigate(new Route(new Intent(ACTION_PURCHASE_NO_ADS)));
    }

    default void playChannel(long channelId) {
        navigate(new Route(new Intent(ACTION_PLAY_CHANNEL).putExtra("channelId", channelId)));
    }

    default void playTelecast(long telecastId) {
        navigate(new Route(new Intent(ACTION_PLAY_TELECAST).putExtra("telecastId", telecastId)));
    }

    default void playMovie(long movieId) {
        navigate(new Route(new Intent(ACTION_PLAY_MOVIE).putExtra("movieId", movieId)));
    }

    default void playSeries(long seriesId) {
        navigate(new Route(new Intent(ACTION_PLAY_SERIES).putExtra("seriesId", seriesId)));
    }

    default void linkDevice() {
        navigate(new Route(new Intent(ACTION_LINK_DEVICE)));
    }

    final class Route {
        private final Intent intent;

        public Route(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
