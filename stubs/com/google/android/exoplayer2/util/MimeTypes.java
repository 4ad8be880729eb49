// Stand-in for ExoPlayer 2.9 (MimeTypes).
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_CEA608 = "application/cea-608";
}
