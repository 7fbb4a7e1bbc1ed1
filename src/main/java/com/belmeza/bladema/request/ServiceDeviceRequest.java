/*
 * Builds framed MessagePack messages that query, add, modify and delete service devices, each
 * returned in a new Netty buffer. Every method packs an array that starts with SERVICE_DEVICE_T
 * and an operation code. It then wraps the packed bytes as MessageHeader1, MessageHeader2, a
 * four-byte length, the payload and MessageTail. The class has no fields, so calls share no state
 * and can come in any order.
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

public class ServiceDeviceRequest implements Constant {
    /**
     * The query payload is a two-element array holding only the two codes.
     */
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            // MessagePack writes the array count before the elements, so this count must equal the
            // number of writes in the block below. Adding a field means raising it too.
            packer.writeArrayBegin(2);
            {
                packer.write(SERVICE_DEVICE_T);
                packer.write(SERVICE_DEVICE_QUERY_T);
            }
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        // The length counts only the packed payload. It leaves out the header bytes, the length
        // field and the tail, so a 3-byte payload gives a 10-byte frame.
        int iLen = bs.length;
        iLen = Tools.toLittleEndian(iLen);
        // writeInt emits four bytes in Netty's big-endian order, so the byte order on the wire
        // rests on what Tools.toLittleEndian returned.
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);
        return buf;
    }

    /**
     * The eight-element array holds the two codes, theUserId, name, SN, type, SIM and remark. Each
     * String is sent as GBK bytes, so the receiver gets raw bytes, not a MessagePack string. A
     * null String throws NullPointerException, which the IOException handler does not catch.
     */
    public ByteBuf getAddBuf(int theUserId, String serviceDeviceName, String serviceDeviceSN, int serviceDeviceType, String serviceDeviceSIM, String serviceDeviceRemark) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(8);
            {
                packer.write(SERVICE_DEVICE_T);
                packer.write(SERVICE_DEVICE_ADD_T);
                packer.write(theUserId);
                // An unsupported charset raises UnsupportedEncodingException, which is an
                // IOException, so it ends in the catch below with the array only partly packed.
                packer.write(serviceDeviceName.getBytes("GBK"));
                packer.write(serviceDeviceSN.getBytes("GBK"));
                packer.write(serviceDeviceType);
                packer.write(serviceDeviceSIM.getBytes("GBK"));
                packer.write(serviceDeviceRemark.getBytes("GBK"));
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
     * The layout matches getAddBuf, except that the code is SERVICE_DEVICE_MODIFY_T and the third
     * element is the device id, not a user id.
     */
    public ByteBuf getModifyBuf(int serviceDeviceId, String serviceDeviceName, String serviceDeviceSN, int serviceDeviceType, String serviceDeviceSIM, String serviceDeviceRemark) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(8);
            {
                packer.write(SERVICE_DEVICE_T);
                packer.write(SERVICE_DEVICE_MODIFY_T);
                packer.write(serviceDeviceId);
                packer.write(serviceDeviceName.getBytes("GBK"));
                packer.write(serviceDeviceSN.getBytes("GBK"));
                packer.write(serviceDeviceType);
                packer.write(serviceDeviceSIM.getBytes("GBK"));
                packer.write(serviceDeviceRemark.getBytes("GBK"));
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
     * The three-element array holds the two codes and the id of the device to remove.
     */
    public ByteBuf getDeleteBuf(int serviceDeviceId) {
        ByteBuf buf = Unpooled.buffer();
        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);
        try {
            packer.writeArrayBegin(3);
            {
                packer.write(SERVICE_DEVICE_T);
                packer.write(SERVICE_DEVICE_DELETE_T);
                packer.write(serviceDeviceId);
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
