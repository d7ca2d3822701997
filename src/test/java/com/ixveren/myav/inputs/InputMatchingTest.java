package com.ixveren.myav.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.TileGridBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How devices are matched to the receiver's inputs after a device load. */
@RunWith(RobolectricTestRunner.class)
public class InputMatchingTest {

	@Test
	public void devicesTakeTheirTypesInputOrTheirSlotsAndOthersGetTheirOwnTile() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyAV.deviceTable = new String[20][99];
		device(0, "AVRX1000", "AVR");
		device(1, "UBP-X700", "BDP");
		device(2, "BDP-S1", "BDP");
		device(3, "KD-55", "TV")[42] = "5";
		device(4, "VPL", "!PROJECTOR");
		MyAV.activeZone = 0;
		MyAV.showHelpText = false;
		InputRepository inputs = new InputRepository();
		inputs.reset();
		for (String name : new String[] {"TV", "DVD", "BD", "AUX1"}) {
			inputs.addInput(999, name, "", "", "", "", "", -1, -1, -1, -1, -1, "SI" + name, "", "", "", "");
		}
		inputs.setSlot(3, 5);
		LinearLayout grid = new TileGridBuilder().buildTileGrid(activity, activity, 0);
		activity.setContentView(grid);

		new InputAssigner().assignDevices(activity, activity, 1);

		// rows now: TV, NOAVR-4, DVD, BD, AUX1
		// the player takes BD, the first of its type's names, not DVD; the second player none
		assertEquals(1, inputs.getProductNum(3));
		assertEquals("BDP", inputs.getType(3));
		assertEquals("UBP-X700", label(grid, inputs.getLayoutId(3)));
		assertNull(inputs.getType(2));
		assertEquals(-1, inputs.indexOfProduct(2));
		// the TV's stream number is AUX1's slot, so it takes AUX1 and leaves TV untyped
		assertEquals(3, inputs.getProductNum(4));
		assertEquals("TV", inputs.getType(4));
		assertNull(inputs.getType(0));
		// the projector has no input: a row NOAVR-4 at 1 and a tile found by that row's id
		assertEquals("NOAVR-4", inputs.getCommand(1));
		View own = grid.findViewById(inputs.getLayoutId(1));
		assertEquals("NOAVR-4", own.getTag());
		assertEquals("SIAUX1", grid.findViewById(inputs.getLayoutId(4)).getTag());
	}

	String[] device(int i, String model, String type) {
		MyAV.deviceTable[i][1] = model;
		MyAV.deviceTable[i][2] = type;
		return MyAV.deviceTable[i];
	}

	String label(LinearLayout grid, int id) {
		RelativeLayout tile = grid.findViewById(id);
		return ((TextView) ((LinearLayout) tile.getChildAt(2)).getChildAt(0)).getText().toString();
	}
}
