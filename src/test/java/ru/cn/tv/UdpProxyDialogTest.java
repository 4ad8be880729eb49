package ru.cn.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.domain.UDPProxySettings;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;

@RunWith(RobolectricTestRunner.class)
public class UdpProxyDialogTest {

    @Test
    public void theProxyEnteredIsSavedOnOk() {
        AppCompatActivity activity = Panels.host(new android.support.v4.app.Fragment());
        enter(activity, "4022");
        // a port out of range is taken as none, like an empty one: the stored port stays
        enter(activity, "4000100000");

        UDPProxySettings settings = new UDPProxySettings(activity);
        assertTrue(settings.isEnabled());
        assertEquals("127.0.0.1", settings.getAddress());
        assertEquals(4022, settings.getPort());
    }

    private static void enter(AppCompatActivity activity, String port) {
        UdpProxyDialog dialog = new UdpProxyDialog();
        dialog.showNow(activity.getSupportFragmentManager(), "dialog");

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        LinearLayout layout = (LinearLayout) findForm(alert.getWindow().getDecorView());
        ((CheckBox) layout.getChildAt(0)).setChecked(true);
        ((EditText) layout.getChildAt(1)).setText("127.0.0.1");
        ((EditText) layout.getChildAt(2)).setText(port);
        Finger.tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findForm(View view) {
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() == 3
                && ((LinearLayout) view).getChildAt(0) instanceof CheckBox)
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findForm(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
