package com.ixveren.myav;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyAVTest {
	@Test
	public void firstStartCopiesDatabasesAndShowsTheNoDevicesScreen() throws Exception {
		Runs.reset(); // an earlier test's scan loop ends first; hosts on 127.0.0.1
		ActivityController<MyAV> controller = Robolectric.buildActivity(MyAV.class).setup();
		MyAV activity = controller.get();
		View main = activity.findViewById(R.id.main);
		assertNotNull(main);
		long end = System.currentTimeMillis() + 40000;
		while (main.findViewWithTag("MANIP") == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		for (String tag : new String[] {"MANIP", "MANSEARCH", "BLSEARCH", "SETTINGS-ADV"}) {
			assertNotNull(tag, main.findViewWithTag(tag));
		}
		ArrayList<View> title = new ArrayList<View>();
		main.findViewsWithText(title, "No devices found", View.FIND_VIEWS_WITH_TEXT);
		assertTrue("the title from the dialogs database", !title.isEmpty());
		for (String db : new String[] {"myDB", "myIRDB", "myuserIRDB", "products_found", "settings", "dialogs", "user_channels"}) {
			assertTrue(db, activity.getDatabasePath(db).exists());
		}
		controller.pause().stop().destroy();
	}
}
