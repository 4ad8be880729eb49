// Stand-in for the trace hook that an APK-editing tool left behind: it takes the traced value and does nothing with it.
package mt;

public final class StringLog {
    private StringLog() {
    }

    public static void log(String value) {
    }
}
