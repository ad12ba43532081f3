package crystal.mobilewallet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
