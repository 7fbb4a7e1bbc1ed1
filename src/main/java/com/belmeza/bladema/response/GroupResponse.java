/*
 * Holds group query results. GroupQuery keeps a static, process-wide list of Group records, each
 * with an id, a name, three further group ids, a remark and an int groupTape. The records are
 * plain containers with no derived fields, so whatever a caller sets is returned unchanged.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

public class GroupResponse implements Constant {
    public static class GroupQuery {

        /**
         * Category and subcode from Constant that identify a group query response.
         */
        public static int type = GROUP_T;
        public static int tType = GROUP_QUERY_T;
        //分组列表数组
        public static ArrayList<Group> groups = new ArrayList<>();

        /**
         * aGroupId, bGroupId and cGroupId are plain ints with no checks, so nothing ties them to
         * ids that exist in groups.
         */
        public static class Group {
            int groupId;
            String groupName;
            //三级组合
            int aGroupId;
            int bGroupId;
            int cGroupId;
            String groupRemark;
            int groupTape;

            /**
             * Short form: the three combination ids and groupTape stay 0, and groupRemark stays
             * null.
             */
            public Group(int groupId, String groupName) {
                this.groupId = groupId;
                this.groupName = groupName;
            }

            public Group(int groupId, String groupName, int aGroupId, int bGroupId, int cGroupId, String groupRemark, int groupTape) {
                this.groupId = groupId;
                this.groupName = groupName;
                this.aGroupId = aGroupId;
                this.bGroupId = bGroupId;
                this.cGroupId = cGroupId;
                this.groupRemark = groupRemark;
                this.groupTape = groupTape;
            }

            public int getGroupId() {
                return groupId;
            }

            public void setGroupId(int groupId) {
                this.groupId = groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public int getaGroupId() {
                return aGroupId;
            }

            public void setaGroupId(int aGroupId) {
                this.aGroupId = aGroupId;
            }

            public int getbGroupId() {
                return bGroupId;
            }

            public void setbGroupId(int bGroupId) {
                this.bGroupId = bGroupId;
            }

            public int getcGroupId() {
                return cGroupId;
            }

            public void setcGroupId(int cGroupId) {
                this.cGroupId = cGroupId;
            }

            public String getGroupRemark() {
                return groupRemark;
            }

            public void setGroupRemark(String groupRemark) {
                this.groupRemark = groupRemark;
            }

            public int getGroupTape() {
                return groupTape;
            }

            public void setGroupTape(int groupTape) {
                this.groupTape = groupTape;
            }

            @Override
            public String toString() {
                // Prints all seven fields, including the combination ids and groupTape.
                return "Group{" +
                        "groupId=" + groupId +
                        ", groupName='" + groupName + '\'' +
                        ", aGroupId=" + aGroupId +
                        ", bGroupId=" + bGroupId +
                        ", cGroupId=" + cGroupId +
                        ", groupRemark='" + groupRemark + '\'' +
                        ", groupTape=" + groupTape +
                        '}';
            }
        }

    }
}
