/*
 * Checks that DeferredMenuItem holds visibility and a click listener set before any MenuItem
 * exists and applies them when one is attached. After that, new values reach the item at once, and
 * setting a null listener stops clicks from reaching the old one.
 */
package ru.cn.tv.player;

import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeferredMenuItemTest {
    @Test
    public void valuesSetBeforeTheItemExistsApplyWhenItComesAndLaterOnesAtOnce() {
        DeferredMenuItem deferred = new DeferredMenuItem();
        // A one-element array lets the lambda change the flag.
        boolean[] clicked = {false};
        deferred.isVisible().set(false);
        deferred.getClickListener().set(item -> clicked[0] = true);

        MenuItem item = new RoboMenuItem(RuntimeEnvironment.getApplication());
        // Attaching the item applies the stored visibility and listener.
        deferred.setMenuItem(item);
        assertFalse(item.isVisible());
        ((RoboMenuItem) item).click();
        assertTrue(clicked[0]);

        deferred.isVisible().set(true);
        assertTrue(item.isVisible());
        // A cleared listener stops clicks from reaching the old one.
        clicked[0] = false;
        deferred.getClickListener().set(null);
        ((RoboMenuItem) item).click();
        assertFalse(clicked[0]);
    }
}
