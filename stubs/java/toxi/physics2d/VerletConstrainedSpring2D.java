// Stand-in for toxiclibs (served by no registry here): only what YDKM calls.
// A spring that moves each of its particles at most its rest length in one step.
package toxi.physics2d;

public class VerletConstrainedSpring2D extends VerletSpring2D {

	public VerletConstrainedSpring2D(VerletParticle2D a, VerletParticle2D b, float restLength, float strength) {
		super(a, b, restLength, strength);
	}

	void move(VerletParticle2D p, float dx, float dy) {
		float step = (float) Math.sqrt(dx * dx + dy * dy);
		// Caps at the rest length here; toxiclibs caps at its limit field, unbounded by default.
		float cap = step > restLength ? restLength / step : 1;
		super.move(p, dx * cap, dy * cap);
	}
}
