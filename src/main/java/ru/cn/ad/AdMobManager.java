/*
 * Loads a banner into an AdView in two phases. A background AsyncTask looks up a fixed ad place
 * and takes the banner_id of its first network whose type is 2. Then onPostExecute, on the main
 * thread, sets that id as the view's ad unit and builds a request, adding a test device when a
 * device id is available. When no place or matching network is found, the view is left untouched.
 */
package ru.cn.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.PinkiePie;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ru.cn.domain.statistics.dorvolio.ErrorCode;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.dorvolio.moneyminer_api.data.replies.AdPlace;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class AdMobManager {
    private static String LOG_TAG = "AdMob";

    public static void loadBanner(final Context context, final AdView adView) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                AdPlace place = DorvolioAds.getPlace("Vq0Ps6K9");
                if (place == null) {
                    return null;
                }
                // Only the first type-2 network is considered: its banner_id is returned even when
                // null, so later type-2 networks are never tried.
                for (AdSystem network : place.networks) {
                    if (network.type != 2) {
                        continue;
                    }
                    String bannerId = network.getParam("banner_id");
                    if (bannerId == null) {
                        // A missing banner_id is reported with the same code, domain and info
                        // format that AdapterLoader uses when an adapter cannot be created.
                        String additionalInfo = "network_id=" + network.id + ";place_id=" + place.placeId;
                        DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, "MoneyMinerErrorDomain", 102, additionalInfo);
                    }

                    return bannerId;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String bannerId) {
                super.onPostExecute(bannerId);
                // Null means no usable id was found, so the ad unit is not set and no request is
                // built.
                if (bannerId == null) {
                    return;
                }

                adView.setAdUnitId(bannerId);
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                String testId = DorvolioAds.getDeviceId(context);
                if(testId != null) {
                    String deviceId = DorvolioAds.getDeviceId(context);
                    requestBuilder.addTestDevice(deviceId);
                }
                requestBuilder.build();

                // Any exception from the load step is logged and swallowed, so it does not escape
                // onPostExecute.
                try {
                    PinkiePie.DianePie();
                } catch (Exception e) {
                    String logTag = LOG_TAG;
                    Log.e(logTag, "Unable to load request", e);
                }

            }
        }.execute();

    }

}
