/*
 * Decodes MessagePack replies to unit query, add, modify and delete requests, and signals the
 * screens that show units through their static Handlers. The query path turns nested arrays into
 * Unit objects, publishes them by replacing the static UnitQuery.units, and then notifies
 * whichever of three screens is running. The unit management screen receives a what code. The two
 * main screens receive INIT_DATA_UNIT in arg1. The add, modify and delete paths only log the reply
 * and notify the unit management screen.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.response.UnitResponse.UnitQuery;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticUnit implements Constant {
    /**
     * Each record is an inner array of six fields in this order: int unit id, GBK name, three int
     * ids, GBK remark. On IOException the stored list stays as it was and no screen is notified.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void unitQuery(Unpacker unpacker) {
        int nCount = 0;
        ArrayList<UnitQuery.Unit> unitList = new ArrayList<>();
        try {
            nCount = unpacker.readArrayBegin();
            unitList.clear();
            for (int i = 0; i < nCount; i++) {
                unpacker.readArrayBegin();
                int unitId = unpacker.readInt();
                String unitName = new String(unpacker.readByteArray(), "GBK");
                int aUnitId = unpacker.readInt();
                int bUnitId = unpacker.readInt();
                int cUnitId = unpacker.readInt();
                String unitRemark = new String(unpacker.readByteArray(), "GBK");
                UnitQuery.Unit unit = new UnitQuery.Unit(unitId, unitName, aUnitId, bUnitId, cUnitId, unitRemark);
                unitList.add(unit);
                unpacker.readArrayEnd();

            }
            unpacker.readArrayEnd();
            // The list is published only after the outer array has been closed, so readers never
            // see a partly built list.
            UnitQuery.units = unitList;
            Log.i("unitQuery", UnitQuery.units.toString());
            if (Tools.getRunningActivityName().equals(UnitMagActivityClassName)) {
                Message msg = Message.obtain();
                msg.what = UNIT_QUERY_S_HANDLER;
                UnitMagActivity.handler.sendMessage(msg);
            }
            // The main screens check arg1 rather than what, so the code is carried in arg1 here.
            // Each check calls getRunningActivityName again.
            if (Tools.getRunningActivityName().equals(MainActivityClassName)) {
                Message msg = Message.obtain();
                msg.arg1 = INIT_DATA_UNIT;
                MainActivity.handler.sendMessage(msg);
            }
            if (Tools.getRunningActivityName().equals(MainActivityStyleClassName)) {
                Message msg = Message.obtain();
                msg.arg1 = INIT_DATA_UNIT;
                MainActivityStyle.handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the array count and one value without checking them. The notification is sent even if
     * reading throws.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void unitAdd(Unpacker unpacker) {
        int nCount = 0;
        try {
            nCount = unpacker.readArrayBegin();
            Log.i("unitAdd", nCount + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = UNIT_ADD_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UnitMagActivityClassName)) {
            UnitMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Mirrors unitAdd but sends the modify code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void unitModify(Unpacker unpacker) {
        int nCount = 0;
        try {
            nCount = unpacker.readArrayBegin();
            Log.i("unitModify", nCount + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = UNIT_MODIFY_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UnitMagActivityClassName)) {
            UnitMagActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Reads one bare value with no array framing, then notifies the unit screen regardless of the
     * read result.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void unitDelete(Unpacker unpacker) {
        try {
            Log.i("unitDelete", "---" + unpacker.readValue().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = UNIT_DELETE_S_HANDLER;
        if (Tools.getRunningActivityName().equals(UnitMagActivityClassName)) {
            UnitMagActivity.handler.sendMessage(msg);
        }
    }
}
