/*
 * Listens to a SimpleExoPlayer's audio and video renderer debug events and records decoder names,
 * current input formats and live decoder counters for each track. When either track's format
 * changes, it reports the bitrate of the selected video track to an optional quality listener.
 * checkPlaybackDiscontinuities runs once per reset. When enough video buffers have arrived, it
 * logs a detailed report if too many video buffers were dropped or the audio and video render
 * rates differ, and it counts clean checks in between. reset clears the per-item state and arms
 * the check again.
 */
package ru.dorvolio.player.exoplayer;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dorvolio.player.base.ChangeQualityListener;

import timber.log.Timber;

final class DetailObserver implements AudioRendererEventListener, VideoRendererEventListener {

    /**
     * Counter objects come from the enabled callbacks and are read later without copying. The
     * disabled callbacks clear them.
     */
    private DecoderCounters audioDecoderCounters;
    private Format audioFormat;
    private DecoderCounters videoDecoderCounters;
    private Format videoFormat;

    private String audioCodec;
    private String videoCodec;

    /**
     * Allows one discontinuity check per reset.
     */
    private boolean needsCheckDiscontinuity = true;
    /**
     * Counts consecutive checks that passed. It goes into the next report and is zeroed after it,
     * and reset does not clear it.
     */
    private int successfulSequence;

    /**
     * Held weakly, so track lookups return null once the player has been collected.
     */
    private WeakReference<SimpleExoPlayer> playerRef;
    private ChangeQualityListener qualityListener;

    DetailObserver(SimpleExoPlayer player) {
        playerRef = new WeakReference<>(player);

        // Registration happens in the constructor, so events arrive as soon as the observer
        // exists.
        player.addAudioDebugListener(this);
        player.addVideoDebugListener(this);
    }

    private Format getSelectedFormat(int format) {
        SimpleExoPlayer player = playerRef.get();
        if (player == null) {
            return null;
        }

        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        // Selection index i matches renderer index i. The first non-null selection whose renderer
        // has the requested track type wins; otherwise the result is null.
        for (int i = 0; i < trackSelections.getAll().length; i++) {
            TrackSelection selection = trackSelections.getAll()[i];
            if (selection != null && player.getRendererType(i) == format) {
                return selection.getSelectedFormat();
            }
        }
        return null;
    }

    private String serializedCounters(DecoderCounters counters) {
        // The order is input, dropped, skipped, rendered, then max consecutive dropped. For
        // example: "200,12,0,188,4".
        String counter = TextUtils.join(",", Arrays.asList(
                counters.inputBufferCount,
                counters.droppedBufferCount,
                counters.skippedOutputBufferCount,
                counters.renderedOutputBufferCount,
                counters.maxConsecutiveDroppedBufferCount));
        return counter;
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Timber.i("Init audio decoder %s", decoderName);

        this.audioCodec = decoderName;
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        audioFormat = null;
        audioDecoderCounters = null;

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        audioDecoderCounters = counters;
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        // The first format after a reset is only stored. Only a change from a different known
        // format triggers a report. Even for audio, the bitrate comes from the video selection, or
        // 0 if there is none.
        if (audioFormat != null && !audioFormat.equals(format) && qualityListener != null) {
            // Quality is reported by the selected video track bitrate
            Format selectedFormat = getSelectedFormat(C.TRACK_TYPE_VIDEO);
            int bitrate = selectedFormat != null ? selectedFormat.bitrate : 0;
            qualityListener.qualityChanged(bitrate);
        }
        audioFormat = format;
    }

    @Override
    public void onAudioSessionId(int sessionId) {

    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    /**
     * successfulSequence and qualityListener survive a reset.
     */
    void reset() {
        this.audioCodec = null;
        this.videoCodec = null;

        this.videoFormat = null;
        this.audioFormat = null;
        this.videoDecoderCounters = null;
        this.audioDecoderCounters = null;

        needsCheckDiscontinuity = true;
    }

    void checkPlaybackDiscontinuities(Uri uri) {
        // Both renderers must be enabled. The flag is cleared before the size test, so a check
        // with too few buffers also uses up the single attempt.
        if (videoDecoderCounters == null || audioDecoderCounters == null || !needsCheckDiscontinuity) {
            return;
        }
        needsCheckDiscontinuity = false;

        // Fewer than 20 video input buffers are too few to judge, and nothing is counted.
        if (videoDecoderCounters.inputBufferCount < 20) {
            return;
        }

        // For example, 12 dropped of 200 inputs gives 0.06, which is over 0.05 and reported.
        // Rendered 190/200 = 0.95 against audio 480/500 = 0.96 differs by only 0.01.
        float dropScore = (float) videoDecoderCounters.droppedBufferCount / videoDecoderCounters.inputBufferCount;
        float videoDecodeRate = (float) videoDecoderCounters.renderedOutputBufferCount / videoDecoderCounters.inputBufferCount;
        float audioDecodeRate = (float) audioDecoderCounters.renderedOutputBufferCount / audioDecoderCounters.inputBufferCount;

        if (dropScore > 0.05f || Math.abs(audioDecodeRate - videoDecodeRate) > 0.05f) {
            Map<String, String> detailedReport = new LinkedHashMap<>();
            detailedReport.put("video", serializedCounters(videoDecoderCounters));
            detailedReport.put("audio", serializedCounters(audioDecoderCounters));
            // Video then audio MIME types, with a comma only when both are known. The key is left
            // out when neither is.
            String mime = "";
            if (videoFormat != null && videoFormat.sampleMimeType != null) {
                mime += videoFormat.sampleMimeType;
            }
            if (audioFormat != null && audioFormat.sampleMimeType != null) {
                if (mime.length() > 0) {
                    mime += ",";
                }
                mime += audioFormat.sampleMimeType;
            }
            if (mime.length() > 0) {
                detailedReport.put("mime", mime);
            }
            detailedReport.put("decoders", videoCodec + "," + audioCodec);
            String seq = String.valueOf(successfulSequence);
            detailedReport.put("seq", seq);
            detailedReport.put("uri", uri.toString());

            // The report is logged as an ExoPlaybackError with code 800 and no cause, then the run
            // of clean checks starts again.
            Timber.d(new ExoPlaybackError(800, detailedReport, null));
            successfulSequence = 0;
        } else {
            successfulSequence++;
        }
    }

    void setQualityListener(ChangeQualityListener listener) {
        qualityListener = listener;
    }

    /**
     * Joins the video then audio decoder names with a comma, or returns null when neither is
     * known.
     */
    String getCodecs() {
        List<String> codecs = new ArrayList<>();
        if (videoCodec != null) {
            codecs.add(videoCodec);
        }
        if (audioCodec != null) {
            codecs.add(audioCodec);
        }
        if (codecs.size() == 0) {
            return null;
        }
        return TextUtils.join(",", codecs);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Timber.i("Init video decoder %s", decoderName);

        this.videoCodec = decoderName;
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        videoFormat = null;
        videoDecoderCounters = null;

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        videoDecoderCounters = counters;
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // Same rule as the audio path: the first format is only stored, and a real change reports
        // the selected video bitrate.
        if (videoFormat != null && !videoFormat.equals(format) && qualityListener != null) {
            Format selectedFormat = getSelectedFormat(C.TRACK_TYPE_VIDEO);
            int bitrate = selectedFormat != null ? selectedFormat.bitrate : 0;
            qualityListener.qualityChanged(bitrate);
        }
        videoFormat = format;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
