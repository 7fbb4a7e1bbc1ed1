/*
 * Decodes one MessagePack frame from the server and hands it to the matching Analytic parser. The
 * constructor copies the frame body out of the Netty buffer and decodes it at once, so creating an
 * instance is the whole job. Each frame is an array whose first int is the message type. Most
 * types are followed by an int subtype, and the chosen parser reads the remaining fields from the
 * same Unpacker. After the parser returns, the outer array is closed and the Unpacker is released;
 * results reach the screens only through the static handlers of whichever activity is running.
 */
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
     * dataBodyLength must not exceed the readable bytes of buf, or Netty's readBytes throws. The
     * read advances buf's reader index by exactly that many bytes, leaving any following data in
     * the buffer.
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

        try {
            unpacker.readArrayBegin();
            // A type with no matching case falls through the switch with nothing more read, and
            // the array is then closed below.
            int type = unpacker.readInt();
            Log.i("xxx", "*****************type=" + type);
            switch (type) {

                // A heartbeat carries no data. It tells whichever main screen is running, through
                // arg1, that the connection is online.
                case HeartBeat_T:
                    Log.i(TAG, "HeartBeat_T");//心跳包
                    if (Tools.getRunningActivityName().equals(MainActivityClassName)) {
                        Message msg = Message.obtain();
                        msg.arg1 = MainActivity.ON_LINE;
                        MainActivity.handler.sendMessage(msg);

                    }
                    if (Tools.getRunningActivityName().equals(MainActivityStyleClassName)) {
                        Message msg = Message.obtain();
                        msg.arg1 = MainActivityStyle.ON_LINE;
                        MainActivityStyle.handler.sendMessage(msg);

                    }
                    break;

                case ERROR_T://错误提示
                    // An error frame holds an int code and GBK-encoded text. Both are final so
                    // that the Runnable below can capture them, and they are shown as code:text.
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
                    // is still closed normally afterwards.
                    try {
                        LoadingUtils.closeLoading();//关闭加载等待动画
                    } catch (Exception e) {
                    }
                    break;

                case DEVICE_NO_SPEAKING://设备对讲
                    // Unlike the GBK byte arrays used elsewhere, the serial number is read with
                    // readString. The speak type follows, and both go straight to
                    // AnalyticDeviceSpeak.
                    String SN = unpacker.readString();
                    int speakType = unpacker.readInt();

                    AnalyticDeviceSpeak.deviceSpeak(SN, speakType);
                    break;

                // 登录
                case LOGIN_T:
                    // Each nested switch reads one subtype int. An unknown subtype calls no
                    // parser, and its remaining fields are left unread before readArrayEnd.
                    int tType = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType);
                    switch (tType) {
                        case LOGIN_S:// 成功
                            AnalyticLogin.loginSuccessful(unpacker);
                            break;
                        case LOGIN_F:// 失败
                            AnalyticLogin.loginFailure(unpacker);
                            break;
                        case LOGIN_R:// 多登重定向
                            AnalyticLogin.loginRedirection(unpacker);
                            break;
                    }
                    break;

                // 账号管理
                case ACCOUNT_T:
                    // Account subtypes map one to one onto AnalyticAccount's handlers, which read
                    // the rest of the frame and notify the running screen themselves.
                    int tType1 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType1);
                    switch (tType1) {
                        case ACCOUNT_QUERY_T:
                            AnalyticAccount.accountQuery(unpacker);
                            break;
                        case ACCOUNT_ADD_T:
                            AnalyticAccount.accountAdd(unpacker);
                            break;
                        case ACCOUNT_MODIFY_T:
                            AnalyticAccount.accountModify(unpacker);
                            break;
                        case ACCOUNT_DELETE_T:
                            AnalyticAccount.accountDelete(unpacker);
                            break;
                        case ACCOUNT_SET_TOP_T:
                            AnalyticAccount.accountSetTop(unpacker);
                            break;
                    }
                    break;

                // 机构管理
                case UNIT_T:
                    int tType2 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType2);
                    switch (tType2) {
                        case UNIT_QUERY_T:
                            AnalyticUnit.unitQuery(unpacker);
                            break;
                        case UNIT_ADD_T:
                            AnalyticUnit.unitAdd(unpacker);
                            break;
                        case UNIT_MODIFY_T:
                            AnalyticUnit.unitModify(unpacker);
                            break;
                        case UNIT_DELETE_T:
                            AnalyticUnit.unitDelete(unpacker);
                            break;
                    }
                    break;

                // 组管理
                case GROUP_T:
                    int tType3 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType3);
                    switch (tType3) {
                        case GROUP_QUERY_T:
                            AnalyticGroup.groupQuery(unpacker);
                            break;
                        case GROUP_ADD_T:
                            AnalyticGroup.groupAdd(unpacker);
                            break;
                        case GROUP_MODIFY_T:
                            AnalyticGroup.groupModify(unpacker);
                            break;
                        case GROUP_DELETE_T:
                            AnalyticGroup.groupDelete(unpacker);
                            break;
                        case GROUP_TAPE_T:
                            AnalyticGroup.groupSetTape(unpacker);
                            break;
                    }
                    break;

                // 设备管理
                case DEVICE_T:
                    int tType5 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType5);
                    // Device subtypes include renew in addition to query, add, modify and delete;
                    // each goes to its own AnalyticDevice method.
                    switch (tType5) {
                        case DEVICE_QUERY_T:
                            AnalyticDevice.deviceQuery(unpacker);
                            break;
                        case DEVICE_ADD_T:
                            AnalyticDevice.deviceAdd(unpacker);
                            break;
                        case DEVICE_MODIFY_T:
                            AnalyticDevice.deviceModify(unpacker);
                            break;
                        case DEVICE_RENEW_T:
                            AnalyticDevice.deviceReNew(unpacker);
                            break;
                        case DEVICE_DELETE_T:
                            AnalyticDevice.deviceDelete(unpacker);
                            break;
                    }
                    break;

                // 服务器设备管理
                case SERVICE_DEVICE_T:
                    int tType4 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType4);
                    switch (tType4) {
                        case SERVICE_DEVICE_QUERY_T:
                            AnalyticServiceDevice.serviceDeviceQuery(unpacker);
                            break;
                        case SERVICE_DEVICE_ADD_T:
                            AnalyticServiceDevice.serviceDeviceAdd(unpacker);
                            break;
                        case SERVICE_DEVICE_MODIFY_T:
                            AnalyticServiceDevice.serviceDeviceModify(unpacker);
                            break;
                        case SERVICE_DEVICE_DELETE_T:
                            AnalyticServiceDevice.serviceDeviceDelete(unpacker);
                            break;
                    }
                    break;

                // 设备类型查询
                case DEVICE_TYPE_T:
                    // Device-type, account-unit and device-set frames have no subtype int. Their
                    // parsers read the fields directly after the type.
                    AnalyticDevice.deviceTypeQuery(unpacker);
                    break;

                // 账号与机构
                case SWITCH_USER_UNIT_T:
                    // Every frame of this type goes to the query parser, so a reply meant for
                    // accountUnitSet would also be decoded as a query here.
                    AnalyticAccountUnit.accountUnitQuery(unpacker);
                    break;

                case SWITCH_DEVICE_FRIEND_T:
                    int tType8 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType8);
                    switch (tType8) {
                        case SWITCH_DEVICE_FRIEND_QUERY_T:
                            AnalyticDeviceFriend.deviceFriendQuery(unpacker);
                            break;
                        case SWITCH_DEVICE_FRIEND_SET_T:
                            AnalyticDeviceFriend.deviceFriendSet(unpacker);
                            break;
                    }
                    break;

                case SWITCH_DEVICE_GROUP_T:
                    int tType9 = unpacker.readInt();
                    Log.i("UnPacker", "tType:---" + tType9);
                    switch (tType9) {
                        case SWITCH_DEVICE_GROUP_QUERY_T:
                            AnalyticDeviceGroup.deviceGroupQuery(unpacker);
                            break;
                        case SWITCH_DEVICE_GROUP_SET_T:
                            AnalyticDeviceGroup.deviceGroupSet(unpacker);
                            break;
                    }
                    break;

                case MODIFY_DEVICE_SET_T:
                    AnalyticDevice.deviceCalls(unpacker);
                    break;

                // 只处理子类型 3
                case DEVICE_DETIAL_INFO:
                    // The subtype int is consumed even when it does not match. Other subtypes are
                    // thus ignored without any further reads.
                    if (unpacker.readInt() == DEVICE_DETIAL_INFO_PRIORITY) {
                        AnalyticDevice.devicePri(unpacker);
                    }
                    break;

            }


            // Closes the outer array opened at the top. It is reached only when no IOException
            // escaped, and parsers that catch their own read errors still return here.
            unpacker.readArrayEnd();
            unpacker.close();

        } catch (IOException e) {

            // Decoding errors are only printed. The frame is dropped, and no screen is notified
            // from here.
            e.printStackTrace();
        }
    }

}
