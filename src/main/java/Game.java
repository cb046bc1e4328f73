import com.herocraft.sdk.android.a;
import com.herocraft.sdk.android.an;
import com.herocraft.sdk.android.id;
import com.herocraft.sdk.android.x;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Joins the engine parts. Main calls the instance lifecycle on the game thread; the screens keep
 * their state in the statics: loading, the main menu, help, a level and its pause list.
 */
public final class Game {
	public static final int STATE_LOADING = 0;
	public static final int STATE_MENU = 1;
	public static final int STATE_HELP = 2;
	public static final int STATE_PLAYING = 5;
	public static final int STATE_PAUSED = 33;
	// Animations of set 0; the actors of a level use ANIM_PLAYER plus their type.
	public static final int ANIM_MENU = 0;
	public static final int ANIM_CORNERS = 1;
	public static final int ANIM_PLAYER = 8;
	public static final int ANIM_PAUSE = 12;
	public static final int TYPE_PLAYER = 0;
	public static final int ID_PLAY = 1;
	public static final int ID_HELP = 2;
	public static final int ID_EXIT = 3;
	public static final int ID_LEVEL = 11;
	public static final int WIDGET_PAUSE = 0;
	// Menu music and level music go to the MediaPlayer, the click to the SoundPool.
	public static final String[] SOUNDS = {"/music_menu", "/music_level", "/click"};

	public static int screenWidth;
	public static int screenHeight;
	public static int state = STATE_LOADING;
	public static boolean destroyed;
	public static int[] rect = new int[4];
	public static int menuItemHeight;
	public static boolean reserveTopSpace;
	public static int platformId;
	public static int bonusIndex;
	public static boolean compactSave;
	public static int currentScreen;
	public static int savedScreen;
	public static boolean loading;
	public static boolean dataChanged;
	public static boolean hasCallback;
	public static int[] effectTimers = new int[4];
	public static boolean fullVersion;
	public static String assetRoot = "/";
	public static int[] flags = new int[5];
	public static SoundManager sound;
	public static SpriteFont font;
	/** The help text or the pause items. */
	public static ListView list;

	public void initialize() throws IOException {
		screenWidth = Display.width;
		screenHeight = Display.height;
		Main.languageCodes = a.a(an.a("lang_list"), ',');
		Localization.loadLanguage("/lang.txt", 0, false);
		sound = new SoundManager(Main.instance, Main.canvas, SOUNDS, SOUNDS.length, true);
		SoundManager.enabled = true;
		SoundManager.soundEnabled = true;
		// Loading calls j(), which makes it PlayerState.instance.
		new PlayerState().g();
	}

	public void loadResources() throws IOException {
		Animation.load(Animation.animationNames[0], 0);
		font = new SpriteFont("/font");
		// Pause rows are never lower than the font that paints them.
		menuItemHeight = Math.max(UiLayout.baseHeight >> 1, font.getHeight());
		DataInputStream in = new DataInputStream(a.e("/widgets.dat"));
		GameObjectPool.load(in);
		a.a(in);
	}

	public void startGame() {
		openMenu();
	}

	public void tick() throws IOException {
		switch (state) {
			case STATE_MENU:
				ListMenu.updateSelection();
				if (ListMenu.selectedId == ID_HELP) {
					openHelp();
				} else if (ListMenu.selectedId == ID_EXIT) {
					Main.running = false;
				} else if (ListMenu.selectedId >= ID_LEVEL) {
					startLevel(ListMenu.selectedId - ID_LEVEL);
				}
				break;
			case STATE_HELP:
				list.update();
				if (InputState.rightSoftDown || InputState.navigationKeyDown) {
					InputState.resetKeys();
					openMenu();
				}
				break;
			case STATE_PLAYING:
				if (InputState.rightSoftDown || InputState.pointerState == -1 && InputState.isReleasedInArea(WIDGET_PAUSE)) {
					pauseGame();
				} else {
					GameObjectPool.updateAll();
				}
				if (InputState.pointerState == -1) {
					InputState.pointerState = 0;
				}
				break;
			case STATE_PAUSED:
				list.update();
				if (list.selectedValue == 0) {
					state = STATE_PLAYING;
				} else if (list.selectedValue == 1) {
					PlayerState.instance.c();
					openMenu();
				}
				break;
		}
	}

	/** The host paused the application: a level in play is paused. */
	public void pause() {
		if (state == STATE_PLAYING) {
			pauseGame();
		}
	}

	/** The host resumed the application: the screen's music plays again. */
	public void resume() {
		playMusic(state < STATE_PLAYING ? 0 : 1);
	}

	static void openMenu() {
		ListMenu.setup(0, 0, screenWidth, screenHeight - UiLayout.marginLarge, ANIM_MENU, ANIM_CORNERS);
		ListMenu.addEntry(ID_PLAY, 0);
		ListMenu.addSubEntry(0, ID_LEVEL, 3);
		ListMenu.addSubEntry(0, ID_LEVEL + 1, 4);
		ListMenu.addEntry(ID_HELP, 1);
		ListMenu.addEntry(ID_EXIT, 2);
		// The level played last is selected.
		if (PlayerState.instance.stage >= 0) {
			ListMenu.selectId(ID_LEVEL + PlayerState.instance.stage);
		}
		playMusic(0);
		state = STATE_MENU;
	}

	static void openHelp() {
		int margin = UiLayout.marginLarge;
		list = new ListView();
		list.setup(margin, margin, screenWidth - 2 * margin, screenHeight - 2 * margin, Localization.translate("help"), 0, font, font);
		state = STATE_HELP;
	}

	/**
	 * A level file is a TileMap level followed by its actors: a short count, then per actor a type
	 * byte (0 player, 1 block, 2 one-way platform, 3 slope) and its x and y as shorts.
	 */
	static void startLevel(int level) throws IOException {
		PlayerState.instance.stage = level;
		GameObjectPool.reset();
		DataInputStream in = new DataInputStream(a.e("/level" + (level + 1) + ".dat"));
		TileMap.load(in);
		for (int i = in.readShort(); i > 0; i--) {
			Actor actor = GameObjectPool.create();
			actor.objType = in.readByte();
			actor.anim = new Animation(ANIM_PLAYER + actor.objType);
			int[] bounds = Animation.computeBounds(actor.anim.animId, 0);
			actor.width = bounds[2];
			actor.height = bounds[3];
			actor.layer = actor.objType < 2 ? 0 : actor.objType - 1;
			actor.drawLayer = actor.objType == TYPE_PLAYER ? 1 : 0;
			actor.vars[2] = 2;
			if (actor.layer == 2) {
				// A slope rising to the right: its surface offset at each segment boundary.
				for (int j = 0; j < actor.vars.length; j++) {
					actor.vars[j] = actor.height - actor.height * Math.min(j * UiLayout.baseHeight, actor.width) / actor.width;
				}
			}
			actor.active = true;
			actor.setPosition(in.readShort(), in.readShort());
		}
		a.a(in);
		GameObjectPool.current = GameObjectPool.findByType(TYPE_PLAYER);
		// Only the ring buffer of scroll modes 1 and 2 is drawn ahead.
		if (TileMap.scrollMode != 0) {
			TileMap.resetCamera();
		}
		playMusic(1);
		state = STATE_PLAYING;
	}

	static void playMusic(int index) {
		if (sound != null) {
			sound.stopHandle(1 - index);
			sound.playHandle(index, -1);
		}
	}

	public static void loadRect(int widget) {
		System.arraycopy(GameObjectPool.getPackedBounds(widget), 0, rect, 0, 4);
	}

	public static void feedback(int ms) {
		SoundManager.sendMode(ms);
	}

	public static void onUserInput() {
		if (sound != null) {
			sound.playHandle(2, 1);
		}
	}

	public static void pauseGame() {
		InputState.resetKeys();
		list = new ListView();
		list.setup(screenWidth >> 2, screenHeight >> 2, screenWidth >> 1, screenHeight >> 1, null, 1, font, font);
		list.addItem(Localization.translate("continue"), 0);
		list.addItem(Localization.translate("menu"), 1);
		list.centerVertically();
		state = STATE_PAUSED;
	}

	public static void shutdown() {
		if (PlayerState.instance != null) {
			PlayerState.instance.c();
		}
		if (sound != null) {
			sound.release();
			sound = null;
		}
	}

	public static int applyBits(int value, int bit, int on) {
		return on != 0 ? value | 1 << bit : value & ~(1 << bit);
	}

	public static void setFlag(int group, int index, int value) {
		flags[group] = applyBits(flags[group], index, value);
	}

	/** Saves the state that a merge has just built. */
	public static void refreshState() {
		PlayerState.instance.c();
	}

	/** A CRC of the state in the full save format. */
	public static int computeCheckValue() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			PlayerState.instance.a(new x(bytes));
		} catch (IOException e) {
			return 0;
		}
		CRC32 crc = new CRC32();
		crc.update(bytes.toByteArray());
		return (int) crc.getValue();
	}

	/** Keeps a value as a record beside the save. */
	public static void storeValue(String name, int value) {
		try {
			x out = new x(new FileOutputStream(id.f(name + ".check")));
			out.writeInt(value);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void showResult(String status, String message, String playerName, String gameName, String tournamentName) {
		Main.statusMessage = status + ": " + message;
	}
}
