package com.calvafen.cookie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
