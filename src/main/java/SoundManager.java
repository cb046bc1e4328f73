/*
 * Plays and stops numbered sound clips, one SoundClip per file name, and limits overlap by
 * stopping the oldest recent clip of the same kind before a new one starts. The constructor
 * registers the manager for application status callbacks: a() sets the shared paused flag and asks
 * every clip to stop, b() clears it, and playHandle does nothing while paused or disabled. release
 * unregisters, frees each clip and the shared sound pool, and leaves handles null, so no other
 * method may run afterwards.
 */
import com.herocraft.sdk.android.AppCtrl;
import com.herocraft.sdk.android.af;
import com.herocraft.sdk.android.fh;
import com.herocraft.sdk.android.ib;
import com.herocraft.sdk.android.k;

/**
 * Keeps the last three played indices per kind: recentPool for sound-pool clips, recentPlayer
 * for the rest.
 * The oldest one is stopped before a new clip plays.
 */
public final class SoundManager
  implements af
{
  public static int MODE_NONE = 0;
  public static int MODE_PLAY = MODE_NONE + 1;
  public static int MODE_LOOP = MODE_PLAY + 1;
  public static int MODE_STOP = MODE_LOOP + 1;
  public static int MODE_PAUSE = MODE_STOP + 1;
  public static boolean enabled = false;
  private static k context = null;
  static boolean paused = false;
  public static boolean soundEnabled = false;
  static final Object playCommand = new Object();
  static final Object stopCommand = new Object();
  private SoundClip[] handles = null;
  private int[] recentPool = new int[3];
  private int[] recentPlayer = new int[3];

  public SoundManager(k context, ib resources, String[] files, int capacity, boolean enabled2)
  {
    AppCtrl.addApplicationStatusListener(this);
    // context is static, so the last constructed manager sets it for sendMode.
    SoundManager.context = context;

    handles = new SoundClip[files.length];

    for (int i = 0; i < files.length; i++)
    {
      // createHandle returns null when a clip fails to load, so handles can hold nulls and every
      // use checks for them.
      handles[i] = createHandle(files[i], i);
    }

    for (int i = 0; i < 3; i++) {
      recentPool[i] = -1;
      recentPlayer[i] = -1;
    }
  }

  private final void pushRecent(int[] stack, int value)
  {
    for (int i = 0; i < stack.length - 1; i++) {
      // Shifts toward slot 0, dropping the oldest, and blanks an older copy of the value: pushing
      // 2 onto [1, 2, 3] gives [-1, 3, 2].
      stack[i] = (stack[(i + 1)] == value ? -1 : stack[(i + 1)]);
    }
    stack[(stack.length - 1)] = value;
  }

  public static void sendMode(int mode)
  {
    // Does nothing unless soundEnabled is set and a context exists; exceptions are swallowed.
    if ((soundEnabled) && (context != null))
      try {
        fh.a(context).a(mode);
      }
      catch (Exception ignored)
      {
      }
  }

  private void stopAllHandles()
  {
    for (int i = 0; i < handles.length; i++)
      stopHandle(i);
  }

  public SoundClip createHandle(String file, int index)
  {
    SoundClip sound = null;
    try
    {
      sound = new SoundClip(file, index);
    } catch (Exception ignored) {
    }
    return sound;
  }

  @Override
  public void a() {
    paused = true;
    try {
      for (int i = 0; i < handles.length; i++)
        if (handles[i] != null) {
          handles[i].requestStop();
        }
    }
    catch (Exception ignored)
    {
    }
  }

  public void stopHandle(int index) {
    if ((index >= handles.length) || (handles[index] == null)) {
      return;
    }
    handles[index].requestStop();
  }

  public void playHandle(int index, int loopCount) {
    if (paused) {
      return;
    }
    if (!enabled) {
      return;
    }
    if ((index >= handles.length) || (handles[index] == null))
    {
      return;
    }
    if (handles[index].usesSoundPool) {
      if (recentPool[0] != -1) {
        stopHandle(recentPool[0]);
      }
      pushRecent(recentPool, index);
    } else {
      // A looping clip asked to loop again keeps playing instead of restarting.
      if ((handles[index].isPlaying()) && (loopCount == -1) && (handles[index].loopCount == -1))
      {
        return;
      }

      if (recentPlayer[0] != -1) {
        stopHandle(recentPlayer[0]);
      }
      pushRecent(recentPlayer, index);
    }

    handles[index].playLooped(loopCount);
  }

  public void onMessage(String message)
  {
  }

  public void stopAll(boolean force) {
    // Stops everything only when sound is disabled or force is true.
    if ((!enabled) || (force)) {
      for (int i = 0; i < handles.length; i++)
        if (handles[i] != null)
          stopHandle(i);
    }
  }

  @Override
  public void b()
  {
    paused = false;
  }

  public void release() {
    AppCtrl.removeApplicationStatusListener(this);
    if (handles != null) {
      for (int i = 0; i < handles.length; i++) {
        if (handles[i] != null) {
          handles[i].release();
          handles[i] = null;
        }
      }
      handles = null;
    }

    SoundClip.releaseSoundPool();
  }

  public void reset()
  {
    stopAllHandles();
  }
}
