// Stand-in for the phone SDK (not available here): the system font, through Java2D.
package com.herocraft.sdk.android;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class g {
    private static g defaultFont;
    final Font font = new Font(Font.SANS_SERIF, Font.BOLD, 16);
    final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);

    public static synchronized g a() {
        if (defaultFont == null) {
            defaultFont = new g();
        }
        return defaultFont;
    }

    public int b() {
        return metrics.getHeight();
    }

    public int a(String text) {
        return metrics.stringWidth(text);
    }
}
