/*
 * Stand-in for the macOS-only com.apple.eawt.FullScreenUtilities (not in orange-extensions).
 * Main calls it only on a Mac; here it does nothing.
 */
package com.apple.eawt;

import java.awt.Window;

public class FullScreenUtilities {

    public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
    }
}
