/*
 * Builds framed MessagePack messages that query device friend links or set the friend list of one
 * device, each returned in a new Netty buffer. Both methods start the payload with
 * SWITCH_DEVICE_FRIEND_T and an operation code. They use the same header, four-byte length and
 * tail framing as the other request classes.
 */
package com.belmeza.bladema.request;

import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public class SwitchDeviceFriendRequest implements Constant {
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(2);
            {
                packer.write(SWITCH_DEVICE_FRIEND_T);
                packer.write(SWITCH_DEVICE_FRIEND_QUERY_T);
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
     * The outer array of four holds the two codes, the device SN as GBK bytes, and a nested array
     * of friend SNs. An empty list yields a nested array of length zero.
     */
    public ByteBuf getSetBuf(String deviceSN, ArrayList<Object> friendArrayList) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(4);
            {
                packer.write(SWITCH_DEVICE_FRIEND_T);
                packer.write(SWITCH_DEVICE_FRIEND_SET_T);
                packer.write(deviceSN.getBytes("GBK"));
                // The nested count is taken from the list size before the loop runs, so the list
                // must not change while packing.
                packer.writeArrayBegin(friendArrayList.size());
                {
                    for (int i = 0; i < friendArrayList.size(); i++) {
                        // Each element is cast to DeviceResponse.DeviceQuery.Device. Any other
                        // type throws ClassCastException, which escapes because only IOException
                        // is caught. Only the SN of each friend is sent, as GBK bytes.
                        packer.write(((DeviceResponse.DeviceQuery.Device) friendArrayList.get(i)).getDeviceSN().getBytes("GBK"));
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
