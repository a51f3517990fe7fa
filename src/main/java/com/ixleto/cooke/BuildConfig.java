package com.ixleto.cooke;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
