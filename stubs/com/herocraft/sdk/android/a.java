// Stand-in for the phone SDK (not available here): resources, streams, sleep, random and split.
package com.herocraft.sdk.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public class a {
    private static final Random random = new Random();

    static String resourceName(String name) {
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    /** A resource from the class path, or null. */
    public static InputStream e(String name) {
        return a.class.getClassLoader().getResourceAsStream(resourceName(name));
    }

    public static void a(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void a() {
        System.gc();
    }

    public static void a(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A random number from min to max, both included. */
    public static int a(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** Splits at every ch; empty pieces are kept. */
    public static String[] a(String text, char ch) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = text.indexOf(ch); i >= 0; i = text.indexOf(ch, start)) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
