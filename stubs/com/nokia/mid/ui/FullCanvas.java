// Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves: a
// full-screen Canvas, so the soft keys reach keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws IllegalStateException from addCommand; this stub keeps Canvas's
 * addCommand.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
