/*
 * Checks that Localization loads key: value lines from a resource into the shared strings map, and
 * checks its typed lookups with their defaults. setUp empties the map and sets two language codes,
 * en at index 0 and ru at index 1, so the index given to loadLanguage picks the suffix whose
 * values are kept.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class LocalizationTest {
    @Before
    public void setUp() {
        Localization.strings.clear();
        Main.languageCodes = new String[] {"en", "ru"};
    }

    @Test
    public void theShippedFileKeepsTheChosenLanguage() throws Exception {
        // With index 1, only the ru value is kept, stored under the bare key, and neither suffixed
        // key stays in the map. The map is cleared before loading index 0.
        Localization.loadLanguage("/lang.txt", 1, false);
        assertEquals("DALSHE", Localization.translate("continue"));
        assertNull(Localization.strings.get("continue_en"));
        assertNull(Localization.strings.get("continue_ru"));
        Localization.strings.clear();
        Localization.loadLanguage("/lang.txt", 0, false);
        assertEquals("CONTINUE", Localization.translate("continue"));
        assertTrue(Localization.translate("help").startsWith("Move the red hero"));
    }

    @Test
    public void plainKeysStayAndABlankLineEndsTheFile() throws Exception {
        // Engine.resource supplies an in-memory file with CRLF line ends. Under index 0 the
        // unsuffixed key stays as it is, ok_en becomes ok, and the blank line stops reading, so
        // late is never stored and translates to its own key. loadStrings keeps suffixed keys
        // unchanged.
        Engine.resource("lang_test.txt", "title: Game\r\nok_ru: Da\r\nok_en: Yes\r\n\r\nlate: never\r\n".getBytes("ISO-8859-1"));
        Localization.loadLanguage("/lang_test.txt", 0, false);
        assertEquals("Game", Localization.translate("title"));
        assertEquals("Yes", Localization.translate("ok"));
        assertEquals("late", Localization.translate("late"));
        Localization.loadStrings("/lang_test.txt", false);
        assertEquals("Da", Localization.translate("ok_ru"));
    }

    @Test
    public void typedLookupsFallBack() {
        // getInt falls back to the default for a missing or non-numeric value. getBoolean takes
        // TRUE and 1 as true and other text such as yes as false, and it uses the default only
        // when the key is missing.
        Localization.strings.put("n", "12");
        Localization.strings.put("bad", "x1");
        Localization.strings.put("yes", "TRUE");
        Localization.strings.put("one", "1");
        Localization.strings.put("no", "yes");
        assertEquals(12, Localization.getInt("n", 5));
        assertEquals(5, Localization.getInt("bad", 5));
        assertEquals(5, Localization.getInt("missing", 5));
        assertTrue(Localization.getBoolean("yes", false));
        assertTrue(Localization.getBoolean("one", false));
        assertFalse(Localization.getBoolean("no", true));
        assertTrue(Localization.getBoolean("missing", true));
        assertEquals("fallback", Localization.translateOr("missing", "fallback"));
        assertEquals("12", Localization.translateOr("n", "fallback"));
        assertEquals("missing", Localization.translate("missing"));
    }
}
