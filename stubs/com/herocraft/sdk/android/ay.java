// Stand-in for the phone SDK (not available here): its service session, ended at exit. With no
// services here, ending it only flushes the log.
package com.herocraft.sdk.android;

public class ay {
    public static void b() {
        System.out.flush();
    }
}
