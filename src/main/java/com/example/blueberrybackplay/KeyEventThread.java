/*
 * Sends one down-then-up press of the given key code through Instrumentation on its own thread,
 * and only logs any exception it raises.
 */
package com.example.blueberrybackplay;

import android.app.Instrumentation;
import android.util.Log;

class KeyEventThread extends Thread {

    private final int keyCode;

    KeyEventThread(int keyCode) {
        this.keyCode = keyCode;
    }

    public void run() {
        try {
            new Instrumentation().sendKeyDownUpSync(keyCode);
        } catch (Exception e) {
            Log.e("Exception when sendKeyDownUpSync", e.toString());
        }
    }

}
