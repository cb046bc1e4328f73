/*
 * Checks that UiLayout.applyLayoutForWidth picks its sizes by the tier that Display.width falls
 * in, and that widths outside every tier leave the previous values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class UiLayoutTest {
    private static int baseHeightFor(int width) {
        Display.width = width;
        UiLayout.applyLayoutForWidth();
        return UiLayout.baseHeight;
    }

    @Test
    public void tiersFollowTheScreenWidth() {
        // The tiers go by width: 800 and up gives 64, 480 to 799 gives 43, and 320 to 479 gives
        // 32.
        assertEquals(64, baseHeightFor(1024));
        assertEquals(11, UiLayout.listInnerWidth);
        assertEquals(64, baseHeightFor(800));
        assertEquals(43, baseHeightFor(799));
        assertEquals(7, UiLayout.listInnerWidth);
        assertEquals(43, baseHeightFor(480));
        assertEquals(32, baseHeightFor(479));
        assertEquals(32, baseHeightFor(320));
        assertEquals(5, UiLayout.listInnerWidth);
    }

    @Test
    public void widthsOutsideTheTiersKeepTheLastValues() {
        // Sets the 800 tier first, so the 64 and the timeout of 600 seen after 1025 and 319 can
        // only be left over from it.
        baseHeightFor(800);
        assertEquals(64, baseHeightFor(1025));
        assertEquals(64, baseHeightFor(319));
        assertEquals(600, UiLayout.timeoutMs);
    }
}
