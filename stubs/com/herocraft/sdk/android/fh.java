// Stand-in for the phone SDK (not available here): the display of an application.
package com.herocraft.sdk.android;

public class fh {
    private static final fh display = new fh();
    private di current;
    /** The length of the last vibration asked for, in ms. */
    public int vibration;

    public static fh a(k application) {
        return display;
    }

    public void a(di next) {
        current = next;
    }

    public di a() {
        return current;
    }

    public void a(int ms) {
        vibration = ms;
        System.out.println("vibrate " + ms + " ms");
    }
}
