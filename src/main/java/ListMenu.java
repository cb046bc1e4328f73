/*
 * Lays out a horizontal row of menu entries, each the top of a column that can open upward into
 * child entries, and turns pointer taps and arrow or OK keys into a selected id. setup stores the
 * area and resets state. addEntry and addSubEntry grow the packed entries array and rerun layout,
 * which fixes startX, itemGap, baseY and rowGap. updateSelection hit-tests against those values,
 * moves the keyboard cursor (openIndex, openSubIndex) and calls expand or collapse. paint draws
 * the row and the open column at its sliding slideY positions, plus four corner pieces around the
 * cursor entry when setup got a frame base.
 */
import com.herocraft.sdk.android.v;

public class ListMenu
{
  /**
   * Id picked by the latest updateSelection call, by tap or OK key; every call resets it to -1
   * first, so it holds a value only until the next call.
   */
  public static int selectedId = -1;

  // Each entry packs its id (bits 0-15), frame (16-31), width (32-47) and height (48-63).
  private static long[][] entries;
  /**
   * Horizontal spacing between top entries and vertical spacing between children; layout
   * recomputes both and setup sets them to 0.
   */
  private static int itemGap;
  private static int rowGap;
  /**
   * Left edge of the first top entry, set by layout; updateSelection and paint both start their
   * walk here.
   */
  private static int startX;
  private static int originX;
  private static int originY;
  private static int areaWidth;
  private static int areaHeight;
  private static int itemAnimId;
  private static int itemLayer;
  /**
   * Y of the centre line of the top row, set by layout.
   */
  private static int baseY;
  /**
   * Column whose children are open, or -1 when none is.
   */
  private static int expandedIndex = -1;
  /**
   * Per-child arrays for the open column, indexed sub - 1 and rebuilt by expand.
   */
  private static int[] targetY;
  private static int[] slideY;
  /**
   * True only when setup got a frame base; otherwise keys and the corner pieces are skipped.
   */
  private static boolean hasCursor;
  /**
   * Keyboard cursor: the column, and the position in it, 0 for the top entry and 1 upward for
   * children stacked above it.
   */
  private static int openIndex;
  private static int openSubIndex;
  private static Animation frameA;
  private static Animation frameB;
  private static Animation frameC;
  private static Animation frameD;
  private static int frameLayer;

  public static void updateSelection()
  {
    // Cleared first so that a call with no tap or OK key reports no choice.
    selectedId = -1;

    int cursorX = startX;

    for (int index = 0; index < entries.length; index++)
    {
      int height = getHeight(index, 0);
      // Top entries are centred on baseY, so the tap rectangle starts half the height above it.
      int top = baseY - (height >> 1);

      int width = getWidth(index, 0);

      if ((InputState.pointerState == 1) && (InputState.isPointerInRect(cursorX, top, width, height)))
      {
        // Consuming the tap stops any later rectangle in this pass, an open child included, from
        // also matching it.
        InputState.pointerState = 0;
        Game.feedback(30);
        Game.onUserInput();

        selectedId = getId(index, 0);
        openIndex = index;
        openSubIndex = 0;

        // Only columns with children toggle; a tap on a lone entry just selects it.
        if (entries[index].length > 1)
          if (expandedIndex == index)
            collapse();
          else
            expand(index);
      }
      else if (index == expandedIndex)
      {
        // Children are centred on the parent's centre and stacked upward from rowGap above the
        // parent's top, the same spots expand stores in targetY, so taps hit final positions even
        // while paint is still sliding them.
        int subX = cursorX + (width >> 1);

        int subY = top - rowGap;

        for (int sub = 1; sub < entries[index].length; sub++)
        {
          width = getWidth(index, sub);
          height = getHeight(index, sub);

          if ((InputState.pointerState == 1) && (InputState.isPointerInRect(subX - (width >> 1), subY - height, width, height)))
          {
            InputState.pointerState = 0;
            Game.feedback(30);
            Game.onUserInput();

            selectedId = getId(index, sub);

            openIndex = index;
            openSubIndex = sub;
          }

          // Example: top 370, rowGap 10, children 40 high: the first spans 320 to 360, subY
          // becomes 310, and the second spans 270 to 310.
          subY -= rowGap + height;
        }
      }

      // Width is read again because the child loop overwrote the width variable.
      cursorX += getWidth(index, 0) + itemGap;
    }

    if (!hasCursor)
      return;

    // The key branches form an else-if chain, so one key is handled per call, and each clears its
    // flag to consume it.
    if (InputState.keyOk)
    {
      InputState.keyOk = false;

      selectedId = getId(openIndex, openSubIndex);

      // OK toggles the column only when the cursor is on a top entry that has children.
      if ((openSubIndex != 0) || (entries[openIndex].length <= 1))
        return;

      if (expandedIndex == openIndex)
      {
        collapse();
      }
      else
      {
        expand(openIndex);
      }
    }
    else if (InputState.keyLeft)
    {
      InputState.keyLeft = false;

      if (openIndex <= 0)
        return;
      openIndex -= 1;

      // At either end the cursor stays put. Stepping out of an open column closes it and puts the
      // cursor on the new column's top entry; leaving a closed column keeps openSubIndex.
      if (expandedIndex != openIndex + 1)
        return;
      collapse();

      openSubIndex = 0;
    }
    else if (InputState.keyRight)
    {
      InputState.keyRight = false;

      if (openIndex >= entries.length - 1)
        return;
      openIndex += 1;

      if (expandedIndex != openIndex - 1)
        return;
      collapse();

      openSubIndex = 0;
    }
    else if (InputState.keyUp)
    {
      InputState.keyUp = false;

      if (entries[openIndex].length <= 1)
        return;
      // Up opens a closed column on its first child, or climbs one child in an open one, stopping
      // at the last.
      if (expandedIndex == openIndex)
      {
        if (openSubIndex >= entries[openIndex].length - 1)
          return;
        openSubIndex += 1;
      }
      else
      {
        expand(openIndex);
        openSubIndex = 1;
      }
    }
    else if (InputState.keyDown)
    {
      InputState.keyDown = false;

      if (entries[openIndex].length <= 1)
        return;
      if (expandedIndex != openIndex)
        return;
      // Down steps back toward the top entry, and from the top entry closes the column.
      if (openSubIndex > 0)
      {
        openSubIndex -= 1;
      }
      else
      {
        collapse();
      }
    }
  }

  public static void collapseToFirst(int index)
  {
    if (entries[index] != null) {
      // Replaces the column with a one-element array holding only its top word, dropping every
      // child.
      entries[index] = new long[] { entries[index][0] };
    }
  }

  public static void addEntry(int id, int style) {
    // The new column is a single zero word, which setEntryId needs since it only ORs the id in.
    if (entries == null) {
      entries = new long[1][1];
    } else {
      long[][] temp = new long[entries.length + 1][];
      for (int index = 0; index < entries.length; index++) {
        temp[index] = entries[index];
      }
      temp[entries.length] = new long[1];
      entries = temp;
    }

    setEntryId(entries.length - 1, 0, id);
    setEntryStyle(entries.length - 1, 0, style);

    // Rerun so the new width changes the gap and centring of the whole row.
    layout();
  }

  public static void addSubEntry(int index, int id, int style) {
    // The copy is one longer, so its last slot is a zero word ready for setEntryId.
    long[] temp = new long[entries[index].length + 1];
    System.arraycopy(entries[index], 0, temp, 0, entries[index].length);
    entries[index] = temp;

    int subIndex = entries[index].length - 1;
    setEntryId(index, subIndex, id);
    setEntryStyle(index, subIndex, style);
    // A new child can change the tallest column and so rowGap.
    layout();
    // An open column gets slide positions for the new child.
    if (expandedIndex == index)
      expand(index);
  }

  public static void setup(int x0, int y0, int areaW, int areaH, int itemAnim, int frameBase)
  {
    originX = x0;
    originY = y0;
    areaWidth = areaW;
    areaHeight = areaH;
    itemAnimId = itemAnim;

    itemLayer = Animation.getFirstLayer(itemAnim);

    // Corner pieces use animation ids frameBase to frameBase + 3; a negative base turns the
    // keyboard cursor off.
    if (frameBase > -1) {
      frameA = new Animation(frameBase);
      frameB = new Animation(frameBase + 1);
      frameC = new Animation(frameBase + 2);
      frameD = new Animation(frameBase + 3);

      frameLayer = Animation.getFirstLayer(frameBase);
      hasCursor = true;
    } else {
      frameD = null;
      frameC = null;
      frameB = null;
      frameA = null;

      hasCursor = false;
    }

    // Entries are dropped here, so addEntry must run at least once before updateSelection, paint,
    // selectId or replaceId, which all read entries.length.
    entries = null;
    expandedIndex = -1;
    targetY = null;
    slideY = null;
    openSubIndex = 0;
    openIndex = 0;
    baseY = 0;
    startX = 0;
    rowGap = 0;
    itemGap = 0;

    System.gc();
  }

  /**
   * Each call moves every open child's slideY halfway toward its targetY, which gives a slide
   * that settles. Because - binds tighter than >>, targetY 40 and slideY 100 go 70, 55, 47, 43,
   * 41, 40 and then stay there.
   */
  public static void paint(v graphics) {
    int cursorX = startX;
    int selectedWidth = 0;
    int selectedHeight = 0;
    int selectedX = 0;
    int selectedY = 0;

    for (int index = 0; index < entries.length; index++)
    {
      // Column centre: cursorX plus half the top entry's width.
      int centerX = getWidth(index, 0) >> 1;
      centerX += cursorX;

      Animation.drawFrame(graphics, centerX, baseY, itemAnimId, getIconIndex(index, 0), itemLayer);

      // The cursor rectangle is kept as top-left corner plus size, and stays all 0 if no entry
      // matches openIndex and openSubIndex.
      if ((openIndex == index) && (openSubIndex == 0)) {
        selectedX = centerX - (getWidth(index, 0) >> 1);
        selectedY = baseY - (getHeight(index, 0) >> 1);
        selectedWidth = getWidth(index, 0);
        selectedHeight = getHeight(index, 0);
      }

      if (expandedIndex == index) {
        // These four values are passed back to graphics.b once the children are drawn.
        int clipX = graphics.a();
        int clipY = graphics.b();
        int clipWidth = graphics.c();
        int clipHeight = graphics.d();

        graphics.b(0, 0, Display.width, baseY - (getHeight(index, 0) >> 1));

        for (int sub = 1; sub < entries[index].length; sub++)
        {
          // The fifth entry of the first column is drawn shifted right by half its width and up by
          // half its height; every other child is drawn at centerX and its slideY.
          if ((index == 0) && (sub == 4)) {
            Animation.drawFrame(graphics, centerX + (getWidth(index, sub) >> 1), slideY[(sub - 1)] - (getHeight(index, sub) >> 1), itemAnimId, getIconIndex(index, sub), itemLayer);
          }
          else
          {
            Animation.drawFrame(graphics, centerX, slideY[(sub - 1)], itemAnimId, getIconIndex(index, sub), itemLayer);
          }

          if ((openIndex == index) && (openSubIndex == sub)) {
            selectedX = centerX - (getWidth(index, sub) >> 1);
            selectedY = slideY[(sub - 1)] - (getHeight(index, sub) >> 1);
            selectedWidth = getWidth(index, sub);
            selectedHeight = getHeight(index, sub);
          }

          slideY[(sub - 1)] = (targetY[(sub - 1)] + (slideY[(sub - 1)] - targetY[(sub - 1)] >> 1));
        }

        graphics.b(clipX, clipY, clipWidth, clipHeight);
      }

      // Moves to the next column's left edge: centre plus half width plus itemGap.
      cursorX = centerX + ((getWidth(index, 0) >> 1) + itemGap);
    }

    if (hasCursor) {
      // Pieces go at the bottom-left, top-left, bottom-right and top-right corners of the cursor
      // rectangle.
      frameA.draw(graphics, selectedX, selectedY + selectedHeight, frameLayer);
      frameB.draw(graphics, selectedX, selectedY, frameLayer);
      frameC.draw(graphics, selectedX + selectedWidth, selectedY + selectedHeight, frameLayer);
      frameD.draw(graphics, selectedX + selectedWidth, selectedY, frameLayer);
    }
  }

  public static void collapse() {
    expandedIndex = -1;
  }

  public static void selectId(int id) {
    // Scans columns left to right and each from its top entry, stopping at the first word with the
    // id; that column is opened if it is not the open one, and an unknown id changes nothing.
    for (int index = 0; index < entries.length; index++)
    {
      for (int sub = 0; sub < entries[index].length; sub++) {
        if (getId(index, sub) == id) {
          openIndex = index;
          openSubIndex = sub;

          if (expandedIndex != index) {
            expand(openIndex);
          }
          return;
        }
      }
    }
  }

  public static void setEntryStyle(int index, int sub, int style) {
    // Keeps only the id bits, so frame, width and height from an earlier style are replaced, not
    // mixed.
    long value = entries[index][sub] & 65535L;
    // style and both bounds values must lie in 0 to 65535: larger ones spill into the next field,
    // and a negative one sign-extends over every higher bit.
    value |= (long) style << 16;
    // Entries 2 and 3 of the bounds array become width and height; setup must have set itemAnimId
    // first.
    int[] bounds = Animation.computeBounds(itemAnimId, style);
    value |= (long) bounds[2] << 32;
    value |= (long) bounds[3] << 48;

    entries[index][sub] = value;
  }

  public static boolean containsId(int index, int id) {
    // Searches only the given column, top entry included.
    for (int sub = 0; sub < entries[index].length; sub++) {
      if (getId(index, sub) == id) {
        return true;
      }
    }
    return false;
  }

  /**
   * Spreads the spare areaWidth evenly, capped at the first entry's width. Example: 300 across
   * four entries totalling 200 gives extra 100 and gap 25, total 275, startX = originX + 12. When
   * the entries overflow, startX moves left of originX.
   */
  private static void layout() {
    int totalWidth = 0;

    for (int index = 0; index < entries.length; index++)
    {
      totalWidth += getWidth(index, 0);
    }

    int extra = areaWidth - totalWidth;

    if (extra <= 0) {
      itemGap = 0;
    } else {
      // The spare width is split by the entry count although there is one gap fewer, then capped
      // at the first entry's width.
      itemGap = (extra / entries.length);

      int firstWidth = getWidth(0, 0);

      if (itemGap > firstWidth) {
        itemGap = firstWidth;
      }

      totalWidth += itemGap * (entries.length - 1);
    }

    // Minus binds tighter than >>, so this is originX plus half of areaWidth - totalWidth.
    startX = (originX + (areaWidth - totalWidth >> 1));

    int maxHeight = 0;

    for (int index = 0; index < entries.length; index++) {
      if (getHeight(index, 0) > maxHeight) {
        maxHeight = getHeight(index, 0);
      }

    }

    // Puts the bottom of the tallest entry at originY + areaHeight.
    baseY = (originY + areaHeight - (maxHeight >> 1));

    int bestCount = 0;
    int bestHeight = 0;

    // Finds the tallest column measured upward from baseY: half its top entry plus all its
    // children. On a tie the earlier column wins, since the test is strict.
    for (int index = 0; index < entries.length; index++) {
      int columnHeight = getHeight(index, 0) >> 1;

      for (int sub = 1; sub < entries[index].length; sub++) {
        columnHeight += getHeight(index, sub);
      }

      if (columnHeight > bestHeight) {
        bestCount = entries[index].length - 1;
        bestHeight = columnHeight;
      }

    }

    // When Game.reserveTopSpace is set, the first entry's height is kept free at the top as well.
    int spaceLeft = baseY - originY - bestHeight - (Game.reserveTopSpace ? getHeight(0, 0) : 0);

    if ((spaceLeft <= 0) || (bestCount == 0)) {
      rowGap = 0;
    } else {
      // Example: baseY 400, originY 0, tallest column 200 with 4 children and no reserve:
      // spaceLeft 200 gives rowGap 50, capped to 30 when the first entry is 60 high.
      rowGap = (spaceLeft / bestCount);

      int halfFirst = getHeight(0, 0) >> 1;

      if (rowGap > halfFirst)
        rowGap = halfFirst;
    }
  }

  /**
   * targetY holds each child's final centre y. slideY starts near the parent's top, and paint
   * slides it toward targetY.
   */
  private static void expand(int index)
  {
    expandedIndex = index;
    // Fresh arrays on every call, so reopening a column restarts the slide.
    targetY = new int[entries[index].length - 1];
    slideY = new int[entries[index].length - 1];

    // Example: baseY 400, top entry 60 high, rowGap 10, children 40 high: y is 370; the first
    // child aims at 340 from 390, the second at 290 from 390.
    int y = baseY - (getHeight(index, 0) >> 1);
    int cursorY = y - rowGap;

    for (int sub = 1; sub < entries[index].length; sub++)
    {
      targetY[(sub - 1)] = (cursorY - (getHeight(index, sub) >> 1));
      slideY[(sub - 1)] = (y + (getHeight(index, sub) >> 1));

      cursorY -= getHeight(index, sub) + rowGap;
    }
  }

  public static void removeEntry(int index, int id) {
    if (entries[index] == null) {
      return;
    }

    // The column must hold exactly one word with this id: with none, the copy runs past temp's end
    // and throws ArrayIndexOutOfBoundsException, and with two the last slot stays a zero word.
    long[] temp = new long[entries[index].length - 1];

    int cursor = 0;

    for (int sub = 0; sub < entries[index].length; sub++) {
      if (getId(index, sub) == id) {
        continue;
      }
      temp[cursor] = entries[index][sub];
      cursor++;
    }

    // Removing the top word makes the first child the new top entry; removing the only word leaves
    // an empty column, which layout then throws on.
    entries[index] = temp;

    layout();
  }

  /**
   * ORs into the word without clearing it, so this is only right on a fresh zero word with an id
   * between 0 and 65535.
   */
  private static void setEntryId(int index, int sub, int id) {
    entries[index][sub] |= id;
  }

  public static void replaceId(int oldId, int newId) {
    for (int index = 0; index < entries.length; index++)
    {
      for (int sub = 0; sub < entries[index].length; sub++) {
        // Every match in every column changes; only the low 16 bits are cleared, so newId must lie
        // in 0 to 65535, or a negative one sign-extends over frame and size.
        if (getId(index, sub) == oldId)
          entries[index][sub] = entries[index][sub] & ~65535L | newId;
      }
    }
  }

  private static int getId(int index, int sub) {
    // Each getter shifts with >>> and masks, so every field reads back as 0 to 65535.
    return (int)(entries[index][sub] & 65535L);
  }

  private static int getIconIndex(int index, int sub) {
    return (int)(entries[index][sub] >>> 16 & 65535L);
  }

  private static int getWidth(int index, int sub) {
    return (int)(entries[index][sub] >>> 32 & 65535L);
  }

  private static int getHeight(int index, int sub) {
    return (int)(entries[index][sub] >>> 48 & 65535L);
  }
}
