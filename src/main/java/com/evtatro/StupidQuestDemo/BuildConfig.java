package com.evtatro.StupidQuestDemo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
