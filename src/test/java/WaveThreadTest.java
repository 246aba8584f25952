import static org.junit.Assert.assertTrue;

import org.junit.Test;

import toxi.geom.Rect;
import toxi.geom.Vec2D;
import toxi.physics2d.VerletParticle2D;
import toxi.physics2d.VerletPhysics2D;

/** The record screen's wave threads, in a physics set up as RecordScreen.setupPhysics sets it. */
public class WaveThreadTest {
	YDKM ydkm = new YDKM();

	// how far the thread reaches from its origin after some frames at the given shape target
	float reach(float shapeTarget) {
		// Fixed seeds give both reach() calls the same random and noise draws, so only the target
		// differs.
		ydkm.randomSeed(1);
		ydkm.noiseSeed(1);
		// 50 spring passes, no drag, time step 1 and no gravity.
		VerletPhysics2D physics = new VerletPhysics2D(null, 50, 0.0f, 1.0f);
		physics.setGravity(new Vec2D(0, 0));
		physics.setWorldBounds(new Rect(0, 0, 1280, 720));
		VerletParticle2D origin = new VerletParticle2D(new Vec2D(853, 260));
		physics.addParticle(origin);
		YDKM.WaveThread2D thread = ydkm.new WaveThread2D(physics, 25, origin, 0.98f);
		origin.lock();
		thread.shapeInterpolator.target(shapeTarget);
		float reach = 0;
		for (int frame = 0; frame < 120; frame++) {
			thread.update();
			physics.update();
		}
		for (VerletParticle2D p : thread.chain)
			reach = Math.max(reach, (float) Math.hypot(p.x - origin.x, p.y - origin.y));
		return reach;
	}

	@Test public void louderLevelSwingsTheThreadFurther() {
		// At rest the target is 0.9; loud is 0.5 × 30 + 0.9 = 15.9.
		float atRest = reach(0.9f), loud = reach(0.5f * 30 + 0.9f);
		assertTrue(atRest + " vs " + loud, loud > 3 * atRest);
	}
}
