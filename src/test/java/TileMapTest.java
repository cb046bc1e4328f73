/*
 * Tests that level 0 loads with the expected camera limits and paints the expected pixels, that a
 * level read a few bytes at a time loads the same, that the camera eases, follows and is clamped,
 * and that a frame painted after a scroll equals one drawn in full. setUp resets static engine,
 * game and map state before each test, and every test starts a level before checking anything.
 * paint() renders one frame and returns its pixels, so two renders can be compared as arrays.
 */
import static org.junit.Assert.*;

import com.herocraft.sdk.android.a;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class TileMapTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test; the TileMap and Game fields are static, so without this, values
        // one test leaves behind would carry into the next.
        Engine.start();
        Game.state = Game.STATE_PLAYING;
        TileMap.smoothY = 0;
    }

    /**
     * Paints a new Display onto Engine.screen(), then reads the whole WIDTH by HEIGHT area of
     * Engine.image back as ARGB ints, row by row with a scan size of WIDTH.
     */
    private static int[] paint() {
        new Display().a(Engine.screen());
        return Engine.image.getRGB(0, 0, Engine.WIDTH, Engine.HEIGHT, null, 0, Engine.WIDTH);
    }

    @Test
    public void levelOneLoadsAndPaintsItsParallaxLayers() throws Exception {
        Game.startLevel(0);
        assertEquals(0, TileMap.scrollMode);
        // The expected limits are the level size less one, less the 640 by 360 screen: 1280 wide
        // gives 639 and 384 high gives 23.
        assertEquals(1280 - 1 - 640, TileMap.maxCameraX);
        assertEquals(384 - 1 - 360, TileMap.maxCameraY);
        assertEquals(1279, TileMap.boundRight);
        assertEquals(0, GameObjectPool.current.objType);
        // With smoothScroll off, updateCamera places the camera at once, as the camera test shows,
        // so the asserts below see a settled position.
        TileMap.smoothScroll = false;
        TileMap.updateCamera();
        assertEquals(0, TileMap.cameraX);
        // Factor 80 about the bottom edge: (0 + 360) * 80 / 100 - 360.
        assertEquals(-72, TileMap.layerY[2]);
        assertEquals(208 + 72, TileMap.layerClipY[0]);
        paint();
        // Points at x 5 are sampled from top to bottom, one per band; the last two points lie off
        // that column.
        assertEquals(0x5C94FC, Engine.pixel(5, 5));
        assertEquals(0x7FA8E0, Engine.pixel(5, 90));
        assertEquals(0xB8D0F0, Engine.pixel(5, 110));
        assertEquals(0x2E6B2E, Engine.pixel(5, 300));
        assertEquals(0x3FA03F, Engine.pixel(5, 330));
        assertEquals(0x7A4A22, Engine.pixel(5, 355));
        assertEquals(0xE03030, Engine.pixel(70, 300));
        assertEquals(0x404040, Engine.pixel(12, 12));
    }

    @Test
    public void aLevelReadInSmallPiecesLoadsTheSame() throws Exception {
        Game.startLevel(0);
        TileMap.smoothScroll = false;
        TileMap.updateCamera();
        int[] whole = paint();
        // Keeps the routes from the first load, which deepEquals compares with those of the second
        // load below.
        short[][][] routes = TileMap.routes;
        // The wrapper caps each bulk read at 3 bytes, so load has to cope with short reads; the
        // routes and the painted frame must still match the normal load.
        TileMap.load(new DataInputStream(new FilterInputStream(a.e("/level1.dat")) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return super.read(buffer, offset, Math.min(length, 3));
            }
        }));
        TileMap.smoothScroll = false;
        TileMap.updateCamera();
        assertTrue(Arrays.deepEquals(routes, TileMap.routes));
        assertTrue(Arrays.equals(whole, paint()));
    }

    @Test
    public void theCameraEasesFollowsAndIsClamped() throws Exception {
        Game.startLevel(0);
        Actor player = GameObjectPool.current;
        TileMap.followMode = 1;
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
        // 213 and 120 are a third of 640 and 360, so the player is set 160 and 10 beyond those
        // points.
        player.posX = 213 + 160;
        player.posY = 120 + 10;
        TileMap.updateCamera();
        // With smooth scrolling on, each call moves the camera only part of the way: 10 from 0
        // here, and 1 from 155 below, so even a small gap still closes.
        assertEquals(10, TileMap.cameraX);
        assertEquals(1, TileMap.cameraY);
        TileMap.cameraX = 155;
        TileMap.updateCamera();
        assertEquals(156, TileMap.cameraX);
        // Facing left puts the player at two thirds of the width.
        player.vars[2] = -2;
        TileMap.smoothScroll = false;
        TileMap.updateCamera();
        // 373 less two thirds of 640 (426) is below 0, so the camera is clamped to 0.
        assertEquals(0, TileMap.cameraX);
        player.posX = 5000;
        player.posY = -500;
        TileMap.updateCamera();
        assertEquals(TileMap.maxCameraX, TileMap.cameraX);
        // Only scroll mode 1 has a lower limit for y.
        assertEquals(-620, TileMap.cameraY);
        player.posY = 5000;
        TileMap.updateCamera();
        assertEquals(TileMap.maxCameraY, TileMap.cameraY);
        // Follow mode 0 moves y only when the player leaves the band from 1/5 to 4/5 of the height.
        TileMap.followMode = 0;
        player.posY = 100;
        TileMap.updateCamera();
        assertEquals(0, TileMap.cameraY);
        player.posY = 60;
        TileMap.updateCamera();
        // Above the band the player ends up on its top edge: 60 - 72 = -12; below it, on its
        // bottom edge: 300 - 288 = 12.
        assertEquals(60 - 360 / 5, TileMap.cameraY);
        player.posY = 300;
        TileMap.updateCamera();
        assertEquals(300 - 4 * 360 / 5, TileMap.cameraY);
        TileMap.followMode = 2;
        TileMap.cameraX = 0;
        TileMap.shakeTimer = 3;
        TileMap.updateCamera();
        // One updateCamera call counts the shake down by one, from 3 to 2.
        assertEquals(2, TileMap.shakeTimer);
        assertTrue(TileMap.cameraX >= 0 && TileMap.cameraX <= UiLayout.menuHeight);
        assertTrue(TileMap.cameraY <= TileMap.maxCameraY);
    }

    @Test
    public void theRingBufferRedrawsOnlyWhatScrollsIn() throws Exception {
        Game.startLevel(1);
        assertEquals(2, TileMap.scrollMode);
        TileMap.followMode = 2;
        TileMap.smoothScroll = false;
        // Moves in both directions on both axes, ending with a jump of 700, more than the 640
        // screen width.
        int[][] moves = {{40, 8}, {-24, -5}, {30, -2}, {-50, 12}, {700, 0}};
        for (int[] move : moves) {
            TileMap.cameraX += move[0];
            TileMap.cameraY += move[1];
            TileMap.updateCamera();
            int[] scrolled = paint();
            // A jump of a screen or more redraws the whole buffer.
            TileMap.lastCameraX = TileMap.cameraX + 10000;
            int[] whole = paint();
            // A frame painted after a scroll must equal a full redraw at the same camera position,
            // so the kept part of the buffer and the newly drawn strips have to line up.
            assertTrue(Arrays.equals(whole, scrolled));
            assertEquals(0, TileMap.offsetX);
        }
        assertEquals(0x2B2B4F, Engine.pixel(300, 60));
        assertEquals(0x7FA8E0, Engine.pixel(300, 230));
        assertEquals(0x2E6B2E, Engine.pixel(300, 270));
    }
}
