// Part of the host's set-up under Robolectric (not the phone SDK): Robolectric's SoundPool answers
// 0 to a load from a file descriptor, which SoundClip takes as a failed load, so this shadow
// gives each load a new id from 1. It also tells of each sound it plays.
import android.media.SoundPool;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class LoadingSoundPool extends ShadowSoundPool {
    private int lastId;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        return ++lastId;
    }

    @Implementation
    @Override
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerId) {
        System.out.println("sound pool plays sound " + soundId);
        return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerId);
    }
}
