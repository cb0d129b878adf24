package com.nornera.android.core.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.private_.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    public static class StoredConfig extends ConfigurationModel
    {
        public StoredConfig(Context context)
        {
            super(context, 1);
        }

        @Override
        public void reset()
        {
        }
    }

    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
    }

    @After
    public void tearDown()
    {
        SharedPreferencesManager.reset(context);
    }

    @Test
    public void valuesReadBackFromANewStoreInstance()
    {
        Set<String> names = new HashSet<>(Arrays.asList("a,b", "c;d"));
        SharedPreferencesManager.getInstance(context).getEntry("entry")
                .put("text", "key:value; \"quoted\" & more")
                .put("count", 3)
                .put("time", 1234567890123L)
                .put("on", true)
                .put("names", names)
                .commit();

        SharedPreferencesManager.getInstance(context).resetEntries();
        SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry("entry");

        assertEquals("key:value; \"quoted\" & more", entry.getString("text"));
        assertEquals(3, entry.getInt("count"));
        assertEquals(1234567890123L, entry.getLong("time"));
        assertTrue(entry.getBoolean("on"));
        assertEquals(names, entry.getStringSet("names", null));
    }

    @Test
    public void encryptedModelReadsBackAndIsNotStoredAsPlainText()
    {
        StoredConfig config = new StoredConfig(context);
        config.mSelfUpdateInterval = 5000;
        config.mLastUpdateTimestamp = 77;
        assertTrue(config.save(context));

        String raw = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString(StoredConfig.class.getName(), "");
        assertFalse(raw.contains("su_time"));

        SharedPreferencesManager.getInstance(context).resetEntries();
        StoredConfig restored = new StoredConfig(context);
        assertEquals(5000, restored.mSelfUpdateInterval);
        assertEquals(77, restored.mLastUpdateTimestamp);
    }
}
