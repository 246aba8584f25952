/*
 * Drives the real sketch through Sketch, in the test's temporary folder. start opens it, and play
 * also writes a two-second tone, enters the name and presses space to play it. Each test posts key
 * or mouse events, then syncs or polls before it reads the sketch's fields. Positions aim at
 * controls: record at (100,540), play and pause at (100,600), and the sliders along the bottom.
 * close runs after every test.
 */
import static controlP5.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.event.MouseEvent;

/** The home and record screens, through the running sketch. */
public class SketchTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Sketch sketch;
	YDKM ydkm;

	Sketch start() throws Exception {
		sketch = new Sketch(folder.getRoot());
		ydkm = sketch.ydkm;
		return sketch;
	}

	/**
	 * This runs even when a test fails, so no sketch window outlives its test; sketch is null if
	 * start never ran.
	 */
	@After public void close() throws Exception {
		if (sketch != null) sketch.close();
	}

	// starts with a recording of <name>.wav already there, and plays it
	void play(String name) throws Exception {
		Sketch.tone(new File(folder.getRoot(), name + ".wav"), 2);
		start().enter(name);
		sketch.key(' ', ' ');
		sketch.sync();
	}

	@Test public void homeScreenDraws() throws Exception {
		start();
		assertEquals(1280, ydkm.width);
		assertEquals(720, ydkm.height);
		// The pixels are read on the animation thread through call, so they are not read while a
		// frame is drawing.
		int titleRed = sketch.call(() -> {
			int red = 0;
			ydkm.loadPixels();
			for (int x = 60; x < 340; x++)
				for (int y = 80; y < 230; y++) {
					int pixel = ydkm.pixels[y * ydkm.width + x];
					if (ydkm.red(pixel) > 150 && ydkm.green(pixel) < 30) red++;
				}
			return red;
		});
		// Over 1000 strongly red pixels (red above 150, green below 30) among the 42000 in the 280
		// by 150 area of the title.
		assertTrue(titleRed > 1000);
		assertTrue(ydkm.homeScreen.active);
	}

	@Test public void nameEntryKeepsLettersDigitsSpaceAndDot() throws Exception {
		// Enter with no name yet leaves the home screen, as the null record screen shows.
		start().key(PApplet.ENTER, PApplet.ENTER);
		// Upper case is lowered and "!" is dropped, so this gives "ab1 ."; the coded UP key adds
		// nothing.
		sketch.type("Ab1 .!");
		sketch.key((char) PApplet.CODED, PApplet.UP);
		sketch.sync();
		assertNull(ydkm.recordScreen);
		assertEquals("ab1 .", ydkm.homeScreen.username);
		// Starting from "ab1 .", Backspace and Delete, then Enter with nothing typed, leave "ab1"
		// as the name.
		sketch.key(PApplet.BACKSPACE, PApplet.BACKSPACE);
		sketch.key(PApplet.DELETE, PApplet.DELETE);
		sketch.enter("");
		assertEquals("ab1", ydkm.recordScreen.username);
		assertTrue(ydkm.recordScreen.active);
		assertFalse(ydkm.homeScreen.active);
	}

	@Test public void recordButtonRecordsIntoNameWav() throws Exception {
		start().enter("ann");
		assertNull(ydkm.recordScreen.player);
		// The same button starts and stops recording; the one-second sleep in between sets the
		// recording's length.
		sketch.click(100, 540);
		assertTrue(ydkm.recording);
		assertFalse(shown(ydkm.playButton));
		Thread.sleep(1000);
		sketch.click(100, 540);
		assertFalse(ydkm.recording);
		// Over 44 bytes means the file holds audio data and not just a canonical WAV header.
		assertTrue(new File(folder.getRoot(), "ann.wav").length() > 44);
		assertTrue(ydkm.recordScreen.player != null && ydkm.recordScreen.playerMod != null);
		assertTrue(shown(ydkm.playButton) && shown(ydkm.shareButton));
		// A new recording sets the equaliser to a preset that starts 1.2, 1.5, 3.6.
		assertTrue(ydkm.recordScreen.bde.toString().startsWith("1.2000|1.5000|3.6000|"));
	}

	@Test public void returningUserLoadsRecordingAndEqualiser() throws Exception {
		Sketch.tone(new File(folder.getRoot(), "bea.wav"), 1);
		// Only two values are given, so bands 2 and up keep scale 1, and slider 1 takes band 1's
		// 3.5.
		Files.write(new File(folder.getRoot(), "bea_freq.config").toPath(), "2.5|3.5".getBytes());
		start().enter("bea");
		assertTrue(ydkm.recordScreen.player != null && shown(ydkm.playButton));
		assertTrue(ydkm.recordScreen.bde.toString().startsWith("2.5000|3.5000|1.0000|"));
		assertEquals(3.5f, ydkm.allSliders.get(1).value(), 0);
		assertEquals(1f, ydkm.allSliders.get(2).value(), 0);
	}

	@Test public void playPauseLoopsBothWithTheOriginalMuted() throws Exception {
		play("cy");
		YDKM.RecordScreen screen = ydkm.recordScreen;
		assertTrue(screen.player.isLooping() && screen.playerMod.isLooping());
		// The original loops muted beside the equalised copy, so only the equalised sound is heard
		// until the channel is switched.
		assertTrue(screen.player.isMuted() && !screen.playerMod.isMuted());
		assertTrue(screen.playerMod.hasEffect(screen.bde));
		assertTrue(shown(ydkm.allSliders.get(0)) && !shown(ydkm.recordButton));
		assertTrue(ydkm.helpScreen.active);
		// The play button pauses; the sliders then hide and the record and share buttons come
		// back.
		sketch.click(100, 600);
		assertFalse(ydkm.playing || screen.player.isPlaying() || screen.playerMod.isPlaying());
		assertFalse(shown(ydkm.allSliders.get(0)));
		assertTrue(shown(ydkm.recordButton) && shown(ydkm.shareButton));
	}

	@Test public void clickOnPlayerLabelSwitchesChannel() throws Exception {
		play("dan");
		// The press is on the player label; the wait comes before the release so the switch is
		// seen while the mouse is still down.
		sketch.mouse(MouseEvent.PRESS, 1000, 632);
		Sketch.waitFor(() -> !ydkm.recordScreen.player.isMuted());
		sketch.mouse(MouseEvent.RELEASE, 1000, 632);
		assertTrue(ydkm.recordScreen.playerMod.isMuted());
	}

	@Test public void dragOnSliderSetsItsBand() throws Exception {
		play("eve");
		sketch.mouse(MouseEvent.PRESS, 627, 630);
		sketch.mouse(MouseEvent.DRAG, 627, 589);
		sketch.mouse(MouseEvent.RELEASE, 627, 589);
		sketch.sync();
		// The slider runs from y 639 at value 0.95 up to y 539 at value 7, so y 589 is halfway:
		// 0.95 + 0.5 * 6.05 = 3.975.
		assertEquals(PApplet.map(589, 639, 539, 0.95f, 7), ydkm.allSliders.get(3).value(), 1e-4);
		// Field 3 of the equaliser's text must match slider 3, which shows that dragging a slider
		// sets its band.
		assertEquals(ydkm.allSliders.get(3).value(), Float.parseFloat(ydkm.recordScreen.bde.toString().split("\\|")[3]), 1e-4);
	}

	@Test public void helpTogglesWithHAndClosesOnMousePress() throws Exception {
		start().enter("fay");
		// A lower or upper case H toggles help; a later mouse press anywhere closes it.
		sketch.key('h', 'H');
		sketch.sync();
		assertTrue(ydkm.helpScreen.active);
		sketch.key('H', 'H');
		sketch.sync();
		assertFalse(ydkm.helpScreen.active);
		sketch.key('h', 'H');
		sketch.mouse(MouseEvent.PRESS, 700, 100);
		sketch.sync();
		assertFalse(ydkm.helpScreen.active);
	}
}
