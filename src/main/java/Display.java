/*
 * Paints the screen that Game.state selects and copies key and pointer callbacks into InputState's
 * static fields, where Game.tick reads them on its next tick. Each paint begins with the same two
 * calls over the full width and height. It then draws one of three things: the loading text and
 * progress bar, the menu or help list, or the level. The paused state draws the level first and
 * the pause list over it. Main.statusMessage is drawn last, after any screen.
 */
import com.herocraft.sdk.android.fh;
import com.herocraft.sdk.android.ib;
import com.herocraft.sdk.android.v;

/**
 * The game's canvas: paints the screen of Game.state and feeds key and pointer events to
 * InputState.
 */
public class Display extends ib {
	/**
	 * The host sets these before the first paint, and Game.initialize copies them into screenWidth
	 * and screenHeight.
	 */
	public static int width;
	public static int height;

	public static void show(Display display) {
		fh.a(Main.instance).a(display);
	}

	/** Repaints the loading screen now. */
	public void updateLoading() {
		a();
	}

	@Override
	protected void a(v graphics) {
		graphics.a(0x202848);
		graphics.d(0, 0, width, height);
		switch (Game.state) {
			case Game.STATE_LOADING:
				graphics.a(0xFFFFFF);
				graphics.a(Localization.translate("loading"), width >> 1, height >> 1, 33);
				// The bar starts at an eighth of the width and grows by 8 per loaded step, capped
				// at three quarters of the width: with width 640 it starts at x 80 and stops
				// growing at 480 once loadCounter reaches 60.
				graphics.d(width >> 3, (height >> 1) + 8, Math.min(Animation.loadCounter * 8, (width * 3) >> 2), 8);
				break;
			case Game.STATE_MENU:
				ListMenu.paint(graphics);
				break;
			case Game.STATE_HELP:
				Game.list.paint(graphics);
				break;
			// Every state other than loading, menu and help paints the level, so PLAYING and
			// PAUSED share this path.
			default:
				paintLevel(graphics);
				if (Game.state == Game.STATE_PAUSED) {
					graphics.a(0x202848);
					ListView list = Game.list;
					graphics.d(list.left, list.top, list.width, list.viewHeight);
					graphics.a(0x3060C0);
					// The highlight row is one item high, placed at the list's selected position.
					graphics.d(list.left, list.getSelectedPosition(), list.width, list.itemHeight);
					list.paint(graphics);
				}
		}
		if (Main.statusMessage != null) {
			graphics.a(0xFFFF00);
			graphics.a(Main.statusMessage, width >> 1, 0, 17);
		}
	}

	private static void paintLevel(v graphics) {
		// Only scroll mode 0 paints the top layer, layers 2 down to 0 and the tiles; the other
		// modes paint just the background, and Game.startLevel resets the camera for those modes
		// alone.
		if (TileMap.scrollMode == 0) {
			TileMap.paintTopLayer(graphics);
			for (int i = 2; i >= 0; i--) {
				TileMap.paintLayer(graphics, i);
			}
			TileMap.paintTiles(graphics);
		} else {
			TileMap.paintBackground(graphics);
		}
		// Layer 0 is drawn before layer 1, so the player, which startLevel puts on layer 1, is
		// drawn after the blocks.
		GameObjectPool.renderLayer(graphics, 0);
		GameObjectPool.renderLayer(graphics, 1);
		// Loads the pause widget's rect into Game.rect, the same rect that
		// InputState.isReleasedInArea checks when Game.tick looks for a pause tap.
		Game.loadRect(Game.WIDGET_PAUSE);
		Animation.drawFrame(graphics, Game.rect[0], Game.rect[1], Game.ANIM_PAUSE, 0, 0);
	}

	@Override
	protected void b(int keyCode) {
		InputState.setKeyState(keyCode, true, this);
	}

	@Override
	protected void d(int keyCode) {
		InputState.setKeyState(keyCode, false, this);
	}

	@Override
	protected void a(int x, int y) {
		// A press sets state 1 and a drag sets state 2, both with the current position. A release
		// writes releasedX and releasedY instead, so the last pointer position is kept. Game.tick
		// turns state -1 back to 0 during play.
		InputState.pointerX = x;
		InputState.pointerY = y;
		InputState.pointerState = 1;
	}

	@Override
	protected void b(int x, int y) {
		InputState.pointerX = x;
		InputState.pointerY = y;
		InputState.pointerState = 2;
	}

	@Override
	protected void c(int x, int y) {
		InputState.releasedX = x;
		InputState.releasedY = y;
		InputState.pointerState = -1;
	}
}
