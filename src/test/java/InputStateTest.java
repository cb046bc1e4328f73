/*
 * Drives InputState.setKeyState and the Display pointer callbacks directly and checks the flags
 * they leave: single and shared key flags, the cheat sequence, the platform's right soft key and
 * pointer hit areas. setUp fixes the platform, state and cheat fields because Game and InputState
 * keep them in statics that other tests change.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class InputStateTest {
    private final Display display = new Display();

    @Before
    public void setUp() throws Exception {
        Engine.start();
        Game.platformId = 0;
        Game.state = Game.STATE_MENU;
        InputState.cheatEnabled = false;
        InputState.cheatIndex = 0;
        InputState.cheatActivated = false;
    }

    private void key(int code, boolean pressed) {
        InputState.setKeyState(code, pressed, display);
    }

    @Test
    public void keysFromTheDisplaySetTheirFlags() {
        key(54, true);
        assertTrue(InputState.keyRight);
        assertTrue(InputState.keyPressed);
        key(54, false);
        assertFalse(InputState.keyRight);
        assertFalse(InputState.keyPressed);
        // lastKeyCode keeps the code of the key just released.
        assertEquals(54, InputState.lastKeyCode);
        // Soft keys and arrows share one flag each; d-pad codes go through the game action.
        key(InputState.keyLeftArrow, true);
        assertTrue(InputState.navigationKeyDown);
        key(InputState.keyRightSoft, true);
        assertTrue(InputState.rightSoftDown);
        key(19, true);
        assertTrue(InputState.keyUp);
        key(InputState.keyFire, true);
        assertTrue(InputState.keyOk);
        key(35, true);
        key(42, true);
        assertTrue(InputState.keyStar);
        InputState.resetKeys();
        assertFalse(InputState.keyUp || InputState.keyOk || InputState.navigationKeyDown || InputState.rightSoftDown);
        // resetKeys clears the flags but not lastKeyCode, which still holds 42, the last key
        // pressed.
        assertEquals(42, InputState.lastKeyCode);
    }

    @Test
    public void theCheatSequenceRestartsOnAWrongKey() {
        InputState.cheatEnabled = true;
        // Releases do not break the sequence. A wrong key, 54 after 55 55, restarts it at 0. The
        // sequence 55 55 57 activates the cheat and resets the index, and any later key, here 50,
        // clears the activation.
        key(55, true);
        key(55, false);
        key(55, true);
        key(54, true);
        assertEquals(0, InputState.cheatIndex);
        key(55, true);
        key(55, true);
        key(57, true);
        assertTrue(InputState.cheatActivated);
        assertEquals(0, InputState.cheatIndex);
        key(50, true);
        assertFalse(InputState.cheatActivated);
    }

    @Test
    public void thePlatformRemapsTheRightSoftKey() {
        Game.platformId = 1;
        Game.state = Game.STATE_PLAYING;
        // On platform 1, code 1048561 counts as the right soft key only while playing and is
        // stored as keyRightSoft; in the menu, 1048560 takes that role instead.
        key(1048561, true);
        assertTrue(InputState.rightSoftDown);
        assertEquals(InputState.keyRightSoft, InputState.lastKeyCode);
        key(1048561, false);
        assertFalse(InputState.rightSoftDown);
        InputState.resetKeys();
        Game.state = Game.STATE_MENU;
        key(1048561, true);
        assertFalse(InputState.rightSoftDown);
        key(1048560, true);
        assertTrue(InputState.rightSoftDown);
    }

    @Test
    public void pointerAreasAreHalfOpenAndWidgetsComeFromThePool() {
        InputState.pointerX = 10;
        InputState.pointerY = 29;
        // The rect is x, y, width, height and half open: height 20 from y 10 covers 10 to 29, so y
        // 29 is inside, while height 19 stops at 28. A zero width never contains the pointer.
        assertTrue(InputState.isPointerInRect(10, 10, 20, 20));
        assertFalse(InputState.isPointerInRect(10, 10, 20, 19));
        assertFalse(InputState.isPointerInRect(11, 10, 20, 20));
        assertFalse(InputState.isPointerInRect(10, 29, 0, 5));
        // The pause button's rect: 8, 8, 72 by 32.
        display.c(79, 39);
        assertTrue(InputState.isReleasedInArea(Game.WIDGET_PAUSE));
        assertEquals(-1, InputState.pointerState);
        display.c(80, 39);
        assertFalse(InputState.isReleasedInArea(Game.WIDGET_PAUSE));
        display.a(8, 8);
        assertTrue(InputState.isPointerInArea(Game.WIDGET_PAUSE));
        assertEquals(1, InputState.pointerState);
    }
}
