// Stand-in for ExoPlayer 2.9 (DefaultDataSource): opens file, asset, content and http(s) URIs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSource implements HttpDataSource {
    private final Context context;
    private final String userAgent;

    /**
     * The listener and the redirect flag are ignored, unlike ExoPlayer, which reports transfers to
     * one and lets the other allow redirects between http and https.
     */
    public DefaultDataSource(Context context, TransferListener listener, String userAgent, boolean allowCrossProtocolRedirects) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if ("asset".equals(scheme)) {
            return context.getAssets().open(uri.getPath().substring(1));
        }
        if ("content".equals(scheme)) {
            return context.getContentResolver().openInputStream(uri);
        }
        if (!scheme.startsWith("http")) {
            throw new IOException("Unsupported scheme: " + scheme);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new InvalidResponseCodeException(code, dataSpec);
            }
            return connection.getInputStream();
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + uri, e, dataSpec);
        }
    }
}
