/*
 * Parses a VAST skip offset into a type and a number: a string ending in a percent sign becomes
 * SkipTypePercent with the number before the sign, and a colon-separated time becomes SkipTypeTime
 * counted in seconds.
 */
package ru.dorvolio.ads_core.vast;

/**
 * The VAST skipoffset attribute: a time ("HH:MM:SS" or "HH:MM:SS.mmm", kept in seconds) or a share
 * of the creative ("n%").
 */
public class SkipOffset {

    public enum SkipType {
        SkipTypeTime,
        SkipTypePercent
    }

    public final SkipType type;
    public final float value;

    public SkipOffset(SkipType type, float value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Returns null for a value in neither form.
     */
    public static SkipOffset parseString(String string) {
        String s = string.trim();
        try {
            if (s.endsWith("%")) {
                return new SkipOffset(SkipType.SkipTypePercent, Float.parseFloat(s.substring(0, s.length() - 1)));
            }
            String[] parts = s.split(":");
            // Anything without exactly two colons, such as "90", is rejected here.
            if (parts.length != 3) {
                return null;
            }
            // Hours and minutes must be whole numbers, while seconds may carry a fraction. For
            // example, "00:01:30.5" gives 0*3600 + 1*60 + 30.5 = 90.5 seconds.
            float seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
            return new SkipOffset(SkipType.SkipTypeTime, seconds);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
