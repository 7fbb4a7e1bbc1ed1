/*
 * Builds the framed request messages for account operations: query, add, delete, modify and
 * set-top. Each method packs its arguments into one MessagePack array whose first element is
 * ACCOUNT_T and second the operation code. It then wraps the packed bytes in a frame of two header
 * bytes, a four-byte length, the payload and a tail byte. The class holds no state and every call
 * makes its own packer and buffer, so the methods can be called in any order and each returned
 * ByteBuf is a new one for the caller.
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

public class AccountRequest implements Constant{
    /**
     * A query carries no arguments, so the array holds only the type and operation code.
     */
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            // The count given to writeArrayBegin must equal the number of elements written before
            // writeArrayEnd, here 2, or the receiver would read the wrong number of items.
            packer.writeArrayBegin(2);
            packer.write(ACCOUNT_T);
            packer.write(ACCOUNT_QUERY_T);
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        int iLen = bs.length;
        // The length counts only the packed payload, not the header bytes, the length field or the
        // tail, so a 3-byte payload gives a 10-byte frame. ByteBuf.writeInt always writes
        // big-endian, so the byte order on the wire is whatever Tools.toLittleEndian makes of the
        // value.
        iLen = Tools.toLittleEndian(iLen);
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);

        return buf;
    }

    /**
     * Strings go out as GBK bytes, so each becomes a MessagePack raw field whose length is in
     * bytes, not characters. A null name, pwd or remark throws NullPointerException, which the
     * catch does not cover.
     */
    public ByteBuf getAddBuf(String name, String pwd,
                             String remark, int userType) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(6);
            packer.write(ACCOUNT_T);
            packer.write(ACCOUNT_ADD_T);
            // getBytes("GBK") can throw UnsupportedEncodingException, a subclass of IOException,
            // so it is caught below and the array is left part-written.
            packer.write(name.getBytes("GBK"));
            packer.write(pwd.getBytes("GBK"));
            packer.write(remark.getBytes("GBK"));
            packer.write(userType);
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
     * Three elements: the type, the operation code and the user id.
     */
    public ByteBuf getDeleteBuf(int userId) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(3);
            packer.write(ACCOUNT_T);
            packer.write(ACCOUNT_DELETE_T);
            packer.write(userId);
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
     * Still six elements, but the order differs from getAddBuf: userId comes third and there is no
     * userType.
     */
    public ByteBuf getModifyBuf(int userId, String name, String pwd, String remark) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(6);
            packer.write(ACCOUNT_T);
            packer.write(ACCOUNT_MODIFY_T);
            packer.write(userId);
            packer.write(name.getBytes("GBK"));
            packer.write(pwd.getBytes("GBK"));
            packer.write(remark.getBytes("GBK"));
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
     * Four elements: both ids follow the type pair in argument order, userId then topUserId.
     */
    public ByteBuf getSetTopBuf(int userId, int topUserId) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(4);
            packer.write(ACCOUNT_T);
            packer.write(ACCOUNT_SET_TOP_T);
            packer.write(userId);
            packer.write(topUserId);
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
