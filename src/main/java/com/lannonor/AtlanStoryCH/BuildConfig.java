package com.lannonor.AtlanStoryCH;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
