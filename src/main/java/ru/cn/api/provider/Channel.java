/*
 * Holds one channel's identity, display fields and flags, plus a list of stream locations that
 * addLocation grows and deleteDoubles reduces to unique addresses.
 */
package ru.cn.api.provider;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.iptv.replies.MediaLocation;

public class Channel {

    public long channelId = 0;
    public String title;
    public int number = 0;

    public boolean isPornoChannel = false;

    public boolean isIntersectionChannel = false;

    public List<MediaLocation> locations;

    public String groupTitle = null;

    public Channel() {
        locations = new ArrayList<MediaLocation>();
    }

    /**
     * adds an address to the channel structure
     */
    public void addLocation(MediaLocation location) {
        locations.add(location);
    }

    /**
     * removes duplicate addresses of the channel structure
     */
    public void deleteDoubles() {
        List<MediaLocation> uniqLocationsList = new ArrayList<MediaLocation>();
        boolean same;
        for (int i = 0; i < locations.size(); i++) {
            MediaLocation loc = locations.get(i);
            same = false;
            for (int j = 0; j < uniqLocationsList.size(); j++) {
                // Duplicates are judged by equality of the location field alone, so the first
                // entry for each address wins and the original order is kept; for example [a, b,
                // a] becomes [a, b].
                if(loc.location.equals(uniqLocationsList.get(j).location)) {
                    same = true;
                    break;
                }
            }
            if( !same ) {
                uniqLocationsList.add(loc);
            }
        }
        // The field is replaced with a new list rather than edited in place, so a reference to
        // locations taken before this call still holds the duplicates.
        locations = uniqLocationsList;
    }

}
