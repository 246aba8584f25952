// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
// Controllers are drawn only by draw() and take the mouse only while they are drawn.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {
	PApplet applet;
	int colorActive, colorBackground, colorForeground, colorLabel;
	ArrayList<Controller> controllers = new ArrayList<Controller>();
	Controller pressed;
	int drawnFrame = -2;

	public ControlP5(PApplet applet) {
		this.applet = applet;
		applet.registerMethod("mouseEvent", this);
	}

	public void setAutoDraw(boolean autoDraw) {
		// this stand-in never draws by itself
	}

	public void setColorActive(int c) { colorActive = c; }
	public void setColorBackground(int c) { colorBackground = c; }
	public void setColorForeground(int c) { colorForeground = c; }
	public void setColorLabel(int c) { colorLabel = c; }

	<C extends Controller> C add(C c, String name, float value, int x, int y, int w, int h) {
		c.cp5 = this;
		c.name = name;
		c.value = value;
		c.x = x;
		c.y = y;
		c.w = w;
		c.h = h;
		controllers.add(c);
		return c;
	}

	public Button addButton(String name, float value, int x, int y, int w, int h) {
		return add(new Button(), name, value, x, y, w, h);
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
		Slider s = add(new Slider(), name, value, x, y, w, h);
		s.min = min;
		s.max = max;
		return s;
	}

	public Controller controller(String name) {
		for (Controller c : controllers)
			if (c.name.equals(name)) return c;
		return null;
	}

	public void draw() {
		drawnFrame = applet.frameCount;
		for (Controller c : controllers)
			if (c.visible) c.draw(applet);
	}

	public void mouseEvent(MouseEvent e) {
		if (e.getAction() == MouseEvent.PRESS && drawnFrame >= applet.frameCount - 1) {
			for (Controller c : controllers)
				if (c.visible && e.getX() >= c.x && e.getX() < c.x + c.w && e.getY() >= c.y && e.getY() < c.y + c.h)
					pressed = c;
		}
		if (pressed != null) pressed.mouse(e.getY(), e.getAction());
		if (e.getAction() == MouseEvent.RELEASE) pressed = null;
	}

	// calls the sketch's method; what it throws is printed, not passed on
	void invoke(String method, Object... args) {
		try {
			Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[] { ControlEvent.class };
			applet.getClass().getMethod(method, types).invoke(applet, args);
		} catch (InvocationTargetException e) {
			System.err.println("controlP5: " + method + "() threw " + e.getCause());
		} catch (ReflectiveOperationException e) {
			// the sketch has no such method
		}
	}
}
