/*
 * Maps one VAST Extension element with Simple XML, keeping its optional type attribute and its
 * text body. Its three methods read that text in different ways: as URL-encoded UTF-8, as a long,
 * or as a minutes-and-seconds time.
 */
package ru.renritec.rutubeapi.network.vast.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class VastExtension {
    @Attribute(name = "type", required = false)
    public String type;
    @Text
    public String content;

    public String decodedString() {
        String result;
        try {
            // The trimmed text is URL-decoded, so "+" becomes a space and %XX sequences become
            // UTF-8 characters; null is returned only if UTF-8 is reported unsupported.
            result = URLDecoder.decode(content.trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return result;
    }

    public Long parseLong() {
        try {
            // Any parse failure, including a null content, gives null instead of throwing.
            return Long.valueOf(content.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads "MM:SS" from the first two colon-separated parts, e.g. "02:05" gives 125; a missing
     * part or non-numeric text gives null.
     */
    public Long parseTimeToSeconds() {
        try {
            String stringDuration = content.trim();
            String[] chunks = stringDuration.split(":");
            int minutes = Integer.parseInt(chunks[0]);
            int seconds = Integer.parseInt(chunks[1]);

            return (long) (minutes * 60 + seconds);
        } catch (Exception e) {
            return null;
        }
    }
}
