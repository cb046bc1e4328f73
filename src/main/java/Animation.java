/*
 * Loads animation sets from .dat and .pak resources into static per-set tables, then draws and
 * steps single animations over those tables. loadData reads the frame tables and resets slot
 * numbering. assignAllSlots gives each (layer, image) pair an animation uses a number from the
 * shared nextSlot counter. loadImages then sizes images[set] by nextSlot and fills each slot from
 * the pack, so load has to run these three in that order. Each frame is an array of 64-bit parts,
 * and each Animation instance holds only playback state plus an id that selects set and index.
 */
import com.herocraft.sdk.android.a;
import com.herocraft.sdk.android.jh;
import com.herocraft.sdk.android.v;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Animation
{
  /**
   * Indexed [set][animation][frame][part]. Each long packs dx in bits 0-11 and dy in 12-23, both
   * stored plus 2048. It also packs the image index in 24-35, the transform in 36-38, a frame time
   * in 39-50 (read from the first part only), and in 51-54 a part layer stored plus one, where
   * zero means no layer.
   */
  public static long[][][][] frames;
  /**
   * Indexed [set][animation][frame]: how many advance calls a frame lasts before stepping.
   */
  public static byte[][][] frameDurations;
  public static jh[][] images;
  public static int animationCount;
  /**
   * Per set and animation, the layers whose slots the assign methods fill; loadImages sets the
   * set's entry to null.
   */
  public static byte[][][] layerSlotIndex;
  /**
   * Indexed [set][layer][image]: an index into images[set], or -1 when that pair has no slot;
   * resetSlots sets every entry to -1.
   */
  public static short[][][] slotImages;
  /**
   * Shared by all sets; resetSlots sets it to 0 and loadImages uses it as the length of
   * images[set], so one set must finish loadImages before the next set's loadData.
   */
  public static short nextSlot;
  /**
   * Counts image columns across all loads; every 16th one triggers Main.canvas.updateLoading.
   */
  public static int loadCounter;
  public static int unset = -1;
  public static boolean animationsEnabled = true;
  /**
   * Returned by computeBounds and overwritten on each call, so callers must copy values they keep.
   */
  private static int[] boundsBuffer = new int[4];
  public static String[] animationNames = { "0common", "boss_bat", "castle", "cave", "dracula", "dragon1", "dragon2", "dragon3", "enemies", "fred", "logo", "map", "menu", "shop", "treasury", "victory", "wood" };
  public int frame;
  public int frameDelay = 1;
  public int lastFrame;
  public int tick;
  public int lastTick;
  public int speed = 1;
  public boolean playing = true;
  public boolean visible = true;
  public boolean stopAtEnd = false;
  public boolean autoAdvance = true;
  // animation set in the high bits, index within the set in the low 10 bits
  public int animId;

  public Animation(int animId)
  {
    this.animId = animId;
    // -1 makes getFrameTime return 4095 until the first draw records a frame.
    this.lastFrame = -1;
  }

  public static int getBoundsWidth(int animId, int frameIndex)
  {
    return computeBounds(animId, frameIndex)[2];
  }

  /**
   * Like assignAllSlots but covers only the parts of one frame; layer -1 fills every layer listed
   * for the animation, any other value only that layer if listed. Pairs that already have a slot
   * keep it, so repeated calls take no new numbers.
   */
  public static void assignFrameSlots(int animId, int frameIndex, int layer)
  {
    // Example: animId 3077 gives set 3 (3077 >> 10) and index 5 (3077 & 0x3FF).
    int set = animId >> 10;
    int index = animId & 0x3FF;
    short[][] slots = slotImages[set];
    byte[] layers = layerSlotIndex[set][index];
    long[][] animFrames = frames[set][index];
    for (int k = 0; k < animFrames[frameIndex].length; k++)
    {
      int image = (int)(animFrames[frameIndex][k] >> 24 & 0xFFF);
      for (int n = 0; n < layers.length; n++)
      {
        int slotLayer = layers[n];
        if ((layer != slotLayer) && (layer != -1))
          continue;
        if (slots[slotLayer][image] != -1)
          continue;
        slots[slotLayer][image] = nextSlot;
        nextSlot = (short)(nextSlot + 1);
      }
    }
  }

  /**
   * Draws every part without checking PlayerState.instance.bitFlags. The static draw applies that
   * mask.
   */
  public static void drawFrame(v graphics, int x, int y, int animId, int frameIndex, int layer)
  {
    int set = animId >> 10;
    int index = animId & 0x3FF;
    long[][][] setFrames = frames[set];
    jh[] setImages = images[set];
    short[][] slots = slotImages[set];
    for (int k = 0; k < setFrames[index][frameIndex].length; k++)
    {
      // packed part: x and y offsets, image and transform
      long part = setFrames[index][frameIndex][k];
      // Fields are stored plus 2048, so a field of 2038 gives dx -10; offsets range from -2048 to
      // 2047.
      int dx = (int)(part & 0xFFF) - 2048;
      int dy = (int)(part >>> 12 & 0xFFF) - 2048;
      int image = (int)(part >>> 24 & 0xFFF);
      int transform = (int)(part >>> 36 & 0x7);
      // The image needs a slot in this layer; a slot of -1 would be used as an array index here.
      jh img = setImages[slots[layer][image]];
      if (transform == 0)
      {
        graphics.a(img, x + dx, y + dy, 20);
        continue;
      }
      graphics.a(img, 0, 0, img.c(), img.b(), transform, dx + x, dy + y, 20);
    }
  }

  /**
   * Draws the current frame, skipping masked parts, then records lastFrame and lastTick and, while
   * playing and animationsEnabled, reloads frameDelay and advances.
   */
  public static void draw(v graphics, int x, int y, Animation anim, int layer)
  {
    int id = anim.animId;
    int set = id >> 10;
    int index = id & 0x3FF;
    if (anim.visible)
    {
      long[][][] setFrames = frames[set];
      jh[] setImages = images[set];
      short[][] slots = slotImages[set];
      int partCount = setFrames[index][anim.frame].length;
      for (int n = 0; n < partCount; n++)
      {
        long part = setFrames[index][anim.frame][n];
        // A stored field of 0 gives -1 and the part is always drawn; a field of 3 needs bit 2 of
        // bitFlags set.
        int partLayer = (int)(part >> 51 & 0xF) - 1;
        if ((partLayer >= 0) && ((PlayerState.instance.bitFlags >> partLayer & 0x1) == 0))
          continue;
        int dx = (int)(part & 0xFFF) - 2048;
        int dy = (int)(part >>> 12 & 0xFFF) - 2048;
        int image = (int)(part >>> 24 & 0xFFF);
        int transform = (int)(part >>> 36 & 0x7);
        jh img = setImages[slots[layer][image]];
        if (transform == 0)
        {
          graphics.a(img, x + dx, y + dy, 20);
          continue;
        }
        graphics.a(img, 0, 0, img.c(), img.b(), transform, dx + x, dy + y, 20);
      }
    }
    // Recorded even when not visible, so hidden animations keep stepping.
    anim.lastFrame = anim.frame;
    anim.lastTick = anim.tick;
    if ((anim.playing) && (animationsEnabled))
    {
      // While Game.effectTimers[3] is positive every frame lasts one tick instead of its stored
      // duration.
      if (Game.effectTimers[3] > 0)
        anim.frameDelay = 1;
      else
        anim.frameDelay = frameDurations[set][index][anim.frame];
      if (anim.autoAdvance)
        anim.advance();
    }
  }

  public static void load(String name, int set)
  {
    loadData(name, set);
    for (int i = 0; i < frames[set].length; i++)
      assignAllSlots((set << 10) + i, -1);
    loadImages(name, set);
  }

  public static boolean isLoaded(int set)
  {
    // frames stays null until set 0 has been loaded by loadData.
    return (frames != null) && (frames[set] != null);
  }

  public static int getBoundsHeight(int animId, int frameIndex)
  {
    return computeBounds(animId, frameIndex)[3];
  }

  /**
   * Drops all five tables for the set; nextSlot and the other sets are untouched.
   */
  public static void unload(int set)
  {
    if (isLoaded(set))
    {
      frames[set] = null;
      frameDurations[set] = null;
      images[set] = null;
      layerSlotIndex[set] = null;
      slotImages[set] = null;
    }
  }

  public void advance()
  {
    this.tick += 1;
    // Example: with frameDelay 3, calls one and two leave tick at 1 and 2, the third reaches 3,
    // clears tick and steps the frame.
    if (this.tick >= this.frameDelay)
    {
      long[][][] setFrames = frames[(this.animId >> 10)];
      int index = this.animId & 0x3FF;
      this.tick = 0;
      this.frame += this.speed;
      // Past the end the frame goes to 0 whatever the overshoot: 5 frames, speed 2, frame 4
      // becomes 6 and then 0. With stopAtEnd it stays on the last frame and playing turns false,
      // so draws stop advancing.
      if (this.frame >= setFrames[index].length)
        if (this.stopAtEnd)
        {
          this.playing = false;
          this.frame = (setFrames[index].length - 1);
        }
        else
        {
          this.frame = 0;
        }
    }
  }

  /**
   * Unlike the static draw, no part is masked and Game.effectTimers[3] does not shorten frames.
   */
  public void draw(v graphics, int x, int y, int layer)
  {
    if (this.visible)
      drawFrame(graphics, x, y, this.animId, this.frame, layer);
    this.lastFrame = this.frame;
    this.lastTick = this.tick;
    if ((this.playing) && (animationsEnabled))
    {
      this.frameDelay = frameDurations[(this.animId >> 10)][(this.animId & 0x3FF)][this.frame];
      if (this.autoAdvance)
        advance();
    }
  }

  public static void loadImages(String name, int set)
  {
    try
    {
      // After this the assign methods cannot run for this set until loadData reads it again.
      layerSlotIndex[set] = null;
      // Four locations are tried in order: the plain name, a /full or /hybrid prefix,
      // Game.assetRoot, then Game.assetRoot plus the prefix.
      InputStream in = a.e(name + set + ".pak");
      if (in == null)
      {
        in = a.e((Game.fullVersion ? "/full" : "/hybrid") + name + set + ".pak");
        if (in == null)
        {
          in = a.e(Game.assetRoot + name + set + ".pak");
          if (in == null)
            in = a.e(Game.assetRoot + (Game.fullVersion ? "/full" : "/hybrid") + name + set + ".pak");
        }
      }
      DataInputStream data = new DataInputStream(in);
      ImagePack pack = new ImagePack(data);
      // Sized by nextSlot so slot numbers from every layer index it directly.
      images[set] = new jh[nextSlot];
      short[][] slots = slotImages[set];
      // The outer loop is per image index, the inner loop per layer. Pack entries are named by
      // decimal strings of both, and each image's entry is closed once all its layers are read.
      for (int j = 0; j < slots[0].length; j++)
      {
        for (int k = 0; k < slots.length; k++)
        {
          int slot = slots[k][j];
          if (slot == -1)
            continue;
          images[set][slot] = pack.getImage(j + "", k + "");
        }
        pack.closeEntry(j + "");
        loadCounter += 1;
        if ((loadCounter & 0xF) == 0)
          Main.canvas.updateLoading();
      }
    }
    catch (Exception e)
    {
      // Any exception ends loading here, leaving images[set] filled only up to the failing image.
      e.printStackTrace();
    }
  }

  public static void unloadAll()
  {
    // Starts at 1, so set 0 stays loaded.
    for (int i = 1; i < animationCount; i++)
      unload(i);
    System.gc();
  }

  public static void resetSlots(int set)
  {
    for (int i = 0; i < slotImages[set].length; i++)
      for (int j = 0; j < slotImages[set][i].length; j++)
        slotImages[set][i][j] = -1;
    nextSlot = 0;
  }

  /**
   * Stream layout: an animation count byte (set 0 only), then an unsigned animation count, a
   * layer-count byte and an image-count short. Per animation come its layer bytes and an unsigned
   * frame count; per frame, a duration byte, an unsigned part count and the part longs. Set 0 must
   * load first because only it allocates the top-level arrays, and reloading it discards every
   * set.
   */
  public static void loadData(String name, int set)
  {
    try
    {
      InputStream in = a.e(name + set + ".dat");
      if (in == null)
      {
        in = a.e((Game.fullVersion ? "/full" : "/hybrid") + name + set + ".dat");
        if (in == null)
        {
          in = a.e(Game.assetRoot + name + set + ".dat");
          if (in == null)
            in = a.e(Game.assetRoot + (Game.fullVersion ? "/full" : "/hybrid") + name + set + ".dat");
        }
      }
      DataInputStream data = new DataInputStream(in);
      if (data != null)
      {
        if (set == 0)
        {
          animationCount = data.readByte();
          frames = null;
          frameDurations = null;
          images = null;
          frames = new long[animationCount][][][];
          frameDurations = new byte[animationCount][][];
          images = new jh[animationCount][];
          slotImages = new short[animationCount][][];
          layerSlotIndex = new byte[animationCount][][];
          System.gc();
        }
        int animCount = data.readUnsignedByte();
        layerSlotIndex[set] = new byte[animCount][];
        slotImages[set] = new short[data.readByte()][data.readShort()];
        long[][][] setFrames = new long[animCount][][];
        byte[][] durations = new byte[animCount][];
        for (int j = 0; j < animCount; j++)
        {
          int layerCount = data.readByte();
          layerSlotIndex[set][j] = new byte[layerCount];
          for (int m = 0; m < layerCount; m++)
            layerSlotIndex[set][j][m] = data.readByte();
          int frameCount = data.readUnsignedByte();
          setFrames[j] = new long[frameCount][];
          durations[j] = new byte[frameCount];
          for (int n = 0; n < frameCount; n++)
          {
            durations[j][n] = data.readByte();
            int partCount = data.readUnsignedByte();
            setFrames[j][n] = new long[partCount];
            for (int p = 0; p < partCount; p++)
              setFrames[j][n][p] = data.readLong();
          }
        }
        a.a(data);
        // frames[set] and frameDurations[set] are replaced only after the whole stream has been
        // read.
        frames[set] = setFrames;
        frameDurations[set] = durations;
        // Slot numbering for the set starts again at 0 on each load.
        resetSlots(set);
        System.gc();
      }
    }
    catch (IOException e)
    {
      System.out.println("IOException during animations loading.");
    }
  }

  /**
   * Returns {minX, minY, width, height} relative to the draw position, in the shared buffer, or
   * null when a part's image has no slot in any layer.
   */
  public static int[] computeBounds(int animId, int frameIndex)
  {
    // Sentinels: a frame with no parts returns width and height of -19998.
    int minX = 9999;
    int minY = 9999;
    int maxX = -9999;
    int maxY = -9999;
    int set = animId >> 10;
    int index = animId & 0x3FF;
    long[][][] setFrames = frames[set];
    jh[] setImages = images[set];
    short[][] slots = slotImages[set];
    for (int k = 0; k < setFrames[index][frameIndex].length; k++)
    {
      long part = setFrames[index][frameIndex][k];
      int dx = (int)(part & 0xFFF) - 2048;
      int dy = (int)(part >> 12 & 0xFFF) - 2048;
      int image = (int)(part >> 24 & 0xFFF);
      byte layer;
      // The first layer holding a slot decides whose image size is used.
      for (layer = 0; (layer < slots.length) && (slots[layer][image] <= -1); layer = (byte)(layer + 1));
      if (layer == slots.length)
        return null;
      short slot = slotImages[set][layer][image];
      int width = setImages[slot].c();
      int height = setImages[slot].b();
      int transform = (int)(part >> 36 & 0x7);
      // rotating transforms swap width and height
      if ((transform == 5) || (transform == 7) || (transform == 6) || (transform == 4))
      {
        int swap = width;
        width = height;
        height = swap;
      }
      if (dx < minX)
        minX = dx;
      if (dy < minY)
        minY = dy;
      if (dx + width > maxX)
        maxX = dx + width;
      if (dy + height > maxY)
        maxY = dy + height;
    }
    boundsBuffer[0] = minX;
    boundsBuffer[1] = minY;
    // Example: parts at dx -10 (width 20) and dx 5 (width 30) give minX -10, maxX 35 and width 45.
    boundsBuffer[2] = (maxX - minX);
    boundsBuffer[3] = (maxY - minY);
    return boundsBuffer;
  }

  /**
   * Looks only at the first part of frame 0, which must exist; returns -1 when its image has no
   * slot.
   */
  public static byte getFirstLayer(int animId)
  {
    int set = animId >> 10;
    int index = animId & 0x3FF;
    int image = (int)(frames[set][index][0][0] >>> 24 & 0xFFF);
    for (int m = 0; m < slotImages[set].length; m++)
      if (slotImages[set][m][image] != -1)
        return (byte)m;
    return -1;
  }

  public int getFrameTime()
  {
    // A time is reported only when the last draw happened on the frame's first tick (lastTick 0);
    // otherwise 4095, the largest 12-bit value.
    if ((this.lastFrame == -1) || (this.lastTick > 0))
      return 4095;
    return readFrameTime(this.animId, this.lastFrame);
  }

  public void reset()
  {
    this.frame = 0;
    this.frameDelay = 1;
    this.lastFrame = -1;
    this.lastTick = 0;
    this.tick = 0;
    this.speed = 1;
    this.autoAdvance = true;
    this.visible = true;
    this.playing = true;
    this.stopAtEnd = false;
  }

  public static int readFrameTime(int animId, int frameIndex)
  {
    // Bits 39-50 of the frame's first part.
    return (int)(frames[(animId >> 10)][(animId & 0x3FF)][frameIndex][0] >>> 39 & 0xFFF);
  }

  /**
   * Covers every part of every frame of the animation, with the same layer rule and reuse as
   * assignFrameSlots.
   */
  public static void assignAllSlots(int animId, int layer)
  {
    int set = animId >> 10;
    int index = animId & 0x3FF;
    short[][] slots = slotImages[set];
    byte[] layers = layerSlotIndex[set][index];
    long[][] animFrames = frames[set][index];
    for (int k = 0; k < animFrames.length; k++)
      for (int m = 0; m < animFrames[k].length; m++)
      {
        int image = (int)(animFrames[k][m] >> 24 & 0xFFF);
        for (int n = 0; n < layers.length; n++)
        {
          int slotLayer = layers[n];
          if ((layer != slotLayer) && (layer != -1))
            continue;
          if (slots[slotLayer][image] != -1)
            continue;
          slots[slotLayer][image] = nextSlot;
          nextSlot = (short)(nextSlot + 1);
        }
      }
  }

  /**
   * True when any image in the layer has a slot.
   */
  public static boolean hasSlot(int set, int layer)
  {
    boolean found = false;
    short[][] slots = slotImages[set];
    for (int i = 0; i < slots[layer].length; i++)
      if (slots[layer][i] > -1)
      {
        found = true;
        break;
      }
    return found;
  }
}
