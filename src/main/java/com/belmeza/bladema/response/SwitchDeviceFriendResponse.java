/*
 * Holds the result of a device-friend query in a static, shared list tagged by type 244 and
 * sub-code 0 from Constant; each entry pairs one device serial with its friends' serials. Setting
 * serials resolves names by scanning DeviceResponse.DeviceQuery.devices, so that list must be
 * filled before setDeviceSN or setDeviceSNs runs. Serials missing from it leave the name null or
 * are dropped from the friend list.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

public class SwitchDeviceFriendResponse implements Constant {
    public static class DeviceFriendQuery{
        public static int type = SWITCH_DEVICE_FRIEND_T;
        public static int tType = SWITCH_DEVICE_FRIEND_QUERY_T;
        public static ArrayList<DeviceFriend> deviceFriends = new ArrayList<>();

        public static class DeviceFriend{
            String deviceSN;
            ArrayList<String> deviceSNs;
            String deviceName;
            ArrayList<DeviceResponse.DeviceQuery.Device> deviceFriendList;
            /**
             * Reused buffer: setDeviceSNs clears and refills it, then stores this same object as
             * deviceFriendList, so a list taken from getDeviceFriendList changes on the next
             * setDeviceSNs call.
             */
            ArrayList<DeviceResponse.DeviceQuery.Device> deviceFriendsTemp = new ArrayList<>();

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }


            public ArrayList<DeviceResponse.DeviceQuery.Device> getDeviceFriendList() {
                return deviceFriendList;
            }

            public void setDeviceFriendList(ArrayList<DeviceResponse.DeviceQuery.Device> deviceFriendList) {
                this.deviceFriendList = deviceFriendList;
            }

            @Override
            public String toString() {
                return "DeviceFriend{" +
                        "deviceSN='" + deviceSN + '\'' +
                        ", deviceSNs=" + deviceSNs +
                        '}';
            }

            public String getDeviceSN() {
                return deviceSN;
            }

            public void setDeviceSN(String deviceSN) {
                this.deviceSN = deviceSN;
                // There is no break, so if several devices share the serial the last one's name
                // wins; a null deviceSN throws here.
                for (int i=0;i<DeviceResponse.DeviceQuery.devices.size();i++){
                    if (deviceSN.equals(DeviceResponse.DeviceQuery.devices.get(i).getDeviceSN())){
                        this.setDeviceName(DeviceResponse.DeviceQuery.devices.get(i).getDeviceName());
                    }
                }

            }

            public ArrayList<String> getDeviceSNs() {
                return deviceSNs;
            }

            public void setDeviceSNs(ArrayList<String> deviceSNs) {
                this.deviceSNs = deviceSNs;

                deviceFriendsTemp.clear();
                // Example: deviceSNs [A, X] with only A in devices yields one Device for A; the
                // break stops at the first match, so each requested serial adds at most one entry.
                for (int i=0;i<deviceSNs.size();i++){
                    for (int j=0;j<DeviceResponse.DeviceQuery.devices.size();j++){
                        if (deviceSNs.get(i).equals(DeviceResponse.DeviceQuery.devices.get(j).getDeviceSN())){
                            deviceFriendsTemp.add(new DeviceResponse.DeviceQuery.Device(DeviceResponse.DeviceQuery.devices.get(j).getDeviceName(),deviceSNs.get(i)));
                            break;
                        }
                    }
                }
                this.setDeviceFriendList(deviceFriendsTemp);
            }
        }
    }
}
