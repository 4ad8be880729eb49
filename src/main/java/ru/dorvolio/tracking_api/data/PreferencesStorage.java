/*
 * Keeps tracking events both in memory and in a private SharedPreferences file, one JSON string
 * per event keyed by its decimal id. The constructor reloads every stored event and advances the
 * id counter past the largest stored id, so new ids never reuse a saved key. Adds and removes
 * update the list and the file together, the file through asynchronous apply calls.
 */
package ru.dorvolio.tracking_api.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class PreferencesStorage implements EventsStorage{
    private final SharedPreferences preferences;
    /**
     * Highest id handed out or loaded so far; zero means no event has an id yet.
     */
    private long sequenceNumber = 0;
    private final List<TrackingEvent> events = Collections.synchronizedList(new ArrayList<TrackingEvent>());

    PreferencesStorage(Context context){
        this.preferences = context.getSharedPreferences("tracking.events", Context.MODE_PRIVATE);

        List<TrackingEvent> events = new ArrayList<>();
        final Map<String, ?> map = preferences.getAll();

        final Gson gson =  new Gson();

        // Each preference value is read as an event JSON string; entries that parse to null are
        // skipped.
        for (String key : map.keySet()) {
            final String str = (String) map.get(key);
            final TrackingEvent event = gson.fromJson(str, TrackingEvent.class);

            if (event != null) {
                // The id field is not written to JSON, so it is restored from the key. Example:
                // keys "3" and "7" leave sequenceNumber at 7, and the next new event gets 8.
                event.id = Long.valueOf(key);
                sequenceNumber = Math.max(event.id, sequenceNumber);
                events.add(event);
            }
        }

        this.events.addAll(events);
    }

    /**
     * Synchronized so two threads adding events cannot receive the same id.
     */
    private synchronized long nextId(){
        sequenceNumber++;
        return sequenceNumber;
    }

    @Override
    public List<TrackingEvent> allEvents(){
        //new copy of list to prevent concurrent access
        return new ArrayList<TrackingEvent>(events);
    }

    @Override
    public boolean contains(TrackingEvent event){
        return events.contains(event);
    }

    @Override
    public void add(TrackingEvent event){
        // An id of 0 marks an event that has not been stored yet; reloaded events already carry
        // their key as id.
        if(event.id == 0){
            event.id = nextId();
        }

        final String key = String.valueOf(event.id);
        // An existing key is only logged; the event is still added to the list and its stored JSON
        // is replaced.
        if(preferences.contains(key)){
            final String message = "TrackingAPI:Trying to add event " + event.toJson() + " while there already has event " + preferences.getString(key,"");
            final RuntimeException exception = new IllegalArgumentException(message);
            Log.e("TrackingStorage", "collision in tracking events",exception);
        }

        events.add(event);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, event.toJson());
        editor.apply();
    }

    @Override
    public void remove(TrackingEvent event){
        // List removal matches by equals, which TrackingEvent does not override, so only the same
        // object instance is removed; the key is derived from its id.
        events.remove(event);

        final SharedPreferences.Editor editor = preferences.edit();
        final String key = String.valueOf(event.id);
        editor.remove(key);
        editor.apply();
    }

}
