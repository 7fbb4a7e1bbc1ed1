/*
 * Helpers for converting between strings, bytes and hexadecimal text, mostly with the GBK charset.
 * encode writes a string's GBK bytes as two uppercase hex digits each; decode reverses it by
 * pairing digits through hex2Dec and decoding the bytes as GBK. getChars decodes a GBK byte array
 * to chars, and main prints byte counts in the default encoding.
 */
package com.belmeza.bladema;

import com.belmeza.bladema.utils.Constant;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class Test implements Constant {

    /**
     * 将默认编码的字节按"unicode"解码，再将其默认编码字节按GBK解码
     */
    public static String getUTF8StringFromGBKString(String strSrc) {
        try {

            String strTmp=new String(strSrc.getBytes(),"unicode");
            String strT=new String(strTmp.getBytes(),"gbk");

            return strT;
        } catch (UnsupportedEncodingException e) {
            throw new InternalError();
        }
    }
    public static void main(String[] args) {
        System.out.println("-----"+"ABC".getBytes().length+"---");
        System.out.println("-----"+"你哦陈".getBytes().length+"---");
    }
    /**
     * Masks to the unsigned value, so byte -1 becomes 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xff;
    }
    /**
     * Pads to at least four lowercase hex digits, e.g. 26 gives 001a.
     */
    public static String numToHex16(int b) {
        return String.format("%04x", b);
    }

    public static char[] getChars(byte b[]) {
        Charset cs = Charset.forName("GBK");
        ByteBuffer bb = ByteBuffer.allocate(b.length);
        bb.put(b);
        ((Buffer) bb).flip();
        CharBuffer cb = cs.decode(bb);
        // The decoded buffer's backing array can be longer than its content, so only the chars up
        // to the limit are copied.
        return Arrays.copyOf(cb.array(), cb.limit());
    }

    /**
     * Maps one hex digit in either case to 0-15; any other char gives -1.
     */
    private static int hex2Dec(char ch) {
        int dec = -1;
        if (ch == '0') {
            dec = 0;
        } else if (ch == '1') {
            dec = 1;
        } else if (ch == '2') {
            dec = 2;
        } else if (ch == '3') {
            dec = 3;
        } else if (ch == '4') {
            dec = 4;
        } else if (ch == '5') {
            dec = 5;
        } else if (ch == '6') {
            dec = 6;
        } else if (ch == '7') {
            dec = 7;
        } else if (ch == '8') {
            dec = 8;
        } else if (ch == '9') {
            dec = 9;
        } else if (ch == 'a' || ch == 'A') {
            dec = 10;
        } else if (ch == 'b' || ch == 'B') {
            dec = 11;
        } else if (ch == 'c' || ch == 'C') {
            dec = 12;
        } else if (ch == 'd' || ch == 'D') {
            dec = 13;
        } else if (ch == 'e' || ch == 'E') {
            dec = 14;
        } else if (ch == 'f' || ch == 'F') {
            dec = 15;
        }
        return dec;
    }
    public static String decode(String hexStr) throws UnsupportedEncodingException{
        String ret = null;
        // Null, empty or odd-length input returns null, since each byte needs two digits.
        if (hexStr == null || "".equals(hexStr) || hexStr.length() % 2 != 0) {
            return ret;
        }
        int byteLength = hexStr.length() / 2;
        byte[]bytes = new byte[byteLength];
        for (int i = 0; i < bytes.length; i++) {
            int temp = hex2Dec(hexStr.charAt(2 * i)) * 16 + hex2Dec(hexStr.charAt(2 * i + 1));
            // Values 128-255 are moved into the signed byte range, e.g. "C4" gives 12*16+4 = 196,
            // stored as -60.
            bytes[i] = (byte) (temp<128?temp:temp-256);
        }
        ret = new String(bytes, "gbk");
        return ret;
    }

    public static String toHexString(String s){
        String str="";
        if(s=="") {
            return str;
        }
        for (int i=0;i<s.length();i++){
            int ch = s.charAt(i);
            // Each char code is written without padding, so 'A' (65) gives "41".
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    private static String hexString="0123456789ABCDEF";

    public static String encode(String str) throws UnsupportedEncodingException {
        //按GBK编码获取字节数组
        byte[] bytes=str.getBytes("GBK");
        StringBuilder sb=new StringBuilder(bytes.length*2);
        //将字节数组中每个字节拆解成2位16进制整数
        for(int i=0;i<bytes.length;i++)
        {
            // High nibble first: for byte 0xC4 (-60), &0xf0 gives 0xC0, shifted to 12, 'C'; the
            // low nibble 4 then gives '4', so the pair is "C4".
            sb.append(hexString.charAt((bytes[i]&0xf0)>>4));
            sb.append(hexString.charAt((bytes[i]&0x0f)>>0));
        }
        return sb.toString();
    }
}
