/*
 * Runs the sketch end to end against a local GalleryServer, which the sketch reaches because the
 * http proxy system properties send its requests there. share writes a tone recording, starts the
 * sketch, enters the name and clicks the share button. The tests then poll exporter fields that
 * another thread sets. One test checks the exported files and what the gallery stored. The other
 * checks the failure state when no server answers at the port or the server can't store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Share: the export through the equaliser and the upload, to the gallery stand-in reached through the proxy setting. */
public class ShareTest {
	/**
	 * A fresh folder for each test, deleted after it.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test public void shareExportsTheAugmentedRecordingAndUploadsBoth() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		HttpServer gallery = GalleryServer.start(0, folder.newFolder("gallery"));
		File sketchFolder = folder.newFolder("sketch");
		File original = new File(sketchFolder, "gus.wav"), augmented = new File(sketchFolder, "gus_aug.wav");
		Sketch sketch = share(sketchFolder, gallery.getAddress().getPort(), "gus");
		try {
			YDKM.AudioExporter exporter = sketch.ydkm.recordScreen.exporter;
			// Both conditions must hold together: the export and upload are done and the start
			// time has been reset.
			Sketch.waitFor(() -> exporter.finished && exporter.startTime == 0);
			String configuration = sketch.ydkm.recordScreen.bde.toString();
			// The equaliser's settings are saved beside the recording as <name>_freq.config, in
			// exactly its text form.
			assertEquals(configuration, new String(Files.readAllBytes(new File(sketchFolder, "gus_freq.config").toPath())));
			// The tone sits in band 3, so this passes only if the exported file is more than twice
			// as loud as the original.
			assertTrue(rms(augmented) > 2 * rms(original));
			File submission = new File(folder.getRoot(), "gallery/" + exporter.submissionHandle);
			// The server numbers submissions by the entries in its folder plus one, so the first
			// one in an empty folder is "1".
			assertEquals("1", exporter.submissionHandle);
			// The server stores a plain form field as <field>.txt and a file part under its field
			// name with the file's extension.
			assertEquals("gus", read(submission, "username.txt"));
			assertEquals(configuration, read(submission, "configuration.txt"));
			assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(submission, "fileOriginal.wav").toPath()));
			assertArrayEquals(Files.readAllBytes(augmented.toPath()), Files.readAllBytes(new File(submission, "fileAugmented.wav").toPath()));
		} finally {
			sketch.close();
			gallery.stop(0);
		}
	}

	@Test public void uploadWithNoTokenHostOrNoAnswerShowsFailed() throws Exception {
		// Starting and stopping a server gives a port where nothing listens.
		HttpServer gone = GalleryServer.start(0, folder.newFolder("gone"));
		int gonePort = gone.getAddress().getPort();
		gone.stop(0);
		// a gallery whose folder is a file can't store the submission, and gives the upload no answer
		HttpServer broken = GalleryServer.start(0, folder.newFile("broken"));
		try {
			for (int port : new int[] { gonePort, broken.getAddress().getPort() }) {
				Sketch sketch = share(folder.newFolder(), port, "hal");
				try {
					YDKM.AudioExporter exporter = sketch.ydkm.recordScreen.exporter;
					// This waits on the uploader thread ending, because a failed upload never sets
					// finished.
					Sketch.waitFor(() -> exporter.uploader.getState() == Thread.State.TERMINATED);
					assertEquals("UPLOAD FAILED", exporter.message);
					// After a failure, uploading stays true and finished stays false.
					assertTrue(exporter.uploading && !exporter.finished);
				} finally {
					sketch.close();
				}
			}
		} finally {
			broken.stop(0);
		}
	}

	// starts the sketch with a recording of <name>.wav and the gallery behind the proxy at the port, and shares
	static Sketch share(File sketchFolder, int port, String name) throws Exception {
		// These properties are process-wide and stay set after the test; each call overwrites
		// them.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Sketch.tone(new File(sketchFolder, name + ".wav"), 1);
		Sketch sketch = new Sketch(sketchFolder);
		sketch.enter(name);
		// The share button's position; click returns only after a later frame has handled the
		// events.
		sketch.click(100, 650);
		return sketch;
	}

	static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	// the root mean square of a 16-bit recording's samples
	static double rms(File wav) throws Exception {
		// Only the PCM data is read, without the header; the bytes are taken as signed 16-bit
		// little-endian, as Sketch.tone writes them.
		byte[] pcm = AudioSystem.getAudioInputStream(wav).readAllBytes();
		double sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// The low byte is masked so that it is not sign-extended, and the high byte keeps the
			// sign: bytes 0x10 and 0xFF give 0xFF10, which is -240.
			short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += s * (double) s;
		}
		// The divisor counts the samples of both channels; with no samples the result is 0/0,
		// which is NaN.
		return Math.sqrt(sum / (pcm.length / 2));
	}
}
