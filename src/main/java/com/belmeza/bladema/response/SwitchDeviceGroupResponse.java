/*
 * Holds the result of a device-group query in a static, shared list tagged by type 246 and
 * sub-code 0 from Constant. Each entry keeps a device serial and group ids; setGroupIds turns the
 * ids into Group objects by looking them up in GroupResponse.GroupQuery.groups, which must be
 * filled first.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

public class SwitchDeviceGroupResponse implements Constant {
    public static class DeviceGroupQuery{
        public static int type = SWITCH_DEVICE_GROUP_T;
        public static int tType = SWITCH_DEVICE_GROUP_QUERY_T;
        public static ArrayList<DeviceGroup> deviceGroups = new ArrayList<>();

        public static class DeviceGroup{
            String deviceSN;
            ArrayList<Integer> groupIds;
            ArrayList<GroupResponse.GroupQuery.Group> deviceGroups;
            /**
             * Buffer cleared and refilled by each setGroupIds call and stored as deviceGroups
             * itself, so earlier results from getDeviceGroups are replaced in place.
             */
            ArrayList<GroupResponse.GroupQuery.Group> deviceGroupsTemp = new ArrayList<>();

            @Override
            public String toString() {

                return "DeviceGroup{" +
                        "deviceSN='" + deviceSN + '\'' +
                        ", deviceGroups=" + deviceGroups +
                        '}';
            }

            public String getDeviceSN() {
                return deviceSN;
            }

            public void setDeviceSN(String deviceSN) {
                this.deviceSN = deviceSN;
            }

            public ArrayList<Integer> getGroupIds() {
                return groupIds;
            }

            public void setGroupIds(ArrayList<Integer> groupIds) {
                this.groupIds = groupIds;

                deviceGroupsTemp.clear();
                for (int i=0;i<groupIds.size();i++){
                    for (int j=0;j<GroupResponse.GroupQuery.groups.size();j++){
                        // Example: ids [3, 7] with only group 3 known give one Group(3, its name);
                        // unknown ids are dropped, only the first match per id is added, and a
                        // null id throws on intValue.
                        if (groupIds.get(i).intValue() == GroupResponse.GroupQuery.groups.get(j).getGroupId()){
                            deviceGroupsTemp.add(new GroupResponse.GroupQuery.Group(groupIds.get(i).intValue(),GroupResponse.GroupQuery.groups.get(j).getGroupName()));
                            break;
                        }
                    }
                }
                this.setDeviceGroups(deviceGroupsTemp);
            }

            public ArrayList<GroupResponse.GroupQuery.Group> getDeviceGroups() {
                return deviceGroups;
            }

            public void setDeviceGroups(ArrayList<GroupResponse.GroupQuery.Group> deviceGroups) {
                this.deviceGroups = deviceGroups;
            }
        }
    }
}
