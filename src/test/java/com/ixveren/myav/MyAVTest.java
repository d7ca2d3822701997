package com.ixveren.myav;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixveren.myav_harman_trial.R;

@RunWith(RobolectricTestRunner.class)
public class MyAVTest {
	@Test
	public void startsWithItsMainLayoutOnScreen() {
		MyAV activity = Robolectric.buildActivity(MyAV.class).setup().get();
		assertNotNull(activity.findViewById(R.id.main));
		assertTrue(MyAV.baseUrl.endsWith("/"));
	}
}
