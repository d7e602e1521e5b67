package com.garlano.agcrossselling2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
