// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
package controlP5;

import processing.core.PApplet;

public class Controller {
	ControlP5 cp5;
	String name;
	int id = -1, x, y, w, h;
	float value;
	boolean visible = true;

	public void setId(int id) { this.id = id; }
	public int id() { return id; }
	public float value() { return value; }
	public void show() { visible = true; }
	public void hide() { visible = false; }

	public void setValue(float value) {
		this.value = value;
		cp5.invoke("controlEvent", new ControlEvent(this));
	}

	void draw(PApplet p) {
	}

	// a press, drag or release (MouseEvent's action) at mouse height y
	void mouse(float y, int action) {
	}
}
