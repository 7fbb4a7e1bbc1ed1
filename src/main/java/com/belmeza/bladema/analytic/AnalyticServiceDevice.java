/*
 * Decodes MessagePack replies to service-device query, add, modify and delete requests from an
 * Unpacker that is already positioned at the reply body, then signals the service-device
 * management screen through its static Handler. The query path builds device objects from nested
 * arrays and publishes them by replacing the static ServiceDeviceQuery.serviceDevices field before
 * it signals. The other three paths only log what they read. Every method sends its message only
 * when Tools reports that screen as the running activity, so nothing is queued for other screens.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.ServiceDeviceMagActivity;
import com.belmeza.bladema.response.ServiceDeviceResponse.ServiceDeviceQuery;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticServiceDevice implements Constant {
    /**
     * Reads an outer array of nCount records. Each record is an inner array of ten fields in fixed
     * order: int id, GBK name, GBK serial, int type id, GBK SIM, GBK remark, then four user ids.
     * Reading any field out of turn shifts every later read. On IOException only the stack trace
     * is printed, and neither the static list nor the handler is touched.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void serviceDeviceQuery(Unpacker unpacker) {
        int nCount = 0;
        ArrayList<ServiceDeviceQuery.ServiceDevice> serviceDeviceList = new ArrayList<>();
        try {
            nCount = unpacker.readArrayBegin();
            serviceDeviceList.clear();
            for (int i = 0; i < nCount; i++) {
                ServiceDeviceQuery.ServiceDevice serviceDevice = new ServiceDeviceQuery.ServiceDevice();
                // Every inner readArrayBegin must be paired with the readArrayEnd below, or the
                // outer array cannot be closed.
                unpacker.readArrayBegin();
                serviceDevice.setServiceDeviceId(unpacker.readInt());
                serviceDevice.setServiceDeviceName(new String(unpacker.readByteArray(), "GBK"));
                serviceDevice.setServiceDeviceSN(new String(unpacker.readByteArray(), "GBK"));
                serviceDevice.setServiceDeviceTypeId(unpacker.readInt());
                serviceDevice.setServiceDeviceSIM(new String(unpacker.readByteArray(), "GBK"));
                serviceDevice.setServiceDeviceRemark(new String(unpacker.readByteArray(), "GBK"));
                serviceDevice.setTheUserId(unpacker.readInt());
                serviceDevice.setTheUserIdP1(unpacker.readInt());
                serviceDevice.setTheUserIdP2(unpacker.readInt());
                serviceDevice.setTheUserIdP3(unpacker.readInt());
                unpacker.readArrayEnd();
                serviceDeviceList.add(serviceDevice);
            }
            unpacker.readArrayEnd();
            // The list is replaced only after the whole outer array has been read, so a failed
            // decode leaves the previous list in place.
            ServiceDeviceQuery.serviceDevices = serviceDeviceList;
            Log.i("serviceDeviceQuery", ServiceDeviceQuery.serviceDevices.toString());
            // This sits inside the try, so a read failure sends no refresh to the screen.
            Message msg = Message.obtain();
            msg.what = SERVICE_DEVICE_QUERY_S_HANDLER;
            if (Tools.getRunningActivityName().equals(ServiceDeviceMagActivityClassName)) {
                ServiceDeviceMagActivity.handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Consumes an array and logs its count and one value; the result is not inspected. The message
     * goes out even when reading fails, because it sits after the try.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void serviceDeviceAdd(Unpacker unpacker) {
        int nCount = 0;
        try {
            nCount = unpacker.readArrayBegin();
            Log.i("serviceDeviceAdd", nCount + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = SERVICE_DEVICE_ADD_S_HANDLER;
        if (Tools.getRunningActivityName().equals(ServiceDeviceMagActivityClassName)) {
            ServiceDeviceMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Same shape as serviceDeviceAdd, but it sends the modify code to the same screen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void serviceDeviceModify(Unpacker unpacker) {
        int nCount = 0;
        try {
            nCount = unpacker.readArrayBegin();
            Log.i("serviceDeviceModify", nCount + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = SERVICE_DEVICE_MODIFY_S_HANDLER;
        if (Tools.getRunningActivityName().equals(ServiceDeviceMagActivityClassName)) {
            ServiceDeviceMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Reads a single value with no array begin or end around it, then notifies the screen whether
     * or not the read succeeded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void serviceDeviceDelete(Unpacker unpacker) {
        try {
            Log.i("serviceDeviceDelete", "---" + unpacker.readValue().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = SERVICE_DEVICE_DELETE_S_HANDLER;
        if (Tools.getRunningActivityName().equals(ServiceDeviceMagActivityClassName)) {
            ServiceDeviceMagActivity.handler.sendMessage(msg);
        }
    }
}
