/*
 * Store of tracking events that supports listing, a membership test, adding and removing.
 */
package ru.dorvolio.tracking_api.data;

import java.util.List;

interface EventsStorage {
    List<TrackingEvent> allEvents();

    boolean contains(TrackingEvent event);

    void add(TrackingEvent event);

    void remove(TrackingEvent event);
}
