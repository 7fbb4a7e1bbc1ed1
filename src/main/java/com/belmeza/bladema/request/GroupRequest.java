/*
 * Builds framed request messages for group operations: query, add, modify, delete and tape switch.
 * Each method packs a MessagePack array led by GROUP_T and an operation code. It then frames the
 * packed bytes as two header bytes, a four-byte length passed through Tools.toLittleEndian, the
 * payload and a tail byte. Nothing is stored between calls, so any method can be called at any
 * time and each call returns a fresh buffer.
 */
package com.belmeza.bladema.request;

import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public class GroupRequest implements Constant {
    public GroupRequest() {
    }

    /**
     * Two elements: GROUP_T and GROUP_QUERY_T.
     */
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(2);
            packer.write(GROUP_T);
            packer.write(GROUP_QUERY_T);
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        // The length counts payload bytes only; the frame adds seven more: two header bytes, four
        // length bytes and one tail byte.
        int iLen = bs.length;
        iLen = Tools.toLittleEndian(iLen);
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);

        return buf;
    }

    /**
     * Five elements: the type pair, theUserId, then name and remark as GBK bytes. Null strings
     * throw NullPointerException, which the catch does not cover.
     */
    public ByteBuf getAddBuf(int theUserId, String groupName, String groupRemark) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(5);
            packer.write(GROUP_T);
            packer.write(GROUP_ADD_T);
            packer.write(theUserId);
            packer.write(groupName.getBytes("GBK"));
            packer.write(groupRemark.getBytes("GBK"));
            packer.writeArrayEnd();
        } catch (IOException e) {
            // UnsupportedEncodingException from getBytes is an IOException, so it lands here and a
            // partial array is still framed.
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
     * Same five-slot layout as getAddBuf, but the int in slot three is the group id, not a user
     * id.
     */
    public ByteBuf getModifyBuf(int groupId, String groupName, String groupRemark) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(5);
            packer.write(GROUP_T);
            packer.write(GROUP_MODIFY_T);
            packer.write(groupId);
            packer.write(groupName.getBytes("GBK"));
            packer.write(groupRemark.getBytes("GBK"));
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
     * Three elements: the type pair and groupId.
     */
    public ByteBuf getDeleteBuf(int groupId) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(3);
            packer.write(GROUP_T);
            packer.write(GROUP_DELETE_T);
            packer.write(groupId);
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
     * Four elements: the type pair, groupId and on_off, passed unchanged; no range is checked
     * here.
     */
    public ByteBuf getSetTapeBuf(int groupId, int on_off) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(4);
            packer.write(GROUP_T);
            packer.write(GROUP_TAPE_T);
            packer.write(groupId);
            packer.write(on_off);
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
