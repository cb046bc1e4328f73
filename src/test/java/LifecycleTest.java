/*
 * Drives the whole program under Robolectric through AppCtrl: it starts the program, lets Host.run
 * and Host.runUntil advance it until the game reaches the menu, presses keys, then pauses, resumes
 * and exits, checking the static state of Game, SoundManager, PlayerState and Main. Each case
 * first points the saves property at a fresh temporary directory, then calls Host.setUp and then
 * AppCtrl.start. The cases share static state, so newProcess resets it before each one.
 * LoadingSoundPool is installed as a Robolectric shadow for both cases.
 */
import static org.junit.Assert.*;

import com.herocraft.sdk.android.AppCtrl;
import com.herocraft.sdk.android.fh;
import com.herocraft.sdk.android.id;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingSoundPool.class)
public class LifecycleTest {
    /**
     * Presses and then releases a key, running the host for 100 ms after each edge so the game
     * loop has time to see the press before the release comes.
     */
    private static void key(int code) throws Exception {
        AppCtrl.key(code, true);
        Host.run(100);
        AppCtrl.key(code, false);
        Host.run(100);
    }

    /**
     * Sets the size that AppCtrl reports together with a back buffer of that size; the first case
     * later checks this size against Display.width and Game.screenHeight.
     */
    private static void screen(int width, int height) {
        AppCtrl.width = width;
        AppCtrl.height = height;
        AppCtrl.screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    /** The cases share one class loader, so each starts the program as a new process would. */
    @Before
    public void newProcess() {
        Main.firstRun = true;
        Game.destroyed = false;
        Game.state = Game.STATE_LOADING;
        screen(640, 360);
    }

    @Test
    public void theHostStartsPausesResumesAndEndsTheGame() throws Exception {
        System.setProperty("saves", Files.createTempDirectory("saves").toString());
        Host.setUp();
        AppCtrl.start(new Main());
        // Loading can take up to 20 s of host time before the menu appears, so this wait is far
        // longer than the later ones.
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_MENU, 20000));
        assertSame(Main.canvas, fh.a(Main.instance).a());
        assertEquals(AppCtrl.width, Display.width);
        assertEquals(AppCtrl.height, Game.screenHeight);
        assertEquals(43, UiLayout.baseHeight);
        // Main.lastTickTime must move forward during another 200 ms of host time, which shows the
        // loop still runs once loading is over.
        long tick = Main.lastTickTime;
        Host.run(200);
        assertTrue(Main.lastTickTime > tick);
        // Up opens PLAY's column at LEVEL 1, fire plays it.
        key(50);
        key(53);
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_PLAYING, 2000));

        AppCtrl.pause();
        assertEquals(Game.STATE_PAUSED, Game.state);
        assertTrue(SoundManager.paused);
        assertTrue(AppCtrl.paused);
        AppCtrl.resume();
        assertFalse(SoundManager.paused);
        key(53);
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_PLAYING, 2000));

        // A tick held up for over 3 s pauses the level.
        InputState.keyRight = true;
        // The lock on AppCtrl.class is held for 3.2 s to hold the tick up. The case then expects
        // the resulting pause to clear the right key that was set beforehand.
        synchronized (AppCtrl.class) {
            Thread.sleep(3200);
        }
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_PAUSED, 2000));
        assertFalse(InputState.keyRight);

        AppCtrl.exit();
        assertTrue(Host.runUntil(() -> AppCtrl.ended, 2000));
        assertTrue(Game.destroyed);
        assertNull(Game.sound);
        assertNull(fh.a(Main.instance).a());
        // The save file is deleted here. After the second exit it must still be absent, which
        // shows that exit did not write it again, and the game thread must end within 2 s.
        File save = id.f(PlayerState.instance.a());
        assertTrue(save.delete());
        // A second exit does not tear down again.
        AppCtrl.exit();
        Main.gameThread.join(2000);
        assertFalse(Main.gameThread.isAlive());
        assertFalse(save.exists());
        assertEquals(0, PlayerState.instance.stage);
    }

    @Test
    public void aLevelPausedOnA320PxWideScreenReturnsToTheMenu() throws Exception {
        System.setProperty("saves", Files.createTempDirectory("saves").toString());
        Host.setUp();
        // A 320 by 240 screen replaces the 640 by 360 one from newProcess, and it must be set
        // before AppCtrl.start.
        screen(320, 240);
        AppCtrl.start(new Main());
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_MENU, 20000));
        key(50);
        key(53);
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_PLAYING, 2000));
        // The right soft key pauses; down, fire chooses MENU.
        key(-7);
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_PAUSED, 2000));
        key(56);
        key(53);
        assertTrue(Host.runUntil(() -> Game.state == Game.STATE_MENU, 2000));
        AppCtrl.exit();
        assertTrue(Host.runUntil(() -> AppCtrl.ended, 2000));
    }
}
