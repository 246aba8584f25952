// Stand-in for toxiclibs (served by no registry here): only what YDKM calls.
// update(): a Verlet step for each free particle, then the springs' passes, then the world bounds.
package toxi.physics2d;

import java.util.ArrayList;

import toxi.geom.Rect;
import toxi.geom.Vec2D;

public class VerletPhysics2D {
	Vec2D gravity;
	int iterations;
	float drag, timeStep;
	Rect bounds;
	ArrayList<VerletParticle2D> particles = new ArrayList<VerletParticle2D>();
	ArrayList<VerletSpring2D> springs = new ArrayList<VerletSpring2D>();

	public VerletPhysics2D(Vec2D gravity, int iterations, float drag, float timeStep) {
		this.gravity = gravity;
		this.iterations = iterations;
		this.drag = drag;
		this.timeStep = timeStep;
	}

	public void setGravity(Vec2D gravity) { this.gravity = gravity; }
	public void setWorldBounds(Rect bounds) { this.bounds = bounds; }
	public void addParticle(VerletParticle2D p) { particles.add(p); }
	public void addSpring(VerletSpring2D s) { springs.add(s); }

	public void update() {
		float t2 = timeStep * timeStep;
		for (VerletParticle2D p : particles) {
			if (p.locked) continue;
			float vx = (p.x - p.previous.x) * (1 - drag), vy = (p.y - p.previous.y) * (1 - drag);
			if (gravity != null) {
				vx += gravity.x * t2;
				vy += gravity.y * t2;
			}
			p.previous.set(p);
			p.x += vx;
			p.y += vy;
		}
		for (int i = 0; i < iterations; i++)
			for (VerletSpring2D s : springs)
				s.update();
		if (bounds != null) {
			for (VerletParticle2D p : particles) {
				p.x = Math.max(bounds.x, Math.min(bounds.x + bounds.width, p.x));
				p.y = Math.max(bounds.y, Math.min(bounds.y + bounds.height, p.y));
			}
		}
	}
}
