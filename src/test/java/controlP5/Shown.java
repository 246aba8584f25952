package controlP5;

/** Test helper: whether the sketch shows a controller. */
public class Shown {
	/**
	 * Reads the controller's visible flag, not what was drawn.
	 */
	public static boolean shown(Controller c) {
		return c.visible;
	}
}
