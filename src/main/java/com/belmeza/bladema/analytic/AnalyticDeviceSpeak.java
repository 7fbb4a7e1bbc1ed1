package com.belmeza.bladema.analytic;

import android.os.Bundle;
import android.os.Message;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

public class AnalyticDeviceSpeak implements Constant {

    /**
     * Only type 0 (unmuted) and type 1 (muted) send anything. Both use what 21 and carry the text
     * under key "CMD".
     */
    public static void deviceTypeQuery(String SN, int type) {
        Message msg = Message.obtain();
        msg.what = 21;
        if (type == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("CMD", "设备已解除禁言");
            msg.setData(bundle);

            if (Tools.getRunningActivityName()
                    .equals("com.belmeza.bladema.activity.DeviceMagActivity"))
                DeviceMagActivity.handler.sendMessage(msg);
        } else if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("CMD", "设备已禁言");
            msg.setData(bundle);

            if (Tools.getRunningActivityName()
                    .equals("com.belmeza.bladema.activity.DeviceMagActivity"))
                DeviceMagActivity.handler.sendMessage(msg);
        }

    }
}
