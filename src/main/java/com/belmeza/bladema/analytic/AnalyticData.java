package com.belmeza.bladema.analytic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.App;
import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.LoadingUtils;
import com.belmeza.bladema.utils.T;
import com.belmeza.bladema.utils.Tools;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.unpacker.Unpacker;

/**
 * 功能：解析数据
 */

public class AnalyticData implements Constant {

    private static final String TAG = "AnalyticData";

    ByteBuf buf;

    /**
     * Exactly dataBodyLength bytes are taken from buf, moving its reader index past this frame. If
     * fewer are readable, Netty throws before any parsing. All parsing runs inside the
     * constructor.
     */
    public AnalyticData(ByteBuf buf, int dataBodyLength) {

        this.buf = buf;

        byte[] vArray = new byte[dataBodyLength];
        buf.readBytes(vArray, 0, dataBodyLength);

        MessagePack messagePack = new MessagePack();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(vArray);
        Unpacker unpacker = messagePack.createUnpacker(inputStream);

        processingData(unpacker);

    }

    /**
     * 解析数据
     *
     * @param unpacker
     */
    public void processingData(Unpacker unpacker) {

        // Each frame is one msgpack array whose first element is the type. Most types then carry a
        // sub-type int, and the handlers keep reading from this same unpacker.
        try {
            unpacker.readArrayBegin();
            int type = unpacker.readInt();
            Log.i("xxx", "*****************type=" + type);
            // Unknown types and sub-types fall through without reading anything further.
            switch (type) {

                // A heartbeat carries nothing more. Its code travels in arg1 to whichever main
                // screen is in front.
                case 0:
                    Log.i(TAG, "HeartBeat_T");//心跳包
                    if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.MainActivity")) {
                        Message msg = Message.obtain();
                        msg.arg1 = 100010;
                        MainActivity.handler.sendMessage(msg);

                    }
                    if (Tools.getRunningActivityName().equals("com.belmeza.bladema.activity.MainActivityStyle")) {
                        Message msg = Message.obtain();
                        msg.arg1 = 100010;
                        MainActivityStyle.handler.sendMessage(msg);

                    }
                    break;

                case 99://错误提示
                    // Both fields are final so that the anonymous Runnable can capture them.
                    final int ERROR_CODE = unpacker.readInt();
                    final String ERROR_INFO = new String(unpacker.readByteArray(), "GBK");

                    // The text is shown from the main thread's Looper, which runs for the app's life.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(App.getApplication().getApplicationContext(), ERROR_CODE + ":" + ERROR_INFO );
                        }
                    });

                    // Any exception from closing the loading animation is swallowed, so the frame
                    // still finishes parsing.
                    try {
                        LoadingUtils.closeLoading();//关闭加载等待动画
                    } catch (Exception e) {
                    }
                    break;

                case 21://设备对讲
                    // Device speak carries a serial string and an int, with no sub-type switch.
                    String SN = unpacker.readString();
                    int type3 = unpacker.readInt();

                    AnalyticDeviceSpeak.deviceTypeQuery(SN, type3);
                    break;

                // 登录
                case 1:
                    int tType = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType);
                    switch (tType) {
                        case 0:// 成功
                            AnalyticLogin.loginSuccessful(unpacker);
                            break;
                        case 1:// 失败
                            AnalyticLogin.loginFailure(unpacker);
                            break;
                        case 2:// 多登重定向
                            AnalyticLogin.loginRedirection(unpacker);
                            break;
                    }
                    break;

                // 账号管理
                case 254:
                    int tType1 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType1);
                    switch (tType1) {
                        case 0:
                            AnalyticAccount.accountQuery(unpacker);
                            break;
                        case 1:
                            AnalyticAccount.accountAdd(unpacker);
                            break;
                        case 2:
                            AnalyticAccount.accountModify(unpacker);
                            break;
                        case 5:
                            AnalyticAccount.accountDelete(unpacker);
                            break;
                        case 6:
                            AnalyticAccount.accountSetTop(unpacker);
                            break;
                    }
                    break;

                // 机构管理
                case 253:
                    int tType2 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType2);
                    switch (tType2) {
                        case 0:
                            AnalyticUnit.unitQuery(unpacker);
                            break;
                        case 1:
                            AnalyticUnit.unitAdd(unpacker);
                            break;
                        case 2:
                            AnalyticUnit.unitModify(unpacker);
                            break;
                        case 3:
                            AnalyticUnit.unitDelete(unpacker);
                            break;
                    }
                    break;

                // 组管理
                case 252:
                    int tType3 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType3);
                    switch (tType3) {
                        case 0:
                            AnalyticGroup.groupQuery(unpacker);
                            break;
                        case 1:
                            AnalyticGroup.groupAdd(unpacker);
                            break;
                        case 2:
                            AnalyticGroup.groupModify(unpacker);
                            break;
                        case 3:
                            AnalyticGroup.groupDelete(unpacker);
                            break;
                        case 4:
                            AnalyticGroup.groupSetTape(unpacker);
                            break;
                    }
                    break;

                // 设备管理
                case 251:
                    int tType5 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType5);
                    switch (tType5) {
                        case 0:
                            AnalyticDevice.deviceQuery(unpacker);
                            break;
                        case 1:
                            AnalyticDevice.deviceAdd(unpacker);
                            break;
                        case 2:
                            AnalyticDevice.deviceModify(unpacker);
                            break;
                        case 3:
                            AnalyticDevice.deviceReNew(unpacker);
                            break;
                        case 4:
                            AnalyticDevice.deviceDelete(unpacker);
                            break;
                    }
                    break;

                // 服务器设备管理
                case 249:
                    int tType4 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType4);
                    switch (tType4) {
                        case 0:
                            AnalyticServiceDevice.serviceDeviceQuery(unpacker);
                            break;
                        case 1:
                            AnalyticServiceDevice.serviceDeviceAdd(unpacker);
                            break;
                        case 2:
                            AnalyticServiceDevice.serviceDeviceModify(unpacker);
                            break;
                        case 3:
                            AnalyticServiceDevice.serviceDeviceDelete(unpacker);
                            break;
                    }
                    break;

                // 设备类型查询
                case 250:
                    // Types 250, 248 and 19 have no sub-type int, so the handler reads the payload
                    // directly.
                    AnalyticDevice.deviceTypeQuery(unpacker);
                    break;

                // 账号与机构
                case 248:
                    AnalyticAccountUnit.accountUnitQuery(unpacker);
                    break;

                case 244:
                    int tType8 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType8);
                    switch (tType8) {
                        case 0:
                            AnalyticDeviceFriend.deviceFriendQuery(unpacker);
                            break;
                        case 1:
                            AnalyticDeviceFriend.deviceFriendSet(unpacker);
                            break;
                    }
                    break;

                case 246:
                    int tType9 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType9);
                    switch (tType9) {
                        case 0:
                            AnalyticDeviceGroup.deviceGroupQuery(unpacker);
                            break;
                        case 1:
                            AnalyticDeviceGroup.deviceGroupSet(unpacker);
                            break;
                    }
                    break;

                case 19:
                    AnalyticDevice.deviceCalls(unpacker);
                    break;

                // 只处理子类型 3
                case 8:
                    // The sub-type is read and compared in one step. For any value other than 3,
                    // the rest of the frame is left unread.
                    if (unpacker.readInt() == 3) {
                        AnalyticDevice.devicePri(unpacker);
                    }
                    break;

            }


            // Reached only if no read above threw. On IOException the trace is printed and the
            // unpacker stays open.
            unpacker.readArrayEnd();
            unpacker.close();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

}
