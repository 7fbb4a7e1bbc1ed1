/*
 * Builds framed request messages for device operations: type and device queries, add, modify,
 * delete, renewal, priority, speaking control and calls setting. Each method packs a MessagePack
 * array, then wraps the packed bytes as two header bytes, a four-byte length passed through
 * Tools.toLittleEndian, the payload and a tail byte. Most arrays open with DEVICE_T and an
 * operation code, but getTypeQueryBuf, getPriorityBuf, getDeviceSpeakBuf and getCallsSetBuf use
 * other leading codes and layouts. getAddBuf and getModifyBuf read their fields from a
 * DeviceResponse.DeviceQuery.Device. No state is kept between calls, and every buffer is new and
 * handed to the caller.
 */
package com.belmeza.bladema.request;

import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public class DeviceRequest implements Constant {
    /**
     * A one-element array: DEVICE_TYPE_T stands alone, with no operation code.
     */
    public ByteBuf getTypeQueryBuf() {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(1);
            packer.write(DEVICE_TYPE_T);
            packer.writeArrayEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The packed bytes are framed as header1, header2, length, payload and tail, so a payload
        // of n bytes gives a frame of n + 7 bytes.
        byte[] bs = outputStream.toByteArray();
        buf.writeByte(MessageHeader1);
        buf.writeByte(MessageHeader2);
        int iLen = bs.length;
        // The length excludes the header bytes, the length field and the tail. ByteBuf.writeInt
        // writes big-endian, so the wire order is whatever Tools.toLittleEndian makes of the
        // value.
        iLen = Tools.toLittleEndian(iLen);
        buf.writeInt(iLen);
        buf.writeBytes(bs);
        buf.writeByte(MessageTail);

        return buf;
    }

    /**
     * Two elements: DEVICE_T and DEVICE_QUERY_T.
     */
    public ByteBuf getQueryBuf() {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(2);
            packer.write(DEVICE_T);
            packer.write(DEVICE_QUERY_T);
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
     * Thirteen slots: the type pair, the owning user id, eight device fields in a fixed order and
     * two trailing string literals. Every string getter must return non-null, since getBytes on
     * null throws NullPointerException, which the IOException catch does not cover.
     */
    public ByteBuf getAddBuf(DeviceResponse.DeviceQuery.Device device) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(13);
            packer.write(DEVICE_T);
            packer.write(DEVICE_ADD_T);
            // Add sends getDeviceUserId in the third slot, where getModifyBuf sends getDeviceId.
            packer.write(device.getDeviceUserId());
            // Text fields are sent as GBK bytes and numeric fields stay ints; the run from name to
            // group id has the same order as in getModifyBuf.
            packer.write(device.getDeviceName().getBytes("GBK"));
            packer.write(device.getDeviceSN().getBytes("GBK"));
            packer.write(device.getDeviceType());
            packer.write(device.getDeviceSIM().getBytes("GBK"));
            packer.write(device.getDeviceNumberIn().getBytes("GBK"));
            packer.write(device.getDeviceRemark().getBytes("GBK"));
            packer.write(device.getDeviceUnitId());
            packer.write(device.getDeviceGroupId());
            // These two slots bring the array to its declared 13 elements; they are written as
            // Java strings, not as GBK bytes.
            packer.write("");
            packer.write("");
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
     * Eleven slots: the same field run as getAddBuf, but keyed by getDeviceId and without the two
     * trailing slots.
     */
    public ByteBuf getModifyBuf(DeviceResponse.DeviceQuery.Device device) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(11);
            packer.write(DEVICE_T);
            packer.write(DEVICE_MODIFY_T);
            packer.write(device.getDeviceId());
            packer.write(device.getDeviceName().getBytes("GBK"));
            packer.write(device.getDeviceSN().getBytes("GBK"));
            packer.write(device.getDeviceType());
            packer.write(device.getDeviceSIM().getBytes("GBK"));
            packer.write(device.getDeviceNumberIn().getBytes("GBK"));
            packer.write(device.getDeviceRemark().getBytes("GBK"));
            packer.write(device.getDeviceUnitId());
            packer.write(device.getDeviceGroupId());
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
     * Four elements under DEVICE_DETIAL_INFO with sub-code DEVICE_DETIAL_INFO_PRIORITY; the device
     * is named by its serial as bytes, not by its id.
     */
    public ByteBuf getPriorityBuf(String deviceSN, int pri) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(4);
            packer.write(DEVICE_DETIAL_INFO);
            packer.write(DEVICE_DETIAL_INFO_PRIORITY);
            // Lower-case "gbk" names the same charset as "GBK", since Java charset names are
            // case-insensitive.
            packer.write(deviceSN.getBytes("gbk"));
            packer.write(pri);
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
     * Three elements: DEVICE_NO_SPEAKING, the serial bytes and CMD, with no separate operation
     * code.
     */
    public ByteBuf getDeviceSpeakBuf(String deviceSN, int CMD) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(3);
            packer.write(DEVICE_NO_SPEAKING);
            packer.write(deviceSN.getBytes("gbk"));
            packer.write(CMD);
            packer.writeArrayEnd();
        } catch (IOException e) {
            // An encoding failure lands here as an IOException, and a partial array is still
            // framed and returned.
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
     * Three elements: the type pair and the device id.
     */
    public ByteBuf getDeleteBuf(int deviceId) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(3);
            packer.write(DEVICE_T);
            packer.write(DEVICE_DELETE_T);
            packer.write(deviceId);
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
     * Seven elements: the type pair, device id, mos, money, the sign flag and totalMoney. For
     * example, mos -3 packs [..., -3, money, 2, totalMoney], and mos 0 packs the flag 1.
     */
    public ByteBuf getReNewBuf(int deviceId, int mos, int money, int totalMoney) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(7);
            packer.write(DEVICE_T);
            packer.write(DEVICE_RENEW_T);
            packer.write(deviceId);
            packer.write(mos);
            packer.write(money);

            // The sign of mos picks the flag written between money and totalMoney: 2 below zero,
            // else 1.
            if (mos < 0) {
                packer.write(2);
            } else {
                packer.write(1);
            }

            packer.write(totalMoney);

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
     * Four elements, with the serial placed before the sub-code: MODIFY_DEVICE_SET_T, the serial
     * bytes, MODIFY_DEVICE_CALLS_SET_T, then callsType. In the DEVICE_T methods the sub-code comes
     * second instead.
     */
    public ByteBuf getCallsSetBuf(String deviceSN, int callsType) {
        ByteBuf buf = Unpooled.buffer();

        MessagePack messagePack = new MessagePack();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Packer packer = messagePack.createPacker(outputStream);

        try {
            packer.writeArrayBegin(4);
            packer.write(MODIFY_DEVICE_SET_T);
            packer.write(deviceSN.getBytes("GBK"));
            packer.write(MODIFY_DEVICE_CALLS_SET_T);
            packer.write(callsType);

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

        // The buffer comes back with readerIndex 0 and writerIndex just past the tail byte, so the
        // whole frame is readable.
        return buf;
    }
}
