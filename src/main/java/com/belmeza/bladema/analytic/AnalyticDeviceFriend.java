/*
 * Decodes the reply that maps each device SN to a list of friend SNs, stores the result in
 * SwitchDeviceFriendResponse.DeviceFriendQuery.deviceFriends, and notifies DeviceMagActivity. The
 * set reply only logs its value. In both methods the message is sent only while DeviceMagActivity
 * is the running activity.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.response.SwitchDeviceFriendResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticDeviceFriend implements Constant {

    /**
     * @param unpacker 用户和设备好友查询应答
     */
    public static void deviceFriendQuery(Unpacker unpacker) {
        SwitchDeviceFriendResponse.DeviceFriendQuery.DeviceFriend deviceFriend;
        ArrayList<SwitchDeviceFriendResponse.DeviceFriendQuery.DeviceFriend> deviceFriendArrayList = new ArrayList<SwitchDeviceFriendResponse.DeviceFriendQuery.DeviceFriend>();
        try {
            deviceFriendArrayList.clear();
            // The outer array holds one entry per device; count0 is the number of devices.
            int count0 = unpacker.readArrayBegin();
            for (int i = 0; i < count0; i++) {
                deviceFriend = new SwitchDeviceFriendResponse.DeviceFriendQuery.DeviceFriend();

                // Each entry is [SN, [friendSN, ...]]: a GBK byte string followed by a nested
                // array of GBK byte strings.
                unpacker.readArrayBegin();
                deviceFriend.setDeviceSN(new String(unpacker.readByteArray(), "GBK"));
                ArrayList<String> deviceFriendSNs = new ArrayList<String>();
                deviceFriendSNs.clear();
                // count1 may be 0, which yields an empty friend list for that device.
                int count1 = unpacker.readArrayBegin();
                for (int j = 0; j < count1; j++) {
                    deviceFriendSNs.add(new String(unpacker.readByteArray(), "GBK"));
                }

                // The inner readArrayEnd closes the friend list, and the outer one closes the
                // device entry; these calls must nest in that order.
                unpacker.readArrayEnd();
                deviceFriend.setDeviceSNs(deviceFriendSNs);

                unpacker.readArrayEnd();
                deviceFriendArrayList.add(deviceFriend);
            }
            unpacker.readArrayEnd();
            // The stored list is swapped in only after full decoding, so a failed read keeps the
            // old data.
            SwitchDeviceFriendResponse.DeviceFriendQuery.deviceFriends = deviceFriendArrayList;
            Log.i("deviceFriendQuery", SwitchDeviceFriendResponse.DeviceFriendQuery.deviceFriends.toString());

            Message msg = Message.obtain();
            msg.what = SWITCH_DEVICE_FRIEND_QUERY_S_HANDLER;
            if (Tools.getRunningActivityName()
                    .equals(DeviceMagActivityClassName))
                DeviceMagActivity.handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public static void deviceFriendSet(Unpacker unpacker) {
        try {
            // The set reply is read as a single value and logged.
            Log.i("deviceFriendSet", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The message is built outside the try block, so it is posted even after an IOException.
        Message msg = Message.obtain();
        msg.what = SWITCH_DEVICE_FRIEND_SET_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }
}
