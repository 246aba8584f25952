// Stand-in for the controlP5 library (served by no registry here): only what YDKM calls.
// A button's picture, drawn through its mask once the mask is enabled.
package controlP5;

import processing.core.PImage;

public class ControllerSprite {
	PImage image, mask;

	public ControllerSprite(ControlP5 cp5, PImage image, int w, int h) {
		this.image = image;
	}

	public void setMask(PImage mask) { this.mask = mask; }

	public void enableMask() { image.mask(mask); }
}
