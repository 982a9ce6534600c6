/*
 * Android Handler that passes each received message's data Bundle to TWStack.HandleMessage on the
 * handler's looper thread.
 */
package com.bravivel.rtipanel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class TWStackMessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        TWStack.HandleMessage(data);
    }
}
