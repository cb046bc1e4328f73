/*
 * Checks GameObjectPool on the data Engine.start loads: the widget bounds table, ids counted from
 * 1000, lookups that skip removed entries, compaction and reuse, reordering, and drawing by layer.
 * setUp resets the pool so that each test's ids and slots start fresh.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameObjectPoolTest {
    @Before
    public void setUp() throws Exception {
        Engine.start();
        GameObjectPool.reset();
    }

    /**
     * Sets only objType; every other field stays as create left it.
     */
    private static Actor create(int type) {
        Actor actor = GameObjectPool.create();
        actor.objType = type;
        return actor;
    }

    @Test
    public void theTableAndIdsComeFromThePool() {
        assertArrayEquals(new int[] {8, 8, 72, 32}, GameObjectPool.getPackedBounds(Game.WIDGET_PAUSE).clone());
        // The table holds only widget 0, so index 1 gives null.
        assertNull(GameObjectPool.getPackedBounds(1));
        Game.loadRect(Game.WIDGET_PAUSE);
        assertArrayEquals(new int[] {8, 8, 72, 32}, Game.rect);
        Actor a = create(1);
        Actor b = create(2);
        assertEquals(1000, a.id);
        assertEquals(1001, b.id);
        assertSame(b, GameObjectPool.findById(1001));
        assertSame(b, GameObjectPool.findByType(2));
        assertNull(GameObjectPool.findById(999));
    }

    @Test
    public void removedObjectsAreSkippedThenCompacted() {
        Actor a = create(1);
        Actor b = create(1);
        Actor c = create(2);
        b.removed = true;
        assertNull(GameObjectPool.findById(b.id));
        assertSame(a, GameObjectPool.findByType(1));
        // Unlike findById and findByType, countType and getObjectsOfType still include the removed
        // b, giving 2 for type 1.
        assertEquals(2, GameObjectPool.countType(1));
        assertEquals(2, GameObjectPool.getObjectsOfType(1).length);
        GameObjectPool.needsCompact = true;
        // Compaction happens inside updateAll once needsCompact is set: live entries keep their
        // order, count drops to 2 and b moves past them.
        GameObjectPool.updateAll();
        assertEquals(2, GameObjectPool.count);
        assertSame(a, GameObjectPool.objects[0]);
        assertSame(c, GameObjectPool.objects[1]);
        assertSame(b, GameObjectPool.objects[2]);
        // The removed entry is reused, cleared, with the next id.
        Actor d = GameObjectPool.create();
        assertSame(b, d);
        assertFalse(d.removed);
        // Ids keep counting, 1000 to 1002 then 1003, even for a reused entry; only reset starts
        // again at 1000.
        assertEquals(1003, d.id);
        GameObjectPool.reset();
        assertEquals(1000, GameObjectPool.create().id);
    }

    @Test
    public void objectsAreReorderedAndRenderedByLayer() {
        Actor a = create(1);
        Actor b = create(1);
        Actor c = create(1);
        Actor d = create(1);
        GameObjectPool.moveToEnd(b);
        assertArrayEquals(new Actor[] {a, b, d, c}, java.util.Arrays.copyOf(GameObjectPool.objects, 4));
        GameObjectPool.rotateObjects();
        // rotateObjects moves the last entry to the front: a, b, d, c becomes c, a, b, d.
        assertArrayEquals(new Actor[] {c, a, b, d}, java.util.Arrays.copyOf(GameObjectPool.objects, 4));
        GameObjectPool.reset();
        Actor block = create(1);
        block.anim = new Animation(Game.ANIM_PLAYER + 1);
        block.posX = 10;
        Actor player = create(0);
        player.anim = new Animation(Game.ANIM_PLAYER);
        player.posX = 100;
        player.drawLayer = 1;
        // Layer 0 draws only the block, grey at 11,1, and leaves the player's spot at 101,1 black.
        GameObjectPool.renderLayer(Engine.screen(), 0);
        assertEquals(0x808080, Engine.pixel(11, 1));
        assertEquals(0, Engine.pixel(101, 1));
        // Wraps the same image rather than calling Engine.screen, which would start a blank one,
        // so the layer-1 player is added over the earlier drawing.
        GameObjectPool.renderLayer(new com.herocraft.sdk.android.v(Engine.image), 1);
        assertEquals(0xE03030, Engine.pixel(101, 1));
    }
}
