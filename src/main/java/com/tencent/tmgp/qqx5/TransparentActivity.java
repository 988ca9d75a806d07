/*
 * Activity that closes itself shortly after creation: a timer fires after 500 ms and, through a
 * Handler, calls finish().
 */
package com.tencent.tmgp.qqx5;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TransparentActivity extends Activity {
    private Timer timer;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        
        // Made in onCreate, so it is bound to the main thread's looper and finish() runs there,
        // not on the timer thread.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    // Cancelling on the first message stops the 2000 ms repeats.
                    timer.cancel();
                    finish();
                }
            }
        };
        
        
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 100;
                message.obj = System.currentTimeMillis();
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(task, 500, 2000);
    }
}
