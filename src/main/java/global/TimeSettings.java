package global;

public class TimeSettings {

    /**
     * Both default to -1, so the getters return -1000 until set; 60 seconds gives 60000.
     */
    public static long ttlSeconds = -1L;
    public static long refreshSeconds = -1L;

    public static long getTtlMillis() {
        return ttlSeconds * 1000L;
    }

    public static long getRefreshMillis() {
        return refreshSeconds * 1000L;
    }
}
