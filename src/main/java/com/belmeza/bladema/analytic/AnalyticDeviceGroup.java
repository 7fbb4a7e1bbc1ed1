/*
 * Decodes the reply that maps each device SN to a list of group ids, stores it in
 * SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups, and posts a code to DeviceMagActivity.
 * The set reply only logs its value. Messages are sent only while DeviceMagActivity is the running
 * activity.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.response.SwitchDeviceGroupResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticDeviceGroup implements Constant {

    /**
     * @param unpacker 账号与设备所属组查询应答
     */
    public static void deviceGroupQuery(Unpacker unpacker) {
        SwitchDeviceGroupResponse.DeviceGroupQuery.DeviceGroup deviceGroup;
        ArrayList<SwitchDeviceGroupResponse.DeviceGroupQuery.DeviceGroup> deviceGroupArrayList = new ArrayList<SwitchDeviceGroupResponse.DeviceGroupQuery.DeviceGroup>();
        try {
            deviceGroupArrayList.clear();
            // count0 is the number of device entries in the outer array.
            int count0 = unpacker.readArrayBegin();
            for (int i = 0; i < count0; i++) {
                deviceGroup = new SwitchDeviceGroupResponse.DeviceGroupQuery.DeviceGroup();

                // Each entry is [SN, [groupId, ...]]: a GBK byte string, then a nested array of
                // ints.
                unpacker.readArrayBegin();
                deviceGroup.setDeviceSN(new String(unpacker.readByteArray(), "GBK"));
                ArrayList<Integer> deviceGroupIds = new ArrayList<Integer>();
                deviceGroupIds.clear();
                // An inner count of 0 gives the device an empty id list.
                int count1 = unpacker.readArrayBegin();
                for (int j = 0; j < count1; j++) {
                    deviceGroupIds.add(unpacker.readInt());
                }

                unpacker.readArrayEnd();
                deviceGroup.setGroupIds(deviceGroupIds);

                unpacker.readArrayEnd();
                deviceGroupArrayList.add(deviceGroup);
            }
            unpacker.readArrayEnd();
            // The static field is replaced only after all entries have decoded.
            SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups = deviceGroupArrayList;
            Log.i("deviceGroupQuery", SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups.toString());

            Message msg = Message.obtain();
            msg.what = SWITCH_DEVICE_GROUP_QUERY_S_HANDLER;
            if (Tools.getRunningActivityName()
                    .equals(DeviceMagActivityClassName))
                DeviceMagActivity.handler.sendMessage(msg);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public static void deviceGroupSet(Unpacker unpacker) {
        try {
            // The set reply is one value, logged and not stored.
            Log.i("deviceGroupSet", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The message is built outside the try block, so SWITCH_DEVICE_GROUP_SET_S_HANDLER is
        // posted even if the read threw.
        Message msg = Message.obtain();
        msg.what = SWITCH_DEVICE_GROUP_SET_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }
}
