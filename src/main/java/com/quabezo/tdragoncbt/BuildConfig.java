package com.quabezo.tdragoncbt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
