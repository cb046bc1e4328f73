/*
 * Tests ListView, the scrolling list that holds the help text and the pause items, building it
 * through Game.openHelp, Game.pauseGame or setup directly and stepping update by hand with
 * InputState flags. pointer fixes x at 170 and sets the state and y. Here 1 is a press, 2 a drag
 * and -1 a release, and update itself turns a press into 2. Results are read from public fields
 * such as scrollOffset, targetScroll, selected, selectedValue and focusIndex.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ListViewTest {
    @Before
    public void setUp() throws Exception {
        Engine.start();
    }

    private static void pointer(int state, int y) {
        InputState.pointerState = (byte) state;
        InputState.pointerX = 170;
        InputState.pointerY = y;
    }

    @Test
    public void helpTextIsWrappedAndScrolled() {
        Game.openHelp();
        ListView help = Game.list;
        assertTrue(help.itemCount >= 5);
        for (int i = 0; i < help.itemCount; i++) {
            // Each wrapped help line must fit in width - 2 pixels.
            assertTrue(Game.font.getStringWidth(help.getItem(i)) <= help.width - 2);
        }
        // Resizing to 50 px makes the view a whole number of rows, for example 48 when rows are 16
        // px.
        help.setup(0, 0, 200, 50, Localization.translate("help"), 0, Game.font, Game.font);
        int row = help.itemHeight;
        assertEquals(50 / row * row, help.viewHeight);
        // One down press sets targetScroll to one row. The loop checks that each later update
        // raises scrollOffset until it reaches that row, and it ends when targetScroll turns
        // negative after arrival.
        InputState.keyDown = true;
        help.update();
        InputState.keyDown = false;
        assertEquals(row, help.targetScroll);
        int last = -1;
        while (help.targetScroll >= 0) {
            assertTrue(help.scrollOffset > last || help.scrollOffset == row);
            last = help.scrollOffset;
            help.update();
        }
        assertEquals(row, help.scrollOffset);
        // A drag over 6 px scrolls; past the end it is clamped.
        pointer(1, 20);
        // The 4 px drag from y 20 to 16 is under the threshold, so the offset stays at one row.
        // The drag to -500 is clamped at contentHeight - viewHeight.
        help.update();
        assertEquals(2, InputState.pointerState);
        pointer(2, 16);
        help.update();
        assertEquals(row, help.scrollOffset);
        pointer(2, -500);
        help.update();
        assertEquals(help.contentHeight - help.viewHeight, help.scrollOffset);
        help.paint(Engine.screen());
    }

    @Test
    public void pauseItemsWrapAndSkipUnflaggedRows() {
        Game.pauseGame();
        ListView items = Game.list;
        // With three items, down moves from 0 to 1. Once row 2 is disabled, down from 1 skips it
        // and wraps to 0, and up from 0 wraps back past it to 1.
        items.addItem("THIRD", 2);
        InputState.keyDown = true;
        items.update();
        assertEquals(1, items.selected);
        items.setEnabled(2, false);
        InputState.keyDown = true;
        items.update();
        assertEquals(0, items.selected);
        InputState.keyUp = true;
        items.update();
        assertEquals(1, items.selected);
        // ok reports the selected row's value once, copies it to focusIndex and clears keyOk, so
        // the next update reports -1.
        InputState.keyOk = true;
        items.update();
        assertEquals(1, items.selectedValue);
        assertEquals(1, items.focusIndex);
        assertFalse(InputState.keyOk);
        items.update();
        assertEquals(-1, items.selectedValue);
    }

    @Test
    public void aTapAndReleaseOnOneRowChoosesIt() {
        Game.pauseGame();
        ListView items = Game.list;
        // getItemPosition gives the row's top y, so + 2 lands inside row 0. A press and release
        // there choose value 0 and reset the pointer state to 0, but a release one row lower
        // chooses nothing.
        int continueY = items.getItemPosition(0) + 2;
        pointer(1, continueY);
        items.update();
        pointer(-1, continueY);
        items.update();
        assertEquals(0, items.selectedValue);
        assertEquals(0, InputState.pointerState);
        pointer(1, continueY);
        items.update();
        pointer(-1, continueY + items.itemHeight);
        items.update();
        assertEquals(-1, items.selectedValue);
        // A row cut by the top edge is chosen as well.
        items = new ListView();
        items.setup(0, 0, 200, 3 * Game.menuItemHeight, null, 0, Game.font, Game.font);
        for (int i = 0; i < 5; i++) {
            items.addItem("ITEM " + i, i);
        }
        // Scrolled by half a row, row 0 is cut by the top edge, and y 2 must still map to it.
        items.scrollOffset = items.itemHeight / 2;
        pointer(1, 2);
        items.update();
        pointer(-1, 2);
        items.update();
        assertEquals(0, items.selectedValue);
    }

    @Test
    public void aDragSnapsToWholeRowsAndWideItemsScroll() {
        ListView items = new ListView();
        items.setup(0, 0, 60, 3 * Game.menuItemHeight, null, 0, Game.font, Game.font);
        int row = items.itemHeight;
        for (int i = 0; i < 10; i++) {
            items.addItem("ITEM " + i + " IS WIDE", i);
        }
        // Pointer x 10 keeps the drag inside the 60 px list. A 25 px upward drag moves the offset
        // by exactly 25. The release chooses nothing, and targetScroll goes to (25 / row + 1) *
        // row, which is 40 for 20 px rows.
        pointer(1, 2 * row);
        InputState.pointerX = 10;
        items.update();
        pointer(2, 2 * row - 25);
        InputState.pointerX = 10;
        items.update();
        assertEquals(25, items.scrollOffset);
        pointer(-1, 2 * row - 25);
        items.update();
        assertEquals(-1, items.selectedValue);
        assertEquals((25 / row + 1) * row, items.targetScroll);
        // The selected item, wider than the list, moves a step each paint.
        items.setSelected(3);
        items.scrollOffset = 3 * row;
        items.paint(Engine.screen());
        int[] first = Engine.image.getRGB(0, 0, 60, row, null, 0, 60);
        items.paint(Engine.screen());
        assertFalse(java.util.Arrays.equals(first, Engine.image.getRGB(0, 0, 60, row, null, 0, 60)));
    }
}
