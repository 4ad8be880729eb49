package ru.cn.tv;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.cn.testing.Finger;
import ru.cn.testing.Panels;

@RunWith(RobolectricTestRunner.class)
public class PreferenceListDialogTest {

    @Test
    public void theChosenOptionGoesBackWithItsPreferenceKey() throws Exception {
        AppCompatActivity activity = Panels.host(new android.support.v4.app.Fragment());
        List<String> chosen = new ArrayList<>();
        PreferenceListDialog dialog = PreferenceListDialog.newInstance("Quality", "quality_level", new String[]{"Auto", "High", "Low"});
        dialog.setListener((index, key) -> chosen.add(key + ":" + index));
        dialog.showNow(activity.getSupportFragmentManager(), "dialog");

        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        Finger.frames(list, () -> list.getChildCount() == 3);
        Finger.tap(list.getChildAt(2));

        assertEquals("[quality_level:2]", chosen.toString());
    }
}
