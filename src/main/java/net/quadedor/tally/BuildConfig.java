package net.quadedor.tally;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
