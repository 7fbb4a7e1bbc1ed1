/*
 * Holds the units assigned to one account. AccountUnitQuery keeps a single static AccountUnit.
 * setUnitIds turns a list of unit ids into Unit records by looking up each id in UnitResponse's
 * units list, so that list must be loaded first.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.response.UnitResponse.UnitQuery.Unit;
import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

import static com.belmeza.bladema.response.UnitResponse.UnitQuery.units;

public class SwitchAccountUnitResponse implements Constant {
    public static class AccountUnitQuery {

        public static int type = SWITCH_USER_UNIT_T;
        public static int tType = SWITCH_USER_UNIT_QUERY_T;
        public static AccountUnit accountUnit;

        public static class AccountUnit {
            int accountID;
            ArrayList<Integer> unitIds;
            ArrayList<Unit> accountUnits;
            /**
             * Reused buffer: setUnitIds clears and refills this same list and passes it to
             * setAccountUnits. A list obtained earlier from getAccountUnits therefore changes on
             * the next setUnitIds call.
             */
            ArrayList<Unit> accountUnitsTemp = new ArrayList<>();

            @Override
            public String toString() {
                // Prints the account id and resolved units, but not unitIds.
                return "AccountUnit{" +
                        "accountID='" + accountID + '\'' +
                        ", accountUnits=" + accountUnits +
                        '}';
            }

            public int getAccountID() {
                return accountID;
            }

            public void setAccountID(int accountID) {
                this.accountID = accountID;
            }

            public ArrayList<Integer> getUnitIds() {
                return unitIds;
            }

            /**
             * For each id, scans units and copies the first matching unit's id and name into a new
             * Unit; ids with no match are dropped. Example: ids [3, 9], with units holding only id
             * 3, yields one Unit. A null argument throws NullPointerException at size().
             */
            public void setUnitIds(ArrayList<Integer> unitIds) {
                this.unitIds = unitIds;
                accountUnitsTemp.clear();
                for (int i = 0; i < unitIds.size(); i++) {
                    for (int j = 0; j < units.size(); j++) {
                        if (unitIds.get(i).intValue() == units.get(j).getUnitId()) {
                            accountUnitsTemp.add(new Unit(unitIds.get(i).intValue(), units.get(j).getUnitName()));
                            break;
                        }
                    }
                }
                setAccountUnits(accountUnitsTemp);
            }

            public ArrayList<Unit> getAccountUnits() {
                return accountUnits;
            }

            public void setAccountUnits(ArrayList<Unit> accountUnits) {
                this.accountUnits = accountUnits;
            }
        }
    }
}
