// Stand-in for the phone SDK (not available here): graphics, through Java2D. Anchors: 1 centre,
// 8 right, 2 middle, 32 bottom, 64 baseline; otherwise the top left.
package com.herocraft.sdk.android;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class v {
    private final Graphics2D graphics;

    public v(BufferedImage image) {
        graphics = image.createGraphics();
        graphics.setClip(0, 0, image.getWidth(), image.getHeight());
        graphics.setFont(g.a().font);
    }

    public int a() {
        return graphics.getClipBounds().x;
    }

    public int b() {
        return graphics.getClipBounds().y;
    }

    public int c() {
        return graphics.getClipBounds().width;
    }

    public int d() {
        return graphics.getClipBounds().height;
    }

    public void b(int x, int y, int width, int height) {
        graphics.setClip(new Rectangle(x, y, width, height));
    }

    public void a(int rgb) {
        graphics.setColor(new Color(rgb));
    }

    public void d(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    private static int left(int x, int width, int anchor) {
        return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
    }

    private static int top(int y, int height, int anchor) {
        return (anchor & 2) != 0 ? y - height / 2 : (anchor & 32) != 0 ? y - height : y;
    }

    public void a(jh image, int x, int y, int anchor) {
        graphics.drawImage(image.image, left(x, image.c(), anchor), top(y, image.b(), anchor), null);
    }

    /**
     * Draws part of an image turned by a transform: 0 none, 1 mirror+180, 2 mirror, 3 180,
     * 4 mirror+270, 5 90, 6 270, 7 mirror+90 (4 to 7 swap width and height).
     */
    public void a(jh image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
        BufferedImage region = image.image.getSubimage(sx, sy, width, height);
        int w = width;
        int h = height;
        double[] m;
        switch (transform) {
            case 1: m = new double[] {1, 0, 0, -1, 0, h}; break;
            case 2: m = new double[] {-1, 0, 0, 1, w, 0}; break;
            case 3: m = new double[] {-1, 0, 0, -1, w, h}; break;
            case 4: m = new double[] {0, 1, 1, 0, 0, 0}; break;
            case 5: m = new double[] {0, 1, -1, 0, h, 0}; break;
            case 6: m = new double[] {0, -1, 1, 0, 0, w}; break;
            case 7: m = new double[] {0, -1, -1, 0, h, w}; break;
            default: m = new double[] {1, 0, 0, 1, 0, 0};
        }
        int outWidth = transform >= 4 ? h : w;
        int outHeight = transform >= 4 ? w : h;
        AffineTransform turn = AffineTransform.getTranslateInstance(left(x, outWidth, anchor), top(y, outHeight, anchor));
        turn.concatenate(new AffineTransform(m));
        graphics.drawImage(region, turn, null);
    }

    public void a(String text, int x, int y, int anchor) {
        int width = g.a().metrics.stringWidth(text);
        int baseline = (anchor & 64) != 0 ? y : top(y, g.a().b(), anchor) + g.a().metrics.getAscent();
        graphics.drawString(text, left(x, width, anchor), baseline);
    }
}
