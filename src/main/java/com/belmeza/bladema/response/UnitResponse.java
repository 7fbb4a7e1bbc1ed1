/*
 * Holds the result of a unit query, tagged by type 253 and sub-code 0 from Constant, as a static
 * list of Unit records. Each Unit is a plain record of an id, a name, three further int ids and a
 * remark, with getters, setters and a toString that prints all six fields.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

public class UnitResponse implements Constant {
    public static class UnitQuery{
        public static int type = UNIT_T;
        public static int tType = UNIT_QUERY_T;
        /**
         * Unlike the other query lists this starts null, so readers get a NullPointerException
         * until a list has been assigned.
         */
        public static ArrayList<Unit> units;

        public static class Unit{
            int unitId;
            String unitName;

            int aUnitId;
            int bUnitId;
            int cUnitId;
            String unitRemark;

            /**
             * Short form: aUnitId, bUnitId and cUnitId stay 0 and unitRemark stays null, which
             * toString prints as 0 and null.
             */
            public Unit(int unitId, String unitName) {
                this.unitId = unitId;
                this.unitName = unitName;
            }

            /**
             * Full form sets every field; the three extra ids are stored as given, with no check
             * against units.
             */
            public Unit(int unitId, String unitName, int aUnitId, int bUnitId, int cUnitId, String unitRemark) {
                this.unitId = unitId;
                this.unitName = unitName;
                this.aUnitId = aUnitId;
                this.bUnitId = bUnitId;
                this.cUnitId = cUnitId;
                this.unitRemark = unitRemark;
            }

            public int getUnitId() {
                return unitId;
            }

            public void setUnitId(int unitId) {
                this.unitId = unitId;
            }

            public String getUnitName() {
                return unitName;
            }

            public void setUnitName(String unitName) {
                this.unitName = unitName;
            }

            public int getaUnitId() {
                return aUnitId;
            }

            public void setaUnitId(int aUnitId) {
                this.aUnitId = aUnitId;
            }

            public int getbUnitId() {
                return bUnitId;
            }

            public void setbUnitId(int bUnitId) {
                this.bUnitId = bUnitId;
            }

            public int getcUnitId() {
                return cUnitId;
            }

            public void setcUnitId(int cUnitId) {
                this.cUnitId = cUnitId;
            }

            public String getUnitRemark() {
                return unitRemark;
            }

            public void setUnitRemark(String unitRemark) {
                this.unitRemark = unitRemark;
            }

            @Override
            public String toString() {
                return "Unit{" +
                        "unitId=" + unitId +
                        ", unitName='" + unitName + '\'' +
                        ", aUnitId=" + aUnitId +
                        ", bUnitId=" + bUnitId +
                        ", cUnitId=" + cUnitId +
                        ", unitRemark='" + unitRemark + '\'' +
                        '}';
            }
        }
    }
}
