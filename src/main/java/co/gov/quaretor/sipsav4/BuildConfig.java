package co.gov.quaretor.sipsav4;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
