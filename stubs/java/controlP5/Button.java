// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller {
	ControllerSprite sprite;

	public void setSprite(ControllerSprite sprite) { this.sprite = sprite; }

	void draw(PApplet p) {
		if (sprite != null) p.image(sprite.image, x, y, w, h);
	}

	void mouse(float y, boolean press) {
		if (press) {
			cp5.invoke(name);
			cp5.invoke("controlEvent", new ControlEvent(this));
		}
	}
}
