// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
package controlP5;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class Button extends Controller {
	ControllerSprite sprite;

	public void setSprite(ControllerSprite sprite) { this.sprite = sprite; }

	void draw(PApplet p) {
		if (sprite != null) p.image(sprite.image, x, y, w, h);
	}

	// a button acts when it is released, as in controlP5
	void mouse(float y, int action) {
		if (action == MouseEvent.RELEASE) {
			cp5.invoke(name);
			cp5.invoke("controlEvent", new ControlEvent(this));
		}
	}
}
