// Part of the host's set-up under Robolectric (not the phone SDK): tells when a MediaPlayer starts.
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class TellingMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void start() {
        System.out.println("media player plays sound " + Host.sources.indexOf(getDataSource()));
        super.start();
    }
}
