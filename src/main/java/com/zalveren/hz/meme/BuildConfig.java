package com.zalveren.hz.meme;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
