// Stand-in for the phone SDK (not available here): an image, through Java2D.
package com.herocraft.sdk.android;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class jh {
    final BufferedImage image;

    jh(BufferedImage image) {
        this.image = image;
    }

    /** A new image to draw on, white at first. */
    public static jh a(int width, int height) {
        jh result = new jh(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
        v graphics = result.d();
        graphics.a(0xFFFFFF);
        graphics.d(0, 0, width, height);
        return result;
    }

    /** An image from PNG bytes. */
    public static jh a(byte[] data, int offset, int length) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
        if (image == null) {
            throw new IOException("not an image");
        }
        return new jh(image);
    }

    public int c() {
        return image.getWidth();
    }

    public int b() {
        return image.getHeight();
    }

    public v d() {
        return new v(image);
    }
}
