// Stand-in for the trace hook that an APK-editing tool left behind: it takes the traced value and does nothing with it.
package mt;

public final class LogC8E6D9 {
    private LogC8E6D9() {
    }

    public static void a(String value) {
    }
}
