// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
package controlP5;

public class ControlEvent {
	Controller controller;

	ControlEvent(Controller controller) { this.controller = controller; }

	public Controller controller() { return controller; }
}
