/*
 * Shared constants, pulled in by classes that implement this interface so the names can be used
 * unqualified; every field is implicitly public, static and final. It covers framing bytes,
 * preference keys, activity class names, message type codes with their per-type sub-codes, and the
 * handler codes a reply maps to, which follow a fixed formula from type and sub-code.
 */
package com.belmeza.bladema.utils;

public interface Constant {
    String HOST = "http://www.app-server.example/android/";

    /***
     * 必要常量
     */

    byte MessageHeader1 = (byte)0xfa;
    /**
     * The casts store these as signed bytes, so 0xfa and 0xfb become negative; compare them with
     * byte values, not with unsigned ints from 0 to 255.
     */
    byte MessageHeader2 = (byte)0xfb;
    byte MessageTail = (byte)0x0d;
    String CHANNEL_NAME = "KIM_ANDROID";




    /***
     * SharedPreference Name常量
     */

    String SP_USER_ID = "sp_user_id";
    /**
     * Preference key names; changing one leaves values saved under the old key unread.
     */
    String SP_USER = "sp_username";
    String SP_PWD = "sp_password";
    String SP_AUTO_LOGIN = "sp_auto_login";
    String SP_IS_LOGIN = "sp_is_login";
    String SP_RE_PWD = "sp_remember_pwd";


    boolean OS = false;
    boolean TY = false;
    boolean LDJ = false;




    /***
     * Activity or Fragment ，context 包路径常量
     */
    String MainActivityClassName = "com.belmeza.bladema.activity.MainActivity";
    /**
     * Fully qualified names held as plain strings, so moving or renaming an activity does not
     * update them.
     */
    String MainActivityStyleClassName = "com.belmeza.bladema.activity.MainActivityStyle";
    String GroupMagActivityClassName = "com.belmeza.bladema.activity.GroupMagActivity";
    String ServiceDeviceMagActivityClassName = "com.belmeza.bladema.activity.ServiceDeviceMagActivity";
    String UnitMagActivityClassName = "com.belmeza.bladema.activity.UnitMagActivity";
    String UserMagActivityClassName = "com.belmeza.bladema.activity.UserMagActivity";
    String DeviceMagActivityClassName = "com.belmeza.bladema.activity.DeviceMagActivity";




    /***
     * 公共接口 Type 类型
     */
    int HeartBeat_T = 0;
    /**
     * Top-level message types; a request or reply pairs one of these with a sub-code from the
     * groups below, as the response classes do with their type and tType fields.
     */
    int LOGIN_T = 1;
    int DEVICE_TYPE_T = 250;
    int ACCOUNT_T = 254;
    int GROUP_T = 252;
    int UNIT_T = 253;
    int SERVICE_DEVICE_T = 249;
    int DEVICE_T = 251;
    int ERROR_T = 99;
    int INIT_DATA_ACCOUNT = 6661;
    int INIT_DATA_UNIT = 6662;
    int INIT_DATA_GROUP = 6663;



    /***
     * 评级 模式常量
     */
    int DEVICE_PRIORITY_normal = 0;
    /**
     * Values skip from 3 to 9, so priorities are not a contiguous range.
     */
    int DEVICE_PRIORITY_vip1 = 1;
    int DEVICE_PRIORITY_vip2 = 2;
    int DEVICE_PRIORITY_vip3 = 3;
    int DEVICE_PRIORITY_topvip = 9;


    /***
     * 禁言 模式常量
     */
    int DEVICE_NO_SPEAKING = 21;
    int DEVICE_NO_SPEAKING_OPEN = 0;
    int DEVICE_NO_SPEAKING_CLOSE = 1;




    /***
     * 设备配置 模式常量
     */
    int DEVICE_DETIAL_INFO = 8;
    int DEVICE_DETIAL_INFO_PRIORITY = 3;

    /***
     * 服务器与客户端 应答接口常量 ：HANDLER
     */
    int LOGIN_S_HANDLER = 1000;
    /**
     * Each equals 1000 plus 100 times the matching LOGIN_S, LOGIN_F or LOGIN_R result below;
     * LOGIN_R 2 gives 1200.
     */
    int LOGIN_F_HANDLER = 1100;
    int LOGIN_R_HANDLER = 1200;
    int DEVICE_TYPE_QUERY_HANDLER = 2500;




    /**
     * Sub-codes restart at 0 for every type and overlap across groups, so a sub-code only has
     * meaning together with its type; account numbering skips 3 and 4.
     */
    int ACCOUNT_QUERY_T = 0;
    int ACCOUNT_ADD_T = 1;
    int ACCOUNT_MODIFY_T = 2;
    int ACCOUNT_SET_TOP_T = 6;
    int ACCOUNT_DELETE_T = 5;


    int GROUP_QUERY_T = 0;
    int GROUP_ADD_T = 1;
    int GROUP_MODIFY_T = 2;
    int GROUP_DELETE_T = 3;
    int GROUP_TAPE_T = 4;



    int UNIT_QUERY_T = 0;
    int UNIT_ADD_T = 1;
    int UNIT_MODIFY_T = 2;
    int UNIT_DELETE_T = 3;



    int SWITCH_DEVICE_FRIEND_QUERY_T = 0;
    int SWITCH_DEVICE_FRIEND_SET_T = 1;
    int SWITCH_DEVICE_FRIEND_T = 244;


    int SWITCH_DEVICE_GROUP_QUERY_T = 0;
    int SWITCH_DEVICE_GROUP_SET_T = 1;

    int SWITCH_DEVICE_GROUP_T = 246;


    int SWITCH_USER_UNIT_T = 248;
    int SWITCH_USER_UNIT_QUERY_T = 0;
    int SWITCH_USER_UNIT_SET_T = 1;



    int SERVICE_DEVICE_QUERY_T = 0;
    int SERVICE_DEVICE_ADD_T = 1;
    int SERVICE_DEVICE_MODIFY_T = 2;
    int SERVICE_DEVICE_DELETE_T = 3;


    int DEVICE_QUERY_T = 0;
    int DEVICE_ADD_T = 1;
    int DEVICE_MODIFY_T = 2;
    int DEVICE_RENEW_T = 3;
    int DEVICE_DELETE_T = 4;


    int MODIFY_DEVICE_CALLS_SET_T = 5;
    int MODIFY_DEVICE_SET_T = 19;







/****************************服务器返回******************************************************/



    /***
     * 服务器与客户端 应答接口常量 ：返回
     */
    int LOGIN_S = 0;
    int LOGIN_F = 1;
    int LOGIN_R = 2;




    /**
     * Through DEVICE_RENEW_S_HANDLER each value is the type code times 10 plus the sub-code:
     * ACCOUNT_T 254 with ACCOUNT_DELETE_T 5 gives 2545, DEVICE_T 251 with DEVICE_RENEW_T 3 gives
     * 2513, and DEVICE_TYPE_QUERY_HANDLER 2500 fits the same rule.
     */
    int ACCOUNT_QUERY_S_HANDLER = 2540;
    int ACCOUNT_ADD_S_HANDLER = 2541;
    int ACCOUNT_MODIFY_S_HANDLER = 2542;
    int ACCOUNT_DELETE_S_HANDLER = 2545;
    int ACCOUNT_SET_TOP_S_HANDLER = 2546;


    int GROUP_QUERY_S_HANDLER = 2520;
    int GROUP_ADD_S_HANDLER = 2521;
    int GROUP_MODIFY_S_HANDLER = 2522;
    int GROUP_DELETE_S_HANDLER = 2523;
    int GROUP_TAPE_S_HANDLER = 2524;


    int UNIT_QUERY_S_HANDLER = 2530;
    int UNIT_ADD_S_HANDLER = 2531;
    int UNIT_MODIFY_S_HANDLER = 2532;
    int UNIT_DELETE_S_HANDLER = 2533;


    int SWITCH_DEVICE_FRIEND_QUERY_S_HANDLER = 2440;
    int SWITCH_DEVICE_FRIEND_SET_S_HANDLER = 2441;

    int SWITCH_DEVICE_GROUP_QUERY_S_HANDLER = 2460;
    int SWITCH_DEVICE_GROUP_SET_S_HANDLER = 2461;


    int SWITCH_USER_UNIT_QUERY_S_HANDLER = 2480;
    int SWITCH_USER_UNIT_SET_S_HANDLER = 2481;

    int SERVICE_DEVICE_QUERY_S_HANDLER = 2490;
    int SERVICE_DEVICE_ADD_S_HANDLER = 2491;
    int SERVICE_DEVICE_MODIFY_S_HANDLER = 2492;
    int SERVICE_DEVICE_DELETE_S_HANDLER = 2493;


    int DEVICE_QUERY_S_HANDLER = 2510;
    int DEVICE_ADD_S_HANDLER = 2511;
    int DEVICE_MODIFY_S_HANDLER = 2512;
    int DEVICE_DELETE_S_HANDLER = 2514;
    int DEVICE_RENEW_S_HANDLER = 2513;



    int MODIFY_DEVICE_CALLS_SET_S_HANDLER = 1950;

}
