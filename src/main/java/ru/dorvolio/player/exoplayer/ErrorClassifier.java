/*
 * Turns an ExoPlaybackException into an ExoPlaybackError carrying a numeric code and an ordered
 * report. Renderer and source failures are narrowed by the exception's cause, and some cases add
 * fields such as MIME type, decoder name, HTTP status, message or request URI. Other exception
 * types, and causes not listed, keep code 0 and get the cause's text under "trace". The report
 * always begins with "content" and, when given, "codecs", such as the string from
 * DetailObserver.getCodecs.
 */
package ru.dorvolio.player.exoplayer;

import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

final class ErrorClassifier {

    /**
     * uri must be non-null, since its text is always written to the report.
     */
    static ExoPlaybackError classify(ExoPlaybackException exception, Uri uri, String codecs) {
        Map<String, String> detailedReport = new LinkedHashMap<>();
        detailedReport.put("content", uri.toString());
        if (codecs != null) {
            detailedReport.put("codecs", codecs);
        }

        // 0 marks an unclassified error
        int errorCode = 0;
        // The code reads this cause in every branch, and also when the code stays 0, so it is
        // expected to be non-null.
        Throwable cause = exception.getCause();

        switch (exception.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    detailedReport.put("mime", decoderInitializationException.mimeType);

                    // Without a decoder name, a query failure underneath gives 751, a required
                    // secure decoder gives 755, and anything else 750. With a name, the name is
                    // recorded and the code is 750.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorCode = 751;
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorCode = 755;
                        } else {
                            errorCode = 750;
                        }
                    } else {
                        detailedReport.put("name", decoderInitializationException.decoderName);
                        errorCode = 750;
                    }

                } else if (cause instanceof MediaCodecUtil.DecoderQueryException) {
                    errorCode = 751;
                } else if (cause instanceof UnsupportedDrmException) {
                    // Below SDK 18, any unsupported DRM gets 752 whatever its reason. From 18 on,
                    // an unsupported scheme and other reasons get separate codes.
                    if (Build.VERSION.SDK_INT < 18) {
                        errorCode = 752;
                    } else if (((UnsupportedDrmException) cause).reason
                            == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                        errorCode = 754;
                    } else {
                        errorCode = 753;
                    }
                } else if (cause instanceof UnsupportedCodecException) {
                    errorCode = 760;
                    detailedReport.put("mime", ((UnsupportedCodecException) cause).mime);

                } else if (cause instanceof AudioSink.InitializationException) {
                    errorCode = 764;
                }
                break;
            case ExoPlaybackException.TYPE_SOURCE:
                // Checked before HttpDataSourceException, which this type extends, so status codes
                // aren't lost. A 403 gives 756 and any other status 757, for example "404" with
                // 757.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    HttpDataSource.InvalidResponseCodeException httpCodeException = ((HttpDataSource.InvalidResponseCodeException) cause);
                    errorCode = httpCodeException.responseCode == 403 ? 756 : 757;

                    String code = String.valueOf(httpCodeException.responseCode);
                    detailedReport.put("code", code);
                    detailedReport.put("uri", httpCodeException.dataSpec.uri.toString());
                } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    errorCode = 758;
                    HttpDataSource.HttpDataSourceException e = ((HttpDataSource.HttpDataSourceException) cause);
                    // The inner cause's message is preferred over the wrapper's own message.
                    detailedReport.put("comment", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                    detailedReport.put("uri", e.dataSpec.uri.toString());
                } else if (cause instanceof BehindLiveWindowException) {
                    errorCode = 759;
                } else if (cause instanceof HlsPlaylistTracker.PlaylistStuckException) {
                    errorCode = 761;
                } else if (cause instanceof HlsPlaylistTracker.PlaylistResetException) {
                    errorCode = 762;
                } else if (cause instanceof UnrecognizedInputFormatException) {
                    errorCode = 763;
                    // Of the classified cases, only this one adds the trace.
                    detailedReport.put("trace", cause.toString());
                }
                break;
            default:
                break;
        }

        // For example, a renderer cause not listed above ends here with code 0 and its text as the
        // trace.
        if (errorCode == 0) {
            detailedReport.put("trace", cause.toString());
        }

        // The original exception is passed along with the code and report.
        return new ExoPlaybackError(errorCode, detailedReport, exception);
    }
}
