// Stand-in for the phone SDK (not available here): an application status listener.
package com.herocraft.sdk.android;

public interface af {
    /** The application was paused. */
    void a();

    /** The application was resumed. */
    void b();
}
