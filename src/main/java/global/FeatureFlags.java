package global;

/**
 * Mutable globals; a change affects only code that reads them afterwards.
 */
public class FeatureFlags {

    public static boolean adsEnabled = true;

    /** Whether the network interceptor is added to the image http client. */
    public static boolean networkInterceptorEnabled = true;

}
