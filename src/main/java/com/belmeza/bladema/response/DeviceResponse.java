/*
 * Models two device query results as static holders. DeviceTypeQuery keeps DeviceType records (id,
 * name, remark). DeviceQuery keeps the user's monitoring devices as Device records with user, unit
 * and group ids plus renewal, service and registration strings. Device.expire is derived:
 * setDeviceServer stores the service string and then recomputes expire through Tools.calDiffMonth,
 * so expire matches the service string only when that string arrives through the setter. Both
 * lists are static and shared across the process.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.util.ArrayList;

public class DeviceResponse implements Constant {
    public static class DeviceTypeQuery {
        /**
         * This holder has only a type code and no tType subcode, unlike the other query holders
         * here.
         */
        public static int type = DEVICE_TYPE_T;
        /**
         * Unlike the other lists, this one is not initialized. It is null until something assigns
         * it, and calling size() or iterating before then throws NullPointerException.
         */
        public static ArrayList<DeviceType> deviceTypes;

        public static class DeviceType {
            int deviceTypeId;
            String deviceTypeName;
            String deviceTypeRemark;

            /**
             * The no-argument form leaves the id 0 and both strings null, ready to be filled
             * through setters.
             */
            public DeviceType() {
            }

            public DeviceType(int deviceTypeId, String deviceTypeName, String deviceTypeRemark) {
                this.deviceTypeId = deviceTypeId;
                this.deviceTypeName = deviceTypeName;
                this.deviceTypeRemark = deviceTypeRemark;
            }

            public int getDeviceTypeId() {
                return deviceTypeId;
            }

            public void setDeviceTypeId(int deviceTypeId) {
                this.deviceTypeId = deviceTypeId;
            }

            public String getDeviceTypeName() {
                return deviceTypeName;
            }

            public void setDeviceTypeName(String deviceTypeName) {
                this.deviceTypeName = deviceTypeName;
            }

            public String getDeviceTypeRemark() {
                return deviceTypeRemark;
            }

            public void setDeviceTypeRemark(String deviceTypeRemark) {
                this.deviceTypeRemark = deviceTypeRemark;
            }

            @Override
            public String toString() {
                return "DeviceType{" +
                        "deviceTypeId=" + deviceTypeId +
                        ", deviceTypeName='" + deviceTypeName + '\'' +
                        ", deviceTypeRemark='" + deviceTypeRemark + '\'' +
                        '}';
            }
        }

    }

    public static class DeviceQuery {

        /**
         * Category and subcode from Constant that identify a device query response.
         */
        public static int type = DEVICE_T;
        public static int tType = DEVICE_QUERY_T;
        //用户下的监控设备列表数组
        public static ArrayList<Device> devices = new ArrayList<>();

        /**
         * One device row. The user, unit and group ids are plain ints that default to 0 when a
         * constructor does not set them.
         */
        public static class Device {
            int deviceId;
            String deviceName;
            String deviceSN;
            int deviceType;
            String deviceSIM;
            String deviceNumberIn;
            String deviceRemark;
            int deviceUserId;
            int deviceUserIdP1;
            int deviceUserIdP2;
            int deviceUnitId;
            int deviceGroupId;
            /**
             * expire holds whatever Tools.calDiffMonth returned for the last string passed to
             * setDeviceServer. It stays 0 if that setter was never called.
             */
            int expire;
            //服务费缴费信息
            String deviceRenew;
            //服务时间
            String deviceServer;
            //注册时间
            String deviceRegister;
            int deviceCallsPer;

            public int getExpire() {
                return expire;
            }

            /**
             * Writing expire directly overrides the derived value, and the next setDeviceServer
             * call replaces it again.
             */
            public void setExpire(int expire) {
                this.expire = expire;
            }

            public int getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(int deviceId) {
                this.deviceId = deviceId;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getDeviceSN() {
                return deviceSN;
            }

            public void setDeviceSN(String deviceSN) {
                this.deviceSN = deviceSN;
            }

            public int getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(int deviceType) {
                this.deviceType = deviceType;
            }

            public String getDeviceSIM() {
                return deviceSIM;
            }

            public void setDeviceSIM(String deviceSIM) {
                this.deviceSIM = deviceSIM;
            }

            public String getDeviceNumberIn() {
                return deviceNumberIn;
            }

            public void setDeviceNumberIn(String deviceNumberIn) {
                this.deviceNumberIn = deviceNumberIn;
            }

            public String getDeviceRemark() {
                return deviceRemark;
            }

            public void setDeviceRemark(String deviceRemark) {
                this.deviceRemark = deviceRemark;
            }

            public int getDeviceUserId() {
                return deviceUserId;
            }

            public void setDeviceUserId(int deviceUserId) {
                this.deviceUserId = deviceUserId;
            }

            public int getDeviceUserIdP1() {
                return deviceUserIdP1;
            }

            public void setDeviceUserIdP1(int deviceUserIdP1) {
                this.deviceUserIdP1 = deviceUserIdP1;
            }

            public int getDeviceUserIdP2() {
                return deviceUserIdP2;
            }

            public void setDeviceUserIdP2(int deviceUserIdP2) {
                this.deviceUserIdP2 = deviceUserIdP2;
            }

            public int getDeviceUnitId() {
                return deviceUnitId;
            }

            public void setDeviceUnitId(int deviceUnitId) {
                this.deviceUnitId = deviceUnitId;
            }

            public int getDeviceGroupId() {
                return deviceGroupId;
            }

            public void setDeviceGroupId(int deviceGroupId) {
                this.deviceGroupId = deviceGroupId;
            }

            public String getDeviceRenew() {
                return deviceRenew;
            }

            public void setDeviceRenew(String deviceRenew) {
                this.deviceRenew = deviceRenew;
            }

            public String getDeviceServer() {
                return deviceServer;
            }

            /**
             * The field is stored before the recompute, and the recompute runs on every call, even
             * when the same string is set twice. If Tools.calDiffMonth throws, the exception
             * leaves this setter with deviceServer already replaced and expire still holding its
             * old value.
             */
            public void setDeviceServer(String deviceServer) {
                this.deviceServer = deviceServer;
                setExpire(Tools.calDiffMonth(deviceServer));
            }

            public String getDeviceRegister() {
                return deviceRegister;
            }

            public void setDeviceRegister(String deviceRegister) {
                this.deviceRegister = deviceRegister;
            }

            public int getDeviceCallsPer() {
                return deviceCallsPer;
            }

            public void setDeviceCallsPer(int deviceCallsPer) {
                this.deviceCallsPer = deviceCallsPer;
            }

            /**
             * The two-field form leaves every other int, including expire, at 0 and every other
             * string null.
             */
            public Device(String deviceName, String deviceSN) {
                this.deviceName = deviceName;
                this.deviceSN = deviceSN;
            }

            @Override
            public String toString() {
                // Prints every field except expire, under the label DeviceQuery.
                return "DeviceQuery{" +
                        "deviceId=" + deviceId +
                        ", deviceName='" + deviceName + '\'' +
                        ", deviceSN='" + deviceSN + '\'' +
                        ", deviceType=" + deviceType +
                        ", deviceSIM='" + deviceSIM + '\'' +
                        ", deviceNumberIn='" + deviceNumberIn + '\'' +
                        ", deviceRemark='" + deviceRemark + '\'' +
                        ", deviceUserId=" + deviceUserId +
                        ", deviceUserIdP1=" + deviceUserIdP1 +
                        ", deviceUserIdP2=" + deviceUserIdP2 +
                        ", deviceUnitId=" + deviceUnitId +
                        ", deviceGroupId=" + deviceGroupId +
                        ", deviceRenew='" + deviceRenew + '\'' +
                        ", deviceServer='" + deviceServer + '\'' +
                        ", deviceRegister='" + deviceRegister + '\'' +
                        ", deviceCallsPer=" + deviceCallsPer +
                        '}';
            }

            /**
             * Assigns deviceServer straight to the field instead of going through setDeviceServer,
             * so expire keeps its default of 0 after this constructor. Call setDeviceServer
             * afterwards when expire is needed.
             */
            public Device(int deviceId, String deviceName, String deviceSN, int deviceType, String deviceSIM, String deviceNumberIn, String deviceRemark, int deviceUserId, int deviceUserIdP1, int deviceUserIdP2, int deviceUnitId, int deviceGroupId, String deviceRenew, String deviceServer, String deviceRegister, int deviceCallsPer) {
                this.deviceId = deviceId;
                this.deviceName = deviceName;
                this.deviceSN = deviceSN;
                this.deviceType = deviceType;
                this.deviceSIM = deviceSIM;
                this.deviceNumberIn = deviceNumberIn;
                this.deviceRemark = deviceRemark;
                this.deviceUserId = deviceUserId;
                this.deviceUserIdP1 = deviceUserIdP1;
                this.deviceUserIdP2 = deviceUserIdP2;
                this.deviceUnitId = deviceUnitId;
                this.deviceGroupId = deviceGroupId;
                this.deviceRenew = deviceRenew;
                this.deviceServer = deviceServer;
                this.deviceRegister = deviceRegister;
                this.deviceCallsPer = deviceCallsPer;
            }

            /**
             * The empty form is for filling through setters; setDeviceServer is the setter that
             * also fills expire.
             */
            public Device() {
            }
        }

    }
}
