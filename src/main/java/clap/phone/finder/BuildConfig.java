package clap.phone.finder;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
