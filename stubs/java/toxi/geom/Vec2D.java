// Stand-in for toxiclibs (served by no registry here): only what YDKM calls.
// add, sub and scale return a new vector; normalize, rotate and set change this one.
package toxi.geom;

public class Vec2D {
	public float x, y;

	public Vec2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static Vec2D randomVector() {
		double angle = Math.random() * 2 * Math.PI;
		return new Vec2D((float) Math.cos(angle), (float) Math.sin(angle));
	}

	public Vec2D add(Vec2D v) { return new Vec2D(x + v.x, y + v.y); }
	public Vec2D add(float dx, float dy) { return new Vec2D(x + dx, y + dy); }
	public Vec2D sub(Vec2D v) { return new Vec2D(x - v.x, y - v.y); }
	public Vec2D scale(float s) { return new Vec2D(x * s, y * s); }

	public Vec2D normalize() {
		float length = (float) Math.sqrt(x * x + y * y);
		if (length > 0) {
			x /= length;
			y /= length;
		}
		return this;
	}

	public Vec2D rotate(float theta) {
		float c = (float) Math.cos(theta), s = (float) Math.sin(theta);
		float rx = x * c - y * s;
		y = x * s + y * c;
		x = rx;
		return this;
	}

	public Vec2D set(Vec2D v) {
		x = v.x;
		y = v.y;
		return this;
	}
}
