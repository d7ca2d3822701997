// Stand-in for the HTC IR helper SDK, which no registry serves: a device without it, so MyAV.irHelper stays null here.
package htc;

public class IrHelper {
	private boolean started;

	public boolean isReady() {
		return started;
	}

	public void start() {
		started = true;
	}
}
