/*
 * Decodes MessagePack replies to device-management requests and notifies DeviceMagActivity through
 * its static handler. The two query methods read an outer array of per-record arrays, turn byte
 * fields into text with the GBK charset, and replace a static list in DeviceResponse. The action
 * replies (add, modify, delete, renew, calls, priority) only log the value they read and post a
 * code. A message is sent only when Tools.getRunningActivityName() equals
 * DeviceMagActivityClassName. Each method expects the unpacker to be positioned at the start of
 * its reply body.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticDevice implements Constant {

    /**
     * @param unpacker 设备类型查询应答
     */
    public static void deviceTypeQuery(Unpacker unpacker) {
        DeviceResponse.DeviceTypeQuery.DeviceType deviceType;
        ArrayList<DeviceResponse.DeviceTypeQuery.DeviceType> deviceTypeArrayList = new ArrayList<DeviceResponse.DeviceTypeQuery.DeviceType>();
        try {
            // count is the number of device-type records; a reply holding two records gives count
            // 2 and two loop passes.
            int count = unpacker.readArrayBegin();
            deviceTypeArrayList.clear();
            for (int i = 0; i < count; i++) {
                deviceType = new DeviceResponse.DeviceTypeQuery.DeviceType();

                // Each record is a nested array holding an int id followed by a GBK byte string,
                // and the reads must follow that order to match the wire types.
                unpacker.readArrayBegin();
                deviceType.setDeviceTypeId(unpacker.readInt());
                deviceType.setDeviceTypeName(new String(unpacker.readByteArray(), "GBK"));
                unpacker.readArrayEnd();
                deviceTypeArrayList.add(deviceType);
            }
            unpacker.readArrayEnd();
            // The static list is replaced only after the whole outer array has been read, so an
            // IOException part way through keeps the previous list.
            DeviceResponse.DeviceTypeQuery.deviceTypes = deviceTypeArrayList;
            Log.i("deviceTypeQuery", DeviceResponse.DeviceTypeQuery.deviceTypes.toString());

            // The message carries only its what code; the activity reads the data from
            // DeviceResponse.DeviceTypeQuery.deviceTypes.
            Message msg = Message.obtain();
            msg.what = DEVICE_TYPE_QUERY_HANDLER;

            // If another activity is in front, the message is built but not sent, and the new list
            // waits in the static field.
            if (Tools.getRunningActivityName()
                    .equals(DeviceMagActivityClassName))
                DeviceMagActivity.handler.sendMessage(msg);

        } catch (IOException e) {
            // On IOException nothing is stored and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * @param unpacker 设备查询应答
     */
    @TargetApi(17)
    public static void deviceQuery(Unpacker unpacker) {
        Log.i("dataBodyLength", "deviceQuery");
        DeviceResponse.DeviceQuery.Device device;
        ArrayList<DeviceResponse.DeviceQuery.Device> deviceList = new ArrayList<DeviceResponse.DeviceQuery.Device>();
        try {
            // count0 is the number of device records in the outer array.
            int count0 = unpacker.readArrayBegin();
            deviceList.clear();
            for (int i = 0; i < count0; i++) {
                device = new DeviceResponse.DeviceQuery.Device();
                // A device record has sixteen fields in a fixed order: id, name, SN, type, SIM,
                // NumberIn, Remark, then the five ints UserId, UserIdP1, UserIdP2, UnitId and
                // GroupId, then Renew, Server and Register, and finally CallsPer.
                unpacker.readArrayBegin();
                device.setDeviceId(unpacker.readInt());
                device.setDeviceName(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceSN(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceType(unpacker.readInt());
                device.setDeviceSIM(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceNumberIn(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceRemark(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceUserId(unpacker.readInt());
                device.setDeviceUserIdP1(unpacker.readInt());
                device.setDeviceUserIdP2(unpacker.readInt());
                device.setDeviceUnitId(unpacker.readInt());
                device.setDeviceGroupId(unpacker.readInt());
                device.setDeviceRenew(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceServer(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceRegister(new String(unpacker.readByteArray(), "GBK"));
                device.setDeviceCallsPer(unpacker.readInt());
                unpacker.readArrayEnd();
                deviceList.add(device);
            }
            unpacker.readArrayEnd();
            // The list is published only after every record has decoded.
            DeviceResponse.DeviceQuery.devices = deviceList;
            Log.i("deviceQuery", DeviceResponse.DeviceQuery.devices.toString());
            Message msg = Message.obtain();
            msg.what = DEVICE_QUERY_S_HANDLER;
            if (Tools.getRunningActivityName()
                    .equals(DeviceMagActivityClassName))
                DeviceMagActivity.handler.sendMessage(msg);
            // This closing log appears only on success, which makes it easy to pair with the
            // opening log at the top of the method.
            Log.i("dataBodyLength", "deviceQueryEND");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param unpacker 设备添加应答
     */
    @TargetApi(17)
    public static void deviceAdd(Unpacker unpacker) {
        try {
            // Only the first element of the reply array is read and logged, together with the
            // element count.
            int count = unpacker.readArrayBegin();
            Log.i("deviceAdd", count + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The message is built outside the try block, so DEVICE_ADD_S_HANDLER is posted even when
        // decoding failed.
        Message msg = Message.obtain();
        msg.what = DEVICE_ADD_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }

    /**
     * Follows the same pattern as deviceAdd, but posts DEVICE_MODIFY_S_HANDLER and logs under the
     * "modifyAdd" tag.
     */
    @TargetApi(17)
    public static void deviceModify(Unpacker unpacker) {
        try {
            int count = unpacker.readArrayBegin();
            Log.i("modifyAdd", count + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();

        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = DEVICE_MODIFY_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void deviceDelete(Unpacker unpacker) {
        try {
            // The reply is read as one value of any MessagePack type rather than as an array.
            Log.i("deviceDelete", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The delete code is sent whatever the value held, and even after an IOException.
        Message msg = Message.obtain();
        msg.what = DEVICE_DELETE_S_HANDLER;

        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void deviceReNew(Unpacker unpacker) {
        try {
            // The renew reply is one value that is logged and otherwise ignored.
            Log.i("deviceReNew", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = DEVICE_RENEW_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void deviceCalls(Unpacker unpacker) {
        try {
            Log.i("deviceCalls", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        // The calls reply leads to MODIFY_DEVICE_CALLS_SET_S_HANDLER.
        msg.what = MODIFY_DEVICE_CALLS_SET_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void devicePri(Unpacker unpacker) {
        try {
            // The priority reply is logged under the "deviceCalls" tag.
            Log.i("deviceCalls", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // This fixed success log is written even when the read above failed.
        Log.i("xxx", "*****************优先级设置成功");
        Message msg = Message.obtain();
        msg.what = DEVICE_DETIAL_INFO_PRIORITY;
        if (Tools.getRunningActivityName()
                .equals(DeviceMagActivityClassName))
            DeviceMagActivity.handler.sendMessage(msg);
    }
}
