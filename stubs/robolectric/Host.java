// The host's set-up under Robolectric (not the phone SDK), shared by the start and the tests:
// media info for every MediaPlayer data source, and a main looper kept running while waiting.
import android.os.Looper;

import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Host {
    /** The media player's data sources, in the order they were first set. */
    public static final java.util.List<DataSource> sources = new java.util.Vector<>();

    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            if (!sources.contains(source)) {
                sources.add(source);
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** Waits about ms, running the main looper's callbacks as their time comes. */
    public static void run(long ms) throws InterruptedException {
        for (long waited = 0; waited < ms; waited += 10) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits up to ms until the condition holds. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        for (long waited = 0; waited < ms && !condition.getAsBoolean(); waited += 10) {
            run(10);
        }
        return condition.getAsBoolean();
    }
}
