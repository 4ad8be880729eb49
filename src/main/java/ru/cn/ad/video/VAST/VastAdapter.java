/*
 * Loads a VAST ad on a background thread: macros in the configured tag are filled with the
 * device's ad ID and a UUID, the base class resolves the tag into ad info, and the listener then
 * hears loaded or error on the main thread.
 */
package ru.cn.ad.video.VAST;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.VASTUtils;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class VastAdapter extends VastBaseAdapter {
    private final String vastTag;

    public VastAdapter(Context context, AdSystem adSystem) {
        super(context, adSystem);
        vastTag = adSystem.getParamOrThrow("vast_ad_tag");
    }

    @Override
    protected void onLoad() {
        // Both are reset before the task starts, so a reload never reuses ad info or wrapper
        // parsers from an earlier load.
        videoAdInfo = null;
        parsers = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg) {
                String gadId = Utils.getGadId(context);
                String vastPlaylistWithMacro = VASTUtils.replaceMacros(vastTag, gadId, Utils.getUUID(context));
                String finalVastPlaylist = vastPlaylistWithMacro;

                VastAdapter.this.getVastResult(finalVastPlaylist);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener == null) {
                    return;
                }
                // The base class can create ad info before it finds a playable file, so a missing
                // video URI also counts as failure.
                if (videoAdInfo != null && videoAdInfo.videoUri != null) {
                    listener.onAdLoaded();
                } else {
                    listener.onError();
                }
            }
        }.execute();
    }
}
