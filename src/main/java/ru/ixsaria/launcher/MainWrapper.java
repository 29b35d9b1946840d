package ru.ixsaria.launcher;

import app.Main;

/**
 * Entry point that delegates to {@link Main#main(String[])}.
 */
public final class MainWrapper {

    public static void main(String[] args) {
        // Arguments pass through unchanged, and any exception from Main propagates.
        Main.main(args);
    }
}
