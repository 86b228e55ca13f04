package com.parse;

/**
 * Parse keeps its plugins in statics that outlive a test; App initialises them anew in each.
 */
public class ParseTestHelper {

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
