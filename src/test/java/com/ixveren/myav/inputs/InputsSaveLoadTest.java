package com.ixveren.myav.inputs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The receiver's inputs saved in settings.avrinputs come back with every column in its place. */
@RunWith(RobolectricTestRunner.class)
public class InputsSaveLoadTest {

	@Test
	public void savedInputsComeBackInOrderWithTheirLabelsColoursAndDevices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File db = app.getDatabasePath("settings");
		db.getParentFile().mkdirs();
		try (InputStream in = app.getAssets().open("settings.db")) {
			Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		InputRepository inputs = new InputRepository();
		inputs.reset();
		// label, type, assigned device, macro, command, power-on, user label, colour, selected colour
		inputs.addInput(999, "BD", "", "BDP", "", "", "", 2, -1, -1, -1, 7, "SIBD", "1", "Films", "#112233", "#445566");
		inputs.addInput(999, "TV", "", "TV", "", "", "", -1, -1, -1, -1, -1, "SITV", "", "", "", "");
		inputs.addInput(999, "BDP", "", "!BDP", "", "", "", 3, -1, -1, -1, -1, "NOAVR-3", "", "", "", "");
		MyAV.currentDevice = 999;
		new ChannelLoader().saveInputs(null, app, "AVRX1000");

		inputs.reset();
		new ChannelLoader().loadInputs(null, app, "AVRX1000");
		assertEquals(3, inputs.count());
		List<String> bd = inputs.getInputRow(0);
		assertEquals("BD", bd.get(0));
		assertEquals("2", bd.get(6));
		assertEquals("7", bd.get(10));
		assertEquals("SIBD", bd.get(11));
		assertEquals("1", bd.get(13));
		assertEquals("#112233", bd.get(14));
		assertEquals("#445566", bd.get(15));
		assertEquals("Films", bd.get(16));
		assertEquals("SITV", inputs.getCommand(1));
		// a device's own tile is kept without its device number while no device is selected
		assertEquals("NOAVR-999", inputs.getCommand(2));

		// with a device selected, device tiles are left out of the save
		MyAV.currentDevice = 0;
		new ChannelLoader().saveInputs(null, app, "AVRX1000");
		MyAV.currentDevice = 999;
		inputs.reset();
		new ChannelLoader().loadInputs(null, app, "AVRX1000");
		assertEquals(2, inputs.count());
		inputs.reset();
		new ChannelLoader().loadInputs(null, app, "AVR-X2000");
		assertEquals(0, inputs.count());
	}
}
