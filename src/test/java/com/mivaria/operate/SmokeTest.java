package com.mivaria.operate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("Operate SDK", c.getString(c.getResources().getIdentifier("thee_ope_init_prompt_sdk_name", "string", c.getPackageName())));
    }
}
