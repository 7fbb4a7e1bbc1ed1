/*
 * Holds the results of an account query as application-wide static state. AccountManagementQuery
 * keeps two static lists of Account records, and each Account carries a name, password, id, level
 * type, three ancestor ids and descriptive strings. The full Account constructor turns the numeric
 * type into a localized label through the application resources, so App.getApplication() must be
 * ready before any record is built that way. ServiceDeviceResponse reads the accounts list to turn
 * an owner id into a name, so that list must be filled before service devices are given owners.
 */
package com.belmeza.bladema.response;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.utils.Constant;

import java.util.ArrayList;

public class AccountResponse implements Constant {

    public static class AccountManagementQuery {

        /**
         * type and tType come from Constant and together name the category and subcode of this
         * response. Both are static and non-final, so every reader sees the same values.
         */
        public static int type = ACCOUNT_T;
        public static int tType = ACCOUNT_QUERY_T;

        /**
         * Both lists are static, so their contents are shared by the whole process until something
         * clears or replaces them; ServiceDeviceResponse scans accounts by id.
         */
        public static ArrayList<Account> accounts = new ArrayList<>();
        public static ArrayList<Account> threeAccounts = new ArrayList<>();

        /**
         * One account row. The three ancestor ids are plain ints that stay 0 when a level does not
         * apply, as the field comments state.
         */
        public static class Account {

            int accountType;
            String accountTypeName;
            String theUpUserName;
            String accountName;
            String accountPwd;
            int accountId;
            //一级账号 默认为0
            int fAccountId;
            //二级账号 默认为0
            int sAccountId;
            //三级账号 默认为0
            int tAccountId;
            String accountLimit;
            String creationDate;
            String remarks;

            /**
             * Copies every argument, then derives accountTypeName from accountType: each of 1 to 4
             * picks its own string resource, and any other value, for example 0 or 5, leaves
             * accountTypeName null. theUpUserName is not set here and stays null until
             * setTheUpUserName is called.
             */
            public Account(String accountName, String accountPwd, int accountId, int accountType, int fAccountId, int sAccountId, int tAccountId, String accountLimit, String creationDate, String remarks) {
                this.accountName = accountName;
                this.accountPwd = accountPwd;
                this.accountId = accountId;
                this.accountType = accountType;
                this.fAccountId = fAccountId;
                this.sAccountId = sAccountId;
                this.tAccountId = tAccountId;
                this.accountLimit = accountLimit;
                this.creationDate = creationDate;
                this.remarks = remarks;
                switch (accountType) {
                    case 1:
                        setAccountTypeName(App.getApplication().getResources().getString(R.string.one_user));
                        break;
                    case 2:
                        setAccountTypeName(App.getApplication().getResources().getString(R.string.two_user));
                        break;
                    case 3:
                        setAccountTypeName(App.getApplication().getResources().getString(R.string.three_user));
                        break;
                    case 4:
                        setAccountTypeName(App.getApplication().getResources().getString(R.string.four_user));
                        break;
                    default:
                        break;
                }
            }

            /**
             * Short form for when only name and id matter. accountType and all ancestor ids stay
             * 0, and accountTypeName, password, limit, date and remarks stay null, because the
             * resource lookup in the full constructor does not run.
             */
            public Account(String accountName, int accountId) {
                this.accountName = accountName;
                this.accountId = accountId;

            }

            public String getAccountName() {
                return accountName;
            }

            public void setAccountName(String accountName) {
                this.accountName = accountName;
            }

            public String getAccountPwd() {
                return accountPwd;
            }

            public void setAccountPwd(String accountPwd) {
                this.accountPwd = accountPwd;
            }

            public int getAccountId() {
                return accountId;
            }

            public void setAccountId(int accountId) {
                this.accountId = accountId;
            }

            public int getAccountType() {
                return accountType;
            }

            /**
             * Changing the type here does not refresh accountTypeName, because only the full
             * constructor derives the label. Call setAccountTypeName as well to keep the two
             * consistent.
             */
            public void setAccountType(int accountType) {
                this.accountType = accountType;
            }

            public String getAccountTypeName() {
                return accountTypeName;
            }

            public void setAccountTypeName(String accountTypeName) {
                this.accountTypeName = accountTypeName;
            }

            public int getfAccountId() {
                return fAccountId;
            }

            public void setfAccountId(int fAccountId) {
                this.fAccountId = fAccountId;
            }

            public int getsAccountId() {
                return sAccountId;
            }

            public void setsAccountId(int sAccountId) {
                this.sAccountId = sAccountId;
            }

            public int gettAccountId() {
                return tAccountId;
            }

            public void settAccountId(int tAccountId) {
                this.tAccountId = tAccountId;
            }

            public String getTheUpUserName() {
                return theUpUserName;
            }

            public void setTheUpUserName(String theUpUserName) {
                this.theUpUserName = theUpUserName;
            }

            public String getAccountLimit() {
                return accountLimit;
            }

            public void setAccountLimit(String accountLimit) {
                this.accountLimit = accountLimit;
            }

            public String getCreationDate() {
                return creationDate;
            }

            public void setCreationDate(String creationDate) {
                this.creationDate = creationDate;
            }

            public String getRemarks() {
                return remarks;
            }

            public void setRemarks(String remarks) {
                this.remarks = remarks;
            }

            @Override
            public String toString() {
                // Lists the fields the full constructor sets; accountTypeName and theUpUserName
                // are not included.
                return "Account{" +
                        "accountName='" + accountName + '\'' +
                        ", accountPwd='" + accountPwd + '\'' +
                        ", accountId=" + accountId +
                        ", accountType=" + accountType +
                        ", fAccountId=" + fAccountId +
                        ", sAccountId=" + sAccountId +
                        ", tAccountId=" + tAccountId +
                        ", accountLimit='" + accountLimit + '\'' +
                        ", creationDate='" + creationDate + '\'' +
                        ", remarks='" + remarks + '\'' +
                        '}';
            }
        }

    }
}
