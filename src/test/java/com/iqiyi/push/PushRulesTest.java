package com.iqiyi.push;

import android.content.Context;

import com.iqiyi.push.filter.MessageFilterManager;
import com.iqiyi.pushsdk.PushSdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the push jobs rest on: the channel a device without a vendor ROM gets, and the drop of a
 * message id already seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDeviceWithoutVendorRomGetsTheXiaomiChannel() {
        assertEquals("4", PushSdkUtils.getPushType(context));
        assertFalse(PushSdkUtils.isHuawei(context));
    }

    @Test
    public void aRepeatedMessageIdIsDroppedAndANewOneIsNot() {
        MessageFilterManager filter = MessageFilterManager.getInstance();
        assertFalse(filter.filterMessage(context, "msg-1"));
        assertTrue(filter.filterMessage(context, "msg-1"));
        assertFalse(filter.filterMessage(context, "msg-2"));
        // an empty id is never treated as a repeat
        assertFalse(filter.filterMessage(context, ""));
        assertFalse(filter.filterMessage(context, ""));
    }

    @Test
    public void theSameMessageUnderAnotherIdIsDropped() {
        MessageFilterManager filter = MessageFilterManager.getInstance();
        assertFalse(filter.filterMessage(context, "msg-1$$$task-7"));
        // the second field after "$$$" names the same message a second time
        assertTrue(filter.filterMessage(context, "msg-2$$$task-7"));
        assertFalse(filter.filterMessage(context, "msg-3$$$task-8"));
    }
}
