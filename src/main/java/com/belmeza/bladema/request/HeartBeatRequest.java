/*
 * Builds the heartbeat frame: a one-element MessagePack array holding HeartBeat_T, wrapped in two
 * header bytes, a four-byte length passed through Tools.toLittleEndian, the payload and a tail
 * byte.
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

public class HeartBeatRequest implements Constant {
    /**
     * Takes no input, so every call yields byte-identical frames, each in a new buffer.
     */
    public ByteBuf getBuf() {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(1);
            packer.write(HeartBeat_T);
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
