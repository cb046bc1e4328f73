/*
 * Loads a tile level from a stream and draws it: a camera follows GameObjectPool.current, tiles
 * are drawn either straight to the target graphics (paintTiles) or into a screen-sized buffer that
 * wraps around, and parallax scenery rows are stacked with colour bands between them. load must
 * run first, because it resets state, reads the camera limits, tile bytes, parallax factors and
 * mode-specific scenery, and then allocates background and canvas. updateCamera places the camera
 * and derives layerX/layerY and layerClipY, which paintLayer, paintTopLayer, paintCloudLayer and
 * redrawTopRow read. resetCamera fills the whole buffer once, and after that paintBackground
 * redraws only the strips a scroll uncovers before blitting. All state is static and shared by
 * these methods.
 */
import com.herocraft.sdk.android.a;
import com.herocraft.sdk.android.jh;
import com.herocraft.sdk.android.v;

import java.io.DataInputStream;
import java.io.IOException;

public class TileMap implements Tables
{
	/**
	 * Indexed [row][column]; each byte is read as an unsigned value from 0 to 255 before use.
	 */
	private static byte[][] tiles;
	/**
	 * Cell edge in pixels, taken in load from the bounds width of frame 0 of tileImageId.
	 */
	private static int tileSize;
	private static short tileImageId;
	private static int bgColor;
	private static int tileLayer;
	private static int sceneryAnimId;
	private static int sceneryLayer;
	private static Animation cloudSprite;
	/**
	 * Set when the top scenery row's parallax position changes or after reset, and cleared by
	 * redrawTopRow.
	 */
	private static boolean needsRedraw;
	/**
	 * Last layerX[5]/layerY[5] values seen; reset puts -99999 here so the first updateCamera
	 * always flags a redraw.
	 */
	private static int lastTopRowX;
	private static int lastTopRowY;
	/**
	 * Index of the sprite box currently baked into mapImage; -1 forces paintTiles to bake again.
	 */
	private static int lastSpriteIndex;
	/**
	 * Inclusive tile column/row range covered by the baked box; paintTiles skips these cells
	 * because the mapImage blit covers them.
	 */
	private static int spriteColumnStart;
	private static int spriteRowStart;
	private static int spriteColumnEnd;
	private static int spriteRowEnd;
	private static jh mapImage;
	private static v mapGraphics;
	/**
	 * One {worldX, worldY, width, height} entry per box.
	 */
	private static short[][] spriteBoxes;
	/**
	 * Read from the stream. Mode 0 reads four scenery layers and the sprite boxes; mode 2 reads
	 * one scenery row that drawTileRegion draws behind tiles; mode 1 clamps cameraY from below and
	 * issues canvas.d for off-map cells.
	 */
	public static int scrollMode;
	public static int cameraX;
	public static int cameraY;
	public static int lastCameraX;
	public static int lastCameraY;
	/**
	 * Camera limits set by load so that the screen stays inside the tile area; updateCamera clamps
	 * to them.
	 */
	public static int minCameraX;
	public static int minCameraY;
	public static int boundRight;
	public static int boundBottom;
	public static int maxCameraX;
	public static int maxCameraY;
	/**
	 * Selects the target rule in updateCamera; load resets it to 0.
	 */
	public static int followMode;
	public static jh background;
	public static v canvas;
	/**
	 * Wrap origin of the background buffer, kept in 0..screen size - 1 by paintBackground.
	 */
	public static int offsetX;
	public static int offsetY;
	public static short[][][] routes;
	public static boolean smoothScroll;
	/**
	 * Vertical anchor for followMode 0; the camera keeps it until the object leaves a dead zone.
	 */
	public static int smoothY;
	public static int shakeTimer;
	/**
	 * Parallax percentage per slot; slots 2 to 5 belong to scenery layers 0 to 3, as paintLayer
	 * reads id + 2 and paintTopLayer reads 5.
	 */
	public static int[] layerFactors = new int[6];
	/**
	 * World Y of each scenery row; 9999 marks a layer that load read no data for, and every loop
	 * skips it.
	 */
	public static int[] layerTop = new int[4];
	private static int[] layerColor = new int[4];
	public static int[] layerX = new int[6];
	public static int[] layerY = new int[6];
	/**
	 * Width at [2 * id] and height at [2 * id + 1] for each scenery layer.
	 */
	private static int[] layerSize = new int[8];
	public static int[] layerClipOffset = new int[3];
	public static int[] layerClipY = new int[3];
	/**
	 * For the layers after it, a layer in mode 0 lowers clipTop to its clip line, and any other
	 * mode raises clipBottom.
	 */
	public static byte[] layerMode = new byte[4];
	/**
	 * Must be set before load, which either reads the sprite boxes or skips their bytes depending
	 * on it.
	 */
	public static boolean hasSprites = false;

	/**
	 * Builds a desired position from the current object, then eases toward it or snaps to it. It
	 * adds shake, clamps to the limits and derives the per-layer parallax offsets.
	 */
	public static void updateCamera()
	{
		int desiredX = 0;
		int desiredY = 0;
		if (GameObjectPool.current != null)
		{
			desiredX = GameObjectPool.current.posX;
			desiredY = GameObjectPool.current.posY;
			int playerY = desiredY;
			switch (followMode)
			{
			case 0: 
				// Places the object one third from the left when vars[2] is 2, and two thirds
				// otherwise; with a screen 240 wide the target is posX - 80 or posX - 160.
				if (GameObjectPool.current.vars[2] == 2) {
					desiredX -= Game.screenWidth / 3;
				} else {
					desiredX -= (Game.screenWidth << 1) / 3;
				}
				// Dead zone: smoothY moves only when the object leaves the band from 1/5 to 4/5 of
				// the screen height below it, for example 64 to 256 on a 320-high screen.
				if (desiredY < smoothY + Game.screenHeight / 5) {
					smoothY = desiredY - Game.screenHeight / 5;
				} else if (desiredY > smoothY + 4 * Game.screenHeight / 5) {
					smoothY = desiredY - 4 * Game.screenHeight / 5;
				}
				desiredY = smoothY;
				break;
			case 1: 
				if (GameObjectPool.current.vars[2] == 2) {
					desiredX -= Game.screenWidth / 3;
				} else {
					desiredX -= (Game.screenWidth << 1) / 3;
				}
				desiredY -= Game.screenHeight / 3;
				break;
			case 2: 
				// Keeps the camera wherever it was last set, so other code can drive it directly.
				desiredX = cameraX;
				desiredY = cameraY;
				break;
			case 3: 
				desiredY = GameObjectPool.current.posY;
				break;
			default:
				desiredX = 0;
				desiredY = 0;
			}
			if (smoothScroll)
			{
				if (cameraX != desiredX)
				{
					// Moves 1/16 of the gap horizontally and 1/6 vertically. When that fraction is
					// 0, it moves one pixel toward the target so the camera still lands on it
					// exactly; a gap of 40 gives a step of 2, and a gap of 10 gives a step of 1.
					int dx = desiredX - cameraX >> 4;
					cameraX += (dx == 0 ? (desiredX - cameraX) / Math.abs(desiredX - cameraX) : dx);
				}
				if (cameraY != desiredY)
				{
					int dy = (desiredY - cameraY) / 6;
					cameraY += (dy == 0 ? (desiredY - cameraY) / Math.abs(desiredY - cameraY) : dy);
				}
				// Even while easing, the object may not sink below 4/5 of the screen, so the
				// camera and smoothY jump to keep it there.
				if (playerY > cameraY + 4 * Game.screenHeight / 5)
				{
					smoothY = (cameraY = playerY - 4 * Game.screenHeight / 5);
				}
			}
			else
			{
				cameraX = desiredX;
				cameraY = desiredY;
			}
		}
		// While shakeTimer runs, each axis gets the value a.a returns for the bounds
		// -UiLayout.menuHeight and UiLayout.menuHeight, before clamping.
		if (shakeTimer > 0)
		{
			shakeTimer--;
			cameraX += a.a(-UiLayout.menuHeight, UiLayout.menuHeight);
			cameraY += a.a(-UiLayout.menuHeight, UiLayout.menuHeight);
		}
		// Horizontal clamping applies only when the map is at least as wide as the screen. The
		// vertical lower limit applies only in scrollMode 1, but the upper limit always applies.
		if (maxCameraX >= minCameraX) {
			if (cameraX < minCameraX) {
				cameraX = minCameraX;
			} else if (cameraX > maxCameraX) {
				cameraX = maxCameraX;
			}
		}
		if ((scrollMode == 1) && (maxCameraY >= minCameraY) && 
				(cameraY < minCameraY)) {
			cameraY = minCameraY;
		}
		if (cameraY > maxCameraY) {
			cameraY = maxCameraY;
		}
		for (int i = 0; i < layerX.length; i++)
		{
			// layerY scales the camera's bottom edge rather than its top, so rows stay anchored to
			// the screen bottom. With cameraY 0, a screen height of 320 and a factor of 50, it
			// gives 160 - 320 = -160; a factor of 100 gives cameraY.
			layerX[i] = (cameraX * layerFactors[i] / 100);
			layerY[i] = ((cameraY + Game.screenHeight) * layerFactors[i] / 100 - Game.screenHeight);
		}
		// Slot 5 feeds the cached top-row image, which only needs redrawing when this offset
		// changes.
		if ((lastTopRowX != layerX[(layerX.length - 1)]) || (lastTopRowY != layerY[(layerX.length - 1)]))
		{
			needsRedraw = true;
			lastTopRowX = layerX[(layerX.length - 1)];
			lastTopRowY = layerY[(layerX.length - 1)];
		}
		// Screen Y of each present lower layer's clip line, which paintLayer and paintTopLayer use
		// to bound later layers.
		for (int i = 0; i < 3; i++) {
			if (layerTop[i] != 9999) {
				layerClipY[i] = (layerClipOffset[i] - layerY[(i + 2)]);
			}
		}
	}
	
	// Draws a world region into the wrapping background buffer, splitting it where it crosses the buffer edge.
	private static void drawTileRegion(int screenX, int screenY, int worldX, int worldY, int width, int height)
	{
		// Wraps the target into buffer coordinates.
		screenX %= Game.screenWidth;
		if (screenX < 0) {
			screenX += Game.screenWidth;
		}
		screenY %= Game.screenHeight;
		if (screenY < 0) {
			screenY += Game.screenHeight;
		}
		// A region that runs past the right or bottom buffer edge is split in two. Passing
		// Game.screenWidth or Game.screenHeight for the second part wraps it to 0. Example: width
		// 240, screenX 200 and a region 100 wide give 40 pixels at 200 and 60 at 0, from worldX +
		// 40.
		int breakRight = screenX + width - Game.screenWidth;
		int breakBottom = screenY + height - Game.screenHeight;
		
		if (breakRight > 0)
		{
			drawTileRegion(screenX, screenY, worldX, worldY, width - breakRight, height);
			drawTileRegion(Game.screenWidth, screenY, worldX + width - breakRight, worldY, breakRight, height);
		}
		else if (breakBottom > 0)
		{
			drawTileRegion(screenX, screenY, worldX, worldY, width, height - breakBottom);
			drawTileRegion(screenX, Game.screenHeight, worldX, worldY + height - breakBottom, width, breakBottom);
		}
		else
		{
			canvas.b(screenX, screenY, width, height);
			if (scrollMode == 2)
			{
				// In mode 2, the scenery row scrolls one to one with the tiles: its buffer Y is
				// layerTop[0] shifted by screenY - worldY.
				int y = layerTop[0] + screenY - worldY;
				if ((y <= screenY + height) && (layerSize[1] + y >= screenY))
				{
					// Java's % keeps the sign, so a negative worldX needs one more step back to
					// start left of the region.
					int x = screenX - worldX % layerSize[0];
					if (worldX < 0) {
						x -= layerSize[0];
					}
					for (; x < screenX + width; x += layerSize[0]) {
						Animation.drawFrame(canvas, x, y, sceneryAnimId, 0, sceneryLayer);
					}
				}
				int h;
				// The part above the row is passed to canvas with bgColor, and the part below with
				// layerColor[0]; both heights are clamped to the region.
				if (y > screenY)
				{
					h = y - screenY;
					if (h > height) {
						h = height;
					}
					canvas.a(bgColor);
					canvas.d(screenX, screenY, width, h);
				}
				if (layerSize[1] + y < screenY + height)
				{
					int top = layerSize[1] + y;
					if (top < screenY) {
						top = screenY;
					}
					canvas.a(layerColor[0]);
					canvas.d(screenX, top, width, screenY + height - top);
				}
			}
			// The grid is aligned to minCameraX/minCameraY using floor division. With tileSize 16
			// and diffX -5, x starts 11 pixels left of screenX and startCol is -1.
			int diffX = worldX - minCameraX;
			int diffY = worldY - minCameraY;
			int x = screenX - diffX % tileSize;
			if (diffX < 0) {
				x -= tileSize;
			}
			int y = screenY - diffY % tileSize;
			if (diffY < 0) {
				y -= tileSize;
			}
			int startCol = diffX / tileSize;
			if (diffX < 0) {
				startCol--;
			}
			int startRow = diffY / tileSize;
			if (diffY < 0) {
				startRow--;
			}
			// One extra column or row covers a partly visible cell at the far edge.
			int colCount = (diffX + width) / tileSize - startCol;
			if (diffX + width >= 0) {
				colCount++;
			}
			int rowCount = (diffY + height) / tileSize - startRow;
			if (diffY + height >= 0) {
				rowCount++;
			}
			int sx = x;
			for (int row = 0; row < rowCount; row++) {
				for (int col = 0; col < colCount; col++)
				{
					int tileCol = startCol + col;
					int tileRow = startRow + row;
					// Only mode 1 issues canvas.d for cells outside the map; the other modes leave
					// them untouched.
					if ((tileCol < 0) || (tileRow < 0) || (tileCol >= tiles[0].length) || (tileRow >= tiles.length))
					{
						if (scrollMode == 1) {
							canvas.d(x, y, tileSize, tileSize);
						}
					}
					else
					{
						int tileIndex = tiles[tileRow][tileCol];
						if (tileIndex < 0) {
							tileIndex += 256;
						}
						if (scrollMode == 2)
						{
							// In mode 2, value 0 is an empty cell and the other values map to
							// frame value - 1; other modes use the value as the frame.
							tileIndex--;
							if (tileIndex > -1) {
								Animation.drawFrame(canvas, x, y, tileImageId, tileIndex, tileLayer);
							}
						}
						else
						{
							Animation.drawFrame(canvas, x, y, tileImageId, tileIndex, tileLayer);
						}
					}
					x += tileSize;
				}
				y += tileSize;
				x = sx;
			}
		}
	}

	/**
	 * Draws the visible tiles straight to graphics. When hasSprites is set, the sprite box with
	 * the largest visible area is baked once into mapImage and blitted over its cells, which are
	 * not drawn one by one.
	 */
	public static void paintTiles(v graphics)
	{
		int spriteIndex = -1;
		int spriteX = 0;
		int spriteY = 0;
		short spriteWidth = 0;
		short spriteHeight = 0;
		if (hasSprites)
		{
			// pick the sprite box that covers the largest visible area
			int maxArea = 0;
			for (int s = 0; s < spriteBoxes.length; s++)
			{
				int currentX = spriteBoxes[s][0] - cameraX;
				int currentY = spriteBoxes[s][1] - cameraY;
				short currentWidth = spriteBoxes[s][2];
				short currentHeight = spriteBoxes[s][3];
				if ((currentX + currentWidth >= 0) && (currentX <= Game.screenWidth) && (currentY + currentHeight >= 0) && (currentY <= Game.screenHeight))
				{
					int left = currentX < 0 ? 0 : currentX;
					int right = currentX + currentWidth > Game.screenWidth ? Game.screenWidth : currentX + currentWidth;
					int top = currentY < 0 ? 0 : currentY;
					int bottom = currentY + currentHeight > Game.screenHeight ? Game.screenHeight : currentY + currentHeight;
					// Visible area after clipping to the screen; a 64x64 box with 16 pixels off
					// the left edge counts 48 * 64.
					int area = (right - left) * (bottom - top);
					if (area > maxArea)
					{
						maxArea = area;
						spriteY = currentY;
						spriteIndex = s;
						spriteHeight = currentHeight;
						spriteX = currentX;
						spriteWidth = currentWidth;
					}
				}
			}
			// The box is baked again only when the choice changes. Its tile range is inclusive, so
			// a box 64 wide with 16-pixel tiles spans start to start + 3.
			if ((spriteIndex > -1) && (spriteIndex != lastSpriteIndex))
			{
				lastSpriteIndex = spriteIndex;
				spriteColumnStart = ((cameraX + spriteX - minCameraX) / tileSize);
				spriteRowStart = ((cameraY + spriteY - minCameraY) / tileSize);
				spriteColumnEnd = (spriteColumnStart + spriteWidth / tileSize - 1);
				spriteRowEnd = (spriteRowStart + spriteHeight / tileSize - 1);
				int y = 0;
				for (int row = spriteRowStart; row <= spriteRowEnd; row++)
				{
					int x = 0;
					for (int col = spriteColumnStart; col <= spriteColumnEnd; col++)
					{
						int tileIndex = tiles[row][col];
						if (tileIndex < 0) {
							tileIndex += 256;
						}
						Animation.drawFrame(mapGraphics, x, y, tileImageId, tileIndex - 1, tileLayer);
						x += tileSize;
					}
					y += tileSize;
				}
			}
		}
		int diffX = cameraX - minCameraX;
		int diffY = cameraY - minCameraY;
		// The visible range is clamped to the map, so negative offsets start at cell 0 and drawing
		// never indexes past the arrays.
		int startCol = diffX / tileSize;
		if (startCol < 0) {
			startCol = 0;
		}
		int row = diffY / tileSize;
		if (row < 0) {
			row = 0;
		}
		int maxCol = (Game.screenWidth + diffX) / tileSize;
		if (maxCol >= tiles[0].length) {
			maxCol = tiles[0].length - 1;
		}
		int maxRow = (Game.screenHeight + diffY) / tileSize;
		if (maxRow >= tiles.length) {
			maxRow = tiles.length - 1;
		}
		// First cell's screen position; it is negative when the camera is partway through a cell.
		int startX = tileSize * startCol - diffX;
		int y = tileSize * row - diffY;
		int x = startX;
		while (row <= maxRow)
		{
			for (int col = startCol; col <= maxCol; col++)
			{
				// Cells inside the baked range are skipped, because the mapImage blit below covers
				// them.
				if ((spriteIndex == -1) || (col < spriteColumnStart) || (col > spriteColumnEnd) || (row < spriteRowStart) || (row > spriteRowEnd))
				{
					int tileIndex = tiles[row][col];
					if (tileIndex < 0) {
						tileIndex += 256;
					}
					tileIndex--;
					if (tileIndex >= 0) {
						Animation.drawFrame(graphics, x, y, tileImageId, tileIndex, tileLayer);
					}
				}
				x += tileSize;
			}
			y += tileSize;
			row++;
			x = startX;
		}
		if (spriteIndex > -1) {
			graphics.a(mapImage, 0, 0, spriteWidth, spriteHeight, 0, spriteX, spriteY, 20);
		}
	}

	/**
	 * Draws scenery layer id (0 to 2) as a horizontally repeated row at its parallax position.
	 * Only the part between the clip lines of earlier present layers is drawn, and a colour band
	 * is added beside it.
	 */
	public static void paintLayer(v graphics, int id)
	{
		if (layerTop[id] != 9999)
		{
			// Starting X in the range (-width, 0] for either sign of layerX. With width 100,
			// layerX 250 gives -50 and layerX -30 gives -70.
			int rowX = layerX[(id + 2)] >= 0 ? -layerX[(id + 2)] % layerSize[(id << 1)] : -(layerX[(id + 2)] % layerSize[(id << 1)] + layerSize[(id << 1)]);
			int rowY = layerTop[id] - layerY[(id + 2)];
			int bottom = rowY + layerSize[((id << 1) + 1)];
			int clipTop = Game.screenHeight;
			int i = id - 1;
			int clipBottom = 0;
			while (i >= 0)
			{
				int clipY = layerClipY[i];
				if (layerTop[i] != 9999) {
					if (layerMode[i] == 0)
					{
						if (clipY < clipTop) {
							clipTop = clipY;
						}
					}
					else if (clipY > clipBottom) {
						clipBottom = clipY;
					}
				}
				i--;
			}
			// If the earlier layers leave an empty window, nothing is drawn.
			if (clipBottom <= clipTop)
			{
				int fillHeight;
				boolean fillBand;
				boolean drawRow = (rowY <= clipTop) && (bottom >= clipBottom);
				// In mode 0 the band runs from the row's bottom (or clipBottom) down to clipTop.
				// In other modes it runs from clipBottom down to the row's top (or clipTop). No
				// band is drawn if the row crosses the limit on that side.
				if (layerMode[id] == 0)
				{
					if (bottom > clipTop)
					{
						fillHeight = 0;clipBottom = 0;fillBand = false;
					}
					else
					{
						clipBottom = bottom < clipBottom ? clipBottom : bottom;
						fillHeight = clipTop - clipBottom;
						fillBand = true;
					}
				}
				else if (rowY < clipBottom)
				{
					fillHeight = 0;clipBottom = 0;fillBand = false;
				}
				else
				{
					fillHeight = (rowY <= clipTop ? rowY : clipTop) - clipBottom;
					fillBand = true;
				}
				if (drawRow) {
					// do-while draws at least once, then repeats by the layer width until the
					// screen width is covered.
					do
					{
						Animation.drawFrame(graphics, rowX, rowY, sceneryAnimId, id, sceneryLayer);
						rowX += layerSize[(id << 1)];
					} while (rowX < Game.screenWidth);
				}
				if (fillBand)
				{
					graphics.a(layerColor[id]);
					graphics.d(0, clipBottom, Game.screenWidth, fillHeight);
				}
			}
		}
	}

	/**
	 * The read order here defines the stream layout, so every field must stay in sequence.
	 */
	public static void load(DataInputStream dis)
		throws IOException
	{
		smoothScroll = true;
		
		reset();
		// Four shorts for SpatialGrid come before the tile data.
		SpatialGrid.initGrid(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
		scrollMode = dis.readByte();
		minCameraX = dis.readShort();
		minCameraY = dis.readShort();
		short columnCount = dis.readShort();
		short rowCount = dis.readShort();
		tileImageId = dis.readShort();
		tileLayer = dis.readByte();
		// tileSize must be known before the camera limits below are computed.
		tileSize = Animation.getBoundsWidth(tileImageId, 0);
		tiles = new byte[rowCount][columnCount];
		for (int i = 0; i < rowCount; i++) {
			dis.readFully(tiles[i]);
		}
		// The largest camera position that still keeps the screen on map pixels. Example:
		// minCameraX 0, 20 columns of 16 and screen 240 give 0 + 320 - 1 - 240 = 79, and
		// boundRight becomes 319, the last pixel.
		maxCameraX = (minCameraX + columnCount * tileSize - 1 - Game.screenWidth);
		maxCameraY = (minCameraY + tileSize * rowCount - 1 - Game.screenHeight);
		boundRight = (maxCameraX + Game.screenWidth);
		boundBottom = (maxCameraY + Game.screenHeight);
		followMode = 0;
		// Six factors are read in every mode.
		for (int i = 0; i < layerFactors.length; i++) {
			layerFactors[i] = dis.readShort();
		}
		if (scrollMode == 0)
		{
			sceneryAnimId = dis.readShort();
			sceneryLayer = dis.readByte();
			// Layers with a top of 9999 have no colour, clip offset or mode in the stream. Only
			// layers 0 to 2 carry a clip offset.
			for (int i = 0; i < 4; i++)
			{
				layerTop[i] = dis.readShort();
				if (layerTop[i] != 9999)
				{
					layerColor[i] = dis.readInt();
					int[] bounds = Animation.computeBounds(sceneryAnimId, i);
					layerSize[(i << 1)] = bounds[2];
					layerSize[((i << 1) + 1)] = bounds[3];
					if (i < 3) {
						layerClipOffset[i] = dis.readShort();
					}
					layerMode[i] = dis.readByte();
				}
				else
				{
					layerClipY[i] = Game.screenHeight;
					layerMode[i] = 0;
				}
			}
			bgColor = dis.readInt();
			short cloudSetId = dis.readShort();
			// A negative id means no clouds; paintTopLayer tests cloudSprite for null.
			if (cloudSetId > -1)
			{
				cloudSprite = new Animation(cloudSetId);
				cloudSprite.autoAdvance = false;
			}
			lastSpriteIndex = -1;
			// The count is always present. Without hasSprites, the image size (4 bytes) and 8
			// bytes per box are skipped so later reads stay aligned.
			byte spriteCount = dis.readByte();
			if (hasSprites)
			{
				spriteBoxes = new short[spriteCount][4];
				if (spriteCount > 0)
				{
					short mapWidth = dis.readShort();
					short mapHeight = dis.readShort();
					for (int i = 0; i < spriteCount; i++)
					{
						spriteBoxes[i][0] = dis.readShort();
						spriteBoxes[i][1] = dis.readShort();
						spriteBoxes[i][2] = dis.readShort();
						spriteBoxes[i][3] = dis.readShort();
					}
					mapImage = jh.a(mapWidth, mapHeight);
					mapGraphics = mapImage.d();
				}
			}
			else if (spriteCount > 0) {
				Geometry.skipBytes(dis, 4 + 8 * spriteCount);
			}
		}
		else if (scrollMode == 2)
		{
			sceneryAnimId = dis.readShort();
			sceneryLayer = dis.readByte();
			layerTop[0] = dis.readShort();
			layerColor[0] = dis.readInt();
			int[] bounds = Animation.computeBounds(sceneryAnimId, 0);
			layerSize[0] = bounds[2];
			layerSize[1] = bounds[3];
			bgColor = dis.readInt();
		}
		// Must follow the scenery reads, because the buffer size depends on scrollMode and
		// layerSize[7].
		initBackground();
		// Route count as a short, then for each route a byte node count followed by x,y short
		// pairs.
		routes = new short[dis.readShort()][][];
		for (int i = 0; i < routes.length; i++)
		{
			byte nodeCount;
			routes[i] = new short[nodeCount = dis.readByte()][2];
			for (int j = 0; j < nodeCount; j++)
			{
				routes[i][j][0] = dis.readShort();
				routes[i][j][1] = dis.readShort();
			}
		}
	}

	/**
	 * Snaps the camera with easing off, restores the flag, then fills the whole buffer and zeroes
	 * the wrap origin. This gives paintBackground a consistent starting point.
	 */
	public static void resetCamera()
	{
		boolean wasSmooth = smoothScroll;
		smoothScroll = false;
		updateCamera();
		smoothScroll = wasSmooth;
		drawTileRegion(0, 0, cameraX, cameraY, Game.screenWidth, Game.screenHeight);
		lastCameraX = cameraX;
		lastCameraY = cameraY;
		offsetY = (offsetX = 0);
	}

	public static void paintBackground(v graphics)
	{
		// The buffer still holds the previous view. Moving the wrap origin by the scroll delta
		// keeps the pixels that did not change.
		int diffX = cameraX - lastCameraX;
		int diffY = cameraY - lastCameraY;
		if ((diffX != 0) || (diffY != 0))
		{
			// only the parts uncovered by the scroll are redrawn: a vertical strip, a horizontal band and their corner
			int stripX, stripY, stripWorldX, stripWorldY, stripWidth, stripHeight;
			int bandX, bandY, bandWorldX, bandWorldY, bandWidth, bandHeight;
			int cornerX, cornerY, cornerWorldX, cornerWorldY, cornerWidth, cornerHeight;
			// A jump of a full screen or more on either axis redraws everything from a zero
			// origin.
			if ((Math.abs(diffX) < Game.screenWidth) && (Math.abs(diffY) < Game.screenHeight))
			{
				offsetX += diffX;
				offsetX %= Game.screenWidth;
				if (offsetX < 0) {
					offsetX += Game.screenWidth;
				}
				offsetY += diffY;
				offsetY %= Game.screenHeight;
				if (offsetY < 0) {
					offsetY += Game.screenHeight;
				}
				// Example for a delta of (10, 5) on a 240x320 screen: the strip is 10x315 from
				// world cameraX + 230, the band is 230x5 from cameraY + 315, and the corner is
				// 10x5 where they meet. drawTileRegion wraps each position into the buffer.
				if ((diffX >= 0) && (diffY >= 0))
				{
					bandWidth = Game.screenWidth - diffX;
					stripHeight = Game.screenHeight - diffY;
					stripWidth = diffX;
					stripX = offsetX - diffX;
					stripY = offsetY;
					stripWorldX = cameraX + bandWidth;
					stripWorldY = cameraY;
					bandHeight = Game.screenHeight - stripHeight;
					bandX = offsetX;
					bandY = offsetY - bandHeight;
					bandWorldX = cameraX;
					bandWorldY = cameraY + stripHeight;
					cornerWidth = Game.screenWidth - bandWidth;
					cornerHeight = Game.screenHeight - stripHeight;
					cornerX = offsetX - cornerWidth;
					cornerY = offsetY - cornerHeight;
					cornerWorldX = cameraX + bandWidth;
					cornerWorldY = cameraY + stripHeight;
				}
				else if ((diffX >= 0) && (diffY < 0))
				{
					bandWidth = Game.screenWidth - diffX;
					stripHeight = Game.screenHeight + diffY;
					stripWidth = diffX;
					stripX = offsetX - diffX;
					stripY = offsetY - stripHeight;
					stripWorldX = cameraX + bandWidth;
					stripWorldY = lastCameraY;
					bandHeight = -diffY;
					bandX = offsetX;
					bandY = offsetY;
					bandWorldX = cameraX;
					bandWorldY = cameraY;
					cornerWidth = diffX;
					cornerHeight = -diffY;
					cornerX = offsetX - diffX;
					cornerY = offsetY;
					cornerWorldX = cameraX + bandWidth;
					cornerWorldY = cameraY;
				}
				else if ((diffX < 0) && (diffY >= 0))
				{
					bandWidth = Game.screenWidth + diffX;
					stripHeight = Game.screenHeight - diffY;
					stripWidth = -diffX;
					stripX = offsetX;
					stripY = offsetY;
					stripWorldX = cameraX;
					stripWorldY = cameraY;
					bandHeight = diffY;
					bandX = offsetX - bandWidth;
					bandY = offsetY - diffY;
					bandWorldX = lastCameraX;
					bandWorldY = cameraY + stripHeight;
					cornerWidth = -diffX;
					cornerHeight = diffY;
					cornerX = offsetX;
					cornerY = offsetY - diffY;
					cornerWorldX = cameraX;
					cornerWorldY = cameraY + stripHeight;
				}
				else
				{
					bandWidth = Game.screenWidth + diffX;
					stripHeight = Game.screenHeight + diffY;
					stripWidth = -diffX;
					stripX = offsetX;
					stripY = offsetY - stripHeight;
					stripWorldX = cameraX;
					stripWorldY = lastCameraY;
					bandHeight = -diffY;
					bandX = offsetX - bandWidth;
					bandY = offsetY;
					bandWorldX = lastCameraX;
					bandWorldY = cameraY;
					cornerWidth = -diffX;
					cornerHeight = -diffY;
					cornerX = offsetX;
					cornerY = offsetY;
					cornerWorldX = cameraX;
					cornerWorldY = cameraY;
				}
			}
			else
			{
				offsetY = 0;
				offsetX = 0;
				stripWidth = Game.screenWidth;
				stripHeight = Game.screenHeight;
				stripWorldX = cameraX;
				stripWorldY = cameraY;
				stripX = 0;
				stripY = 0;
				bandX = bandY = bandWorldX = bandWorldY = bandWidth = bandHeight = 0;
				cornerX = cornerY = cornerWorldX = cornerWorldY = cornerWidth = cornerHeight = 0;
			}
			// Parts with zero size are skipped; a purely horizontal scroll leaves the band and
			// corner at height 0.
			if ((stripWidth != 0) && (stripHeight != 0)) {
				drawTileRegion(stripX, stripY, stripWorldX, stripWorldY, stripWidth, stripHeight);
			}
			if ((bandWidth != 0) && (bandHeight != 0)) {
				drawTileRegion(bandX, bandY, bandWorldX, bandWorldY, bandWidth, bandHeight);
			}
			if ((cornerWidth != 0) && (cornerHeight != 0)) {
				drawTileRegion(cornerX, cornerY, cornerWorldX, cornerWorldY, cornerWidth, cornerHeight);
			}
		}
		// Four copies around the wrap origin put the buffer's halves back in screen order.
		graphics.a(background, -offsetX, -offsetY, 20);
		graphics.a(background, Game.screenWidth - offsetX, -offsetY, 20);
		graphics.a(background, -offsetX, Game.screenHeight - offsetY, 20);
		graphics.a(background, Game.screenWidth - offsetX, Game.screenHeight - offsetY, 20);
		lastCameraX = cameraX;
		lastCameraY = cameraY;
	}

	/**
	 * Repeats the cloud sprite along the top row using layer 3's width and slot 5's parallax. It
	 * draws only while cloudSprite.frame > 0 but advances on every call, and it needs a non-null
	 * cloudSprite.
	 */
	public static void paintCloudLayer(v graphics, int rowY)
	{
		int rowX = layerX[5] >= 0 ? -layerX[5] % layerSize[6] : -(layerX[5] % layerSize[6] + layerSize[6]);
		if (cloudSprite.frame > 0) {
			do
			{
				cloudSprite.draw(graphics, rowX, rowY, sceneryLayer);
				rowX += layerSize[6];
			} while (rowX < Game.screenWidth);
		}
		cloudSprite.advance();
	}

	/**
	 * Drops the level data and forces a top-row redraw. It does not touch hasSprites, smoothScroll
	 * or the layer arrays.
	 */
	public static void reset()
	{
		background = null;routes = null;tiles = null;
		followMode = (shakeTimer = 0);
		
		cloudSprite = null;
		lastTopRowX = (lastTopRowY = -99999);
		needsRedraw = true;
		
		mapImage = null;
		spriteBoxes = null;
	}

	/**
	 * Draws scenery layer 3 within the window left by layers 0 to 2. bgColor is used above the
	 * row, the cached row image and clouds for the row itself, and layerColor[3] below it.
	 */
	public static void paintTopLayer(v graphics)
	{
		int rowY = layerTop[3] - layerY[5];
		int bottom = rowY + layerSize[7];
		int clipTop = Game.screenHeight;
		int i = 2;
		int clipBottom = 0;
		while (i >= 0)
		{
			int clipY = layerClipY[i];
			if (layerTop[i] != 9999) {
				if (layerMode[i] == 0)
				{
					if (clipY < clipTop) {
						clipTop = clipY;
					}
				}
				else if (clipY > clipBottom) {
					clipBottom = clipY;
				}
			}
			i--;
		}
		if (clipBottom > clipTop) {
			return;
		}
		// The band above the row runs from clipBottom down to the row top, or to clipTop when that
		// is higher.
		if (rowY > clipBottom)
		{
			i = clipTop;
			if (rowY < clipTop) {
				i = rowY;
			}
			i -= clipBottom;
			graphics.a(bgColor);
			graphics.d(0, clipBottom, Game.screenWidth, i);
		}
		if ((rowY <= clipTop) && (bottom >= clipBottom))
		{
			// The row image is rebuilt only after its parallax offset moved.
			if (needsRedraw) {
				redrawTopRow();
			}
			graphics.a(background, 0, rowY, 20);
			if (cloudSprite != null) {
				paintCloudLayer(graphics, rowY);
			}
		}
		if (bottom < clipTop)
		{
			int y = bottom < clipBottom ? clipBottom : bottom;
			graphics.a(layerColor[3]);
			graphics.d(0, y, Game.screenWidth, clipTop - y);
		}
	}

	/**
	 * Rebuilds the top-row image in canvas by repeating frame 3 of the scenery across the width
	 * from its parallax offset.
	 */
	public static void redrawTopRow()
	{
		int sx = layerX[5] >= 0 ? -layerX[5] % layerSize[6] : -(layerX[5] % layerSize[6] + layerSize[6]);
		do
		{
			Animation.drawFrame(canvas, sx, 0, sceneryAnimId, 3, sceneryLayer);
			sx += layerSize[6];
		} while (sx < Game.screenWidth);
		needsRedraw = false;
	}

	/**
	 * In mode 0, canvas holds the top scenery row, so the buffer is only layerSize[7] high; other
	 * modes size it to the screen for the wrapping tile buffer.
	 */
	private static void initBackground()
	{
		if (scrollMode == 0) {
			background = jh.a(Game.screenWidth, layerSize[7]);
		} else {
			background = jh.a(Game.screenWidth, Game.screenHeight);
		}
		canvas = background.d();
	}
}
