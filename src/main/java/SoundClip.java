/*
 * Loads one audio asset and plays it through a SoundPool shared by all clips when the type appears
 * in formatIds, and otherwise through a MediaPlayer of its own. The first construction creates the
 * shared pool and playQueue, and releaseSoundPool tears both down. play and stop act at once,
 * while playLooped and requestStop put a SoundManager command into the clip, itself a queue of 10,
 * and pass the clip to playQueue. On the MediaPlayer path, play seeks to the start, onSeekComplete
 * starts playback and onCompletion seeks again for each remaining loop.
 */
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

class SoundClip extends ArrayBlockingQueue implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    private static final String[] supportedExtensions = {".ogg", ".mp3", ".mid", ".wav"};
    private static final byte[] formatIds = {
        16, 8, 27, 2, 24, 23, 13, 4, 12, 3, 14, 15, 19, 20, 25, 26, 18, 30, 29, 28, 31, 32, 21, 22, 5, 17, 6, 7, 9, 10, 11
    };
    private static SoundPool soundPool = null;
    private static ThreadedQueue playQueue = null;
    private MediaPlayer mediaPlayer;
    int loopCount;
    private boolean loaded;
    private boolean stopped;
    private int soundId;
    private int streamId;
    public boolean usesSoundPool;

    /**
     * Extensions are tried in array order and the first asset found is loaded. Its descriptor is
     * closed whether loading succeeds or throws, and an IOException follows when no extension
     * matches.
     */
    public SoundClip(String path, int type) throws IOException {
        super(10);
        mediaPlayer = null;
        loopCount = 1;
        loaded = false;
        stopped = true;
        soundId = 0;
        streamId = 0;
        usesSoundPool = false;

        if (soundPool == null) {
            // The first argument caps the pool at three streams playing together.
            soundPool = new SoundPool(3, 3, 0);
            playQueue = new ThreadedQueue(100);
        }

        for (int i = 0; i < supportedExtensions.length; i++) {
            AssetFileDescriptor afd = com.herocraft.sdk.android.c.e(path + supportedExtensions[i]);
            if (afd == null) {
                continue;
            }
            // Listed types go to the SoundPool, all others are played by a MediaPlayer
            boolean found = false;
            for (int j = 0; j < formatIds.length; j++) {
                if (type == formatIds[j]) {
                    found = true;
                    break;
                }
            }
            try {
                if (found) {
                    loadSoundPool(afd);
                } else {
                    loadMediaPlayer(afd);
                }
            } finally {
                afd.close();
            }
            return;
        }
        throw new IOException();
    }

    private void loadSoundPool(AssetFileDescriptor afd) throws IOException {
        usesSoundPool = true;
        soundId = soundPool.load(afd, 1);
        if (soundId < 1) {
            throw new IOException();
        }
        loaded = true;
    }

    private void loadMediaPlayer(AssetFileDescriptor afd) throws IOException {
        usesSoundPool = false;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // On a prepare failure the player is released before the exception is rethrown.
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer.release();
            throw e;
        }
    }

    public static final void releaseSoundPool() {
        if (playQueue != null) {
            playQueue.stopRunning();
            playQueue = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    final void play() {
        // Nothing happens until loaded is set, which on the MediaPlayer path only onPrepared does.
        if (loaded && !SoundManager.paused) {
            if (!stopped) {
                stop();
            }
            stopped = false;
            SystemClock.sleep(11L);
            if (usesSoundPool) {
                int loopParam;
                // SoundPool counts extra repeats, with -1 meaning forever: loopCount 3 gives 2, so
                // three plays in all; 0 and 1 give 0, and any negative count gives -1.
                if (loopCount == 0) {
                    loopParam = 0;
                } else {
                    loopParam = loopCount < 0 ? -1 : loopCount - 1;
                }
                streamId = soundPool.play(soundId, 1.0F, 1.0F, 1, loopParam, 1.0F);
            } else {
                mediaPlayer.seekTo(0);
            }
        }
    }

    final void stop() {
        if (usesSoundPool) {
            if (streamId > 0) {
                soundPool.stop(streamId);
                streamId = 0;
            }
        } else if (mediaPlayer.isPlaying()) {
            // Pausing rather than stopping keeps the player prepared, so play can restart it with
            // seekTo alone.
            mediaPlayer.pause();
        }
        stopped = true;
    }

    public void requestStop() {
        if (loaded) {
            // A stop still queued ends the loop, so a loop asked for after it is queued as well.
            loopCount = 1;
            // offer returns false on a full queue, and the command is then dropped.
            offer(SoundManager.stopCommand);
            playQueue.offer(this);
        }
    }

    public void playLooped(int loops) {
        if (loaded && !SoundManager.paused) {
            loopCount = loops;
            offer(SoundManager.playCommand);
            playQueue.offer(this);
            // Set before the queued play runs, so isPlaying reports true at once.
            stopped = false;
        }
    }

    public void release() {
        loaded = false;
        if (usesSoundPool) {
            soundPool.unload(soundId);
        } else {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        if (!usesSoundPool) {
            return !stopped || mediaPlayer.isPlaying();
        }
        // SoundPool does not report when a stream ends, so this stays true after a one-shot sound
        // until stop runs.
        return streamId > 0 && !stopped;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops continue only while loopCount exceeds 1 or equals -1. A count of 3 replays at 3
        // and at 2, decrementing each time, and then ends, giving three plays in all, which
        // matches the SoundPool path.
        if (loopCount <= 1 && loopCount != -1 || stopped) {
            stopped = true;
            return;
        }
        if (loopCount > 1) {
            loopCount--;
        }
        if (mp.isPlaying()) {
            mp.pause();
        }
        SystemClock.sleep(5L);
        mp.seekTo(0);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loaded = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Retries start about every 10 ms until the player reports playing, and gives up as soon
        // as stopped is set.
        do {
            SystemClock.sleep(10L);
            if (!stopped) {
                mp.start();
                SystemClock.sleep(10L);
            }
            if (stopped) {
                break;
            }
        } while (!mp.isPlaying());
    }
}
