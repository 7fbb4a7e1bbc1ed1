/*
 * Builds one framed message whose payload is a one-element MessagePack array holding the integer
 * 5. It uses the same header, four-byte length and tail framing as the other request classes.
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

public class TestRequest implements Constant {
    public ByteBuf getBuf() {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(1);
            {
                // MessagePack packs 5 as a single fixint byte after a one-byte array header, so
                // the payload is 2 bytes and the frame is 9.
                packer.write(5);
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
