/*
 * Holds service device query results in a static list of ServiceDevice records. Two setters fill
 * in display text as a side effect. setServiceDeviceTypeId maps type ids 1 and 2 to localized
 * strings. setTheUserId resolves the owner name either to App.name, when the id equals
 * LoginSuccessful.userId, or to the matching entry in AccountResponse's accounts list. These
 * lookups read shared state at call time, so the login result and the accounts list must be in
 * place before owner ids are set. The full constructor bypasses both setters.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.response.LoginResponse.LoginSuccessful;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.util.ArrayList;

import static com.belmeza.bladema.response.AccountResponse.AccountManagementQuery.accounts;

public class ServiceDeviceResponse implements Constant {
    public static class ServiceDeviceQuery {

        /**
         * Category and subcode from Constant that identify a service device query response.
         */
        public static int type = SERVICE_DEVICE_T;
        public static int tType = SERVICE_DEVICE_QUERY_T;
        /**
         * Static list shared across the process; its contents persist until something clears or
         * replaces it.
         */
        public static ArrayList<ServiceDevice> serviceDevices = new ArrayList<>();

        /**
         * One service device row. The owner name and type name are display text derived by
         * setters, while theUserIdP1 to theUserIdP3 are stored as given.
         */
        public static class ServiceDevice {
            int serviceDeviceId;
            String serviceDeviceName;
            String serviceDeviceSN;
            int serviceDeviceTypeId;
            String serviceDeviceTypeName;
            String serviceDeviceSIM;
            String serviceDeviceRemark;
            //账号ID
            int theUserId;
            String theUserName;
            int theUserIdP1;
            int theUserIdP2;
            int theUserIdP3;

            /**
             * The empty form leaves both derived names null until setServiceDeviceTypeId and
             * setTheUserId fill them.
             */
            public ServiceDevice() {
            }

            /**
             * Stores serviceDeviceTypeName and theUserName exactly as passed. Unlike
             * setServiceDeviceTypeId and setTheUserId, it runs no resource or account lookup.
             */
            public ServiceDevice(int serviceDeviceId, String serviceDeviceName, String serviceDeviceSN, int serviceDeviceTypeId, String serviceDeviceTypeName, String serviceDeviceSIM, String serviceDeviceRemark, int theUserId, String theUserName, int theUserIdP1, int theUserIdP2, int theUserIdP3) {
                this.serviceDeviceId = serviceDeviceId;
                this.serviceDeviceName = serviceDeviceName;
                this.serviceDeviceSN = serviceDeviceSN;
                this.serviceDeviceTypeId = serviceDeviceTypeId;
                this.serviceDeviceTypeName = serviceDeviceTypeName;
                this.serviceDeviceSIM = serviceDeviceSIM;
                this.serviceDeviceRemark = serviceDeviceRemark;
                this.theUserId = theUserId;
                this.theUserName = theUserName;
                this.theUserIdP1 = theUserIdP1;
                this.theUserIdP2 = theUserIdP2;
                this.theUserIdP3 = theUserIdP3;
            }

            public int getServiceDeviceId() {
                return serviceDeviceId;
            }

            public void setServiceDeviceId(int serviceDeviceId) {
                this.serviceDeviceId = serviceDeviceId;
            }

            public String getServiceDeviceName() {
                return serviceDeviceName;
            }

            public void setServiceDeviceName(String serviceDeviceName) {
                this.serviceDeviceName = serviceDeviceName;
            }

            public String getServiceDeviceSN() {
                return serviceDeviceSN;
            }

            public void setServiceDeviceSN(String serviceDeviceSN) {
                this.serviceDeviceSN = serviceDeviceSN;
            }

            public int getServiceDeviceTypeId() {
                return serviceDeviceTypeId;
            }

            /**
             * Ids 1 and 2 each pick a string resource through Tools.getString. Any other id, for
             * example 3, leaves the previous type name in place, which is null on a fresh record.
             */
            public void setServiceDeviceTypeId(int serviceDeviceTypeId) {
                this.serviceDeviceTypeId = serviceDeviceTypeId;
                if (serviceDeviceTypeId == 1) {
                    setServiceDeviceTypeName(Tools.getString(R.string.service_device_type_one));
                } else if (serviceDeviceTypeId == 2) {
                    setServiceDeviceTypeName(Tools.getString(R.string.service_device_type_all));
                }
            }

            public String getServiceDeviceTypeName() {
                return serviceDeviceTypeName;
            }

            public void setServiceDeviceTypeName(String serviceDeviceTypeName) {
                this.serviceDeviceTypeName = serviceDeviceTypeName;
            }

            public String getServiceDeviceSIM() {
                return serviceDeviceSIM;
            }

            public void setServiceDeviceSIM(String serviceDeviceSIM) {
                this.serviceDeviceSIM = serviceDeviceSIM;
            }

            public String getServiceDeviceRemark() {
                return serviceDeviceRemark;
            }

            public void setServiceDeviceRemark(String serviceDeviceRemark) {
                this.serviceDeviceRemark = serviceDeviceRemark;
            }

            public int getTheUserId() {
                return theUserId;
            }

            /**
             * Example: with LoginSuccessful.userId at 7, setTheUserId(7) sets App.name.
             * setTheUserId(12) scans accounts and takes the name of the first account with id 12;
             * if none matches, theUserName keeps its previous value. The scan is linear and stops
             * at the first match, so duplicate ids resolve to the earliest entry.
             */
            public void setTheUserId(int theUserId) {
                this.theUserId = theUserId;
                // Compares against static login state. If userId has never been assigned it is 0,
                // so an owner id of 0 would then take App.name.
                if (theUserId != LoginSuccessful.userId) {
                    for (int i = 0; i < accounts.size(); i++) {
                        if (theUserId == accounts.get(i).getAccountId()) {
                            setTheUserName(accounts.get(i).getAccountName());
                            break;
                        }
                    }
                } else {
                    setTheUserName(App.name);
                }
            }

            public String getTheUserName() {
                return theUserName;
            }

            public void setTheUserName(String theUserName) {
                this.theUserName = theUserName;
            }

            public int getTheUserIdP1() {
                return theUserIdP1;
            }

            public void setTheUserIdP1(int theUserIdP1) {
                this.theUserIdP1 = theUserIdP1;
            }

            public int getTheUserIdP2() {
                return theUserIdP2;
            }

            public void setTheUserIdP2(int theUserIdP2) {
                this.theUserIdP2 = theUserIdP2;
            }

            public int getTheUserIdP3() {
                return theUserIdP3;
            }

            public void setTheUserIdP3(int theUserIdP3) {
                this.theUserIdP3 = theUserIdP3;
            }

            @Override
            public String toString() {
                // Prints all twelve fields, including the derived type and owner names.
                return "ServiceDevice{" +
                        "serviceDeviceId=" + serviceDeviceId +
                        ", serviceDeviceName='" + serviceDeviceName + '\'' +
                        ", serviceDeviceSN='" + serviceDeviceSN + '\'' +
                        ", serviceDeviceTypeId=" + serviceDeviceTypeId +
                        ", serviceDeviceTypeName='" + serviceDeviceTypeName + '\'' +
                        ", serviceDeviceSIM='" + serviceDeviceSIM + '\'' +
                        ", serviceDeviceRemark='" + serviceDeviceRemark + '\'' +
                        ", theUserId=" + theUserId +
                        ", theUserName='" + theUserName + '\'' +
                        ", theUserIdP1=" + theUserIdP1 +
                        ", theUserIdP2=" + theUserIdP2 +
                        ", theUserIdP3=" + theUserIdP3 +
                        '}';
            }
        }

    }
}
