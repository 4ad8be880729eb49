/*
 * Parses VAST documents from strings and checks the resulting model. The first case is an inline
 * ad with its trackers, click addresses, skip offset and media files. The second is a wrapper that
 * points to the next document. The last covers the error codes for unsupported versions and broken
 * XML. Relative addresses are resolved against the base address given to the constructor, and a
 * media predicate is checked against file heights.
 */
package ru.dorvolio.ads_core.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    /**
     * The first impression is padded with spaces inside CDATA and the second is empty. There are
     * two start trackers, one relative and one absolute. The skip offset has fractional seconds.
     * One media file has a height and the other has none.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"b7\"><InLine>"
            + "<AdSystem>stand-in</AdSystem><AdTitle>Tea</AdTitle>"
            + "<Impression><![CDATA[ /imp?a=1 ]]></Impression><Impression></Impression>"
            + "<Creatives><Creative id=\"c1\"><Linear skipoffset=\"00:00:05.500\">"
            + "<Duration>00:00:15</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">/start</Tracking><Tracking event=\"start\">http://t/s2</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://shop/</ClickThrough><ClickTracking>/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" height=\"720\">/tea.mp4</MediaFile>"
            + "<MediaFile type=\"video/webm\">/tea.webm</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void inlineDocumentBecomesItsModelWithAddressesResolved() throws Exception {
        // The document's own address is the base for every relative address read below.
        VastParser parser = new VastParser(new StringReader(INLINE), "http://ads.local/vast/doc.xml");

        assertFalse(parser.hasWrapper());
        assertEquals("3.0", parser.getVastVersion());
        assertEquals("b7", parser.getBannerId());
        assertEquals("c1", parser.getCreativeId());
        // The padded impression is trimmed and resolved against the base's host, and the empty one
        // is dropped, leaving one address.
        assertEquals(Collections.singletonList("http://ads.local/imp?a=1"), parser.getImpressionTrackerUrls());
        // Both start trackers are kept in document order, and the relative one is resolved against
        // the base.
        assertEquals(2, parser.getEventTrackingUrls("start").size());
        assertEquals("http://ads.local/start", parser.getEventTrackingUrls("start").get(0));
        assertEquals("http://shop/", parser.getClickThroughUrl());
        assertEquals(Collections.singletonList("http://ads.local/click"), parser.getClickTrackingUrls());
        // 00:00:05.500 is a time offset of 5 seconds plus 500 milliseconds, read as 5.5.
        assertEquals(SkipOffset.SkipType.SkipTypeTime, parser.getSkipOffset().type);
        assertEquals(5.5f, parser.getSkipOffset().value, 0.001f);

        MediaFile mp4 = parser.getMediaFiles().get(0);
        assertEquals("http://ads.local/tea.mp4", mp4.mediaFileUrl);
        assertEquals(720, mp4.height);
        MediaFile webm = parser.getMediaFiles().get(1);
        // A media file with no height attribute gets -1.
        assertEquals(-1, webm.height);

        MediaPredicate predicate = new MediaPredicate(720);
        assertTrue(predicate.apply(mp4));
        assertFalse(predicate.apply(webm));
        // 720 admits the 720 file; neither the file with no height nor a 480 predicate does.
        assertFalse(new MediaPredicate(480).apply(mp4));
    }

    @Test
    public void wrapperKeepsTheNextAddress() throws Exception {
        String xml = "<VAST version=\"2.0\"><Ad><Wrapper><AdSystem>w</AdSystem>"
                + "<VASTAdTagURI>next.xml</VASTAdTagURI><Error>http://err/</Error>"
                + "<Impression>http://imp/</Impression></Wrapper></Ad></VAST>";
        // The base ends with a slash, so next.xml resolves inside /a/.
        VastParser parser = new VastParser(new StringReader(xml), "http://ads.local/a/");

        assertTrue(parser.hasWrapper());
        assertEquals("http://ads.local/a/next.xml", parser.getVastAdTagUri());
        // The Error address is already absolute and comes back unchanged.
        assertEquals("http://err/", parser.getErrorUri());
    }

    @Test
    public void versionsOutsideTwoToThreeAndBrokenXmlAreRejectedWithTheirCodes() {
        // Versions 4.1 and 1.9 both give code 102, as does a missing version.
        assertCode("<VAST version=\"4.1\"></VAST>", 102);
        assertCode("<VAST version=\"1.9\"></VAST>", 102);
        assertCode("<VAST></VAST>", 102);
        // A supported version with mismatched tags fails as broken XML with code 100.
        assertCode("<VAST version=\"2.0\"><Ad></Creative></VAST>", 100);
    }

    /**
     * Passes only when the constructor throws VASTParseException with the expected code; a normal
     * return or any other exception fails the test.
     */
    private static void assertCode(String xml, int code) {
        try {
            new VastParser(new StringReader(xml), null);
            fail("parsed " + xml);
        } catch (VASTParseException e) {
            assertEquals(code, e.code);
        } catch (Exception e) {
            fail("unexpected " + e);
        }
    }
}
