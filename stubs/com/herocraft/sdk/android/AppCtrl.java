// Stand-in for the phone SDK (not available here): the application's status listeners, and the
// host side that drives the application, paints its canvas into a screen image and hands it
// key and pointer events. The screen size comes from the settings screen.width and
// screen.height.
package com.herocraft.sdk.android;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;

public final class AppCtrl {
    public static int width = Integer.getInteger("screen.width", 640);
    public static int height = Integer.getInteger("screen.height", 360);
    public static BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    public static volatile boolean ended;
    public static volatile boolean paused;
    private static final Vector listeners = new Vector();
    private static er application;

    public static void addApplicationStatusListener(af listener) {
        listeners.addElement(listener);
    }

    public static void removeApplicationStatusListener(af listener) {
        listeners.removeElement(listener);
    }

    private static af[] listeners() {
        af[] result = new af[listeners.size()];
        listeners.copyInto(result);
        return result;
    }

    public static void start(er app) {
        application = app;
        ended = false;
        app.a();
    }

    public static void pause() {
        af[] all = listeners();
        for (int i = 0; i < all.length; i++) {
            all[i].a();
        }
        application.b();
    }

    public static void resume() {
        af[] all = listeners();
        for (int i = 0; i < all.length; i++) {
            all[i].b();
        }
        paused = false;
        application.a();
    }

    public static void exit() {
        application.a(true);
    }

    private static ib canvas() {
        di current = fh.a(application).a();
        return current instanceof ib ? (ib) current : null;
    }

    static synchronized void repaint(ib canvas) {
        if (canvas() == canvas) {
            canvas.a(new v(screen));
        }
    }

    public static void key(int keyCode, boolean pressed) {
        ib canvas = canvas();
        if (canvas != null) {
            if (pressed) {
                canvas.b(keyCode);
            } else {
                canvas.d(keyCode);
            }
        }
    }

    /** Pointer state 1 pressed, 2 dragged, -1 released. */
    public static void pointer(int state, int x, int y) {
        ib canvas = canvas();
        if (canvas != null) {
            if (state == 1) {
                canvas.a(x, y);
            } else if (state == 2) {
                canvas.b(x, y);
            } else {
                canvas.c(x, y);
            }
        }
    }

    public static synchronized void save(File png) throws IOException {
        ImageIO.write(screen, "png", png);
    }
}
