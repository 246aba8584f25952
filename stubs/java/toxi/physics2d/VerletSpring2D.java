// Stand-in for toxiclibs (served by no registry here): only what YDKM calls.
// Pulls or pushes its two particles towards its rest length, split by their weights, scaled by its strength.
package toxi.physics2d;

public class VerletSpring2D {
	VerletParticle2D a, b;
	float restLength, strength;

	public VerletSpring2D(VerletParticle2D a, VerletParticle2D b, float restLength, float strength) {
		this.a = a;
		this.b = b;
		this.restLength = restLength;
		this.strength = strength;
	}

	public float getRestLength() { return restLength; }
	public void setRestLength(float restLength) { this.restLength = restLength; }
	public void setStrength(float strength) { this.strength = strength; }

	void update() {
		float dx = b.x - a.x, dy = b.y - a.y;
		float distance = (float) Math.sqrt(dx * dx + dy * dy) + 1e-6f;
		float giveA = a.give(), giveB = b.give();
		if (giveA + giveB == 0) return;
		// A locked partner counts 0 here, so the free particle closes the whole gap; toxiclibs
		// still splits by both weights.
		float f = (distance - restLength) / (distance * (giveA + giveB)) * strength;
		move(a, dx * f * giveA, dy * f * giveA);
		move(b, -dx * f * giveB, -dy * f * giveB);
	}

	void move(VerletParticle2D p, float dx, float dy) {
		p.x += dx;
		p.y += dy;
	}
}
