/*
 * Tests SpatialGrid, which files Actors into a cell grid by their cell range and answers overlap
 * queries and checked moves. actor places a fresh pooled Actor with setPosition, and that call
 * also files it into the grid. exit queries one rectangle and returns lastResult for the first
 * candidate, or 0 when nothing overlaps; minDist then holds the depth for that side. The cases
 * cover the first level's blocks and one-way platform, side reports for one block, an actor
 * spanning many cells, and a slope.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SpatialGridTest {
    @Before
    public void setUp() throws Exception {
        Engine.start();
    }

    private static Actor actor(int layer, int x, int y, int width, int height) {
        Actor actor = GameObjectPool.create();
        actor.layer = layer;
        actor.width = width;
        actor.height = height;
        actor.active = true;
        actor.setPosition(x, y);
        return actor;
    }

    private static int exit(int x, int y, int width, int height) {
        SpatialGrid.beginQuery(null, x, y, width, height);
        return SpatialGrid.nextCandidate() == null ? 0 : SpatialGrid.lastResult;
    }

    @Test
    public void thePlayerIsStoppedByBlocksAndFromAboveByThePlatform() throws Exception {
        // Level 0 gives a grid of 20 by 6 cells. Moving right from x 196 stops at 200 and stays
        // there on the next update, with vars[2] at 2.
        Game.startLevel(0);
        assertEquals(20, SpatialGrid.cellCols);
        assertEquals(6, SpatialGrid.cellRows);
        Actor player = GameObjectPool.current;
        player.setPosition(196, 280);
        InputState.keyRight = true;
        GameObjectPool.updateAll();
        assertEquals(200, player.posX);
        GameObjectPool.updateAll();
        assertEquals(200, player.posX);
        assertEquals(2, player.vars[2]);
        InputState.keyRight = false;
        // Up through the one-way platform, then down onto it.
        player.setPosition(380, 195);
        // Direction 1 lowers posY and direction -1 raises it: 10 px up from y 195 passes through
        // the platform to 185, and 20 px down from 120 lands at 140, where a further 4 px down is
        // refused.
        assertTrue(SpatialGrid.tryMove(player, player, 1, 10, false));
        assertEquals(185, player.posY);
        player.setPosition(380, 120);
        assertTrue(SpatialGrid.tryMove(player, player, -1, 20, false));
        assertFalse(SpatialGrid.tryMove(player, player, -1, 4, false));
        assertEquals(140, player.posY);
        // A forced move ignores what it overlaps, opposite to the direction given.
        SpatialGrid.moveWithCheck(player, null, 1, 30);
        assertEquals(170, player.posY);
    }

    @Test
    public void queriesTellTheShallowestSide() {
        SpatialGrid.initGrid(0, 0, 256, 256);
        GameObjectPool.reset();
        Actor block = actor(0, 64, 64, 32, 32);
        // The block covers 64 to 95 on both axes, and each of the next four rectangles enters it
        // by 6 px. From above the result is -1 with minDist 6 (50 + 20 - 64), from the left it is
        // 2, from below 1, and from the right -2.
        assertEquals(-1, exit(60, 50, 20, 20));
        assertEquals(6, SpatialGrid.minDist);
        assertEquals(2, exit(50, 70, 20, 10));
        assertEquals(1, exit(70, 90, 10, 20));
        assertEquals(-2, exit(90, 70, 20, 10));
        // Equal depths keep the earlier side.
        assertEquals(-1, exit(59, 59, 10, 10));
        // A rectangle starting at x 96 only touches the block and reports 0. removeFromGrid sets
        // cellMinX to -1 and takes the block out of all queries.
        assertEquals(0, exit(96, 64, 10, 10));
        SpatialGrid.removeFromGrid(block);
        assertEquals(-1, block.cellMinX);
        assertEquals(0, exit(60, 50, 20, 20));
    }

    @Test
    public void anActorOverManyCellsIsReportedOnce() {
        // A 300 by 130 area gives 5 columns. The actor from 10 to 249 by 10 to 109 spans columns 0
        // to 3 and rows 0 to 1, and a query over everything returns it once and then null on every
        // later call.
        SpatialGrid.initGrid(0, 0, 300, 130);
        assertEquals(5, SpatialGrid.cellCols);
        GameObjectPool.reset();
        Actor wide = actor(0, 10, 10, 240, 100);
        assertEquals(3, wide.cellMaxX);
        assertEquals(1, wide.cellMaxY);
        SpatialGrid.beginQuery(null, 0, 0, 300, 130);
        assertSame(wide, SpatialGrid.nextCandidate());
        assertNull(SpatialGrid.nextCandidate());
        assertNull(SpatialGrid.nextCandidate());
        // Moving keeps the cell lists in line, with no cell listing it twice.
        wide.setPosition(140, 70);
        // After the move, cell 0 is empty and cell 4 + 5, column 4 of row 1, holds only this
        // actor. A query that excludes the actor finds nothing.
        assertEquals(2, wide.cellMinX);
        assertNull(SpatialGrid.cells[0]);
        assertNull(SpatialGrid.cells[4 + 5].next);
        SpatialGrid.beginQuery(wide, 0, 0, 300, 130);
        assertNull(SpatialGrid.nextCandidate());
    }

    @Test
    public void aSlopeCountsBelowItsSurfaceOnly() {
        // baseHeight is set to 16 for the slope and restored at the end.
        int baseHeight = UiLayout.baseHeight;
        UiLayout.baseHeight = 16;
        SpatialGrid.initGrid(0, 0, 256, 256);
        GameObjectPool.reset();
        Actor slope = actor(2, 0, 100, 64, 32);
        slope.vars[0] = 0;
        slope.vars[1] = 8;
        // At x 8 the surface lies 4 below the top.
        assertEquals(-1, exit(4, 90, 9, 16));
        assertEquals(1, SpatialGrid.minDist);
        assertEquals(0, exit(4, 89, 9, 16));
        assertEquals(0, exit(60, 90, 8, 16));
        // Only a downward move into it is blocked.
        Actor mover = actor(0, 4, 80, 8, 10);
        // A 20 px downward move from y 80 is refused.
        assertFalse(SpatialGrid.tryMove(mover, mover, -1, 20, false));
        UiLayout.baseHeight = baseHeight;
    }
}
