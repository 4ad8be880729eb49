/*
 * Maps a playback error code, together with its division number, to a localized message string,
 * and falls back to one shared message for any pair not listed.
 */
package ru.cn.tv.player;

import android.content.Context;

import ru.onlain.tv.mobile.moe.R;

class PlaybackErrors {

    /**
     * The lookup has two levels: division picks the table and error picks the string. Division 0
     * knows only 1001, division 5 covers 750 through 764, and division 105 knows only error 1.
     */
    static String errorMessage(Context context, int error, int division) {

        if (division == 0) {
            switch (error) {

                case 1001:
                    return context.getString(R.string.string_7f0f00dc);
            }

        } else if (division == 5) {

            switch (error) {

                case 750:
                    return context.getString(R.string.string_7f0f00d3);

                case 751:
                    return context.getString(R.string.string_7f0f00d4);

                case 752:
                    return context.getString(R.string.string_7f0f00da);

                case 753:
                    return context.getString(R.string.string_7f0f00e1);

                case 754:
                    return context.getString(R.string.string_7f0f00e4);

                case 755:
                    return context.getString(R.string.string_7f0f00db);

                case 756:
                    return context.getString(R.string.string_7f0f00cf);

                case 757:
                    return context.getString(R.string.string_7f0f00d8);

                case 758:
                    return context.getString(R.string.string_7f0f00d7);

                case 759:
                    return context.getString(R.string.string_7f0f00d1);

                case 760:
                    return context.getString(R.string.string_7f0f00e3);

                case 761:
                    return context.getString(R.string.string_7f0f00dd);

                case 762:
                    return context.getString(R.string.string_7f0f00d9);

                case 763:
                    return context.getString(R.string.string_7f0f00e2);

                case 764:
                    return context.getString(R.string.string_7f0f00d0);
            }

        } else if (division == 105) {
            if (error == 1)
                return context.getString(R.string.string_7f0f00d2);
        }

        // Reached when no case returned, e.g. division 5 with error 765, or division 0 with error
        // 750, because each code is matched only within its own division.
        return context.getString(R.string.string_7f0f00e0);
    }
}
