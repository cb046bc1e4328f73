// Stand-in for the phone SDK (not available here): the application lifecycle, driven by AppCtrl.
package com.herocraft.sdk.android;

public abstract class er extends k {
    /** Start, and every resume after a pause. */
    protected abstract void a();

    /** Destroy. */
    protected abstract void a(boolean unconditional);

    /** Pause. */
    protected abstract void b();

    /** Redraw request. */
    protected abstract void e();

    /** Tells the host that the application has ended. */
    protected final void c() {
        AppCtrl.ended = true;
    }

    /** Tells the host that the application has paused. */
    protected final void d() {
        AppCtrl.paused = true;
    }
}
