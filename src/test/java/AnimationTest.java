/*
 * Checks Animation against the set-0 data that Engine.start loads: bounds, layers shown or hidden
 * by PlayerState's bit flags, frame timing and looping, and loading and unloading a second set
 * from copied files. Pixels are read back from the image Engine.screen made, so each colour
 * assertion rests on the shipped art.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest {
    @Before
    public void setUp() throws Exception {
        Engine.start();
    }

    @Test
    public void setZeroLoadsAndDrawsWithTheLayerMask() {
        assertTrue(Animation.isLoaded(0));
        assertEquals(17, Animation.animationCount);
        assertTrue(Animation.hasSlot(0, 0));
        assertArrayEquals(new int[] {-60, -20, 120, 40}, Animation.computeBounds(Game.ANIM_MENU, 0).clone());
        Animation player = new Animation(Game.ANIM_PLAYER);
        // Bit 12 is set for a new player, so the eye (layer field 13) shows.
        Animation.draw(Engine.screen(), 100, 100, player, 0);
        assertEquals(0xE03030, Engine.pixel(101, 101));
        assertEquals(0xFFFFFF, Engine.pixel(115, 107));
        // With bit 12 cleared, the point where the eye was shows the body colour instead of white.
        PlayerState.instance.bitFlags = Game.applyBits(PlayerState.instance.bitFlags, 12, 0);
        Animation.draw(Engine.screen(), 100, 100, player, 0);
        assertEquals(0xE03030, Engine.pixel(115, 107));
        // Offsets carry the bias of 2048: the menu word is drawn centred.
        Animation.drawFrame(Engine.screen(), 100, 100, Game.ANIM_MENU, 0, 0);
        // The menu bounds start at x -60 and are 120 wide, so drawn at 100 they span 40 to 159:
        // column 39 stays empty while column 42 is painted.
        assertEquals(0, Engine.pixel(39, 100));
        assertNotEquals(0, Engine.pixel(42, 100));
    }

    @Test
    public void framesAdvanceLoopAndStop() {
        // The cloud: frame 0 lasts 1 tick, frame 1 lasts 100.
        Animation player = new Animation(Game.ANIM_PLAYER);
        // A new animation reports 4095 until its first draw, which brings the frame time to 0.
        assertEquals(4095, player.getFrameTime());
        Animation.draw(Engine.screen(), 0, 0, player, 0);
        assertEquals(0, player.getFrameTime());
        Animation cloud = new Animation(7);
        Animation.draw(Engine.screen(), 0, 0, cloud, 0);
        assertEquals(1, cloud.frame);
        Animation.draw(Engine.screen(), 0, 0, cloud, 0);
        assertEquals(100, cloud.frameDelay);
        assertEquals(1, cloud.frame);
        // After the draw has moved to frame 1 with its delay of 100, 99 more advances wrap to
        // frame 0, and it keeps playing because stopAtEnd is unset.
        for (int i = 0; i < 99; i++) {
            cloud.advance();
        }
        assertEquals(0, cloud.frame);
        assertTrue(cloud.playing);
        // With loop set it stops on the last frame.
        cloud.reset();
        cloud.stopAtEnd = true;
        cloud.advance();
        // The first advance leaves frame 0. Forcing the delay to 1 makes the next advance end
        // frame 1, the last frame, and with stopAtEnd set it stays there and stops playing.
        cloud.frameDelay = 1;
        cloud.advance();
        assertEquals(1, cloud.frame);
        assertFalse(cloud.playing);
        // While effect timer 3 runs, every frame lasts one tick.
        cloud.reset();
        cloud.frame = 1;
        // The timer is cleared right after the draw because Game.effectTimers is static and would
        // otherwise speed up the animations of later tests.
        Game.effectTimers[3] = 5;
        Animation.draw(Engine.screen(), 0, 0, cloud, 0);
        Game.effectTimers[3] = 0;
        assertEquals(0, cloud.frame);
    }

    @Test
    public void otherSetsLoadInTheirOwnSlotsAndUnload() throws Exception {
        InputStream dat = Animation.class.getResourceAsStream("/0common0.dat");
        byte[] data = dat.readAllBytes();
        // A later set's file lacks the set count that set 0 starts with.
        Engine.resource("extra1.dat", java.util.Arrays.copyOfRange(data, 1, data.length));
        // Both files are written under the name extra1, so load("extra", 1) finds them by name and
        // set number.
        Engine.resource("extra1.pak", Animation.class.getResourceAsStream("/0common0.pak").readAllBytes());
        Animation.load("extra", 1);
        assertTrue(Animation.isLoaded(1));
        assertEquals(0, Animation.slotImages[1][0][0]);
        assertNotNull(Animation.images[1][Animation.slotImages[1][0][13]]);
        // An animation id carries its set above bit 10, so (1 << 10) + ANIM_PLAYER addresses the
        // player animation in set 1.
        assertEquals(24, Animation.getBoundsWidth((1 << 10) + Game.ANIM_PLAYER, 0));
        assertEquals(40, Animation.getBoundsHeight((1 << 10) + Game.ANIM_PLAYER, 0));
        // unloadAll drops set 1 but keeps set 0, which the other tests rely on.
        Animation.unloadAll();
        assertFalse(Animation.isLoaded(1));
        assertTrue(Animation.isLoaded(0));
    }
}
