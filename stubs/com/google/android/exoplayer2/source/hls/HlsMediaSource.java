// Stand-in for ExoPlayer 2.9 (HlsMediaSource): reads the master playlist (variants, audio and
// subtitle renditions) and the first variant's media playlist (tags, duration, live or not, program
// date). Segments are not fetched.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern TYPE = Pattern.compile("TYPE=([A-Z-]+)");
    private static final Pattern LANGUAGE = Pattern.compile("LANGUAGE=\"(.+?)\"");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    private String read(Uri uri) throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(new DataSpec(uri))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8");
            if (!text.startsWith("#EXTM3U")) {
                throw new UnrecognizedInputFormatException("Not an HLS playlist: " + uri);
            }
            return text;
        }
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference).toString());
    }

    @Override
    public Description load() throws IOException {
        Description description = new Description();
        String playlist = read(uri);
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> audio = new ArrayList<>();
        List<TrackGroup> text = new ArrayList<>();
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            String firstVariant = null;
            String[] lines = playlist.split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.length) {
                    Matcher bandwidth = BANDWIDTH.matcher(line);
                    Matcher resolution = RESOLUTION.matcher(line);
                    boolean sized = resolution.find();
                    // Every variant is labelled video/avc and its CODECS attribute is not read,
                    // unlike ExoPlayer's playlist parser, which takes sample types from the
                    // declared codecs.
                    variants.add(new Format(String.valueOf(variants.size()), "video/avc",
                            bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : 0,
                            sized ? Integer.parseInt(resolution.group(1)) : 0,
                            sized ? Integer.parseInt(resolution.group(2)) : 0, null));
                    if (firstVariant == null) {
                        firstVariant = lines[i + 1].trim();
                    }
                } else if (line.startsWith("#EXT-X-MEDIA")) {
                    Matcher type = TYPE.matcher(line);
                    Matcher language = LANGUAGE.matcher(line);
                    String lang = language.find() ? language.group(1) : null;
                    String kind = type.find() ? type.group(1) : "";
                    String id = String.valueOf(i);
                    if (kind.equals("AUDIO")) {
                        audio.add(new TrackGroup(new Format(id, "audio/mp4a-latm", 0, 0, 0, lang)));
                    } else if (kind.equals("SUBTITLES")) {
                        text.add(new TrackGroup(new Format(id, "text/vtt", 0, 0, 0, lang)));
                    } else if (kind.equals("CLOSED-CAPTIONS")) {
                        text.add(new TrackGroup(new Format(id, MimeTypes.APPLICATION_CEA608, 0, 0, 0, lang)));
                    }
                }
            }
            // Only the first variant's media playlist is read, and only once, unlike ExoPlayer,
            // which loads the selected variant's playlist and reloads live ones as they grow.
            playlist = read(resolve(uri, firstVariant));
        }
        if (variants.isEmpty()) {
            variants.add(new Format("0", "video/avc", 0, 0, 0, null));
        }
        if (audio.isEmpty()) {
            audio.add(new TrackGroup(new Format("audio", "audio/mp4a-latm", 0, 0, 0, null)));
        }

        List<String> tags = new ArrayList<>();
        double seconds = 0;
        boolean ended = false;
        for (String line : playlist.split("\\r?\\n")) {
            if (!line.startsWith("#")) {
                continue;
            }
            tags.add(line);
            Matcher extinf = EXTINF.matcher(line);
            if (extinf.find()) {
                seconds += Double.parseDouble(extinf.group(1));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && description.windowStartTimeMs == C.TIME_UNSET) {
                description.windowStartTimeMs = Util.parseXsDateTime(line.substring(line.indexOf(':') + 1).trim());
            }
        }
        description.manifest = new HlsManifest(new HlsPlaylist(tags));
        description.isDynamic = !ended;
        description.durationMs = (long) (seconds * 1000);
        description.video = new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0])));
        description.audio = new TrackGroupArray(audio.toArray(new TrackGroup[0]));
        description.text = new TrackGroupArray(text.toArray(new TrackGroup[0]));
        return description;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
