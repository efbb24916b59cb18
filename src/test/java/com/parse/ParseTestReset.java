package com.parse;

/**
 * Parse keeps its state in statics, while Robolectric makes a new Application for each test: this
 * drops that state so the next Application can initialize Parse again.
 */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    public static void reset() {
        Parse.destroy();
    }
}
