/*
 * Builds one DefaultDataSource per request, which picks file, asset, content or http handling from
 * the uri's scheme. Every source shares the same user agent and transfer listener.
 */
package ru.dorvolio.player.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Data sources for progressive streams: files, assets, content and plain http(s).
 */
final class DataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;
    private final TransferListener listener;

    DataSourceFactory(Context context, Uri uri, String userAgent, TransferListener listener) {
        // Keeps the application context, so the factory never holds on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        // The final true allows redirects that switch between http and https.
        return new DefaultDataSource(context, listener, userAgent, true);
    }
}
