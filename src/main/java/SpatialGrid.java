/**
 * Keeps a grid of 64-unit cells over a rectangle, where each cell holds a linked list of the
 * actors whose bounds reach it, and uses it to find actors that overlap a query box. initGrid
 * sizes the grid, and insertIntoGrid and removeFromGrid keep each actor's cell range current.
 * beginQuery sets up a box; nextCandidate then returns overlapping actors one at a time, leaving
 * the push-out side in lastResult and the overlap depth in minDist. All query state is static, so
 * only one query is active at a time; tryMove runs a nested probe by saving and restoring that
 * state around it.
 */
public class SpatialGrid implements Tables {

    /**
     * Side returned by computeExitDirection for the actor that nextCandidate last returned: -1, 1,
     * 2 or -2, using the same codes as tryMove.
     */
    public static int lastResult = 0;
    public static int minDist;

    public static ListNode[] cells = null;
    public static int originX = 0;
    public static int originY = 0;
    public static int cellCols = 0;
    public static int cellRows = 0;

    private static int left;
    private static int top;
    private static int right;
    private static int bottom;
    private static Actor ignored;
    private static int minCellX;
    private static int minCellY;
    private static int maxCellX;
    private static int maxCellY;
    private static int curCellX;
    private static int curCellY;
    private static ListNode curNode;
    /**
     * Visit mark for the current query. An actor whose visitStamp equals it has already been
     * tested, so an actor spanning several cells is reported once.
     */
    private static int stamp;

    public static int negate(int value) {
        return -value;
    }

    /**
     * Returns 0 when the actor does not overlap the query box; otherwise returns the side to push
     * out through and leaves the overlap depth in minDist.
     */
    public static int computeExitDirection(Actor actor) {
        // -1 is the default side. For layer 0 it is kept when the box's bottom sinking into the
        // actor's top is the shallowest of the four depths.
        int result = -1;

        if (actor.getTop() > bottom ||
                actor.getLeft() > right ||
                top > actor.getBottom() ||
                left > actor.getRight()) {
            result = 0;
        } else if (actor.layer == 0) {
            minDist = bottom - actor.getTop() + 1;
            int d = actor.getBottom() - top + 1;

            // Ties keep the earlier side. Example: box x 0..9, y 0..9 and actor left 8, top 5,
            // right 20, bottom 20 give depths 5, 21, 2 and 21, so the result is 2 with minDist 2.
            if (d < minDist) {
                result = 1;
                minDist = d;
            }
            d = right - actor.getLeft() + 1;

            if (d < minDist) {
                result = 2;
                minDist = d;
            }
            d = actor.getRight() - left + 1;

            if (d < minDist) {
                result = -2;
                minDist = d;
            }
        } else {
            // Sloped surface: compare against the height interpolated at the query's horizontal centre.
            int x = left + (right - left >> 1);
            int y = bottom;

            if (Geometry.isBetweenExclusive(x, actor.getLeft(), actor.getRight()) &&
                    Geometry.isBetweenExclusive(y, actor.getTop(), actor.getBottom())) {
                // The actor's width is split into segments baseHeight wide, and vars[k] holds the
                // surface offset at boundary k, so vars needs one entry past the last segment.
                // Example: baseHeight 16, left 0, top 100, vars[1] 0, vars[2] 8, x 24, y 110 give
                // segIndex 1, offset 8 and bottomEdge 110 - 100 - 4 = 6, so the result is -1 with
                // minDist 6.
                int segIndex = (x - actor.getLeft()) / UiLayout.baseHeight;

                int offset = x - (actor.getLeft() + UiLayout.baseHeight * segIndex);
                int bottomEdge = y - (actor.getTop() + actor.vars[segIndex]) -
                        offset * (actor.vars[segIndex + 1] - actor.vars[segIndex]) / UiLayout.baseHeight;

                if (bottomEdge > 0) {
                    minDist = bottomEdge;
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Resumes from curCellX, curCellY and curNode, walking the query's cell range row by row. Each
     * actor tested is stamped even when it does not overlap, so an actor is tested once per query.
     * Returns null when the range is used up.
     */
    public static final Actor nextCandidate() {
        Actor result;

        for (; ; ) {
            if (curNode == null) {
                // beginQuery loads the first cell's list, so a null node here means that list is
                // finished and the scan moves to the next cell.
                curCellX++;

                if (curCellX > maxCellX) {
                    curCellX = minCellX;
                    curCellY++;

                    if (curCellY > maxCellY) {
                        // Left at the last column, so later calls come back here too.
                        curCellX = maxCellX;
                        result = null;
                        break;
                    }
                }
                curNode = cells[curCellX + curCellY * cellCols];
            } else {
                Actor actor = curNode.item;
                curNode = curNode.next;

                if (actor.visitStamp != stamp && actor != ignored) {
                    lastResult = computeExitDirection(actor);

                    actor.visitStamp = stamp;

                    if (lastResult != 0) {
                        result = actor;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cell counts round up; for example, width 130 gives (130 + 63) / 64 = 3 columns. Every
     * existing list is discarded, and stamp restarts at 0.
     */
    public static final void initGrid(int ox, int oy, int width, int height) {
        originX = ox;
        originY = oy;
        cellCols = (width + 64 - 1) / 64;
        cellRows = (height + 64 - 1) / 64;
        cells = null;
        cells = new ListNode[cellCols * cellRows];
        stamp = 0;
    }

    /**
     * The box is inclusive, so right is x + width - 1. The cell range is clamped, so a box outside
     * the grid still scans the edge cells. Incrementing stamp makes marks from earlier queries
     * stale. initGrid must have run first.
     */
    public static final void beginQuery(Actor actor, int x, int y, int width, int height) {
        ignored = actor;
        left = x;
        top = y;
        right = x + width - 1;
        bottom = y + height - 1;
        minCellX = toCellX(left);
        minCellY = toCellY(top);
        maxCellX = toCellX(right);
        maxCellY = toCellY(bottom);
        curCellX = minCellX;
        curCellY = minCellY;
        curNode = cells[curCellX + curCellY * cellCols];
        lastResult = 0;
        stamp++;
    }

    /**
     * Moves mover distance units in the direction opposite to direction, with forced set so no
     * probe runs; for example, direction 2 becomes -2 and the mover shifts left.
     */
    public static final void moveWithCheck(Actor mover, Actor source, int direction, int distance) {
        tryMove(source, mover, negate(direction), distance, true);
    }

    public static final boolean tryMove(Actor source, Actor mover, int dir, int distance, boolean forced) {
        boolean result = true;

        int nx = mover.posX;
        int ny = mover.posY;

        // -2 is left, 2 is right, -1 increases y and 1 decreases y; any other code leaves the
        // position unchanged.
        switch (dir) {
            case -2:
                nx = mover.posX - distance;
                break;
            case -1:
                ny = mover.posY + distance;
                break;
            case 1:
                ny = mover.posY - distance;
                break;
            case 2:
                nx = mover.posX + distance;
                break;
        }

        // The probe box is the mover's bounds shifted by the move, with the mover itself ignored.
        // Any overlapping actor blocks the move, unless it is on layer 1 and the move does not
        // increase y.
        if (!forced) {
            // Probe the target area with a nested query, keeping the current query's state intact.
            int savedLeft = left;
            int savedRight = right;
            int savedTop = top;
            int savedBottom = bottom;
            int savedLastResult = lastResult;
            int savedMinDist = minDist;
            int savedMinCellX = minCellX;
            int savedMinCellY = minCellY;
            int savedMaxCellX = maxCellX;
            int savedMaxCellY = maxCellY;
            int savedCurCellX = curCellX;
            int savedCurCellY = curCellY;
            Actor savedIgnored = ignored;
            ListNode savedCurNode = curNode;
            int dx = nx - mover.posX;
            int dy = ny - mover.posY;
            beginQuery(mover, dx + mover.getLeft(), dy + mover.getTop(), mover.getWidth(), mover.getHeight());
            boolean blocked = false;

            while (true) {
                Actor actor = nextCandidate();
                if (actor == null) break;

                if (actor.layer != 1 || ny > mover.posY) {
                    blocked = true;
                    break;
                }
            }

            left = savedLeft;
            right = savedRight;
            top = savedTop;
            bottom = savedBottom;
            lastResult = savedLastResult;
            minDist = savedMinDist;
            minCellX = savedMinCellX;
            minCellY = savedMinCellY;
            maxCellX = savedMaxCellX;
            maxCellY = savedMaxCellY;
            curCellX = savedCurCellX;
            curCellY = savedCurCellY;
            ignored = savedIgnored;
            curNode = savedCurNode;
            // stamp is not restored; it moves on to a fresh value, so the visit marks from the
            // outer scan no longer match.
            stamp++;

            if (!blocked) {
                mover.setPosition(nx, ny);
            } else {
                result = false;
            }
        } else {
            mover.setPosition(nx, ny);
        }
        return result;
    }

    private static int toCellX(int x) {
        // Example with originX 0: x 200 gives column 3. Division truncates toward zero, so x
        // values down to originX - 63 also land in column 0 before the clamp applies.
        int result = (x - originX) / 64;

        if (result < 0) {
            result = 0;
        }

        if (result > cellCols - 1) {
            result = cellCols - 1;
        }
        return result;
    }

    /**
     * Brings the actor's cell lists in line with its current bounds. cellMinX, cellMinY, cellMaxX
     * and cellMaxY hold the occupied range, with cellMinX -1 meaning the actor is not in the grid. Inactive actors are left untouched.
     */
    public static final void insertIntoGrid(Actor actor) {
        if (actor.active) {
            int newMinX = toCellX(actor.getLeft());
            int newMinY = toCellY(actor.getTop());
            int newMaxX = toCellX(actor.getRight());
            int newMaxY = toCellY(actor.getBottom());

            if (newMinX != actor.cellMinX || newMaxX != actor.cellMaxX ||
                    newMinY != actor.cellMinY || newMaxY != actor.cellMaxY) {
                // Prepends the actor to each cell that is newly covered. On first insertion the
                // stored range is all -1, so every new cell counts as newly covered.
                for (int cx = newMinX; cx <= newMaxX; cx++) {
                    for (int cy = newMinY; cy <= newMaxY; cy++) {
                        if (cx < actor.cellMinX || cx > actor.cellMaxX ||
                                cy < actor.cellMinY || cy > actor.cellMaxY) {
                            int cellIdx = cellCols * cy + cx;
                            cells[cellIdx] = new ListNode(actor, cells[cellIdx]);
                        }
                    }
                }

                // Unlinks the actor from each old cell outside the new range; cells in both ranges
                // keep their single node. Example in one row: columns 1-2 moving to 2-3 add column
                // 3 and remove column 1.
                if (actor.cellMinX != -1) {
                    for (int cx = actor.cellMinX; cx <= actor.cellMaxX; cx++) {
                        for (int cy = actor.cellMinY; cy <= actor.cellMaxY; cy++) {
                            if (cx < newMinX || cx > newMaxX || cy < newMinY || cy > newMaxY) {
                                int cellIdx = cx + cellCols * cy;
                                ListNode prev = null;
                                ListNode node = cells[cellIdx];

                                while (node != null && node.item != actor) {
                                    prev = node;
                                    node = node.next;
                                }

                                if (node != null) {
                                    if (prev == null) {
                                        cells[cellIdx] = node.next;
                                    } else {
                                        prev.next = node.next;
                                    }
                                }
                            }
                        }
                    }
                }

                actor.cellMinX = newMinX;
                actor.cellMaxX = newMaxX;
                actor.cellMinY = newMinY;
                actor.cellMaxY = newMaxY;
            }
        }
    }

    private static int toCellY(int y) {
        int result = (y - originY) / 64;

        if (result < 0) {
            result = 0;
        }

        if (result > cellRows - 1) {
            result = cellRows - 1;
        }
        return result;
    }

    public static final void removeFromGrid(Actor actor) {
        if (actor.cellMinX != -1) {
            // The cells to unlink are recomputed from the actor's current bounds rather than taken
            // from the stored cellMin and cellMax values.
            int minX = toCellX(actor.getLeft());
            int minY = toCellY(actor.getTop());
            int maxX = toCellX(actor.getRight());
            int maxY = toCellY(actor.getBottom());

            for (int cx = minX; cx <= maxX; cx++) {
                for (int cy = minY; cy <= maxY; cy++) {
                    int cellIdx = cx + cellCols * cy;
                    ListNode prev = null;
                    ListNode node = cells[cellIdx];

                    while (node != null && node.item != actor) {
                        prev = node;
                        node = node.next;
                    }

                    if (node != null) {
                        if (prev == null) {
                            cells[cellIdx] = node.next;
                        } else {
                            prev.next = node.next;
                        }
                    }
                }
            }

            actor.cellMaxY = -1;
            actor.cellMaxX = -1;
            actor.cellMinY = -1;
            actor.cellMinX = -1;
        }
    }
}
