/*
 * Starts and drives the game: the first call of a() creates the Display, the Game and a thread
 * running run(), and later calls resume the game. run() waits until running is set and until
 * fh.a(instance).a() returns the canvas, then copies the screen size, applies the layout and
 * initialises the game. It then ticks about every 40 ms until running turns false. a(boolean)
 * tears down once, guarded by Game.destroyed, and run() calls it itself if the loop ends first.
 */
import com.herocraft.sdk.android.ay;
import com.herocraft.sdk.android.di;
import com.herocraft.sdk.android.er;
import com.herocraft.sdk.android.fh;

public final class Main extends er implements Runnable {
	public static Main instance;
	public static Game game;
	public static Display canvas;
	public static boolean running;
	public static Thread gameThread;
	public static boolean firstRun = true;
	public static int lastState = -1;
	public static String statusMessage;
	public static long lastTickTime;
	public static String[] languageCodes;
	public static String[] languageNames;
	public static boolean ready = false;
	public static boolean exiting;
	public static int tickCount;

	public Main() {
		instance = this;
	}

	public static void initGameState() {
		try {
			game.initialize();
			game.loadResources();
			game.startGame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- Lifecycle callbacks ----

	@Override
	protected void a() {
		if (firstRun) {
			firstRun = false;
			canvas = new Display();
			game = new Game();
			gameThread = new Thread(this);
			gameThread.start();
			Display.show(canvas);
		} else {
			game.resume();
		}
		running = true;
	}

	@Override
	protected void a(boolean finishing) {
		// Game.destroyed lets the teardown run once; clearing running ends the loop in run().
		if (!Game.destroyed && !firstRun) {
			Game.destroyed = true;
			running = false;
			exiting = true;

			fh.a(this).a((di) null);

			Game.shutdown();
			ay.b();
			com.herocraft.sdk.android.a.a();
		}
		c();
	}

	@Override
	protected void b() {
		if (!Game.destroyed) {
			game.pause();
			d();
		}
	}

	@Override
	protected void e() {
		try {
			canvas.a();
		} catch (Exception ignored) {
		}
	}

	// ---- Game thread ----

	@Override
	public void run() {
		long sleepMs;

		while (!running || fh.a(this).a() == null) {
			com.herocraft.sdk.android.a.a(100L);
		}
		Thread.yield();

		while (true) {
			canvas.a();
			com.herocraft.sdk.android.a.a(15L);
			if (fh.a(instance).a() == canvas) {
				break;
			}
		}
		com.herocraft.sdk.android.a.a(100L);

		Display.width = canvas.c();
		Display.height = canvas.d();
		UiLayout.applyLayoutForWidth();

		try {
			initGameState();
			lastTickTime = System.currentTimeMillis();
			while (running) {
				try {
					game.tick();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!running) {
					break;
				}
				Thread.yield();
				canvas.a();
				// Sleeps what remains of 40 ms after the tick and repaint, at least 5; e.g. 28 ms
				// of work sleeps 12.
				sleepMs = 40L - (System.currentTimeMillis() - lastTickTime);
				if (sleepMs < 5L) {
					sleepMs = 5L;
				}
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException ignored) {
				}
				// A gap over 3000 ms since the last tick clears all keys, and a level in play is
				// paused.
				if (System.currentTimeMillis() - lastTickTime > 3000L) {
					InputState.resetKeys();
					if (Game.state == Game.STATE_PLAYING) {
						Game.pauseGame();
						Game.state = Game.STATE_PAUSED;
					}
				}
				lastTickTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!Game.destroyed) {
			a(true);
		}
	}
}
