package com.ixveren.myav.remote2;

import android.content.Context;
import android.view.View;

import com.ixveren.myav.MyAV;

/**
 * The IR hub: sends one "IR--repeats--delayMs--pronto" code (already split on "--") on the IR
 * hardware that the route "dongle!name!port" names. The route is column 45 of the device row, or
 * for device 999 the powerOnDevices entry of host slot, or else the first "^IRB" hub found or the
 * phone's own emitter. GBH, ORV, BRL, GEE and KIR are network hubs loaded as device rows whose
 * column 31 is the name; IOB is the phone.
 */
public class IrSender2 {
	private static final IrSender globalCache = new IrSender();

	public static void sendCodes(Context context, String[] codeParts, int device, int index, int slot, View v) {
		if (codeParts == null || codeParts.length < 4) {
			return;
		}
		int repeats = Integer.parseInt(codeParts[1]);
		int delay = Integer.parseInt(codeParts[2]);
		String code = codeParts[3];
		String route = device < 20 ? MyAV.deviceTable[device][45] : slot >= 0 && slot < MyAV.powerOnDevices.size() ? MyAV.powerOnDevices.get(slot) : null;
		if (route == null || route.split("!").length < 3) {
			int hub = MyAV.deviceModels.indexOf("^IRB");
			route = hub < 0 ? "IOB!IOB!1" : MyAV.powerOnDevices.get(hub).split("!")[0] + "!" + MyAV.deviceNames.get(hub) + "!1";
		}
		String[] part = route.split("!");
		if (part[0].equals("IOB")) {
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
		if (part[0].equals("GBH")) {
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
}
