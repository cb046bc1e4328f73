/*
 * Keeps a fixed pool of 300 Actor objects: load allocates them, create hands them out, and
 * updateAll compacts them. Entries 0 to count-1 are in use or flagged removed. Removed ones are
 * skipped by findById, findByType, renderLayer and updateAll, and are swapped past count once
 * needsCompact is set, so their Actor instances get reused. load also reads a table of packed
 * bounds that getPackedBounds decodes.
 */
import com.herocraft.sdk.android.v;

import java.io.DataInputStream;
import java.io.IOException;

public class GameObjectPool
implements Tables
{
  /**
   * Entries from count upward are spare Actors waiting for create.
   */
  public static Actor[] objects = new Actor[300];
  public static int count;
  public static boolean needsCompact;
  public static Actor current;
  private static int nextId;
  public static Animation drawer;
  public static long[] positions;
  private static int[] boundsBuffer = new int[4];

  /**
   * Ids come from create and start at 1000. Removed entries are skipped.
   */
  public static Actor findById(int id)
  {
    for (int i = 0; i < count; i++)
      if ((!objects[i].removed) && (objects[i].id == id))
        return objects[i];
    return null;
  }

  public static void reset()
  {
    nextId = 1000;
    current = null;
    count = 0;
    needsCompact = false;
  }

  /**
   * Actors are painted in array order, which moveToEnd and rotateObjects change.
   */
  public static void renderLayer(v graphics, int layer)
  {
    for (int i = 0; i < count; i++)
      if ((objects[i].drawLayer == layer) && (!objects[i].removed))
        objects[i].paint(graphics);
  }

  /**
   * Moves the last entry to just after the given actor, shifting the ones between right. Example:
   * [A,B,C,D] with B gives [A,B,D,C]. The actor must be among the first count-1 entries, or the
   * search runs below index 0.
   */
  public static void moveToEnd(Actor actor)
  {
    Actor last = objects[(count - 1)];
    int i = count - 2;
    while (objects[i] != actor)
    {
      objects[(i + 1)] = objects[i];
      i--;
    }
    objects[(i + 1)] = last;
  }

  /**
   * Must run before create; reset makes the first id 1000.
   */
  public static void load(DataInputStream in)
    throws IOException
  {
    for (int i = 0; i < objects.length; i++)
      objects[i] = new Actor();
    drawer = new Animation(0);
    reset();
    short positionCount = in.readShort();
    positions = new long[positionCount];
    for (int j = 0; j < positionCount; j++)
      positions[j] = in.readLong();
  }

  private static void log(String message)
  {
    System.out.println(message);
  }

  /**
   * Takes the next spare entry and calls deactivate on it before it gets a new id; returns null
   * once all 300 are in use.
   */
  public static Actor create()
  {
    if (count < objects.length)
    {
      Actor actor = objects[count];
      count += 1;
      actor.deactivate();
      actor.id = nextId;
      nextId += 1;
      return actor;
    }
    log("Too many objects.");
    return null;
  }

  public static Actor findByType(int type)
  {
    for (int i = 0; i < count; i++)
      if ((!objects[i].removed) && (objects[i].objType == type))
        return objects[i];
    return null;
  }

  public static void updateAll()
  {
    for (int i = 0; i < count; i++)
      if (!objects[i].removed)
        objects[i].update();
    TileMap.updateCamera();
    // Runs after all updates and the camera, so nothing moves during the update loop. Live entries
    // keep their order: [A, removed B, C] becomes [A, C, B] with count 2.
    if (needsCompact)
    {
      int j = 0;
      for (int k = 0; k < count; k++)
      {
        if (objects[k].removed)
          continue;
        if (k != j)
        {
          Actor swap = objects[j];
          objects[j] = objects[k];
          objects[k] = swap;
        }
        j++;
      }
      count = j;
      needsCompact = false;
    }
  }

  public static int[] getPackedBounds(int index)
  {
    if (index < positions.length)
    {
      // four 16-bit fields; the first two are offset by 32000
      long packed = positions[index];
      // Example: a low field of 32010 gives -32000 + 32010 = 10.
      boundsBuffer[0] = ((int)(packed & 0xFFFF) - 32000);
      boundsBuffer[1] = ((int)(packed >>> 16 & 0xFFFF) - 32000);
      boundsBuffer[2] = ((int)(packed >>> 32 & 0xFFFF));
      boundsBuffer[3] = ((int)(packed >>> 48 & 0xFFFF));
      return boundsBuffer;
    }
    return null;
  }

  /**
   * Also counts removed entries until updateAll compacts them, and getObjectsOfType relies on this
   * matching its own loop.
   */
  public static int countType(int type)
  {
    int found = 0;
    for (int j = 0; j < count; j++)
      if (objects[j].objType == type)
        found++;
    return found;
  }

  /**
   * Moves the last entry to index 0 and shifts the others right by one; count must be at least 1.
   */
  public static void rotateObjects()
  {
    Actor last = objects[(count - 1)];
    for (int i = count - 2; i >= 0; i--)
      objects[(i + 1)] = objects[i];
    objects[0] = last;
  }

  public static Actor[] getObjectsOfType(int type)
  {
    Actor[] result = new Actor[countType(type)];
    int i = 0;
    for (int j = 0; j < count; j++)
    {
      if (objects[j].objType != type)
        continue;
      result[i] = objects[j];
      i++;
    }
    return result;
  }
}
