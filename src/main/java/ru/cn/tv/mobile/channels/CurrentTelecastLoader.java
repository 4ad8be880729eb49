/*
 * Shows the programme now airing on a channel, taken from a shared per-process cache or fetched in
 * batches from the TV content provider. Each subclass instance is bound to one channel through
 * setChannelId and receives results through telecastTitle. A cache miss registers a Request under
 * the channel id and, if no batch is waiting, posts a message that fires 350 ms later. The handler
 * then starts a RequestLoader, which queries every unscheduled request at once, then fills the
 * cache and calls back each loader still bound to its channel. The static maps and flag are shared
 * by all instances.
 */
package ru.cn.tv.mobile.channels;

import android.content.Context;
import android.database.CursorWrapper;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.TelecastItemCursor;

public abstract class CurrentTelecastLoader {

    /**
     * Taken from the first instance's context and reused by every background query.
     */
    private static Context applicationContext;

    private long channelId;

    public CurrentTelecastLoader(Context context) {

        if(applicationContext == null)
            applicationContext = context.getApplicationContext();
    }

    public void load() {

        if(channelId <= 0)
            return;

        // A missing entry and a null one stored after a query without a row for the channel are
        // both treated as a miss.
        Data data = this.data.get(channelId);

        if(data != null && !data.isOutdated()) {

            telecastTitle(data.title, data.time, data.duration);

        } else {

            synchronized (pendingRequests) {

                Request request = pendingRequests.get(channelId);

                if(request == null) {

                    request = new Request();
                    request.channelId = channelId;
                    pendingRequests.put(channelId, request);
                }

                // The last loader to ask for this channel receives the result, and any earlier one
                // is displaced.
                request.target = this;

                // Only the first miss after a batch starts posts the message, so misses arriving
                // within 350 ms share one query.
                if(shouldDelayRequests) {

                    shouldDelayRequests = false;
                    handler.sendEmptyMessageDelayed(1, 350);
                }
            }

            // Placeholder shown until the batch delivers.
            telecastTitle("...", 0, 0);
        }
    }

    /**
     * Detaches this loader from any pending result and unbinds it, so later load calls return at
     * once.
     */
    public void reset() {

        if(channelId <= 0)
            return;

        synchronized (pendingRequests) {

            Request request = pendingRequests.get(channelId);

            if(request != null)
                request.target = null;
        }

        channelId = 0;
    }

    public void setChannelId(long channel_id) {

        if(channelId != channel_id)
            this.channelId = channel_id;

        // Reloads even when the id is unchanged.
        load();
    }

    protected abstract void telecastTitle(String title, long time, long duration);

    private static class Data {

        String title;
        long time;
        long duration;

        /**
         * Times are in seconds, and a zero time or duration is always stale. Example: time 1000
         * with duration 1800 ends at 2800, so at 2801 the entry is outdated and load asks again.
         */
        boolean isOutdated() {

            if(time == 0 || duration == 0)
                return true;

            long t = System.currentTimeMillis() / 1000;

            return time + duration < t;
        }
    }

    private static class Request {

        CurrentTelecastLoader target;
        long channelId;
        Data result;
        /**
         * Set once a RequestLoader has taken the request, so a later batch skips it.
         */
        boolean scheduled;
    }

    private static LongSparseArray<Data> data = new LongSparseArray<>();
    private static boolean shouldDelayRequests = true;
    private static final LongSparseArray<Request> pendingRequests = new LongSparseArray<>();
    private static Handler handler = new Handler(msg -> {

        if (msg.what != 1)
            return false;

        synchronized (pendingRequests) {

            // Set back here so that a miss arriving after this batch starts posts the next one.
            shouldDelayRequests = true;
            new RequestLoader(pendingRequests).execute();

            return true;
        }
    });

    static class RequestLoader extends AsyncTask<Void, Void, Void> {

        private final LongSparseArray<Request> requests = new LongSparseArray<>();

        public RequestLoader(LongSparseArray<Request> requests) {

            for(int i = 0; i < requests.size(); i++) {

                Request r = requests.valueAt(i);

                if(r.scheduled)
                    continue;

                r.scheduled = true;
                this.requests.put(r.channelId, r);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            String[] ids = new String[requests.size()];

            for(int i = 0; i < requests.size(); i++) {
                String channelId = String.valueOf(requests.valueAt(i).channelId);
                ids[i] = channelId;
            }

            // Channel ids are passed as selection arguments, and the resolver's cursor wraps a
            // TelecastItemCursor.
            TelecastItemCursor c = (TelecastItemCursor) ((CursorWrapper) applicationContext.getContentResolver().query(
                    TvContentProviderContract.currentTelecasts(), null, null, ids, null))
                    .getWrappedCursor();

            if(c == null || c.getCount() == 0)
                return null;

            while(c.moveToNext()) {

                Request r = requests.get(c.getChannelId());

                r.result = new Data();

                r.result.title = c.getTitle();
                r.result.time = c.getTime();
                r.result.duration = c.getDuration();
            }

            c.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            synchronized (pendingRequests) {

                for(int i = 0; i < requests.size(); i++) {

                    Request r = requests.valueAt(i);

                    pendingRequests.remove(r.channelId);

                    // Stored even when null, so a channel with no row is requested again on its
                    // next load.
                    data.put(r.channelId, r.result);

                    // Skips loaders that were reset or moved to another channel meanwhile.
                    if(r.target == null || r.target.channelId != r.channelId)
                        continue;

                    if (r.result != null)
                        r.target.telecastTitle(r.result.title, r.result.time, r.result.duration);
                    else
                        r.target.telecastTitle("", 0, 0);
                }
            }
        }
    }
}
