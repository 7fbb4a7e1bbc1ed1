/*
 * Decodes MessagePack replies about account groups. The query reply is parsed into
 * GroupResponse.GroupQuery.groups and announced to whichever of three screens is running:
 * GroupMagActivity, MainActivity or MainActivityStyle. The add, modify, delete and tape replies
 * log a value and post a code to GroupMagActivity only. Byte fields are decoded as GBK text.
 */
package com.belmeza.bladema.analytic;

import android.annotation.TargetApi;
import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.activity.GroupMagActivity;
import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.unpacker.Unpacker;

public class AnalyticGroup implements Constant {

    /**
     * @param unpacker 账号组查询应答
     */
    @TargetApi(17)
    public static void groupQuery(Unpacker unpacker) {
        ArrayList<GroupResponse.GroupQuery.Group> groupList = new ArrayList<GroupResponse.GroupQuery.Group>();
        try {
            // count0 is the number of group records.
            int count0 = unpacker.readArrayBegin();
            groupList.clear();
            for (int i = 0; i < count0; i++) {
                // A group record has seven fields in this order: groupId, name, three ints
                // (aGroupId, bGroupId, cGroupId), remark, then groupTape.
                unpacker.readArrayBegin();
                int groupId = unpacker.readInt();
                String groupName = new String(unpacker.readByteArray(), "GBK");
                int aGroupId = unpacker.readInt();
                int bGroupId = unpacker.readInt();
                int cGroupId = unpacker.readInt();
                String groupRemark = new String(unpacker.readByteArray(), "GBK");
                int groupTape = unpacker.readInt();

                // The Group is built only after all seven fields have been read, so closing the
                // record array after add does not affect its contents.
                GroupResponse.GroupQuery.Group group = new GroupResponse.GroupQuery.Group(groupId, groupName, aGroupId, bGroupId, cGroupId, groupRemark, groupTape);
                groupList.add(group);
                unpacker.readArrayEnd();
            }
            unpacker.readArrayEnd();
            // The stored list is replaced only once the whole reply has decoded.
            GroupResponse.GroupQuery.groups = groupList;
            Log.i("groupQuery", GroupResponse.GroupQuery.groups.toString());

            // Each branch calls getRunningActivityName again and builds its own Message, because a
            // Message instance cannot be sent twice.
            if (Tools.getRunningActivityName()
                    .equals(GroupMagActivityClassName)) {
                Message msg = Message.obtain();
                msg.what = GROUP_QUERY_S_HANDLER;
                GroupMagActivity.handler.sendMessage(msg);
            }

            if (Tools.getRunningActivityName()
                    .equals(MainActivityClassName)) {
                Message msg = Message.obtain();
                // The main screens receive the signal in arg1 with what left at 0, unlike
                // GroupMagActivity, which receives it in what.
                msg.arg1 = INIT_DATA_GROUP;
                MainActivity.handler.sendMessage(msg);
            }

            if (Tools.getRunningActivityName()
                    .equals(MainActivityStyleClassName)) {
                Message msg = Message.obtain();
                msg.arg1 = INIT_DATA_GROUP;
                MainActivityStyle.handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public static void groupAdd(Unpacker unpacker) {
        try {
            // The add reply is an array; only its first element is read and logged, along with the
            // element count.
            int count = unpacker.readArrayBegin();
            Log.i("groupAdd", count + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The message is outside the try block, so it is posted even when decoding failed.
        Message msg = Message.obtain();
        msg.what = GROUP_ADD_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(GroupMagActivityClassName))
            GroupMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void groupModify(Unpacker unpacker) {
        try {
            int count = unpacker.readArrayBegin();
            // The modify reply has the same layout as the add reply.
            Log.i("groupModify", count + "---" + unpacker.readValue().toString());
            unpacker.readArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = GROUP_MODIFY_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(GroupMagActivityClassName))
            GroupMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void groupDelete(Unpacker unpacker) {
        try {
            // The delete reply is a single value, not an array.
            Log.i("groupDelete", "---" + unpacker.readValue().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = GROUP_DELETE_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(GroupMagActivityClassName))
            GroupMagActivity.handler.sendMessage(msg);
    }

    @TargetApi(17)
    public static void groupSetTape(Unpacker unpacker) {
        try {
            // The tape reply is read as a single value and only logged.
            Log.i("groupSetTape", "---" + unpacker.readValue().toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = GROUP_TAPE_S_HANDLER;
        if (Tools.getRunningActivityName()
                .equals(GroupMagActivityClassName))
            GroupMagActivity.handler.sendMessage(msg);
    }
}
