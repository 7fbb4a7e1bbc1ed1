/*
 * Handles the three login outcomes: success, failure and redirection. Each decodes its reply into
 * static fields of LoginResponse and then posts a code to LoginActivity while that activity is not
 * destroyed. On success, MainActivity or MainActivityStyle is also notified when it is the running
 * activity. Byte fields are decoded as GBK text.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.LoginActivity;
import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.response.LoginResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticLogin implements Constant {
    /**
     * @param unpacker 登录成功
     */
    @TargetApi(17)
    public static void loginSuccessful(Unpacker unpacker) {

        //解析数据
        try {
            // The success body is a flat sequence, not wrapped in an array: five ints (userId,
            // userType, theSuperAdmin, theAdmin, theUser) followed by three GBK strings.
            LoginResponse.LoginSuccessful.userId = unpacker.readInt();
            LoginResponse.LoginSuccessful.userType = unpacker.readInt();
            LoginResponse.LoginSuccessful.theSuperAdmin = unpacker.readInt();
            LoginResponse.LoginSuccessful.theAdmin = unpacker.readInt();
            LoginResponse.LoginSuccessful.theUser = unpacker.readInt();
            LoginResponse.LoginSuccessful.userRights = new String(unpacker.readByteArray(), "GBK");
            LoginResponse.LoginSuccessful.creationDate = new String(unpacker.readByteArray(), "GBK");
            LoginResponse.LoginSuccessful.remarks = new String(unpacker.readByteArray(), "GBK");
            // Activity.isDestroyed exists from API 17, which is what the @TargetApi(17) annotation
            // covers; this check depends on LoginActivity.INSTANCES being set.
            if (!(LoginActivity.INSTANCES.isDestroyed())) {
                Message msg = Message.obtain();
                msg.what = LOGIN_S_HANDLER;
                LoginActivity.handler.sendMessage(msg);
            }

            if (Tools.getRunningActivityName()
                    .equals(MainActivityClassName)) {
                Message msg = Message.obtain();
                // The main screens receive LOGIN_S_HANDLER in arg1 rather than what.
                msg.arg1 = LOGIN_S_HANDLER;
                MainActivity.handler.sendMessage(msg);
            }

            if (Tools.getRunningActivityName()
                    .equals(MainActivityStyleClassName)) {
                Message msg = Message.obtain();
                msg.arg1 = LOGIN_S_HANDLER;
                MainActivityStyle.handler.sendMessage(msg);
            }
            Log.i("loginSuccessful", LoginResponse.LoginSuccessful.userId + "--");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param unpacker 登陆失败应答
     */
    @TargetApi(17)
    public static void loginFailure(Unpacker unpacker) {

        try {

            // The failure body is an int error code followed by a GBK error text.
            LoginResponse.LoginFailure.errorCode = unpacker.readInt();
            LoginResponse.LoginFailure.errorInfo = new String(unpacker.readByteArray(), "GBK");

            Message msg = Message.obtain();
            msg.what = LOGIN_F_HANDLER;
            if (!(LoginActivity.INSTANCES.isDestroyed()))
                LoginActivity.handler.sendMessage(msg);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param unpacker 返回IP和端口
     */
    @TargetApi(17)
    public static void loginRedirection(Unpacker unpacker) {
        LoginResponse.LoginRedirection.Address address;
        ArrayList<LoginResponse.LoginRedirection.Address> addArray = new ArrayList<>();
        try {
            // count0 is the number of address entries, each one [ip, port].
            int count0 = unpacker.readArrayBegin();

            for (int i = 0; i < count0; i++) {
                unpacker.readArrayBegin();
                String strIP = new String(unpacker.readByteArray(), "GBK");
                int nPort = unpacker.readInt();
                unpacker.readArrayEnd();
                // The Address constructor takes the port first and the IP second, which is the
                // reverse of the wire order.
                address = new LoginResponse.LoginRedirection.Address(nPort, strIP);
                addArray.add(address);
            }
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike the other decoders, this assignment runs outside the try block; if the third of
        // three entries fails to read, the first two are still stored and LOGIN_R_HANDLER is still
        // posted.
        LoginResponse.LoginRedirection.addArray = addArray;
        Log.i("loginRedirection", addArray.toString() + "--");
        Message msg = Message.obtain();
        msg.what = LOGIN_R_HANDLER;
        if (!(LoginActivity.INSTANCES.isDestroyed()))
            LoginActivity.handler.sendMessage(msg);
    }


}
