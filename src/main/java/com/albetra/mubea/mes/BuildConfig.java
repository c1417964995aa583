package com.albetra.mubea.mes;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
