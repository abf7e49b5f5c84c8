/* Stand-in for the phone's microphone with its AMR-NB encoder (on a phone, the platform recorder
   writing AMR-NB frames). There is no sound input here: it delivers the audio bytes the host sets
   with feed(), in the order given; read() waits for more while it is on, and once it is turned off
   it hands out what is left and then reports the end. */
package devices.microphone;

import java.util.ArrayDeque;

public class Microphone {
    private static final Microphone INSTANCE = new Microphone();

    private final ArrayDeque<Byte> mPending = new ArrayDeque<>();
    private boolean mOn;

    public static Microphone getInstance() {
        return INSTANCE;
    }

    /** The host sets the encoded audio that the microphone hears next. */
    public synchronized void feed(byte[] data) {
        for (byte b : data) {
            mPending.add(b);
        }
        notifyAll();
    }

    public synchronized void start() {
        mOn = true;
    }

    public synchronized void stop() {
        mOn = false;
        notifyAll();
    }

    public synchronized boolean isOn() {
        return mOn;
    }

    /**
     * Reads up to len bytes, waiting while the microphone is on and has nothing; -1 at the end.
     */
    public synchronized int read(byte[] buf, int off, int len) throws InterruptedException {
        while (mPending.isEmpty() && mOn) {
            wait();
        }
        if (mPending.isEmpty()) {
            return -1;
        }
        int n = 0;
        while (n < len && !mPending.isEmpty()) {
            buf[off + n++] = mPending.poll();
        }
        return n;
    }
}
