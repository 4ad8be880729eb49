/*
 * Reads a VAST document with an XmlPullParser in one pass from the constructor and keeps what it
 * finds in fields exposed by getters. readVAST checks the root and its version. Each read method
 * for an element then requires its own start tag, walks children until its end tag and hands known
 * children down: Ad, InLine or Wrapper, Creatives, Creative, Linear, then MediaFiles,
 * TrackingEvents and VideoClicks. Most of these pass unknown children to skip. Element text comes
 * from readText and URLs from readURL against baseUri, and several setters append to the same
 * lists the parse fills.
 */
package ru.dorvolio.ads_core.vast;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.dorvolio.ads_core.Versions;
import ru.dorvolio.ads_core.vast.utils.UriUtil;

public class VastParser {

    /**
     * Set on reaching a Wrapper element, or when the constructor gets no reader.
     */
    private volatile boolean hasWrapper;

    private String adSystem;
    private String adTitle;
    private String bannerId;
    private String clickThroughUrl;
    private List<String> clickTrackingUrlList = new ArrayList<>();
    private String creativeId;
    /**
     * Error URI from the Ad's InLine or Wrapper, kept as raw text; vastErrorUri holds the one
     * directly under the VAST root.
     */
    private String errorUri;
    private List<String> impressionTrackerUrlList = new ArrayList<>();
    /**
     * Keyed by the Tracking event attribute; a Tracking without that attribute lands under the
     * null key.
     */
    private Map<String, List<String>> eventTrackingMap = new HashMap<>();
    /**
     * Stays null until the first MediaFile is read.
     */
    private List<MediaFile> mediaFiles;
    private final String baseUri;
    private SkipOffset skipOffset;
    private String vastAdTagUri;
    private String vastErrorUri;
    private String vastVersion;

    /**
     * Empty text yields null so callers drop the entry; other text goes to UriUtil.resolve with
     * baseUri. readText has already moved the parser to the closing tag.
     */
    private String readURL(XmlPullParser parser) throws IOException, XmlPullParserException {
        String rawUri = readText(parser);
        if (rawUri.isEmpty()) return null;

        String uri = UriUtil.resolve(baseUri, rawUri);

        return uri;
    }

    /**
     * A null reader parses nothing and only sets hasWrapper, leaving every other field at its
     * default.
     */
    public VastParser(Reader reader, String baseUri) throws Exception {
        this.baseUri = baseUri;
        if (reader != null) {
            try {
                readVAST(reader);
            } catch (VASTParseException e) {
                // VASTParseException passes through so its own code, such as 102 for a bad
                // version, survives. Any other failure, including a non-numeric MediaFile width or
                // height or a malformed document, is wrapped with code 100.
                throw e;
            } catch (Exception e) {
                throw new VASTParseException("Error parsing VAST XML", 100, e);
            }
        } else {
            hasWrapper = true;
        }
    }

    private void addMediaFile(MediaFile file) {
        if (mediaFiles == null) {
            mediaFiles = new ArrayList<>();
        }

        mediaFiles.add(file);
    }

    /**
     * The closing require holds because readText has already moved to the VASTAdTagURI end tag.
     */
    private void getWrappedVast(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VASTAdTagURI");
        vastAdTagUri = readURL(parser);
        parser.require(XmlPullParser.END_TAG, null, "VASTAdTagURI");
    }

    /**
     * Accepts versions that Versions.compare places from 2.0 through 3.0 inclusive; a missing
     * version attribute fails.
     */
    private boolean isSupportedVersion(String v) {
        if (v == null) {
            return false;
        }

        if (Versions.compare(v, "2.0") < 0) {
            return false;
        }

        return Versions.compare(v, "3.0") <= 0;
    }

    /**
     * Copies the Ad id into bannerId and hands InLine and Wrapper children to their readers. Both
     * write the same shared fields, so with several Ads later values overwrite single fields while
     * URL lists keep growing.
     */
    private void readAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Ad");

        if (parser.getName().equals("Ad") && parser.getAttributeValue(null, "id") != null) {
            bannerId = parser.getAttributeValue(null, "id");
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String parserName = parser.getName();

            if (parserName.equals("InLine")) {
                Log.i("VASTXmlParser", "VAST file contains inline ad information.");
                readInLine(parser);

            } else if (parserName.equals("Wrapper")) {
                Log.i("VASTXmlParser", "VAST file contains wrapped ad information.");
                hasWrapper = true;
                readWrapper(parser);
            }
        }
    }

    /**
     * A later Creative's id overwrites an earlier one.
     */
    private void readCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creative");

        if (parser.getName().equals("Creative")) {
            creativeId = parser.getAttributeValue(null, "id");
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name != null && name.equals("Linear")) {
                    // Read while the parser still sits on the Linear start tag, because readLinear
                    // moves past it and the attribute is gone after that.
                    String skipOffsetString = parser.getAttributeValue(null, "skipoffset");
                    if (skipOffsetString != null) {
                        skipOffset = SkipOffset.parseString(skipOffsetString);
                    }
                    readLinear(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }

    private void readCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creatives");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name != null && name.equals("Creative")) {
                    readCreative(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Only an Extension with type AdTitle is read, as plain text. Both branches leave the parser
     * on the Extension end tag, which the final require checks.
     */
    private void readExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Extension");
        if (parser.getAttributeValue(null, "type") != null) {
            if (parser.getAttributeValue(null, "type").equals("AdTitle")) {
                adTitle = readText(parser);
            } else {
                skip(parser);
            }
        } else {
            skip(parser);
        }

        parser.require(XmlPullParser.END_TAG, null, "Extension");
    }

    private void readExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Extensions");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name != null && name.equals("Extension")) {
                    readExtension(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Impression URLs accumulate and empty ones are dropped. Error text is stored as written, not
     * resolved, and an empty Error keeps the earlier value. Other children are skipped whole.
     */
    private void readInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InLine");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("Impression")) {
                parser.require(XmlPullParser.START_TAG, null, "Impression");

                String uri = readURL(parser);
                if (uri != null) {
                    impressionTrackerUrlList.add(uri);
                }

                parser.require(XmlPullParser.END_TAG, null, "Impression");
            } else if (name.equals("Creatives")) {
                readCreatives(parser);
            } else if (name.equals("AdSystem")) {
                parser.require(XmlPullParser.START_TAG, null, "AdSystem");
                adSystem = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "AdSystem");
            } else if (name.equals("Extensions")) {
                readExtensions(parser);
            } else if (name.equals("Error")) {
                parser.require(XmlPullParser.START_TAG, null, "Error");

                String uri = readText(parser);
                if (!uri.isEmpty()) {
                    errorUri = uri;
                }

                parser.require(XmlPullParser.END_TAG, null, "Error");
            } else {
                skip(parser);
            }
        }
    }

    private void readLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Linear");

        while (parser.next() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Duration text is read only to move past the element; its value is not kept.
            if ((name != null) && name.equals("Duration")) {
                parser.require(XmlPullParser.START_TAG, null, "Duration");
                readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Duration");
            } else if ((name != null) && name.equals("TrackingEvents")) {
                readTrackingEvents(parser);
            } else if ((name != null) && name.equals("MediaFiles")) {
                readMediaFiles(parser);
            } else if ((name != null) && name.equals("VideoClicks")) {
                readVideoClicks(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Each MediaFile takes its height and type from attributes and its URL from the element text;
     * files are appended in document order.
     */
    private void readMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "MediaFiles");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String parserName = parser.getName();
            if (parserName != null && parserName.equals("MediaFile")) {
                parser.require(XmlPullParser.START_TAG, null, "MediaFile");

                MediaFile mediaFile = new MediaFile();

                // Parse media properties if present.
                String widthString = parser.getAttributeValue(null, "width");
                if (widthString != null && widthString.length() > 0) {
                    Integer.parseInt(widthString);
                }

                String heightString = parser.getAttributeValue(null, "height");
                if (heightString != null && heightString.length() > 0) {
                    mediaFile.height = Integer.parseInt(heightString);
                }

                String type = parser.getAttributeValue(null, "type");
                if (type != null && type.length() > 0) {
                    mediaFile.type = type;
                }

                mediaFile.mediaFileUrl = readURL(parser);

                addMediaFile(mediaFile);
                parser.require(XmlPullParser.END_TAG, null, "MediaFile");
            } else {
                skip(parser);
            }
        }
    }

    /**
     * For the given XmlPullParser instance, returns back the text contents the current start-tagName and
     * the end-tagName.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // When the next event is TEXT, nextTag moves on to the end tag; otherwise the element was
        // empty, the parser already sits on its end tag and "" is returned. E.g. "<AdSystem>  Foo
        // </AdSystem>" gives "Foo".
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        } else {
            Log.w("VASTXmlParser", "No text: " + parser.getName());
        }

        return result.trim();
    }

    /**
     * Each Tracking URL is filed under its event name.
     */
    private void readTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if ((name != null) && name.equals("Tracking")) {
                String event = parser.getAttributeValue(null, "event");

                parser.require(XmlPullParser.START_TAG, null, "Tracking");

                // The list is created before the URL is read, so an event whose URLs are all empty
                // still maps to an empty list; getEventTrackingUrls returns null only for events
                // never seen.
                List<String> trackerList = eventTrackingMap.get(event);

                if (trackerList == null) {
                    trackerList = new ArrayList<>();
                    eventTrackingMap.put(event, trackerList);
                }

                String uri = readURL(parser);

                if (uri != null) {
                    trackerList.add(uri);
                }

                parser.require(XmlPullParser.END_TAG, null, "Tracking");
            } else {
                skip(parser);
            }
        }
    }

    /**
     * A root other than VAST makes require throw, which the constructor reports as code 100; the
     * version is checked before any child is read.
     */
    private void readVAST(Reader reader) throws XmlPullParserException, IOException, VASTParseException {
        XmlPullParser parser = Xml.newPullParser();

        // With namespace processing off, tag names are matched exactly as written in the document.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(reader);
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, null, "VAST");

        vastVersion = parser.getAttributeValue(null, "version");
        if (!isSupportedVersion(vastVersion)) {
            throw new VASTParseException("Unsupported version " + vastVersion, 102);
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("Ad")) {
                readAd(parser);
            } else if (parser.getName().equals("Error")) {
                parser.require(XmlPullParser.START_TAG, null, "Error");

                String uri = readText(parser);
                if (!uri.isEmpty()) {
                    vastErrorUri = uri;
                }

                parser.require(XmlPullParser.END_TAG, null, "Error");
            }
        }
    }

    /**
     * ClickThrough keeps the last URL seen; ClickTracking URLs accumulate, with empty ones
     * dropped.
     */
    private void readVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VideoClicks");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("ClickThrough")) {
                parser.require(XmlPullParser.START_TAG, null, "ClickThrough");
                clickThroughUrl = readURL(parser);
                parser.require(XmlPullParser.END_TAG, null, "ClickThrough");
            } else if (name != null && name.equals("ClickTracking")) {
                parser.require(XmlPullParser.START_TAG, null, "ClickTracking");

                String clickTrackingUrl = readURL(parser);
                if (clickTrackingUrl != null) {
                    clickTrackingUrlList.add(clickTrackingUrl);
                }

                parser.require(XmlPullParser.END_TAG, null, "ClickTracking");
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Handles the same Impression, Creatives, Extensions and Error children as readInLine, plus
     * VASTAdTagURI; AdSystem is skipped here.
     */
    private void readWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Wrapper");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Impression")) {
                parser.require(XmlPullParser.START_TAG, null, "Impression");

                String uri = readURL(parser);
                if (uri != null) {
                    impressionTrackerUrlList.add(uri);
                }

                parser.require(XmlPullParser.END_TAG, null, "Impression");
            } else if (name.equals("Creatives")) {
                readCreatives(parser);
            } else if (name.equals("VASTAdTagURI")) {
                getWrappedVast(parser);
            } else if (name.equals("Extensions")) {
                readExtensions(parser);
            } else if (name.equals("Error")) {
                parser.require(XmlPullParser.START_TAG, null, "Error");

                String uri = readText(parser);
                if (!uri.isEmpty()) {
                    errorUri = uri;
                }

                parser.require(XmlPullParser.END_TAG, null, "Error");
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Skips the current element, and all child elements.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("Expected start tagName with name" + parser.getName());
        }

        // Depth starts at 1 for the current start tag and the loop ends on its matching end tag,
        // leaving the parser there; e.g. <a><b/></a> goes to 2 on b's start, 1 on b's end and 0 on
        // a's end.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    /**
     * Appends to the same list that ClickTracking elements fill.
     */
    public void addClickTrackUrl(String uri) {
        clickTrackingUrlList.add(uri);
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * Returns the field itself, so changes made by the caller show up in the parser.
     */
    public List<String> getClickTrackingUrls() {
        return clickTrackingUrlList;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getErrorUri() {
        return errorUri;
    }

    /**
     * Null for an event that no Tracking element named.
     */
    public List<String> getEventTrackingUrls(String event) {
        return eventTrackingMap.get(event);
    }

    public List<String> getImpressionTrackerUrls() {
        return impressionTrackerUrlList;
    }

    /**
     * Null when the document had no MediaFile.
     */
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public SkipOffset getSkipOffset() {
        return skipOffset;
    }

    public String getVastAdTagUri() {
        return vastAdTagUri;
    }

    public String getVastErrorUri() {
        return vastErrorUri;
    }

    public String getVastVersion() {
        return vastVersion;
    }

    public boolean hasWrapper() {
        return hasWrapper;
    }

    /**
     * Appends to the impression list rather than replacing it.
     */
    public void setImpressionUri(String uri) {
        impressionTrackerUrlList.add(uri);
    }

    /**
     * Replaces any VASTAdTagURI value read from the document.
     */
    public void setVastAdTagUri(String uri) {
        vastAdTagUri = uri;
    }
}
