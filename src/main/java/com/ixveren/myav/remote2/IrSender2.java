package com.ixveren.myav.remote2;

import android.content.Context;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

/**
 * The IR hub: sends one "IR--repeats--delayMs--pronto" code (already split on "--") on the IR
 * hardware that the route "dongle!name!port" names. The route is column 45 of the device row, or
 * for device 999 the powerOnDevices entry of host slot, or else the first "^IRB" hub found or the
 * phone's own emitter. GBH, ORV, BRL, GEE and KIR are network hubs loaded as device rows whose
 * column 31 is the name; IOB is the phone. In IR-learn mode a key with no code yet (15 characters
 * or fewer, as "IR--1--0--null") learns its code from the hub instead.
 */
public class IrSender2 {
	private static final IrSender globalCache = new IrSender();

	public static void sendCodes(Context context, String[] codeParts, int device, int index, int slot, View v) {
		boolean learn = AppState.active && device < 20 && codeParts != null && String.join("--", codeParts).length() <= 15;
		if (codeParts == null || codeParts.length < 4 && !learn) {
			return;
		}
		int repeats = Integer.parseInt(codeParts[1]);
		int delay = Integer.parseInt(codeParts[2]);
		String code = learn ? null : codeParts[3];
		String route = device < 20 ? MyAV.deviceTable[device][45] : slot >= 0 && slot < MyAV.powerOnDevices.size() ? MyAV.powerOnDevices.get(slot) : null;
		if (route == null || route.split("!").length < 3) {
			int hub = MyAV.deviceModels.indexOf("^IRB");
			route = hub < 0 ? "IOB!IOB!1" : MyAV.powerOnDevices.get(hub).split("!")[0] + "!" + MyAV.deviceNames.get(hub) + "!1";
		}
		String[] part = route.split("!");
		if (part[0].equals("IOB")) {
			if (learn) {
				return;
			}
			new ConsumerIrSender().transmit(context, repeats, delay, code, device);
			return;
		}
		int hub = 0;
		while (hub < 20 && !part[1].equals(MyAV.deviceTable[hub][31])) {
			hub++;
		}
		if (hub == 20) {
			return;
		}
		if (learn) {
			learn(context, part[0], hub, device, index, v);
		} else if (part[0].equals("GBH")) {
			globalCache.sendRaw(context, repeats, delay, code, Integer.parseInt(part[2]), hub);
		} else if (part[0].equals("ORV")) {
			new NetworkIrSender().sendRepeated(repeats, delay, code, hub, device, -1);
		} else if (part[0].equals("BRL")) {
			new BroadlinkIrSender().sendCode(context, hub, device, code);
		} else if (part[0].equals("GEE")) {
			new GeeklinkSender().sendGeeklink(repeats, delay, code, hub);
		} else {
			new UdpIrSender().sendUdp(repeats, delay, code, hub);
		}
	}

	/** Learns the code of key index of device on the hub and stores it in the tables and myuserIRDB. */
	private static void learn(final Context context, final String dongle, final int hub, final int device, final int index, View v) {
		if (dongle.equals("BRL")) {
			new BroadlinkIrSender().learnCode(context, hub, device, v.getId(), index);
			return;
		}
		new Thread() {
			public void run() {
				int[] learned = dongle.equals("GBH") ? IrSender.captureIr(context, hub) : dongle.equals("ORV") ? new NetworkIrSender().learnCode(hub, device) : new int[1];
				if (learned.length > 1) {
					String pronto = new IrCodeBuilder().buildProntoCode(learned);
					MyAV.commandTable[device][0][index] = "IR--1--0--" + pronto;
					IrDatabaseHelper db = new IrDatabaseHelper(context, "myuserIRDB", null, 1);
					db.getWritableDatabase().execSQL("UPDATE buttons SET code=? WHERE command=? AND codeset=? AND make=? AND type=?", new Object[] {pronto,
							MyAV.commandTable[device][2][index], MyAV.deviceTable[device][11], MyAV.deviceTable[device][0], MyAV.deviceTable[device][2]});
					db.close();
				}
			}
		}.start();
	}
}
