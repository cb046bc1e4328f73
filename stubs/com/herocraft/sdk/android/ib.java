// Stand-in for the phone SDK (not available here): a canvas. The host paints it into its screen
// and hands it key and pointer events.
package com.herocraft.sdk.android;

public abstract class ib extends ho {
    /** Paints the canvas. */
    protected abstract void a(v graphics);

    /** Repaints now, when this canvas is the current one. */
    public final void a() {
        AppCtrl.repaint(this);
    }

    public int c() {
        return AppCtrl.width;
    }

    public int d() {
        return AppCtrl.height;
    }

    /** The game action of a key: the phone's d-pad codes give up 1, down 6, left 2, right 5, fire 8. */
    public int c(int keyCode) {
        switch (keyCode) {
            case 19: return 1;
            case 20: return 6;
            case 21: return 2;
            case 22: return 5;
            case 23: return 8;
            default: return 0;
        }
    }

    protected abstract void b(int keyCode);

    protected abstract void d(int keyCode);

    /** Pointer pressed. */
    protected abstract void a(int x, int y);

    /** Pointer dragged. */
    protected abstract void b(int x, int y);

    /** Pointer released. */
    protected abstract void c(int x, int y);
}
