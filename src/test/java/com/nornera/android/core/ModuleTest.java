package com.nornera.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest
{
    private final List<String> calls = new ArrayList<>();

    private Module<Object> module(final String name, final boolean failing, Module... dependencies)
    {
        return new Module<Object>(name, dependencies)
        {
            @Override
            protected void onInit(Context context, Object options)
            {
                calls.add("init " + name);
                if (failing)
                {
                    throw new IllegalStateException(name);
                }
            }

            @Override
            protected void onStart(Context context, Object options)
            {
                calls.add("start " + name);
            }
        };
    }

    @Test
    public void initializeRunsDependenciesFirstAndEachModuleOnce()
    {
        Module<Object> main = module("main", false);
        Module<Object> analytics = module("analytics", false, main);
        Module<Object> sdk = module("sdk", false, main, analytics);
        Context context = RuntimeEnvironment.getApplication();

        sdk.initialize(context, null);
        main.initialize(context, null);

        assertEquals("[init main, init analytics, init sdk, start main, start analytics, start sdk]", calls.toString());
    }

    @Test
    public void failingModuleIsDisabledAndNotStartedWhileTheOthersRun()
    {
        Module<Object> main = module("main", false);
        Module<Object> broken = module("broken", true, main);

        broken.initialize(RuntimeEnvironment.getApplication(), null);

        assertFalse(broken.isEnabled());
        assertTrue(main.isEnabled());
        assertEquals("[init main, init broken, start main]", calls.toString());
        assertTrue(main.isValidAndInvalidate());
        assertFalse(main.isValid());
    }
}
