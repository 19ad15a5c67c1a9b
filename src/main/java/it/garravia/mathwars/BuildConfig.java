package it.garravia.mathwars;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
