/*
 * Checks two client-side behaviours against a logged-in app: frames split over two reads are
 * joined by the Netty client handler, and the Tools helpers for months-until-date and ordered
 * digits. The handler runs in an EmbeddedChannel, so no socket is opened, and a dispatched frame
 * is seen only through the online button's text.
 */
package com.belmeza.bladema;

import android.widget.Button;

import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.client.NettyClientBootstrap;
import com.belmeza.bladema.request.HeartBeatRequest;
import com.belmeza.bladema.utils.Tools;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FrameTest extends AppTestBase {

    /**
     * A frame built by a request class, split over two reads, is put together by the client's handler and dispatched by
     * AnalyticData; so is a heartbeat reply [0, 13, 0] whose first read ends in a body byte 0x0D: the declared length decides.
     */
    @Test
    public void heartbeatFrameSplitOverTwoReadsSetsOnline() throws Exception {
        MainActivityStyle main = login("admin", "123456");
        Button online = main.findViewById(R.id.btn_onLine);
        EmbeddedChannel channel = new EmbeddedChannel(App.getNettyInstance().new NettyClientHandler());
        ByteBuf frame = new HeartBeatRequest().getBuf();
        // Reads bytes 2 to 5 of the built heartbeat as one int through Tools.bytesToInt and
        // expects 2.
        assertEquals(2, Tools.bytesToInt(new byte[]{frame.getByte(2), frame.getByte(3), frame.getByte(4), frame.getByte(5)}, 0));
        ByteBuf body0D = Unpooled.wrappedBuffer(new byte[]{(byte) 0xFA, (byte) 0xFB, 4, 0, 0, 0, (byte) 0x93, 0, 0x0D, 0, 0x0D});
        for (ByteBuf f : new ByteBuf[]{frame, body0D}) {
            // Each round first forces the off-line text and waits for it, so the on-line text seen
            // afterwards can only come from this frame's dispatch.
            android.os.Message offline = android.os.Message.obtain();
            offline.arg1 = MainActivityStyle.OFF_LINE;
            MainActivityStyle.handler.sendMessage(offline);
            waitFor("offline", () -> online.getText().toString().equals(String.format(str(R.string.off_line), App.getNettyInstance().getServerName())));
            // readRetainedSlice hands over the first 7 or 9 bytes and advances f's reader index,
            // so the next write carries only the rest. The retain keeps the shared memory alive if
            // the pipeline releases the slice.
            channel.writeInbound(f.readRetainedSlice(f == frame ? 7 : 9));
            channel.writeInbound(f);
            waitFor("online", () -> online.getText().toString().equals(String.format(str(R.string.on_line), App.getNettyInstance().getServerName())));
        }
    }

    /** The service-expiry filter's month count, and the password order rule. */
    @Test
    public void monthsUntilServiceEndAndOrderedDigits() {
        // Locale.US keeps the formatted digits ASCII whatever the default locale is.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 3);
        assertEquals(3, Tools.calDiffMonth(day.format(c.getTime())));
        c.add(Calendar.MONTH, -5);
        assertEquals(-2, Tools.calDiffMonth(day.format(c.getTime())));
        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        // One month less a day gives 0, so a partial month is not counted.
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(0, Tools.calDiffMonth(day.format(c.getTime())));
        assertEquals(0, Tools.calDiffMonth(""));

        assertTrue(Tools.isOrderNumeric("123456"));
        assertTrue(Tools.isOrderNumeric("987654"));
        assertFalse(Tools.isOrderNumeric("123457"));
        assertFalse(Tools.isOrderNumeric("abcdef"));
    }
}
