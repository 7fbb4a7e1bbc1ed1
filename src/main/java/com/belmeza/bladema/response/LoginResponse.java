/*
 * Holds the outcome of a login as static fields. LoginSuccessful, LoginFailure and
 * LoginRedirection share the category LOGIN_T and differ only in tType. Their data lives in static
 * fields, so it stays until something overwrites it. ServiceDeviceResponse reads
 * LoginSuccessful.userId to tell the logged-in user's own devices from those of other accounts.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

public class LoginResponse implements Constant {

    public static class LoginSuccessful {

        public static int type = LOGIN_T;
        public static int tType = LOGIN_S;
        //用户ID
        public static int userId;
        //用户权限
        public static String userRights;
        //用户类型
        public static int userType;
        public static int theSuperAdmin;
        public static int theAdmin;
        public static int theUser;
        //用户创建时间
        public static String creationDate;
        //用户备注信息
        public static String remarks;

    }

    public static class LoginFailure {

        public static int type = LOGIN_T;
        public static int tType = LOGIN_F;
        //错误码
        public static int errorCode;
        //错误信息
        public static String errorInfo;

    }

    public static class LoginRedirection {

        public static int type = LOGIN_T;
        public static int tType = LOGIN_R;

        //端口和IP地址数组
        public static ArrayList<Address> addArray = new ArrayList<>();

        /**
         * One port and IP pair of a redirection. addArray is static, so entries from an earlier
         * redirect remain until something clears the list.
         */
        public static class Address {
            int port;
            String ip;

            public Address(int port, String ip) {
                this.port = port;
                this.ip = ip;
            }

            public int getPort() {
                return port;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            @Override
            public String toString() {
                return "Address{" +
                        "port=" + port +
                        ", ip='" + ip + '\'' +
                        '}';
            }
        }

    }

}
