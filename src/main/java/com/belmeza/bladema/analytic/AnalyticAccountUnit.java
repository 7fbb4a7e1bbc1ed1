/*
 * Decodes the server's replies on which units an account is linked to. A query reply is stored in
 * the static SwitchAccountUnitResponse.AccountUnitQuery.accountUnit, which replaces any earlier
 * result, for the user screen to read. A set reply is only logged. Both notify UserMagActivity
 * through its static handler, and only while that activity is running.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.response.SwitchAccountUnitResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

/**
 * 功能：解析后台发来的账号和机构相关数据
 */

public class AnalyticAccountUnit implements Constant {

    /**
     * 查询
     *
     * @param unpacker
     */
    public static void accountUnitQuery(Unpacker unpacker) {

        try {
            SwitchAccountUnitResponse.AccountUnitQuery.AccountUnit accountUnit = new SwitchAccountUnitResponse.AccountUnitQuery.AccountUnit();
            // The reply is the account id followed by an array of unit ids, and an empty array
            // gives an empty list. For example, id 7 followed by [3, 5] gives an AccountUnit for
            // account 7 holding 3 and 5.
            accountUnit.setAccountID(unpacker.readInt());

            ArrayList<Integer> accountUnitIds = new ArrayList<>();
            accountUnitIds.clear();
            int count = unpacker.readArrayBegin();
            for (int i = 0; i < count; i++) {
                accountUnitIds.add(unpacker.readInt());
            }
            unpacker.readArrayEnd();

            accountUnit.setUnitIds(accountUnitIds);

            SwitchAccountUnitResponse.AccountUnitQuery.accountUnit = accountUnit;

            Log.i("accountUnitQuery", SwitchAccountUnitResponse.AccountUnitQuery.accountUnit.toString());

            // The message is sent inside the try, so a read error publishes nothing and sends no
            // message.
            Message msg = Message.obtain();
            msg.what = SWITCH_USER_UNIT_QUERY_S_HANDLER;
            if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
                UserMagActivity.handler.sendMessage(msg);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置
     *
     * @param unpacker
     */
    @TargetApi(17)
    public static void accountUnitSet(Unpacker unpacker) {

        try {
            // The whole reply is read as a single value and logged. The message below is sent even
            // if that read fails.
            Log.i("accountUnitSet", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

        Message msg = Message.obtain();
        msg.what = SWITCH_USER_UNIT_SET_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UserMagActivityClassName)) {
            UserMagActivity.handler.sendMessage(msg);
        }
    }
}
