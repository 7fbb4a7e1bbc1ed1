/*
 * Turns a speak-state change into a message for DeviceMagActivity, with Bundle key "CMD" carrying
 * a Chinese status text. The open and close types produce different texts under the same
 * DEVICE_NO_SPEAKING code. Any other type builds a message but never sends it.
 */
package com.belmeza.bladema.analytic;

import android.os.Bundle;
import android.os.Message;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

public class AnalyticDeviceSpeak implements Constant {

    public static void deviceSpeak(String SN, int type) {
        Message msg = Message.obtain();
        // Both branches share this code; the activity tells them apart only by the "CMD" string.
        msg.what = DEVICE_NO_SPEAKING;
        if (type == DEVICE_NO_SPEAKING_OPEN) {
            Bundle bundle = new Bundle();
            bundle.putString("CMD", "设备已解除禁言");
            msg.setData(bundle);

            // The message is sent only while DeviceMagActivity is the running activity.
            if (Tools.getRunningActivityName()
                    .equals(DeviceMagActivityClassName))
                DeviceMagActivity.handler.sendMessage(msg);
        } else if (type == DEVICE_NO_SPEAKING_CLOSE) {
            Bundle bundle = new Bundle();
            bundle.putString("CMD", "设备已禁言");
            msg.setData(bundle);

            if (Tools.getRunningActivityName()
                    .equals(DeviceMagActivityClassName))
                DeviceMagActivity.handler.sendMessage(msg);
        }

    }
}
