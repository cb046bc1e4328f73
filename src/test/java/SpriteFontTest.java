import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class SpriteFontTest {
    private SpriteFont font;

    @Before
    public void setUp() throws Exception {
        Engine.start();
        font = Game.font;
    }

    private int width(String text) {
        return font.getStringWidth(text);
    }

    @Test
    public void partsLoadAndGlyphsAreFoundAcrossThem() {
        // 'A' comes from part 0 and 'z' from part 1; part 2 is missing, which ends the load.
        assertTrue(width("A") > 0);
        assertTrue(width("z") > 0);
        assertEquals(width("A") + width("z") + width(" "), width("A z"));
        assertTrue(width(" ") > 0);
        assertEquals(0, width("\u00e9`~"));
        assertTrue(font.getHeight() > 10);
        font.drawString(Engine.screen(), "W", 100, 50, 8);
        int drawn = 0;
        for (int x = 100 - width("W"); x < 100; x++) {
            for (int y = 50; y < 50 + font.getHeight(); y++) {
                drawn += Engine.pixel(x, y) == 0 ? 0 : 1;
                assertEquals(0, Engine.pixel(x + width("W"), y));
            }
        }
        assertTrue(drawn > 0);
    }

    @Test(timeout = 10000)
    public void wrappingFollowsTheMarkers() {
        assertEquals(Arrays.asList("one two"), font.wrapText("one two", 1000));
        assertEquals(Arrays.asList("one", "two"), font.wrapText("one^two", 1000));
        assertEquals(Arrays.asList("one", "", "two"), font.wrapText("one^^two", 1000));
        assertEquals(Arrays.asList("one two", "three"), font.wrapText("one two three", width("one two") + 1));
        // A word too long breaks at its last backtick, which is dropped from the width.
        Vector lines = font.wrapText("abc`def", width("abcd"));
        assertEquals("abc", lines.get(0));
        assertEquals(width("def"), width((String) lines.get(1)));
        // A break at a tilde shows as a hyphen.
        assertEquals(Arrays.asList("abc-", "def"), font.wrapText("abc~def", width("abc|") + 1));
        // A word with no marker is cut a character at a time.
        assertEquals(Arrays.asList("abc", "def"), font.wrapText("abcdef", width("abc") + 1, true));
        // A glyph wider than the line still takes a line of its own.
        assertEquals(Arrays.asList("W", "W", "i"), font.wrapText("WW i", width("W") - 1));
    }

    @Test
    public void placeholdersAreFilled() {
        Object[] params = {"3", "9"};
        assertEquals("Lvl 3/9", SpriteFont.formatMessage("Lvl {0}/{1}", params));
        assertEquals("a b", SpriteFont.formatMessage("a {5}b", params));
        assertEquals("{x}", SpriteFont.formatMessage("{x}", params));
        assertEquals("{3", SpriteFont.formatMessage("{{0}", params));
        assertEquals("{1", SpriteFont.formatMessage("{1", params));
    }

    @Test
    public void theSystemFontPathMeasuresWithTheSdkFont() {
        font.useSystemFont = true;
        assertEquals(com.herocraft.sdk.android.g.a().b(), font.getHeight());
        assertEquals(com.herocraft.sdk.android.g.a().a("Wide text"), width("Wide text"));
        font.drawString(Engine.screen(), "Wide text", 0, 0, 20);
        font.useSystemFont = false;
    }
}
