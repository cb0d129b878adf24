package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.Module;
import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ThreadPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskBuilderTest
{
    @After
    public void tearDown() throws InterruptedException
    {
        ThreadPool.waitForThreadsToFinish();
    }

    @Test
    public void backgroundTaskHandsItsResultToTheCallback() throws Exception
    {
        final Thread testThread = Thread.currentThread();
        final Holder<Thread> worker = new Holder<>();
        final Holder<Integer> result = new Holder<>();
        final CountDownLatch done = new CountDownLatch(1);

        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        worker.set(Thread.currentThread());
                        result.set(6 * 7);
                    }
                })
                .onSuccess(new Job()
                {
                    @Override
                    public void run()
                    {
                        done.countDown();
                    }
                })
                .submit();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(42), result.get());
        assertNotSame(testThread, worker.get());
    }

    @Test
    public void errorGoesToTheErrorHandlerAndWithoutOneDisablesTheModule() throws Exception
    {
        final IllegalStateException failure = new IllegalStateException("no network");
        final Holder<Throwable> handled = new Holder<>();
        final CountDownLatch done = new CountDownLatch(1);
        Job failing = new Job()
        {
            @Override
            public void run()
            {
                throw failure;
            }
        };

        TaskBuilder.create().withTask(failing).withErrorHandler(new ErrorHandler()
        {
            @Override
            public void onError(Throwable throwable)
            {
                handled.set(throwable);
                done.countDown();
            }
        }).submit();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(failure, handled.get());

        final CountDownLatch reported = new CountDownLatch(1);
        Module module = new Module("Test")
        {
            @Override
            protected void onError(Throwable error)
            {
                reported.countDown();
            }
        };
        TaskBuilder.create().withTask(failing).withModule(module).submit();
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertFalse(module.isValid());
    }

    @Test
    public void taskOfADisabledModuleOrCancelledBeforeItsDelayDoesNotRun() throws Exception
    {
        final CountDownLatch ran = new CountDownLatch(2);
        Job job = new Job()
        {
            @Override
            public void run()
            {
                ran.countDown();
            }
        };
        Module module = new Module("Test");
        module.disable();

        TaskBuilder.create().withTask(job).withModule(module).submit();
        TaskBuilder.create().withTask(job).withDelay(100).submit().cancel();

        assertFalse(ran.await(500, TimeUnit.MILLISECONDS));
        assertEquals(2, ran.getCount());
    }
}
