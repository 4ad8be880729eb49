/*
 * Checks PlaybackErrors.errorMessage, which takes a context, an error code and a player type. Each
 * code is looked up only within the table for its player type. The known pairs give their own
 * strings, and anything unmatched gives the generic text.
 */
package ru.cn.tv.player;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.onlain.tv.mobile.moe.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void codesAreReadOnlyWithinTheirPlayerType() {
        // Code 1001 has its own message only under player type 0.
        assertEquals(context.getString(R.string.string_7f0f00dc), PlaybackErrors.errorMessage(context, 1001, 0));
        assertEquals(context.getString(R.string.string_7f0f00cf), PlaybackErrors.errorMessage(context, 756, 5));
        assertEquals(context.getString(R.string.string_7f0f00d0), PlaybackErrors.errorMessage(context, 764, 5));
        assertEquals(context.getString(R.string.string_7f0f00d2), PlaybackErrors.errorMessage(context, 1, 105));
        // The same code from another player type, and unknown codes or types, give the generic text.
        String generic = context.getString(R.string.string_7f0f00e0);
        assertEquals(generic, PlaybackErrors.errorMessage(context, 1001, 5));
        assertEquals(generic, PlaybackErrors.errorMessage(context, 756, 0));
        assertEquals(generic, PlaybackErrors.errorMessage(context, 2100, 105));
        assertEquals(generic, PlaybackErrors.errorMessage(context, 1, 7));
    }
}
