// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
// A vertical bar, filled from the bottom up to its value.
package controlP5;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class Slider extends Controller {
	float min, max;
	String valueLabel = "";
	int valueLabelColor;

	public void setValueLabel(String label) { valueLabel = label; }
	public void setColorValueLabel(int c) { valueLabelColor = c; }

	public void setValue(float value) {
		super.setValue(PApplet.constrain(value, min, max));
	}

	void mouse(float y, int action) {
		if (action != MouseEvent.RELEASE) setValue(PApplet.map(y, this.y + h, this.y, min, max));
	}

	void draw(PApplet p) {
		float top = PApplet.map(value, min, max, y + h, y);
		p.noStroke();
		p.fill(cp5.colorBackground);
		p.rect(x, y, w, h);
		p.fill(cp5.pressed == this ? cp5.colorActive : cp5.colorForeground);
		p.rect(x, top, w, y + h - top);
		p.fill(valueLabelColor);
		p.text(valueLabel, x, y + h + 12);
	}
}
