/*
 * Shows one clickable entry per contractor row delivered by AccountsViewModel, each with a masked
 * image loaded by Picasso. Tapping an entry finishes the host activity with the contractor id as
 * its result. onCreate creates an empty screen and subscribes to the view model's cursor. Each
 * delivery appends entries through addContractor and then installs the screen with
 * setPreferenceScreen. The screen is created once, so a later delivery adds to the entries already
 * on it.
 */
package ru.cn.tv.mobile.settings.accounts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import ru.cn.domain.statistics.AnalyticsManager;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.utils.MaskTransformation;
import ru.onlain.tv.mobile.moe.R;

public class AccountsPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Root screen that collects the contractor entries; it is created in onCreate and reused for
     * every cursor delivery.
     */
    private PreferenceScreen mainScreen;
    private AccountsViewModel viewModel;

    /**
     * Creates one entry titled with the display name. On click it logs a store-open event with the
     * title and source "settings", then finishes the activity with RESULT_OK and a "contractor"
     * long extra. The caller thereby receives the chosen id.
     */
    private void addContractor(final String title, final long contractorId, final String imageUrl) {
        final PreferenceScreen account = getPreferenceManager().createPreferenceScreen(getActivity());
        account.setLayoutResource(R.layout.preference_contractor);
        account.setTitle(title);
        account.setOnPreferenceClickListener(preference -> {
            AnalyticsManager.store_open(title, "settings");
            Intent intent = new Intent();
            intent.putExtra("contractor", contractorId);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        });

        RequestCreator requestCreator = Picasso.with(getActivity()).load(imageUrl);
        requestCreator.placeholder(R.drawable.my_channels_default_picture);
        requestCreator.transform(new MaskTransformation(getActivity(), R.drawable.ic_contractor_mask));
        // Picasso may call back after the fragment has left its activity. Both callbacks that
        // touch the entry return early when getActivity() is null, because getResources() would
        // throw once the fragment is detached.
        requestCreator.into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (getActivity() == null) {
                    return;
                }

                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                account.setIcon(drawable);
            }

            // On failure the entry keeps the placeholder icon that onPrepareLoad set.
            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                if (getActivity() == null) {
                    return;
                }

                account.setIcon(drawable);
            }
        });

        mainScreen.addPreference(account);
    }

    /**
     * A null or empty cursor returns early without installing the screen. Otherwise each row
     * yields an id, an image URL and a title, where brand_name wins over name when it is non-null.
     * Example: name "A" with brand "B" gives the title "B"; name "A" with brand null gives "A".
     */
    private void setContractors(Cursor contractors) {
        if (contractors == null || contractors.getCount() <= 0) {
            return;
        }

        long id;
        String image;
        String name;
        String brand;

        contractors.moveToFirst();

        while (!contractors.isAfterLast()) {
            id = contractors.getLong(contractors.getColumnIndex(BaseColumns._ID));
            image = contractors.getString(contractors.getColumnIndex("image"));
            name = contractors.getString(contractors.getColumnIndex("name"));
            brand = contractors.getString(contractors.getColumnIndex("brand_name"));

            if (brand != null) {
                name = brand;
            }

            addContractor(name, id, image);
            contractors.moveToNext();
        }

        // The screen is installed only after every row has been appended, so all the entries
        // appear together.
        setPreferenceScreen(mainScreen);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        viewModel = ViewModels.get(this, AccountsViewModel.class);
        // Uses this fragment as the lifecycle owner, so updates reach setContractors only while
        // the fragment is active and stop when it is destroyed.
        viewModel.contractors().observe(this, this::setContractors);
    }
}
