import com.herocraft.sdk.android.v;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

/**
 * Sets the engine up as Main.run and Game do, with the shipped data but without the sound, which
 * needs the phone; and gives the tests a screen to draw on.
 */
final class Engine {
    static final int WIDTH = 640;
    static final int HEIGHT = 360;
    static BufferedImage image;

    static void start() throws Exception {
        Display.width = WIDTH;
        Display.height = HEIGHT;
        UiLayout.applyLayoutForWidth();
        Main.canvas = new Display();
        Game.screenWidth = WIDTH;
        Game.screenHeight = HEIGHT;
        Main.languageCodes = new String[] {"en", "ru"};
        Localization.loadLanguage("/lang.txt", 0, false);
        PlayerState.instance = new PlayerState();
        new Game().loadResources();
        InputState.resetKeys();
    }

    static v screen() {
        image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        return new v(image);
    }

    static int pixel(int x, int y) {
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /** Writes a file where the SDK's resource lookup finds it. */
    static void resource(String name, byte[] data) throws Exception {
        Files.write(new File(Engine.class.getResource("/").toURI()).toPath().resolve(name), data);
    }
}
