/*
 * Opens StartActivity on a new Device and checks its first state: phone field and buttons shown,
 * SMS code row hidden, technician login button in the layout.
 */
package com.seldelio.intercommonitorb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherShowsPhoneFieldAndButtons() throws Exception {
        // try-with-resources closes the Device even when an assertion fails.
        try (Device device = new Device()) {
            StartActivity start = device.open(StartActivity.class);
            assertEquals(View.VISIBLE, start.findViewById(R.id.etPhoneNamber).getVisibility());
            assertEquals(View.VISIBLE, start.findViewById(R.id.btnConfirm).getVisibility());
            assertEquals(View.VISIBLE, start.findViewById(R.id.btnTechLoginShow).getVisibility());
            assertEquals(View.GONE, start.findViewById(R.id.llSmsPassword).getVisibility());
            assertNotNull(start.findViewById(R.id.btnTechLogin));
        }
    }
}
