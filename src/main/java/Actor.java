import com.herocraft.sdk.android.v;

import java.util.Arrays;

/**
 * One pooled object: a box of width by height at posX, posY, drawn with its Animation and kept in
 * the SpatialGrid. Its right and bottom edges are inclusive.
 */
public class Actor
{
  /** Set when the object is removed; the pool skips it. */
  public boolean removed;
  /** The id the pool gave it. */
  public int id;
  /** The render layer. */
  public int drawLayer;
  public int objType;
  public int posX;
  public int posY;
  /** vars[2] is the facing, 2 right or -2 left; a slope keeps its surface offsets here. */
  public int[] vars = new int[10];
  /** 0 solid, 1 one-way platform, anything else a slope. */
  public int layer;
  /** The grid's visit stamp. */
  public int visitStamp;
  public boolean active;
  /** The occupied cell range (min x, min y, max x, max y); -1 when not in the grid. */
  public int cellMinX = -1;
  public int cellMinY = -1;
  public int cellMaxX = -1;
  public int cellMaxY = -1;
  public int width;
  public int height;
  public Animation anim;

  public int getLeft()
  {
    return posX;
  }

  public int getTop()
  {
    return posY;
  }

  public int getRight()
  {
    return posX + width - 1;
  }

  public int getBottom()
  {
    return posY + height - 1;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public void setPosition(int x, int y)
  {
    posX = x;
    posY = y;
    SpatialGrid.insertIntoGrid(this);
  }

  /**
   * Clears the entry for reuse. The grid may have been rebuilt since, so its cells are not touched.
   */
  public void deactivate()
  {
    removed = false;
    active = false;
    drawLayer = 0;
    objType = 0;
    posX = 0;
    posY = 0;
    Arrays.fill(vars, 0);
    layer = 0;
    visitStamp = 0;
    cellMinX = cellMinY = cellMaxX = cellMaxY = -1;
    width = height = 0;
    anim = null;
  }

  /**
   * The per-tick step: the player moves by keys through the grid.
   */
  public void update()
  {
    if (this != GameObjectPool.current)
      return;
    int dir = InputState.keyLeft ? -2 : InputState.keyRight ? 2 : InputState.keyUp ? 1 : InputState.keyDown ? -1 : 0;
    if ((dir == 2) || (dir == -2))
      vars[2] = dir;
    if (dir != 0)
      SpatialGrid.tryMove(this, this, dir, 4, false);
  }

  public void paint(v graphics)
  {
    Animation.draw(graphics, posX - TileMap.cameraX, posY - TileMap.cameraY, anim, Animation.getFirstLayer(anim.animId));
  }
}
