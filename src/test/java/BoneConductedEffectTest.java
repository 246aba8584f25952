/*
 * Tests an 80-band equaliser for 1024-sample blocks at 44100 Hz through its text form and its
 * processing. A configuration is read with '|' or ',' between values and written with four
 * decimals and a decimal point under any locale. Too many values, or a band index outside 0 to 79,
 * leave every band at 1. process changes a block in place, and a scaled band raises a tone in its
 * range.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

/** The equaliser's rules: its configuration string, its bands and its effect on a signal. */
public class BoneConductedEffectTest {
	/**
	 * The equaliser is an inner class, so it needs a YDKM instance to be built.
	 */
	YDKM.BoneConductedEffect bde = new YDKM().new BoneConductedEffect(1024, 44100);
	/**
	 * The text form with all 80 bands at scale 1.
	 */
	String ones = "1.0000" + "|1.0000".repeat(79);

	@Test public void configurationReadsBothSeparatorsAndWritesDecimalPoints() {
		Locale locale = Locale.getDefault();
		// The German locale writes a decimal comma, so the decimal points checked below show that
		// the output ignores the locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			bde.fromString("2.5|3");
			assertTrue(bde.toString().startsWith("2.5000|3.0000|1.0000|"));
			bde.fromString("4,1.5");
			assertTrue(bde.toString().startsWith("4.0000|1.5000|1.0000|"));
		} finally {
			// Restored in finally because the default locale is process-wide and would reach later
			// tests.
			Locale.setDefault(locale);
		}
	}

	@Test public void configurationLongerThanTheBandsIsRefused() {
		// 81 values are given, and all bands stay at 1, so the whole string is refused rather than
		// cut to 80.
		bde.fromString("2" + "|2".repeat(80));
		assertEquals(ones, bde.toString());
	}

	@Test public void bandsOutOfRangeAreIgnored() {
		bde.setBandScale(-1, 3);
		bde.setBandScale(80, 3);
		assertEquals(ones, bde.toString());
	}

	@Test public void processChangesTheSignalOnlyWhereABandIsScaled() {
		float[] signal = new float[1024];
		// A tone of exactly 10 cycles per 1024 samples, which is FFT bin 10, at peak 0.2.
		for (int i = 0; i < signal.length; i++) signal[i] = 0.2f * (float) Math.sin(2 * Math.PI * 10 * i / 1024);
		float[] sample = signal.clone();
		bde.process(sample);
		assertArrayEquals(signal, sample, 1e-4f);
		bde.setBandScale(1, 3); // band 1 holds FFT bins 6 to 11
		bde.process(sample);
		// A scale of 3 on the tone's band turns its 0.2 peak into about 0.6.
		assertEquals(0.6f, max(sample), 0.01f);
	}

	static float max(float[] sample) {
		float max = 0;
		for (float s : sample) max = Math.max(max, Math.abs(s));
		return max;
	}
}
