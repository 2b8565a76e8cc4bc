/*
 * Parses reply strings in the server's envelope format with JsonParserFirst: a success with data,
 * an error with a code, and a body that is not JSON at all.
 */
package com.talrivik.tosing.module.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The reply envelope {"retCode":0,"retMsg":"...","data":...}. Robolectric supplies Android's org.json.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserFirstTest {

    @Test
    public void successReply() {
        String reply = "{\"retCode\":0,\"retMsg\":\"修改成功\",\"data\":{\"gyqImgUrl\":\"http://127.0.0.1/a.png\"}}";
        // retCode 0 is how a success is recognised.
        assertEquals(0, JsonParserFirst.getRetCode(reply));
        assertEquals("修改成功", JsonParserFirst.getRetMsg(reply));
        // getRetMsgByKey reads the key from inside "data", not from the top level.
        assertEquals("http://127.0.0.1/a.png", JsonParserFirst.getRetMsgByKey(reply, "gyqImgUrl"));
    }

    @Test
    public void errorReply() {
        String reply = "{\"retCode\":2,\"retMsg\":\"密码错误\"}";
        // A nonzero code and its message come through as sent.
        assertEquals(2, JsonParserFirst.getRetCode(reply));
        assertEquals("密码错误", JsonParserFirst.getRetMsg(reply));
    }

    @Test
    public void replyThatIsNotJsonIsAFailureWithAMessage() {
        String reply = "<html>502 Bad Gateway</html>";
        // A body that is not JSON must not look like success, and it still yields some message to
        // show the user.
        assertNotEquals(0, JsonParserFirst.getRetCode(reply));
        assertFalse(JsonParserFirst.getRetMsg(reply).isEmpty());
    }
}
