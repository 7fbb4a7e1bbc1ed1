/*
 * Builds framed MessagePack messages that query device-to-group links or set the groups of one
 * device, each returned in a new Netty buffer. Payloads begin with SWITCH_DEVICE_GROUP_T and an
 * operation code. They are framed with the shared header bytes, four-byte length and tail.
 */
package com.belmeza.bladema.request;

import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public class SwitchDeviceGroupRequest implements Constant {
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(2);
            {
                packer.write(SWITCH_DEVICE_GROUP_T);
                packer.write(SWITCH_DEVICE_GROUP_QUERY_T);
            }
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        int iLen = bs.length;
        iLen = Tools.toLittleEndian(iLen);
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);
        return buf;
    }

    /**
     * The four elements are the two codes, the device SN as GBK bytes, and a nested array of group
     * ids. An empty list gives a nested array of length zero.
     */
    public ByteBuf getSetBuf(String deviceSN, ArrayList<Object> groupArrayList) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(4);
            {
                packer.write(SWITCH_DEVICE_GROUP_T);
                packer.write(SWITCH_DEVICE_GROUP_SET_T);
                packer.write(deviceSN.getBytes("GBK"));
                // The size is read once for the array header, and the loop must write exactly that
                // many ids.
                packer.writeArrayBegin(groupArrayList.size());
                {
                    for (int i = 0; i < groupArrayList.size(); i++) {
                        // Elements arrive as Object and are cast to
                        // GroupResponse.GroupQuery.Group. A wrong type throws ClassCastException,
                        // which passes the IOException handler. Only getGroupId is packed for each
                        // group.
                        packer.write(((GroupResponse.GroupQuery.Group) groupArrayList.get(i)).getGroupId());
                    }
                }
                packer.writeArrayEnd();
            }
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        int iLen = bs.length;
        iLen = Tools.toLittleEndian(iLen);
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);
        return buf;
    }
}
