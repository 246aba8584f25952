import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** The real sketch, started as YDKM.main starts it, with the given sketch folder; events are posted to it. */
public class Sketch {
	final YDKM ydkm = new YDKM();
	final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

	Sketch(File folder) throws InterruptedException {
		// Processing calls a registered post() after each draw, so the queued tasks run on the
		// animation thread.
		ydkm.registerMethod("post", this);
		// The sketch path decides where <name>.wav and its configuration are read and written.
		PApplet.runSketch(new String[] { "--bgcolor=#c0c0c0", "--sketch-path=" + folder, "YDKM" }, ydkm);
		// Past frame 2, setup has run and drawing has begun.
		waitFor(() -> ydkm.frameCount > 2);
	}

	// runs the tasks on the sketch's animation thread, after each frame
	public void post() {
		for (Runnable task; (task = tasks.poll()) != null; ) task.run();
	}

	<T> T call(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		tasks.add(task);
		// A task not run within 30 s throws a TimeoutException instead of hanging the test.
		return task.get(30, TimeUnit.SECONDS);
	}

	/** Waits until the events posted so far have been handled: the frame after the one a task first runs in. */
	void sync() throws Exception {
		int frame = call(() -> ydkm.frameCount);
		while (call(() -> ydkm.frameCount) == frame);
	}

	void key(char key, int keyCode) {
		ydkm.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, keyCode));
	}

	void type(String text) {
		for (char c : text.toCharArray()) key(c, c);
	}

	void mouse(int action, int x, int y) {
		ydkm.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
	}

	void click(int x, int y) throws Exception {
		mouse(MouseEvent.PRESS, x, y);
		mouse(MouseEvent.RELEASE, x, y);
		sync();
	}

	/** Types the name and Enter, and waits for the record screen. */
	void enter(String name) throws Exception {
		type(name);
		key(PApplet.ENTER, PApplet.ENTER);
		waitFor(() -> ydkm.recordScreen != null);
		sync();
		waitFor(() -> ydkm.recordScreen.screenOffset.get() < 1);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms and fails with "timed out" after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Writes a recording of a tone at FFT bin 20 (of 1024 samples at 44.1 kHz), in band 3, as if recorded before. */
	static void tone(File file, float seconds) throws Exception {
		// 44.1 kHz, 16-bit, stereo, signed, little-endian: 4 bytes per frame.
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		int frames = (int) (seconds * 44100);
		ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++) {
			// 20 cycles per 1024 samples is about 861 Hz (20 × 44100 / 1024), at 6000 of 32767.
			short sample = (short) (6000 * Math.sin(2 * Math.PI * 20 * i / 1024));
			pcm.putShort(sample).putShort(sample);
		}
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, frames);
		AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
	}

	void close() throws Exception {
		// stop runs between frames on the animation thread; the window is disposed after.
		call(() -> { ydkm.stop(); return null; });
		ydkm.dispose();
		ydkm.frame.dispose();
	}
}
