// Stand-in for ExoPlayer 2.9's OkHttp extension (OkHttpDataSourceFactory): http(s) reads through
// an OkHttp Call.Factory.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;

    /**
     * The transfer listener is ignored here, unlike ExoPlayer's OkHttp extension, which reports
     * transfers to it.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource() {
            @Override
            public InputStream open(DataSpec dataSpec) throws IOException {
                // The DataSpec's position and length are ignored and no Range header is sent, so
                // every read starts at byte 0, unlike ExoPlayer's OkHttpDataSource.
                Request request = new Request.Builder().url(dataSpec.uri.toString())
                        .header("User-Agent", userAgent).build();
                Response response;
                try {
                    response = callFactory.newCall(request).execute();
                } catch (IOException e) {
                    throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec);
                }
                if (!response.isSuccessful()) {
                    response.close();
                    throw new InvalidResponseCodeException(response.code(), dataSpec);
                }
                return response.body().byteStream();
            }
        };
    }
}
