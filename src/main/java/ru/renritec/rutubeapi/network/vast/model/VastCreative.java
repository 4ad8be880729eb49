/*
 * Maps one VAST Creative element with Simple XML, reading its attributes directly and its
 * duration, parameters, media files, tracking events and click URLs from inside its Linear child.
 * Because strict is false, unknown elements are ignored. The list fields start as empty lists.
 * parseDurationToSeconds turns the mapped Duration text into a number of seconds.
 */
package ru.renritec.rutubeapi.network.vast.model;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VastCreative {
    private static final String LINEAR = "Linear";

    @Attribute(required = false)
    public String id;

    @Attribute(name = "AdID" , required = false)
    public String adId;

    @Element(name = "Duration", required = false) @Path(LINEAR)
    public String duration;

    @Element(name = "AdParameters", required = false) @Path(LINEAR)
    public String adParameters;

    /**
     * The paths place these lists under Linear/MediaFiles, Linear/TrackingEvents and
     * Linear/VideoClicks, and the inline entries are matched by their element names.
     */
    @ElementList(entry = "MediaFile", inline = true, required = false) @Path(LINEAR + "/" + "MediaFiles")
    public ArrayList<VastMediaFile> mediaFiles = new ArrayList<VastMediaFile>();

    @ElementList(entry = "Tracking", inline = true, required = false) @Path(LINEAR + "/" + "TrackingEvents")
    public ArrayList<VastTrackingEvent> trackingEvents = new ArrayList<VastTrackingEvent>();

    @ElementList(entry = "ClickTracking", inline = true, required = false) @Path(LINEAR + "/" + "VideoClicks")
    public ArrayList<String> clickTracking = new ArrayList<String>();

    @ElementList(entry = "ClickThrough", inline = true, required = false) @Path(LINEAR + "/" + "VideoClicks")
    public ArrayList<String> clickThrough = new ArrayList<String>();

    /**
     * Expects "HH:MM:SS" with whole numbers, e.g. "00:01:30" gives 90; a null duration, fewer than
     * three parts, or a fractional part such as "15.000" makes parsing fail, giving null.
     */
    public Long parseDurationToSeconds() {
        try {
            String stringDuration = duration.trim();
            String[] chunks = stringDuration.split(":");

            int hours = Integer.parseInt(chunks[0]);
            int minutes = Integer.parseInt(chunks[1]);
            int seconds = Integer.parseInt(chunks[2]);

            return (long) (hours * 60 * 60 + minutes * 60 + seconds);
        } catch (Exception e) {
            return null;
        }
    }
}
