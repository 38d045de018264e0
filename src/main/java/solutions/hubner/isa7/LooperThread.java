/*
 * Runs a message loop on its own thread. looper and handlerLoop stay null until run sets them, and
 * run blocks in Looper.loop until the looper quits.
 */
package solutions.hubner.isa7;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LooperThread extends Thread {
    private static final String TAG = LooperThread.class.getSimpleName();
    public Looper looper;
    public Handler handlerLoop;

    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        handlerLoop = new Handler();
        Looper.loop();
        Log.e(TAG, "End of run()");
    }


}
