package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest
{

    @Test
    public void linkIntentFromApplicationContextStartsANewTask()
    {
        Context context = RuntimeEnvironment.getApplication();

        Intent intent = IntentUtils.getIntentForVideo(context, "http://127.0.0.1/clip.mp4");

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/clip.mp4", intent.getDataString());
        assertEquals("video/mp4", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

}
