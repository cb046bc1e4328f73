/*
 * Exercises ListMenu on the menu that Game.openMenu builds after Engine.start. Input reaches the
 * menu only through InputState fields, and the result is read from ListMenu.selectedId after each
 * updateSelection call. key sets exactly one direction or ok flag and clears the others, so each
 * call stands for one input. Other cases select, add, replace and remove entries, then paint ten
 * frames and test pixel colours to see where entries have slid to.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ListMenuTest {
    // The game's menu on 640 by 360: three 120 px words from x 47 with gaps of 93, centred on y 331.
    private static final int BASE_Y = 331;

    @Before
    public void setUp() throws Exception {
        Engine.start();
        Game.openMenu();
    }

    /**
     * Puts the pointer down at one point and returns the chosen id, or -1 when the tap hits no
     * entry; the first case also checks that handling the tap sets the pointer state back to 0.
     */
    private static int tap(int x, int y) {
        InputState.pointerState = 1;
        InputState.pointerX = x;
        InputState.pointerY = y;
        ListMenu.updateSelection();
        return ListMenu.selectedId;
    }

    private static int key(String name) {
        InputState.keyUp = name.equals("up");
        InputState.keyDown = name.equals("down");
        InputState.keyLeft = name.equals("left");
        InputState.keyRight = name.equals("right");
        InputState.keyOk = name.equals("ok");
        ListMenu.updateSelection();
        return ListMenu.selectedId;
    }

    @Test
    public void theGameMenuIsLaidOutAndChosenByPointer() {
        // x 46 misses and x 47 hits, so PLAY's left edge is inclusive. 213 is one 120 px word plus
        // a 93 px gap, so 47 + 2 * 213 + 119 is the last pixel of EXIT, and the probes at BASE_Y -
        // 20 and BASE_Y + 19 show the hit area spans at least y 311 to 350.
        assertEquals(-1, tap(46, BASE_Y));
        assertEquals(Game.ID_PLAY, tap(47, BASE_Y));
        assertEquals(0, InputState.pointerState);
        assertEquals(Game.ID_HELP, tap(47 + 120 + 93, BASE_Y - 20));
        assertEquals(Game.ID_EXIT, tap(47 + 2 * 213 + 119, BASE_Y + 19));
        // The open column stacks its children upward, 20 px apart.
        assertEquals(Game.ID_LEVEL, tap(100, 271));
        assertEquals(Game.ID_LEVEL + 1, tap(100, 211));
        assertEquals(-1, tap(100, 240));
        assertEquals(Game.ID_PLAY, tap(100, BASE_Y));
        assertEquals(-1, tap(100, 271));
    }

    @Test
    public void keysMoveOverEntriesAndColumns() {
        // Left on the first column reports nothing, and ok repeated on PLAY keeps PLAY. From LEVEL
        // it takes two ups to reach LEVEL + 1 and two downs to get back to PLAY. Right stops at
        // EXIT, the last column, and an up on HELP does not keep right from reaching it.
        assertEquals(-1, key("left"));
        assertEquals(Game.ID_PLAY, key("ok"));
        assertEquals(Game.ID_PLAY, key("ok"));
        key("up");
        assertEquals(Game.ID_LEVEL, key("ok"));
        key("up");
        key("up");
        assertEquals(Game.ID_LEVEL + 1, key("ok"));
        key("down");
        key("down");
        assertEquals(Game.ID_PLAY, key("ok"));
        key("right");
        assertEquals(Game.ID_HELP, key("ok"));
        key("up");
        key("right");
        assertEquals(Game.ID_EXIT, key("ok"));
        key("right");
        assertEquals(Game.ID_EXIT, key("ok"));
    }

    @Test
    public void childrenSlideIntoPlace() {
        // selectId opens the column around LEVEL + 1, but the first paint must not yet show the
        // entry colour 0x2F8F4F at (52, 200); ten more paints must show it, because the children
        // move a step per frame.
        ListMenu.selectId(Game.ID_LEVEL + 1);
        assertEquals(Game.ID_LEVEL + 1, key("ok"));
        ListMenu.paint(Engine.screen());
        assertNotEquals(0x2F8F4F, Engine.pixel(52, 200));
        for (int i = 0; i < 10; i++) {
            ListMenu.paint(Engine.screen());
        }
        assertEquals(0x2F8F4F, Engine.pixel(52, 200));
        // The corner marks sit on the selected child.
        assertEquals(0xFFD700, Engine.pixel(48, 192));
    }

    @Test
    public void anOpenColumnGrowsAndASetUpMenuStartsClosed() {
        // addSubEntry with id 98 grows the open column, so after ten frames the entry colour
        // reaches as high as y 150. Calling Game.openMenu again sets the menu up afresh, and ten
        // frames later (52, 200) is no longer painted, so the column is closed.
        ListMenu.selectId(Game.ID_LEVEL);
        ListMenu.addSubEntry(0, 98, 3);
        for (int i = 0; i < 10; i++) {
            ListMenu.paint(Engine.screen());
        }
        assertEquals(0x2F8F4F, Engine.pixel(52, 150));
        Game.openMenu();
        for (int i = 0; i < 10; i++) {
            ListMenu.paint(Engine.screen());
        }
        assertNotEquals(0x2F8F4F, Engine.pixel(52, 200));
    }

    @Test
    public void entriesAreReplacedAndRemoved() {
        // replaceId keeps the entry's place, so 99 paints where LEVEL + 1 did. removeEntry drops
        // 99, after which up from LEVEL stays on LEVEL. collapseToFirst(0) drops LEVEL as well, so
        // up from PLAY stays on PLAY.
        ListMenu.replaceId(Game.ID_LEVEL + 1, 99);
        assertFalse(ListMenu.containsId(0, Game.ID_LEVEL + 1));
        ListMenu.selectId(99);
        for (int i = 0; i < 10; i++) {
            ListMenu.paint(Engine.screen());
        }
        assertEquals(0x2F8F4F, Engine.pixel(52, 200));
        assertEquals(99, key("ok"));
        ListMenu.removeEntry(0, 99);
        assertFalse(ListMenu.containsId(0, 99));
        ListMenu.selectId(Game.ID_LEVEL);
        key("up");
        assertEquals(Game.ID_LEVEL, key("ok"));
        ListMenu.collapseToFirst(0);
        assertFalse(ListMenu.containsId(0, Game.ID_LEVEL));
        ListMenu.selectId(Game.ID_PLAY);
        key("up");
        assertEquals(Game.ID_PLAY, key("ok"));
    }
}
