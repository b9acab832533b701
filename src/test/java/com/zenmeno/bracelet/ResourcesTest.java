package com.zenmeno.bracelet;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void appResourcesAreLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.zenmeno.bracelet", app.getPackageName());
        assertEquals("Bracelet", app.getString(R.string.app_name));
    }
}
