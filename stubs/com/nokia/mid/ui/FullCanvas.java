/*
 * Stand-in for FullCanvas of the Nokia UI API (com.nokia.mid.ui), which no package registry
 * serves. Written from this project's callers only; it is not the vendor's code. MainCanvas
 * extends it and uses nothing beyond javax.microedition.lcdui.Canvas, so this class only makes
 * the canvas full screen, as the Nokia class is by default.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
