package es.ixdevan.audia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
