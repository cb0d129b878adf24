package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nornera.android.core.communication.Await;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewDownloadManagerTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageIsDownloadedIntoTheViewAndServedFromTheCacheAfterwards() throws Exception
    {
        ContextHolder.setContext(context);
        String url = server.get().url("files/image.png");

        ImageView first = new ImageView(context);
        Await<Void> loaded = new Await<>();
        assertTrue(ImageViewDownloadManager.with(context).load(url).listener(loaded).into(first));
        loaded.result();
        assertEquals(16, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        ImageView second = new ImageView(context);
        assertFalse(ImageViewDownloadManager.with(context).load(url).into(second));
        assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, server.get().received("files/image.png").size());
    }

    @Test
    public void anImageThatFailedIsRequestedAgain() throws Exception
    {
        ContextHolder.setContext(context);
        String url = server.get().url("files/missing.png");
        ImageView view = new ImageView(context);
        for (int i = 0; i < 2; i++)
        {
            Await<Void> failed = new Await<>();
            assertTrue(ImageViewDownloadManager.with(context).load(url).listener(failed).into(view));
            failed.error();
        }
    }
}
