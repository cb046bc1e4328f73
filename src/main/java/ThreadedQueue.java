/*
 * Runs a bounded blocking queue of SoundClip entries on a worker thread that the constructor
 * starts. For each entry taken, it polls one event and calls play or stop when that event is the
 * same object as the SoundManager command.
 */
import java.util.concurrent.ArrayBlockingQueue;

final class ThreadedQueue extends ArrayBlockingQueue implements Runnable {

    private boolean running = false;

    public ThreadedQueue(int capacity) {
        super(capacity);
        this.running = true;
        new Thread(this).start();
    }

    public void stopRunning() {
        running = false;
        // The dummy entry wakes a blocked take; its SoundClip cast throws, the exception is
        // swallowed, and the loop then sees running false, exits and clears the queue.
        offer(new Object());
        Thread.yield();
    }

    @Override
    public void run() {
        while (running) {
            try {
                SoundClip sc = (SoundClip) take();
                Object event = sc.poll();
                if (!running)
                    break;
                if (event == SoundManager.playCommand) {
                    sc.play();
                } else if (event == SoundManager.stopCommand) {
                    sc.stop();
                }
            } catch (Exception exc) {
            }
        }
        clear();
    }
}
