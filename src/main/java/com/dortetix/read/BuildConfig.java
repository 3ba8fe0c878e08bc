package com.dortetix.read;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
