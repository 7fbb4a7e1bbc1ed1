/*
 * Holds a name, password and login type, and turns them into the login frame. The frame is a
 * four-element MessagePack array of LOGIN_T and the three strings as GBK bytes, wrapped in two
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

public class LoginRequest implements Constant {
    String name;
    String pwd;
    String loginType;

    /**
     * Values are stored as given, without checks; a null here surfaces as a NullPointerException
     * in getBuf.
     */
    public LoginRequest(String name, String pwd, String loginType) {
        this.name = name;
        this.pwd = pwd;
        this.loginType = loginType;
    }

    public ByteBuf getBuf() {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            // There is no operation code: LOGIN_T alone leads, followed by the three strings.
            packer.writeArrayBegin(4);
            packer.write(LOGIN_T);
            packer.write(name.getBytes("GBK"));
            packer.write(pwd.getBytes("GBK"));
            packer.write(loginType.getBytes("GBK"));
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
