// Stand-in for toxiclibs (served by no registry here): only what YDKM calls.
// A point that keeps its last position, so its velocity is the step it made; heavier points move less.
package toxi.physics2d;

import toxi.geom.Vec2D;

public class VerletParticle2D extends Vec2D {
	Vec2D previous;
	boolean locked;
	float weight = 1;

	public VerletParticle2D(Vec2D position) {
		super(position.x, position.y);
		previous = new Vec2D(x, y);
	}

	public void lock() { locked = true; }
	public void unlock() { locked = false; }
	public void setWeight(float weight) { this.weight = weight; }

	// how far this particle gives way in a spring: 0 when locked
	float give() {
		return locked ? 0 : 1 / weight;
	}
}
