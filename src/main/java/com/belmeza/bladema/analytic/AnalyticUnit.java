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
            UnitQuery.units = unitList;
            Log.i("unitQuery", UnitQuery.units.toString());
            if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.UnitMagActivity")) {
                Message msg = Message.obtain();
                msg.what = 2530;
                UnitMagActivity.handler.sendMessage(msg);
            }
            if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.MainActivity")) {
                Message msg = Message.obtain();
                msg.arg1 = 6662;
                MainActivity.handler.sendMessage(msg);
            }
            if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.MainActivityStyle")) {
                Message msg = Message.obtain();
                msg.arg1 = 6662;
                MainActivityStyle.handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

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
        msg.what = 2531;
        if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.UnitMagActivity")) {
            UnitMagActivity.handler.sendMessage(msg);
        }
    }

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
        msg.what = 2532;
        if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.UnitMagActivity")) {
            UnitMagActivity.handler.sendMessage(msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void unitDelete(Unpacker unpacker) {
        try {
            Log.i("unitDelete", "---" + unpacker.readValue().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = 2533;
        if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.UnitMagActivity")) {
            UnitMagActivity.handler.sendMessage(msg);
        }
    }
}
