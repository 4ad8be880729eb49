/*
 * Shows the parental pin dialog in its show and change modes over a provider that holds the stored
 * pin 4321. The listener's callbacks are recorded in answers. show() hosts an empty fragment to
 * get an activity, shows the dialog at once with showNow, and waits for the button the tests tap
 * to become enabled. Text is set directly into the edit texts before that button is tapped. The
 * tests can then read the mismatch message, the cleared field and the provider insert.
 */
package ru.cn.tv.stb.parental.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.testing.Finger;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;
import ru.onlain.tv.mobile.moe.R;

@RunWith(RobolectricTestRunner.class)
public class PinCodeDialogFragmentTest {
    /**
     * Records "ok" and "cancel" in call order, so its string form shows which callbacks ran and
     * how often.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        RowsProvider.register();
        Panels.bindApplication();
        // The stored pin is 4321, and the change test types the same value as the current pin.
        RowsProvider.put(TvContentProviderContract.userPornoPinCode(), new String[]{"pincode"}, new Object[]{"4321"});
    }

    private View show(PinCodeDialogFragment.DialogType type) throws Exception {
        AppCompatActivity activity = Panels.host(new android.support.v4.app.Fragment());
        PinCodeDialogFragment dialog = new PinCodeDialogFragment();
        dialog.setDialogType(type);
        dialog.setPinCodeDialogListener(new PinCodeDialogFragment.PinCodeDialogListener() {
            @Override
            public void okButtonClickDataValid() {
                answers.add("ok");
            }

            @Override
            public void noButtonClick() {
                answers.add("cancel");
            }
        });
        dialog.showNow(activity.getSupportFragmentManager(), "pin");
        View view = dialog.getView();
        // Continuing only once the button is enabled keeps the tests from typing into a dialog
        // that is still loading.
        Panels.waitFor(() -> view.findViewById(R.id.id_7f0901b1).isEnabled());
        return view;
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    @Test
    public void aCreatedPinIsShown() throws Exception {
        View view = show(PinCodeDialogFragment.DialogType.showPin);

        // The shown text embeds the 4321 stored in setUp.
        assertEquals("Your PIN: 4321", ((TextView) view.findViewById(R.id.id_7f090248)).getText().toString());
    }

    @Test
    public void theNewPinIsSavedOnlyWhenConfirmed() throws Exception {
        View view = show(PinCodeDialogFragment.DialogType.changePin);
        TextView error = view.findViewById(R.id.id_7f090125);

        type(view, R.id.id_7f0900a7, "4321");
        type(view, R.id.id_7f090197, "5555");
        type(view, R.id.id_7f090198, "5556");
        // 5555 against 5556 do not match, so the dialog must show the mismatch message and write
        // nothing.
        Finger.tap(view.findViewById(R.id.id_7f0901b1));
        assertEquals("The PINs do not match", error.getText().toString());
        assertTrue(RowsProvider.inserted.isEmpty());

        // After a mismatch the new-pin field is emptied, so it has to be typed again.
        assertEquals("", ((EditText) view.findViewById(R.id.id_7f090197)).getText().toString());
        type(view, R.id.id_7f090197, "5555");
        type(view, R.id.id_7f090198, "5555");
        Finger.tap(view.findViewById(R.id.id_7f0901b1));
        // The listener fired only once, after the matching pair, and the earlier mismatch added
        // nothing.
        assertEquals("[ok]", answers.toString());
        Panels.waitFor(() -> !RowsProvider.inserted.isEmpty());
        // The insert arrives asynchronously after the callback, so the test waits for it before
        // reading the new pin under pin_code.
        assertEquals("5555", RowsProvider.inserted.get(0).getAsString("pin_code"));
    }
}
