package com.Xt.WawaCartoon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
