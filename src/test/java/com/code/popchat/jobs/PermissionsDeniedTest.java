package com.code.popchat.jobs;

import static org.junit.Assert.assertNull;

import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launched without its permissions, the app asks; denied, it explains and Cancel leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsDeniedTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void deniedPermissionsLeaveTheApp() {
        app.launch(false).waitFor("permission request:").answerPermissions(false)
                .waitFor("Some permissions are required").pick("Cancel");
        assertNull(app.activity());
    }
}
