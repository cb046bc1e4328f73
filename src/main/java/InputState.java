/*
 * Keeps keyboard and pointer input in static fields that the rest of the game reads. setKeyState
 * handles each key event: it records the code, advances the cheat-sequence matcher and sets at
 * most one held-key flag to the pressed value, so a release clears what its press set. resetKeys
 * clears the flags together. The hit tests compare the stored pointer or release point with a
 * rectangle, given directly or loaded by Game.loadRect into the shared Game.rect.
 */
import com.herocraft.sdk.android.ho;
import com.herocraft.sdk.android.ib;

public class InputState {
    /**
     * Compared with incoming codes in setKeyState; these fields are not final, so reassigning one
     * changes which code drives navigationKeyDown, rightSoftDown or keyOk.
     */
    public static int keyLeftSoft = -6;
    public static int keyLeftArrow = 21;
    public static int keyRightSoft = -7;
    public static int keyRightArrow = 22;
    public static int keyFire = 23;
    public static ho currentCanvas = null;
    public static ho pendingCanvas = null;
    public static int lastKeyCode = 0;
    public static boolean keyPressed = false;
    public static boolean keyLeft = false;
    public static boolean keyRight = false;
    public static boolean keyUp = false;
    public static boolean keyOk = false;
    public static boolean keyDown = false;
    public static boolean key0 = false;
    public static boolean key3 = false;
    public static boolean key1 = false;
    public static boolean key9 = false;
    public static boolean key7 = false;
    public static boolean keyStar = false;
    public static boolean navigationKeyDown = false;
    public static boolean rightSoftDown = false;
    public static boolean pendingReset = false;
    public static byte pointerState = 0;
    public static int pointerX;
    public static int pointerY;
    public static int releasedX;
    public static int releasedY;
    public static int[] cheatSequence = {55, 55, 57};
    /**
     * Count of cheatSequence entries matched so far; cheatActivated stays true after a full match
     * until the next press that does not match.
     */
    public static int cheatIndex = 0;
    public static boolean cheatActivated = false;
    public static boolean cheatEnabled = false;

    /**
     * lastKeyCode, pointer coordinates and cheat progress are not cleared here.
     */
    public static final void resetKeys() {
        keyStar = false;
        key7 = false;
        rightSoftDown = false;
        navigationKeyDown = false;
        key9 = false;
        key1 = false;
        key3 = false;
        key0 = false;
        keyDown = false;
        keyRight = false;
        keyUp = false;
        keyOk = false;
        keyLeft = false;
        keyPressed = false;
        pointerState = 0;
        pendingReset = false;
    }

    public static final void setKeyState(int keyCode, boolean pressed, ib canvas) {
        int action = 0;
        // Only presses move the matcher: 55, 55, 57 takes cheatIndex to 1, 2, 3 and then back to 0
        // with cheatActivated set, while 55, 55, 55 fails on the third press and starts over from
        // 0.
        if (pressed && cheatEnabled) {
            if (cheatSequence[cheatIndex] == keyCode) {
                cheatIndex++;
                if (cheatIndex == cheatSequence.length) {
                    cheatIndex = 0;
                    cheatActivated = true;
                }
            } else {
                cheatIndex = 0;
                cheatActivated = false;
            }
        }
        keyPressed = pressed;
        lastKeyCode = keyCode;
        // On this platform these key codes act as the right soft key
        if (Game.platformId == 1) {
            // While playing, both codes act as the right soft key; in other states only 1048560
            // does. Returning keeps them out of the mapping below.
            if (Game.state == Game.STATE_PLAYING) {
                if (keyCode == 1048561 || keyCode == 1048560) {
                    lastKeyCode = keyRightSoft;
                    rightSoftDown = pressed;
                    return;
                }
            } else if (keyCode == 1048560) {
                lastKeyCode = keyRightSoft;
                rightSoftDown = pressed;
                return;
            }
        }
        if (keyCode == keyLeftSoft || keyCode == keyLeftArrow) {
            navigationKeyDown = pressed;
        } else if (keyCode == keyRightSoft || keyCode == keyRightArrow) {
            rightSoftDown = pressed;
        } else {
            // A failing lookup leaves action at 0, which no branch uses; the action matters only
            // when no literal code below matched.
            try {
                action = canvas.c(keyCode);
            } catch (Exception e) {
            }
            if (keyCode == 50) {
                keyUp = pressed;
            } else if (keyCode == 56) {
                keyDown = pressed;
            } else if (keyCode == 52) {
                keyLeft = pressed;
            } else if (keyCode == 54) {
                keyRight = pressed;
            } else if (keyCode == 53 || keyCode == keyFire) {
                keyOk = pressed;
            } else if (keyCode == 48) {
                key0 = pressed;
            } else if (keyCode == 49) {
                key1 = pressed;
            } else if (keyCode == 51) {
                key3 = pressed;
            } else if (keyCode == 55) {
                key7 = pressed;
            } else if (keyCode == 57) {
                key9 = pressed;
            } else if (keyCode == 42) {
                keyStar = pressed;
            } else if (keyCode != 35) {
                if (action == 1) {
                    keyUp = pressed;
                } else if (action == 6) {
                    keyDown = pressed;
                } else if (action == 2) {
                    keyLeft = pressed;
                } else if (action == 5) {
                    keyRight = pressed;
                } else if (action == 8) {
                    keyOk = pressed;
                }
            }
        }
    }

    /**
     * loadRect must run right before the read because Game.rect is shared; entries 0 to 3 are
     * passed as x, y, width, height.
     */
    public static boolean isPointerInArea(int widget) {
        Game.loadRect(widget);
        return isPointerInRect(Game.rect[0], Game.rect[1], Game.rect[2], Game.rect[3]);
    }

    public static boolean isPointerInRect(int x, int y, int w, int h) {
        // Left and top edges are inside, right and bottom edges outside: rectangle (10, 20, 30,
        // 40) accepts x 10 to 39 and y 20 to 59.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    public static boolean isReleasedInArea(int widget) {
        Game.loadRect(widget);
        return isReleasedInRect(Game.rect[0], Game.rect[1], Game.rect[2], Game.rect[3]);
    }

    public static boolean isReleasedInRect(int x, int y, int w, int h) {
        return releasedX >= x && releasedX < x + w && releasedY >= y && releasedY < y + h;
    }
}
