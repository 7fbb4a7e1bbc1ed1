/*
 * Builds framed MessagePack messages that query the units linked to an account or set that
 * account's unit list, each in a new Netty buffer. Payloads start with SWITCH_USER_UNIT_T and an
 * operation code. They carry the same header, four-byte length and tail as the other request
 * builders.
 */
package com.belmeza.bladema.request;

import com.belmeza.bladema.response.UnitResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public class SwitchUserUnitRequest implements Constant {
    /**
     * The three-element array holds the two codes and accountId.
     */
    public ByteBuf getQueryBuf(int accountId) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(3);
            {
                packer.write(SWITCH_USER_UNIT_T);
                packer.write(SWITCH_USER_UNIT_QUERY_T);
                packer.write(accountId);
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
     * The four elements are the two codes, accountId, and a nested array of unit ids. The list is
     * typed, so no cast is needed. A null element throws NullPointerException at getUnitId, and an
     * empty list packs a nested array of length zero.
     */
    public ByteBuf getSetBuf(int accountId, ArrayList<UnitResponse.UnitQuery.Unit> unitArrayList) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(4);
            {
                packer.write(SWITCH_USER_UNIT_T);
                packer.write(SWITCH_USER_UNIT_SET_T);
                packer.write(accountId);
                packer.writeArrayBegin(unitArrayList.size());
                {
                    for (int i = 0; i < unitArrayList.size(); i++) {
                        packer.write(unitArrayList.get(i).getUnitId());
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
