package app.alvivan;

import unnamed.Bridge;

/** The running engine, for code that is not handed it. */
public final class AppHolder {
    public static Bridge bridge;
}
