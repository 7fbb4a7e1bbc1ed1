/*
 * Decodes the server's replies to account commands and forwards the outcome to whichever screen is
 * running. The add, modify, delete and set-top handlers only read and log the reply, then post a
 * fixed code to UserMagActivity's static handler; if another activity is in front, nothing is
 * sent. The query handler rebuilds the static account lists in
 * AccountResponse.AccountManagementQuery, then notifies the user screen or either main screen.
 * Every handler reads from an Unpacker positioned after the type fields the dispatcher has already
 * consumed, so each reads only its own fields.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.App;
import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.LoginResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

/**
 * 功能：解析后台发来的账户相关数据
 */

public class AnalyticAccount implements Constant {

    /**
     * 删除
     *
     * @param unpacker
     */
    @TargetApi(17)
    public static void accountDelete(Unpacker unpacker) {

        // A delete reply carries one int error code, which is only logged. The screen is told the
        // delete finished whatever that code is.
        try {
            int errorCode = unpacker.readInt();
            Log.i("accountDelete", "" + errorCode);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The message is built after the try, so the screen is notified even when reading the
        // reply threw.
        Message msg = Message.obtain();
        msg.what = ACCOUNT_DELETE_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
            UserMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * 添加
     *
     * @param unpacker
     */
    @TargetApi(17)
    public static void accountAdd(Unpacker unpacker) {

        try {
            // The reply is an array. One value is read and logged together with the array's count,
            // then the array is closed.
            int count = unpacker.readArrayBegin();

            Log.i("accountAdd", count + unpacker.readValue().toString());

            unpacker.readArrayEnd();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Message msg = Message.obtain();
        msg.what = ACCOUNT_ADD_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
            UserMagActivity.handler.sendMessage(msg);
        }

    }

    /**
     * 修改
     *
     * @param unpacker
     */
    @TargetApi(17)
    public static void accountModify(Unpacker unpacker) {

        // Same reply shape as add: the array's count and one value are logged, and the screen is
        // notified even on a read error.
        try {
            int count = unpacker.readArrayBegin();

            Log.i("accountModify", count + unpacker.readValue().toString());

            unpacker.readArrayEnd();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Message msg = Message.obtain();
        msg.what = ACCOUNT_MODIFY_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
            UserMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * 置顶
     *
     * @param unpacker
     */
    @TargetApi(17)
    public static void accountSetTop(Unpacker unpacker) {

        try {
            int count = unpacker.readArrayBegin();

            Log.i("accountSetTop", count + unpacker.readValue().toString());

            unpacker.readArrayEnd();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Posted outside the try, as in the other command handlers, so set-top completion is
        // reported even when the reply could not be read.
        Message msg = Message.obtain();
        msg.what = ACCOUNT_SET_TOP_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
            UserMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * 查询账号
     *
     * @param unpacker
     */
    @TargetApi(17)
    public static void accountQuery(Unpacker unpacker) {

        // Both lists are built fresh and are assigned to the static fields only after the whole
        // reply is read. A read error therefore leaves the previous lists in place and notifies no
        // screen.
        ArrayList<AccountResponse.AccountManagementQuery.Account> accountList = new ArrayList<>();
        ArrayList<AccountResponse.AccountManagementQuery.Account> threeAccountList = new ArrayList<>();

        try {

            accountList.clear();
            threeAccountList.clear();

            // Each account is an inner array of ten fields in fixed order. Name and password come
            // first as GBK bytes, then five ints (id, type, fAccountId, sAccountId, tAccountId),
            // then limit, creation date and remarks as GBK bytes.
            int count = unpacker.readArrayBegin();
            for (int i = 0; i < count; i++) {
                unpacker.readArrayBegin();

                String accountName = new String(unpacker.readByteArray(), "GBK");
                String accountPwd = new String(unpacker.readByteArray(), "GBK");
                int accountId = unpacker.readInt();
                int accountType = unpacker.readInt();
                int fAccountId = unpacker.readInt();
                int sAccountId = unpacker.readInt();
                int tAccountId = unpacker.readInt();
                String accountLimit = new String(unpacker.readByteArray(), "GBK");
                String creationDate = new String(unpacker.readByteArray(), "GBK");
                String remarks = new String(unpacker.readByteArray(), "GBK");

                unpacker.readArrayEnd();

                AccountResponse.AccountManagementQuery.Account account = new AccountResponse.AccountManagementQuery.Account(accountName, accountPwd, accountId, accountType, fAccountId, sAccountId, tAccountId, accountLimit, creationDate, remarks);

                accountList.add(account);

                // Accounts of type 3 are also collected on their own. UnitAdapter searches this
                // list to name the account a unit belongs to.
                if (accountType == 3) {
                    threeAccountList.add(account);
                }
            }

            unpacker.readArrayEnd();

            // A logged-in user of type 3 is appended to that list as well, built from App's name
            // and password and the login user id, with 0 for the three linked ids and empty
            // strings for the rest. For example, a reply of two accounts, one of type 3, gives
            // accounts a size of 2, and threeAccounts a size of 2 for a type-3 user.
            if (App.userType == 3) {
                threeAccountList.add(new AccountResponse.AccountManagementQuery.Account(App.name, App.pwd, LoginResponse.LoginSuccessful.userId, App.userType, 0, 0, 0, "", "", ""));
            }

            AccountResponse.AccountManagementQuery.accounts = accountList;
            AccountResponse.AccountManagementQuery.threeAccounts = threeAccountList;

            Log.i("accountQuery", AccountResponse.AccountManagementQuery.accounts.toString());

            // The three checks are independent. The user screen gets ACCOUNT_QUERY_S_HANDLER in
            // msg.what, while both main screens get INIT_DATA_ACCOUNT in msg.arg1.
            if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
                Message msg = Message.obtain();
                msg.what = ACCOUNT_QUERY_S_HANDLER;
                UserMagActivity.handler.sendMessage(msg);
            }

            if (Tools.getRunningActivityName().equals(MainActivityClassName)) {
                Message msg = Message.obtain();
                msg.arg1 = INIT_DATA_ACCOUNT;
                MainActivity.handler.sendMessage(msg);
            }

            if (Tools.getRunningActivityName().equals(MainActivityStyleClassName)) {
                Message msg = Message.obtain();
                msg.arg1 = INIT_DATA_ACCOUNT;
                MainActivityStyle.handler.sendMessage(msg);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
