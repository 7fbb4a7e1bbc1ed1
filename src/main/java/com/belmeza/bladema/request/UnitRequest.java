/*
 * Builds framed MessagePack messages that query, add, modify and delete units, each returned in a
 * new Netty buffer. Every payload is an array starting with UNIT_T and an operation code. The
 * method's own fields follow the codes, and the payload is wrapped in MessageHeader1,
 * MessageHeader2, a four-byte length and MessageTail. There is no shared state, and each call
 * builds its own packer, stream and buffer.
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

public class UnitRequest implements Constant {
    /**
     * The query carries only the two codes, as a two-element array.
     */
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(2);
            {
                packer.write(UNIT_T);
                packer.write(UNIT_QUERY_T);
            }
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        int iLen = bs.length;
        // The length field holds the payload size alone, so a 5-byte payload gives a 12-byte frame
        // once the two header bytes, four length bytes and tail are added.
        iLen = Tools.toLittleEndian(iLen);
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);
        return buf;
    }

    /**
     * The five elements are the two codes, theUserId, and the name and remark encoded as GBK. A
     * null name or remark throws NullPointerException, which is not caught here.
     */
    public ByteBuf getAddBuf(int theUserId, String unitName, String unitRemark) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(5);
            {
                packer.write(UNIT_T);
                packer.write(UNIT_ADD_T);
                packer.write(theUserId);
                // UnsupportedEncodingException is an IOException, so a charset failure lands in
                // the catch below and the frame is built from the partly packed array.
                packer.write(unitName.getBytes("GBK"));
                packer.write(unitRemark.getBytes("GBK"));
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
     * The layout matches getAddBuf, except that the code is UNIT_MODIFY_T and the third element is
     * the unit id being changed.
     */
    public ByteBuf getModifyBuf(int unitId, String unitName, String unitRemark) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(5);
            {
                packer.write(UNIT_T);
                packer.write(UNIT_MODIFY_T);
                packer.write(unitId);
                packer.write(unitName.getBytes("GBK"));
                packer.write(unitRemark.getBytes("GBK"));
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
     * The three-element array holds the two codes and the id of the unit to remove.
     */
    public ByteBuf getDeleteBuf(int unitId) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(3);
            {
                packer.write(UNIT_T);
                packer.write(UNIT_DELETE_T);
                packer.write(unitId);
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
