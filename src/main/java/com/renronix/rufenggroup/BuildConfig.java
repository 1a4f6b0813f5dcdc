package com.renronix.rufenggroup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
