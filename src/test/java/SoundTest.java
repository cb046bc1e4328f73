/*
 * Runs SoundManager and SoundClip under Robolectric with the LoadingSoundPool shadow, reading the
 * private handles array and each clip's mediaPlayer field by reflection. The first case goes
 * through Game: initialize makes the manager, user input plays the click, playMusic switches
 * tracks, and shutdown releases everything. The second case builds a manager over six paths to
 * check lookup, the limit on recent pool sounds, looping, pausing and release. setUp sets
 * SoundManager.paused to false so that each case starts unpaused.
 */
import static org.junit.Assert.*;

import com.herocraft.sdk.android.fh;

import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingSoundPool.class)
public class SoundTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Engine.start();
        Main.instance = new Main();
        SoundManager.paused = false;
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static SoundClip[] clips(SoundManager manager) throws Exception {
        return (SoundClip[]) field(manager, "handles");
    }

    /**
     * Both helpers poll for up to 2 s of host time, because a clip's state is checked after it has
     * had time to change.
     */
    private static boolean playing(SoundClip clip) throws Exception {
        return Host.runUntil(clip::isPlaying, 2000);
    }

    private static boolean stopped(SoundClip clip) throws Exception {
        return Host.runUntil(() -> !clip.isPlaying(), 2000);
    }

    @Test
    public void theGamePlaysClicksAndMusicAndReleasesThem() throws Exception {
        new Game().initialize();
        SoundClip[] clips = clips(Game.sound);
        // The click at index 2 goes through the sound pool, while both music tracks use
        // MediaPlayer.
        assertTrue(clips[2].usesSoundPool);
        assertFalse(clips[0].usesSoundPool);
        assertFalse(clips[1].usesSoundPool);
        Game.onUserInput();
        assertTrue(playing(clips[2]));
        Host.run(100);
        Game.playMusic(0);
        assertTrue(playing(clips[0]));
        MediaPlayer player = (MediaPlayer) field(clips[0], "mediaPlayer");
        assertTrue(Host.runUntil(player::isPlaying, 2000));
        // Starting track 1 must stop track 0, so only one music track plays at a time.
        Game.playMusic(1);
        assertTrue(playing(clips[1]));
        assertTrue(stopped(clips[0]));
        // The value given to feedback must show up as 30 in the vibration field of
        // fh.a(Main.instance).
        Game.feedback(30);
        assertEquals(30, fh.a(Main.instance).vibration);
        Game.sound.stopAll(true);
        assertTrue(stopped(clips[1]));
        assertTrue(stopped(clips[2]));
        SoundClip music = clips[0];
        // shutdown sets the music clip's player to null and clears Game.sound.
        Game.shutdown();
        assertNull(field(music, "mediaPlayer"));
        assertNull(Game.sound);
    }

    @Test
    public void clipsAreFoundByExtensionAndKeptForTheirKind() throws Exception {
        // Paths carry no extension. /none yields no clip and /lang yields no handle, so a clip
        // exists only when a sound file is found, and playing the empty handle 1 must not throw.
        SoundManager manager = new SoundManager(Main.instance, Main.canvas, new String[] {"/music_menu", "/none", "/click", "/click", "/click", "/click"}, 6, true);
        SoundManager.enabled = true;
        SoundClip[] clips = clips(manager);
        assertNull(clips[1]);
        assertNull(manager.createHandle("/lang", 0));
        manager.playHandle(1, 1);
        // The pool keeps three recent sounds and stops the oldest for a fourth.
        for (int i = 2; i <= 4; i++) {
            manager.playHandle(i, 1);
            assertTrue(playing(clips[i]));
        }
        manager.playHandle(5, 1);
        assertTrue(playing(clips[5]));
        assertTrue(stopped(clips[2]));
        assertTrue(clips[3].isPlaying() && clips[4].isPlaying());
        // A running loop is not started over.
        manager.playHandle(0, -1);
        MediaPlayer music = (MediaPlayer) field(clips[0], "mediaPlayer");
        assertTrue(Host.runUntil(music::isPlaying, 2000));
        Host.run(300);
        ShadowMediaPlayer player = Shadow.extract(music);
        // The raw position must keep growing after the repeated play request, which shows the loop
        // was not restarted from its start.
        int position = player.getCurrentPositionRaw();
        manager.playHandle(0, -1);
        Host.run(100);
        assertTrue(player.getCurrentPositionRaw() > position);
        // A loop asked for again right after a stop plays on.
        manager.stopHandle(0);
        manager.playHandle(0, -1);
        Host.run(300);
        assertTrue(music.isPlaying());
        // While paused, nothing plays until resumed.
        manager.a();
        assertTrue(stopped(clips[0]));
        manager.playHandle(2, 1);
        Host.run(100);
        assertFalse(clips[2].isPlaying());
        manager.b();
        manager.playHandle(2, 1);
        assertTrue(playing(clips[2]));
        SoundClip click = clips[2];
        // After release the handles array is null. A clip kept from before still accepts
        // playLooped and then reports isEmpty.
        manager.release();
        assertNull(field(manager, "handles"));
        click.playLooped(1);
        assertTrue(click.isEmpty());
    }
}
