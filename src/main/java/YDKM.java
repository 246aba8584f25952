/*
 * Records a short voice clip from the line input, lets the user reshape it with a per-band FFT
 * equalizer, and then exports and uploads both the original and the equalized recording. Typing a
 * name and pressing ENTER on the home screen creates the recording screen, which opens the input,
 * the recorder and any players for an existing recording. Clicks on controlP5 buttons reach the
 * sketch's record, playpause and share methods, and slider moves reach controlEvent, which writes
 * band gains into the shared effect. Share starts an exporter that plays the equalized player
 * through the effect while recording it, then starts an upload thread. That thread reports back
 * through volatile fields that the draw loop polls each frame.
 */
import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControllerSprite;
import controlP5.Slider;
import controlP5.Toggle;

import ddf.minim.AudioEffect;
import ddf.minim.AudioInput;
import ddf.minim.AudioPlayer;
import ddf.minim.AudioRecorder;
import ddf.minim.AudioSource;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import processing.core.PApplet;
import processing.core.PFont;

import toxi.geom.Rect;
import toxi.geom.Vec2D;
import toxi.physics2d.VerletConstrainedSpring2D;
import toxi.physics2d.VerletParticle2D;
import toxi.physics2d.VerletPhysics2D;
import toxi.physics2d.VerletSpring2D;

/**
 * Each frame, draw runs update and then draws the home, record and help screens in that order, so
 * the help overlay is painted last and sits on top.
 */
public class YDKM extends PApplet {
	// ==========================================================================================
	// parameters you can change
	// ==========================================================================================
	int BAND_NUM = 80; 			// how many EQ divisions do you want
	
	// ==========================================================================================
	// literal variables
	// ==========================================================================================
	String setting;
	/**
	 * Loaded in setup after the screens are built, which works because the screens only read these
	 * fonts inside draw.
	 */
	PFont titleFont, paragraphFont, detailFont;
	String VERSION = "1.0.6"; 
	
	// ==========================================================================================
	// main application specific declarations
	// ==========================================================================================
	HomeScreen homeScreen;
	/**
	 * Stays null until HomeScreen.dismiss creates it, so update, draw and stop test it before use.
	 */
	RecordScreen recordScreen;
	HelpScreen helpScreen;
	ControlP5 controlP5;
	Toggle buttonPlay, buttonRecord, buttonPlayModified;

	// ==========================================================================================
	// setup
	// ==========================================================================================
	public void setup() {
		// The fixed 1280x720 canvas matches the hard-coded layout coordinates used throughout,
		// such as sliders from x=560 and the player label at x=990.
		size(1280, 720, OPENGL);
		hint(ENABLE_NATIVE_FONTS);
		hint(DISABLE_DEPTH_TEST);
		
		// Several timings count frames, so they assume 30 fps. A 30-frame cursor blink lasts one
		// second, and the exporter's fake progress step every 5 frames gives 6 steps per second.
		frameRate(30);
		smooth();
		setting = "";
		// Controls must exist before any RecordScreen is built, because setupPlayers shows and
		// hides these buttons and pushes band values into the sliders.
		setupControls();
		
		// screens
		homeScreen = new HomeScreen(this, width, height);
		helpScreen = new HelpScreen(this, width, height);

		// fonts
		titleFont = loadFont("HelveticaNeue-Bold-60.vlw");
		paragraphFont = loadFont("HelveticaNeue-Light-18.vlw");
		detailFont = loadFont("HelveticaNeue-UltraLight-12.vlw");
	}
	
	// ==========================================================================================
	// update
	// ==========================================================================================
	public void update() {
		// All three screens advance their easing integrators here before anything is drawn, so
		// each frame draws positions that are already updated.
		homeScreen.update();
		if (recordScreen != null)
			recordScreen.update();
		helpScreen.update();
	} 
	
	// ==========================================================================================
	// draw
	// ==========================================================================================
	public void draw() { 
		// Processing does not call update on its own, so draw calls it first.
		update();

		// The background is cleared every frame. Screens slide by drawing at their own integrator
		// offsets, not by moving earlier pixels.
		background(230);
		homeScreen.draw(0, 0);
		if (recordScreen != null)
			recordScreen.draw(0, 0);
		helpScreen.draw(0, 0);
	}
	
	// ==========================================================================================
	// helpers
	// ==========================================================================================
	public void drawAudioSource(AudioSource source, int x, int y, int w, int h) {
		// The height is split into quarters: the left channel is centred at h/4 and the right at
		// 3h/4, and each sample is scaled by h/4. With h=200, a left sample of 0.5 lands at
		// y=50+25=75.
		pushMatrix();
		translate(x, y);
		int h4 = h/4;
		// Each pass draws a segment from sample i to i+1, so the loop stops one short of the
		// buffer size. The right buffer is assumed to be as long as the left.
		for (int i = 0; i < source.left.size()-1; i++) {
			line(map(i, 0, source.left.size(), 0, w), h4 + (source.left.get(i)*(h4)), 
					map(i+1, 0, source.left.size(), 0, w), h4 + (source.left.get(i+1)*(h4)));
			line(map(i, 0, source.left.size(), 0, w), h4*3+(source.right.get(i)*(h4)), 
					map(i+1, 0, source.left.size(), 0, w), h4*3+(source.right.get(i+1)*(h4)));

		}
		popMatrix();
	}
	
	/**
	 * Draws each averaged band as a bar rising from the bottom edge, four pixels per unit of
	 * amplitude.
	 */
	public void drawFFT (FFT fft, int x, int y, int w, int h) {
		pushMatrix();
		translate(x, y);
		// w and avgSize are both ints, so the bar width is floored. With w=400 and 80 bands, each
		// bar is 5 px.
		float bandWidth = w / fft.avgSize();
		for (int i = 0; i < fft.avgSize(); i++) {
			rect(map(i, 0, fft.avgSize(), 0, w), h - (fft.getAvg(i)*4), bandWidth, (fft.getAvg(i)*4));
		}
		popMatrix();
	}

	// ==========================================================================================
	// reset/stop
	// ==========================================================================================
	public void stop() {
		// Closes the recording screen's audio lines and Minim before Processing's own shutdown
		// runs.
		if (recordScreen != null) 
			recordScreen.stop();
		super.stop();
	}

		// ==========================================================================================
		// Audio Renderer
		// ==========================================================================================
		class AudioExporter {
			/**
			 * Renders the equalized file in real time: the player replays the clip through the
			 * effect while an AudioRecorder captures its output, so an export lasts as long as the
			 * clip. The stages are idle (startTime 0, finished true), exporting, uploading, and
			 * finished with a handle.
			 */
			Minim minim;
			AudioPlayer player;
			AudioRecorder recorder;
			BoneConductedEffect effect;
			String filename;
			long startTime;
			/**
			 * Volatile because the Uploader thread writes these flags, progress, message and the
			 * handle while the animation thread reads them in update and draw.
			 */
			volatile boolean exporting, uploading, finished; 
			Uploader uploader;
			volatile String message;
			volatile float progress;
			/**
			 * Left empty until the upload thread reads a non-empty first line from the submission
			 * URL. Both draw and Uploader.run treat empty as "no result".
			 */
			volatile String submissionHandle;
			
			AudioExporter (Minim minim, AudioPlayer player, BoneConductedEffect effect, String filename) {
				this.message = "";
				this.submissionHandle = "";
				this.minim = minim;
				this.player = player;
				this.effect = effect; 
				// Starts out finished with startTime 0, so update does nothing until start is
				// called.
				this.finished = true;
				this.startTime = 0;
				this.filename = filename;
				this.exporting = false;
				this.uploading = false;
				this.uploader = null;
			}
			
			/**
			 * Does nothing if there is no player. Otherwise it rewinds and pauses first, so the
			 * recorder, created on the player's output, captures the clip from its first sample.
			 */
			public void start() {
				if (player != null) {
					player.rewind();
					player.pause();
					this.recorder = minim.createRecorder(player, filename, true);
					println(player.length());
					// Clearing first keeps the effect from being applied twice, because toggleAll
					// has already attached the same effect to this same player.
					player.clearEffects();
					player.addEffect(effect); 
					player.play();
					// millis() is positive by the time a user can trigger export, so a non-zero
					// startTime doubles as the "export started" marker tested in update and draw.
					recorder.beginRecord();
					startTime = millis();
					finished = false; 
					exporting = true;
					uploading = false;
					progress = 0;
					message = "";
				}
			}

			/**
			 * Polled once per frame from RecordScreen.update. play() runs the clip once without
			 * looping, so isPlaying turning false marks the end of the clip. Only then is the
			 * recording closed and saved to disk and the upload thread started.
			 */
			public void update() {
				if (startTime > 0 && !finished) {
					if (exporting) {
						if (!player.isPlaying()) {
							recorder.endRecord();
							recorder.save();
							exporting = false;
							uploading = true;
							finished = false;
							// The uploader is attached by exportAugmentedAudio before start.
							// Because exporting is cleared here, this branch runs only once, and
							// so Thread.start is called only once.
							if (uploader != null) {
								uploader.start();
							}
						}
					}
					else if (uploading) {
						// The uploader sets progress to 10 when the POST begins. From there the
						// bar creeps up one point every 5 frames and stops below 95 until the
						// thread sets 100. At 30 fps, going from 10 to 95 takes about 14 seconds.
						if (progress >= 10 && progress < 95 && (frameCount % 5) == 0) progress += 1;
					}
				}
			}

			public void draw() {
				if (exporting) {
					// While exporting, progress is the playback position as a percentage. At 1500
					// ms into a 6000 ms clip it is 25.
					progress = map(player.position(), 0, player.length(), 0, 100);
					message = "PROCESSING FILES";
				}
				
				if (exporting || uploading) {
					noStroke();
					fill(200);
					rect(300, height-200, width-600, 3);
					fill(187, 0, 0);
					// The bar spans width-600 = 680 px, so progress 25 fills 170 px of it.
					rect(300, height-200, map(progress, 0, 100, 0, width-600), 3);
					textFont(detailFont);
					textSize(10);
					text(message, 300, height - 180);
				}
				
				// Once the upload thread marks the exporter finished and a handle exists, the
				// submission page opens once. Setting startTime to 0 moves later frames into the
				// branch below, which shows the thank-you text.
				if (startTime > 0 && finished) {
					if (!submissionHandle.equals("")) {
						// The handle returned by the server is appended as the query parameter of
						// the submission page.
						String submissionUrl = "http://gallery.example/works/voice/submission.php?k=" + submissionHandle;
						startTime = 0;
						finished = true;
						link(submissionUrl);
					}
				}
				else if (startTime <= 0 && finished && !submissionHandle.equals("")) {
					fill(187, 0, 0);
					textFont(titleFont);
					textSize(50);
					textAlign(CENTER);
					text("THANK YOU FOR PARTICIPATING", width/2, height - 180);
					
					textFont(paragraphFont);
					textSize(18);
					fill(160);
					text("Your submission will open in a new browser window. You can now close the app. \n" +
						 "For more information, visit http://gallery.example/works/voice/", width/2, height - 135);
					textAlign(LEFT);
				}
			}
		}
				
		// ==========================================================================================
		// BONE CONDUCTED EQUALIZER
		// ==========================================================================================
		class BoneConductedEffect implements AudioEffect {
			/**
			 * Minim calls process on each audio buffer. The buffer is moved into the frequency
			 * domain, each bin is multiplied by the gain of its band, and the result is
			 * transformed back.
			 */
			private FFT fft;
			/**
			 * One gain per linear band, BAND_NUM in total. A value of 1 leaves a band unchanged.
			 */
			private float[] bandScale;

			public BoneConductedEffect(int bufferSize, float sampleRate) {
				fft = new FFT(bufferSize, sampleRate);
				// Groups the spectrum into BAND_NUM equal-width linear averages. avgSize then
				// returns that count, which process uses to map bins to bands.
				fft.linAverages(BAND_NUM);
				bandScale = new float[BAND_NUM];

				for (int i = 0; i < BAND_NUM; i++)
					bandScale[i] = 1;
			}

			/**
			 * Indices outside 0..length-1 are ignored without error.
			 */
			public void setBandScale(int band, float scale) {
				if (band < bandScale.length && band >= 0)
					bandScale[band] = scale;
			}

			/**
			 * Works on a copy, then writes the inverse transform back into the caller's array, so
			 * the audio is changed in place.
			 */
			public void process(float[] sample) {
				float[] output = new float[sample.length];
				arraycopy(sample, output);
				fft.forward(output);

				// With a 1024-sample buffer, specSize is 513 and avgSize is 80, so avgWidth is 6
				// after integer division. The loop then scales bins 0..479 and leaves bins
				// 480..512 at their original level. Bin 13 maps to band 13/6 = 2.
				int avgWidth = fft.specSize() / fft.avgSize();
				for (int i = 0; i < fft.avgSize() * avgWidth; i++) {
					fft.scaleBand(i, bandScale[i / avgWidth]);
				}

				fft.inverse(output);
				arraycopy(output, sample);
			}

			/**
			 * Each stereo channel goes through the same FFT object one after the other, with
			 * identical gains.
			 */
			public void process(float[] sample1, float[] sample2) {
				process(sample1);
				process(sample2);
			}
			
			/**
			 * Writes every gain with four decimals, joined by '|', for example
			 * "1.2000|1.5000|...". The comma-to-dot swap undoes locales where nf uses a decimal
			 * comma. fromString reads this form back, and it is also sent as the upload's
			 * configuration field.
			 */
			public String toString() {
				String result = "";
				for (int i=0; i<bandScale.length; i++) {
					if (i>0) result += "|";
					result += nf(bandScale[i], 1, 4).replace(',','.');
				}
				return result;
			}
			
			/**
			 * Splits on '|' first. If that leaves a single piece, it retries with ','. A list
			 * longer than bandScale is ignored as a whole. A shorter list sets only the leading
			 * bands, so the 15-value default preset changes bands 0..14 and leaves the rest at
			 * their current values.
			 */
			public void fromString(String settings) {
				String[] numbers = split(settings, "|");
				if (numbers.length == 1) numbers = split(settings, ",");
				if (numbers.length <= bandScale.length) {
					for (int i=0; i<numbers.length; i++) {
						bandScale[i] = parseFloat(numbers[i]);
					}
				}
			}
			
			/**
			 * There are only BAND_NUM/4 = 20 sliders (EQ0..EQ19), so only the first 20 band gains
			 * are shown. A failed lookup or cast stops the loop early.
			 */
			public void updateController(ControlP5 controller) {
				for (int i=0; i<allSliders.size(); i++) {
					try {
						Slider s = (Slider)controller.controller("EQ" + i);
						s.setValue(bandScale[i]);
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		
	// ==========================================================================================
	// HELP
	// ==========================================================================================	
	class HelpScreen extends Screen {
		/**
		 * active means the overlay is currently open. shown records that it has opened at least
		 * once, so toggleAll opens it automatically only on the first playback.
		 */
		boolean active = false;
		boolean shown = false;
		Integrator overlayOpacity;

		HelpScreen (PApplet applet, int w, int h) {
			super(applet, w, h);
			// Starts fully transparent. activate eases it toward 220 and dismiss eases it back to
			// 0.
			overlayOpacity = new Integrator(0, 0.1f, 0.5f);
		}

		public void update() {
			overlayOpacity.update();
		}

		public void draw(int x, int y) {
			super.draw(x, y);
			pushMatrix();
			translate(x, y);

			// The dark overlay and its instructions appear only while the recording screen is
			// active and playback is running.
			if (recordScreen != null && recordScreen.active && playing) {
				noStroke();
				fill(0, overlayOpacity.get());
				rect(0, 0, width, height);
				textFont(detailFont);
				textSize(12);
				// The overlay maxes out at 220, so this rescales it to make the text reach full
				// opacity. An overlay at 110 gives text at about 128.
				float opa = map(overlayOpacity.get(), 0, 220, 0, 255);
				fill(255, opa);
				rect(560, 355, 20, 20);
				rect(990, 355, 20, 20);
				fill(0, opa);
				text("1", 567, 370);
				text("2", 997, 370);
				text("1", 567, 370);
				text("2", 997, 370);
				fill(255, opa);
				textFont(paragraphFont);
				textSize(15);
				text("Each slider below represents a frequency segment of your recording, the low frequency on the left. " +
						"You can change the value to amplify a certain frequency to match the output to the voice of yourself. \n\n" +
						"It is possible that you will hear noise when certain low frequency ranges are amplified, please ignore only focus on the voice itself.",
						560, 400, 400, 500);
				text("You can click on the audio source name below to toggle the playback between the original recording and the augmented output. ",
						990, 400, 250, 500);
				textFont(detailFont);
				textSize(10);
				text("FREQUENCY: LOW", 560, 660);
				text("HIGH", 930, 660);
				text("NOW PLAYING", 990, 660);
			}

			// The top-right hint changes with state: a close hint while help is open, a "press H"
			// hint while playing, and nothing otherwise.
			if (recordScreen != null && recordScreen.active) {
				textFont(detailFont);
				textSize(10);
				textAlign(RIGHT);
				if (active) {
					fill(255);
					text("Click to Close Help", 1270, 20);
				}
				else if (playing) {
					fill(80);
					text("Press H for Help", 1270, 20); 
				}
				textAlign(LEFT);
			}

			popMatrix();
		}

		/**
		 * Only starts the fade to 0. The overlay keeps drawing and fading out over the next
		 * frames.
		 */
		public void dismiss() {
			overlayOpacity.target(0);
			active = false;
		}

		/**
		 * Eases in and records that help has been seen, which stops toggleAll from opening it
		 * again on later playbacks.
		 */
		public void activate() {
			overlayOpacity.target(220);
			active = true;
			shown = true;
		}
	}
		
	// ==========================================================================================
	// HOME
	// ==========================================================================================
	class HomeScreen extends Screen {
		/**
		 * Built one character at a time by keyPressed. It later becomes the base name of the .wav
		 * and .config files.
		 */
		String username;
		boolean active = true;
		Integrator screenOffset;

		HomeScreen (PApplet applet, int w, int h) {
			super(applet, w, h);
			screenOffset = new Integrator(0, 0.1f, 0.5f);
			username = "";
		}

		public void update() {
			screenOffset.update();
		}

		public void draw(int x, int y) {
			super.draw(x, y);
			pushMatrix();
			translate(x, y);
			// Applied after the caller's translate, so dismiss can slide the whole page off to the
			// left by easing this offset to -width.
			translate(screenOffset.get(), 0);

			// render title
			textFont(titleFont); 
			textSize(50);
			fill(187, 0, 0);
			text("YOU DON'T\nKNOW ME", 60, 120);

			// render paragraph
			textFont(paragraphFont);
			textSize(18);
			fill(120);
			text("When we hear our own voice we hear it not only through the air but also as bone conducted vibration " +
					"as it travels inside our skull, and we always hear a different voice from what other people are hearing. " +
					"This different voice is never revealed to even family members or closest friends. \n\n" +
					"This project aims to create a simple tool for one to regenerate his or her voice as it is heard by oneself, " +
					"so as to illustrate the difference between what we hear or think we are and that other people perceive of us. \n\n" +
					"Participate now to get your true voice heard. " + 
					"Type your name in the box to the right then press ENTER to start!", 
					60, 210, 380, 1000);

			// version
			textFont(detailFont);
			textSize(12);
			fill(180);
			text("Ver " + VERSION, 60, height-30);

			// draw big letters
			textAlign(CENTER);
			textFont(titleFont); 
			textSize(60);
			fill(30);
			text(username, 850, 310);
			textAlign(LEFT);

			// blinking text cursor
			if (frameCount % 30 <= 15) {
				noStroke();
				// The name is drawn centred at x=850, so the cursor sits 10 px past the name's
				// right edge.
				rect(850 + textWidth(username)/2 + 10, 260, 3, 60);
			}

			popMatrix();
		}

		/**
		 * Building RecordScreen here is what opens the line input and loads any existing
		 * recording. It starts 600 px to the right and eases to 0 while its intro cover fades from
		 * 255 to 0 and the home page slides off.
		 */
		public void dismiss() {
			active = false;
			recordScreen = new RecordScreen(applet, width, height, username);
			recordScreen.active = true;
			recordScreen.screenOffset.set(600);
			recordScreen.screenOffset.target(0);
			recordScreen.introOpacity.target(0);
			screenOffset.target(-width);
		}
	}
	
	// ==========================================================================================
	// RECORD
	// ==========================================================================================
	class RecordScreen extends Screen {
		String username;
		Minim minim;
		AudioInput in;
		AudioRecorder recorder;
		AudioPlayer player, playerMod;
		FFT fft, fftMod;
		BoneConductedEffect bde;
		VerletPhysics2D physics;
		WaveThreadCollection threads;
		/**
		 * Time in millis() of the last click on the player label. draw reads mousePressed every
		 * frame, so the 400 ms gap stops a single click from toggling on every frame.
		 */
		long lastSwitch = 0;
		/**
		 * helpOpacity fades the slider and label captions, introOpacity is a cover over the left
		 * 600 px, and screenOffset slides the page horizontally.
		 */
		Integrator helpOpacity, introOpacity, screenOffset;
		AudioExporter exporter;
		boolean active;

		RecordScreen (PApplet applet, int w, int h, String username) {
			super(applet, w, h);
			this.username = username;
			helpOpacity = new Integrator(0, 0.2f, 0.3f);
			introOpacity = new Integrator(255, 0.2f, 0.3f);
			screenOffset = new Integrator(0, 0.1f, 0.5f);
			// Physics must exist first, because the thread collection adds its particles and
			// springs into it.
			setupPhysics();
			setupAudio();
			exporter = null;
			active = false;
		}

		public void setupPhysics() {
			// toxiclibs world with 50 solver iterations, no drag and a time step of 1. Gravity is
			// then set to zero explicitly.
			physics = new VerletPhysics2D(null, 50, 0.0f, 1.0f);
			physics.setGravity(new Vec2D(0, 0));
			physics.setWorldBounds(new Rect(0, 0, width, height));
			// Centres the animation at (853, 260) on a 1280x720 canvas: two thirds across and 100
			// px above the middle.
			threads = new WaveThreadCollection(physics, new Vec2D(width*2/3, height/2-100));
		}

		/**
		 * Opens a stereo line input with 1024-sample buffers and a buffered recorder targeting
		 * username.wav.
		 */
		public void setupAudio() {
			minim = new Minim(applet);
			int bufferSize = 1024;
			in = minim.getLineIn(Minim.STEREO, bufferSize);
			String filename = username + ".wav";
			recorder = minim.createRecorder(in, filename, true);

			// load players if possible
			setupPlayers(savePath(filename));
		}

		/**
		 * Loads the same file into two independent players: one plays the original and the other
		 * gets the effect. toggleAll loops both together with one muted, so switching between them
		 * keeps them in sync. Returns false and hides Play when the file is missing.
		 */
		public boolean setupPlayers(String filename) {
			if ((new File(filename)).exists()) {
				player = minim.loadFile(filename, 1024);
				playerMod = minim.loadFile(filename, 1024);

				bde = new BoneConductedEffect(player.bufferSize(), player.sampleRate());
				
				try {
					// Restores the gains saved by exportAugmentedAudio for this name. If the file
					// is missing, loadStrings yields null and the length check throws into the
					// catch. So both a missing file and an empty file fall back to the same
					// 15-value preset.
					String[] config = loadStrings(savePath(username + "_freq.config"));
					if (config.length > 0) {
						bde.fromString(config[0]);
						println(config[0]);
					}
					else {
						bde.fromString("1.2,1.5,3.6,4.2,4.6,5.7,5.5,6.5,6.1,3.7,2.3,2.1,2.1,1.9,1.5");
					}
				} catch (Exception e) {
					bde.fromString("1.2,1.5,3.6,4.2,4.6,5.7,5.5,6.5,6.1,3.7,2.3,2.1,2.1,1.9,1.5");
				}
				
				// Pushes the loaded gains into the first 20 sliders so the UI matches the effect.
				bde.updateController(controlP5);
				
				fft = new FFT(player.bufferSize(), player.sampleRate());
				fftMod = new FFT(playerMod.bufferSize(), playerMod.sampleRate());
				fft.linAverages(BAND_NUM);
				fftMod.linAverages(BAND_NUM);

				println("Players loaded successfully");
				// A recording now exists, so Play and Share become available.
				playButton.show();
				shareButton.show();
				player.printControls();
				return true;
			}
			else {
				println("Players not loaded");
				playButton.hide();
				return false;
			}
		}

		/**
		 * Steps the physics once per frame. The threads follow whichever source matters: the
		 * exporter's player while exporting, both players while either is playing, and the live
		 * input otherwise.
		 */
		public void update() {
			super.update();
			physics.update(); 
			helpOpacity.update();
			introOpacity.update();
			screenOffset.update();

			if (exporter != null && exporter.exporting) 
				threads.update(exporter.player, null);
			else if (player != null && playerMod != null && 
					(player.isPlaying() || playerMod.isPlaying())) 
				threads.update(player, playerMod);
			else
				threads.update(in, null);
			if (exporter != null)
				exporter.update();
		}

		public void draw(int x, int y) {
			pushMatrix();
			translate(x, y);
			translate(screenOffset.get(), 0);
			
			// Auto-draw is turned off in setupControls, so the buttons and sliders appear only
			// when this screen draws them, underneath the later text and threads.
			controlP5.draw();

			textFont(titleFont); 
			textSize(50);
			fill(30);
			text("RECORD", 60, 120);

			// render paragraph
			textFont(paragraphFont); 
			textSize(18); 
			fill(120);
			text(
					"You can record a short clip of your voice, be it an excerpt from your favorite novel, or whatever just happens to be on your mind.\n\n" +
							"After you are finished with recording, adjust the audio with the equalizer tool and try to match the recording to the voice as you hear it yourself.\n\n" +
							"When you are all set, you can choose to participate in the online audio gallery of \"You Don't Know Me\" project and upload your recording. It will show up on project website upon approval.", 
							60, 150, 360, 1000);

			// Threads follow the same source choice as in update, so the drawn shapes match what
			// drives the physics.
			if (exporter != null && exporter.exporting) {
				threads.draw(exporter.player, null); 
			}
			else if (player != null && playerMod != null) {
				threads.draw(player, playerMod);
			}
			else {
				threads.draw(in, null);
			}

			if (player != null && playerMod != null) {
				// draw player labels
				textFont(titleFont); 
				textSize(24);

				// The label shows only while both players run and exactly one is muted, naming
				// whichever one is audible.
				if (player.isPlaying() && playerMod.isPlaying()) {
					if (playerMod.isMuted() && !player.isMuted()) {
						fill(187, 0, 0);
						text("ORIGINAL", 990, 640);
					} else if (!playerMod.isMuted() && player.isMuted()) {
						fill(0, 153, 255);
						text("AUGMENTED", 990, 640);
					}

					// The click area is x 990..1160 and y 625..640. It toggles at most once per
					// 400 ms.
					if (mousePressed && (millis() - lastSwitch) > 400 && 
							mouseX >= 990 && mouseX < 1160 && mouseY >= 625 && mouseY <= 640) {
						toggleChannel(); 
						lastSwitch = millis();
					}
				}
			}


			drawHelp();

			// hide canvas if we are doing fade out
			noStroke();
			// Cover in the background colour over the left 600 px. It hides the page during the
			// slide-in and after toggleIntro fades it back in.
			fill(230, introOpacity.get());
			rect(0, 0, 600, height);
			popMatrix();

			// Drawn after popMatrix, so the progress bar and messages ignore screenOffset and stay
			// at fixed canvas positions.
			if (exporter != null)
				exporter.draw();
		}

		public void drawHelp() {
			fill(160, helpOpacity.get());
			textFont(detailFont); 
			textSize(10);
			text("FREQUENCY: LOW", 560, 660);
			text("HIGH", 930, 660);
			text("NOW PLAYING", 990, 660);					
		}

		/**
		 * Closes the input and both players before stopping Minim itself.
		 */
		public void stop() {
			in.close();
			if (player != null) player.close();
			if (playerMod != null) playerMod.close();
			minim.stop();
		}

		/**
		 * Toggles capture. Stopping closes both players before save, because they read the file
		 * that save overwrites, and then reloads them. Starting makes a fresh recorder each time.
		 * The sketch-level recording flag set here is read by YDKM.record right after this call
		 * returns.
		 */
		public void record() {
			println("Record");
			if (recorder.isRecording()) { 
				recorder.endRecord(); 
				recording = false;
				
				if (player != null) player.close();
				if (playerMod != null) playerMod.close();
				
				recorder.save();
				println("Recording saved");
				setupPlayers(savePath(username+".wav"));
			} else {
				recorder = minim.createRecorder(in, username+".wav", true);
				recorder.beginRecord(); 
				recording = true;
				println("Recording started"); 
			}
		}

		/**
		 * Flips the mute state of the original player, if it is loaded.
		 */
		public void muteNormal() {
			if (player != null) {
				if (player.isMuted()) player.unmute();
				else player.mute();
			}
		}

		/**
		 * Flips the mute state of the equalized player, if it is loaded.
		 */
		public void muteMod() {
			if (playerMod != null) {
				if (playerMod.isMuted()) playerMod.unmute();
				else playerMod.mute();
			}
		}

		/**
		 * If both players are running, pauses both. Otherwise it loops both, attaches the effect
		 * only to playerMod after clearing earlier effects so gains are not applied twice, and
		 * mutes the original so the augmented version is heard first. The global playing flag
		 * decides the button and slider state in playpause.
		 */
		public void toggleAll() {
			if (player != null && playerMod != null) {
				if (player.isPlaying() && playerMod.isPlaying()) {
					player.pause();
					playerMod.pause();
					playing = false;
					helpOpacity.target(0);
				} else {
					player.loop();
					playerMod.loop();

					playerMod.clearEffects();
					playerMod.addEffect(bde);

					playing = true;
					player.mute();
					helpOpacity.target(255);
					if (!helpScreen.shown)
						helpScreen.activate();
				}
			}
		}

		/**
		 * Starts playback if both players are stopped, then swaps which one is muted. Right after
		 * a start the original is muted, so the first click makes the original audible.
		 */
		public void toggleChannel() {
			if (player != null && playerMod != null) {
				if (!player.isPlaying() && !playerMod.isPlaying())
					toggleAll();

				if (player.isPlaying() && playerMod.isPlaying()) {
					if (player.isMuted()) {
						player.unmute();
						playerMod.mute();
					} 
					else {
						player.mute();
						playerMod.unmute();
					}
				}
			}
		}
		
		/**
		 * Called by the Share button. If the cover is opaque (above 250), it fades out and the
		 * page slides back. Otherwise it fades in, moves the page by -853+640 = -213 px,
		 * deactivates the screen so keys are ignored, and starts the export.
		 */
		public void toggleIntro() {
			if (active) {
				if (introOpacity.get() > 250) {
					introOpacity.target(0);
					screenOffset.target(0);
				}
				else {
					introOpacity.target(255);
					screenOffset.target(-width*2/3+width/2);
					active = false;
					exportAugmentedAudio();
				}
			}
		}
		
		/**
		 * Saves the current gains so setupPlayers can restore them on a later run with the same
		 * name, then renders and uploads.
		 */
		public void exportAugmentedAudio() {
			String configuration = bde.toString();
			PrintWriter f = createWriter(username + "_freq.config");
			f.print(configuration);
			f.flush();
			f.close();
			println("Using config:" + configuration);
			
			exporter = new AudioExporter(minim, playerMod, bde, username + "_aug.wav");
			// Paths come from savePath so the upload thread finds the files that the recorders
			// saved in the sketch folder. The uploader is only started by exporter.update after
			// the augmented file is saved.
			exporter.uploader = new Uploader(exporter, username, savePath(username+".wav"), savePath(username+"_aug.wav"), configuration);
			exporter.start();
			
			// Record, Play and Share are hidden so nothing can restart playback or recording on
			// the players the export is using.
			shareButton.hide();
			recordButton.hide();
			playButton.hide();			
		}
	}

	// ==========================================================================================
	// Screen
	// ==========================================================================================
	class Screen {
		/**
		 * Shared base class for the screens. w and h are accepted but not stored, and update and
		 * draw do nothing unless overridden.
		 */
		PApplet applet;

		Screen(PApplet applet, int w, int h) {
			this.applet = applet;
		}

		public void update() {
		}

		public void draw(int x, int y) {
		}
	}

	// ==========================================================================================
	// Uploader
	// ==========================================================================================
	class Uploader extends Thread {
		String userName;
		String fileOriginal;
		String fileAugmented;
		/**
		 * Appended to hostname to fetch a text resource whose first line is the URL the files are
		 * posted to.
		 */
		String token_url;
		String hostname;
		String configuration;
		AudioExporter audioExporter;

		public Uploader(AudioExporter audioExporter, String userName, String fileOriginal, String fileAugmented, String configuration) {
			this.audioExporter = audioExporter;
			this.userName = userName;
			this.fileOriginal = fileOriginal;
			this.fileAugmented = fileAugmented;
			this.configuration = configuration;
			hostname = "http://uploads.example/";
			token_url = "ydkm.token";
		}

		/**
		 * Runs on its own thread. Success is judged only by whether upload left a non-empty
		 * submission handle. On failure it returns without setting finished, so the exporter stays
		 * in the uploading state.
		 */
		public void run() {
			audioExporter.progress = 5;
			audioExporter.message = "PREPARING FOR UPLOAD";
			upload();
			if (audioExporter.submissionHandle.equals("")) {
				audioExporter.progress = 0;
				audioExporter.message = "UPLOAD FAILED";
				return;
			}

			audioExporter.progress = 100;
			audioExporter.message = "UPLOAD COMPLETE";
			audioExporter.uploading = false;
			audioExporter.finished = true;
			println("Upload Done");
		}

		private void upload() {
			// If the token fetch returns null or no lines, nothing is posted and the handle stays
			// empty, which run reports as a failure.
			String[] token = loadStrings(hostname + token_url);
			if (token != null && token.length>0) {
				String uploadURL = token[0]; 
				println(uploadURL);
				
				audioExporter.progress = 10;
				audioExporter.message = "UPLOADING FILES";

				// Sends one multipart POST with the name, both .wav files and the gain string.
				HttpClient httpclient = new DefaultHttpClient(); 
				HttpPost httppost = new HttpPost(uploadURL); // server

				FileBody binOriginal = new FileBody(new File(fileOriginal), "audio/x-wav");
				FileBody binAugmented = new FileBody(new File(fileAugmented), "audio/x-wav");

				MultipartEntity reqEntity = new MultipartEntity();

				try {
					reqEntity.addPart("username", new StringBody(userName));
					reqEntity.addPart("fileOriginal", binOriginal);
					reqEntity.addPart("fileAugmented", binAugmented);
					reqEntity.addPart("configuration", new StringBody(configuration));

					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();

					println("----------------------------------------");
					println(response.getStatusLine().toString());
					// Looks for a Location header and fetches that URL. The first line of its body
					// becomes the submission handle. If several Location headers return text, the
					// last one wins.
					Header[] h = response.getAllHeaders();
					for (int i = 0; i < h.length; i++) {
						if (h[i].getName().equals("Location")) {
							String submissionURL = h[i].getValue();
							String[] submissionMsg = loadStrings(submissionURL);
							if (submissionMsg.length > 0) {
								println("=============================");
								println(submissionMsg[0]);
								audioExporter.submissionHandle = submissionMsg[0];
							}
						}
					}
					// The first line of the response body is read and discarded, then the entity
					// is consumed so the connection can be released.
					if (resEntity != null) { 
						BufferedReader in = new BufferedReader(new InputStreamReader(resEntity.getContent()));
						try {
							in.readLine();
						} finally {
							in.close();
						}
					}
					if (resEntity != null) {
						resEntity.consumeContent();
					}
				} catch (Exception e) {
				} finally {
					// Runs in finally, so connections are released even when the request or header
					// handling throws.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
	}
 
	// ==========================================================================================
	// Animation
	// ==========================================================================================
	class WaveThread2D {
		VerletPhysics2D physics;
		int length;
		VerletParticle2D origin, comet, attractor;
		Vec2D lastComet;
		VerletSpring2D attractorSpring, originSpring;
		ArrayList<VerletParticle2D> chain;
		ArrayList<VerletSpring2D> springs;
		/**
		 * Holds each spring's original rest length, in the same order as springs. update rescales
		 * from these stored values so the scaling does not compound from frame to frame.
		 */
		ArrayList<Float> springLengths;
		float forceScale = 1.0f, shapeScale = 1.0f;
		int rep = 1, updateInterval = 3, threadColor;
		Integrator shapeInterpolator;

		/**
		 * Builds one loop-shaped strand. Attractor and comet are new particles, but origin is
		 * shared with the other threads on the same side. Chain particles start at the comet with
		 * weights rising 0.06 per link (1.06 up to 2.5 for 25 links). Each link springs to the
		 * previous particle and is loosely constrained to both origin and attractor.
		 */
		public WaveThread2D(VerletPhysics2D physics, int length, VerletParticle2D origin, float forceScale) {
			this.physics = physics;
			this.length = length;
			this.origin = origin;
			this.forceScale = forceScale;
			shapeInterpolator = new Integrator(1.0f, 0.6f, 0.3f);

			chain = new ArrayList<VerletParticle2D>();
			springs = new ArrayList<VerletSpring2D>();
			springLengths = new ArrayList<Float>();

			attractor = new VerletParticle2D(this.origin);
			// The comet starts 50 px from the origin in a random direction.
			comet = new VerletParticle2D(origin.add(Vec2D.randomVector().scale(50)));

			this.physics.addParticle(comet);
			this.physics.addParticle(attractor);
			this.origin.unlock();
			attractor.unlock();
			comet.unlock();

			attractorSpring = new VerletSpring2D(attractor, comet, 5.0f * shapeInterpolator.get(), forceScale * 2.2f);
			originSpring = new VerletSpring2D(this.origin, comet, 15.0f * shapeInterpolator.get(), forceScale * 0.002f);
			this.physics.addSpring(attractorSpring);
			this.physics.addSpring(originSpring);
			springs.add(attractorSpring);
			springLengths.add(attractorSpring.getRestLength());
			springs.add(originSpring);
			springLengths.add(originSpring.getRestLength());

			chain.add(comet);
			VerletParticle2D p = null;
			float prevMass = 1;
			VerletSpring2D s = null;

			for (int i=0; i<length; i++) {
				p = new VerletParticle2D(comet);
				prevMass += 0.06f;
				p.setWeight(prevMass);
				s = new VerletSpring2D(p, chain.get(chain.size()-1), 2.5f * shapeInterpolator.get(), forceScale * 0.02f);
				this.physics.addSpring(s);
				this.physics.addParticle(p);
				chain.add(p);
				springs.add(s);
				springLengths.add(s.getRestLength());

				// Constrained springs tie every chain particle to the origin and to the attractor,
				// keeping the strand around its anchor.
				s = new VerletConstrainedSpring2D(this.origin, p, 20.0f * shapeInterpolator.get(), forceScale * 0.0005f);
				this.physics.addSpring(s);
				springs.add(s);
				springLengths.add(s.getRestLength());

				s = new VerletConstrainedSpring2D(attractor, p, 20.0f * shapeInterpolator.get(), forceScale * 0.0005f);
				this.physics.addSpring(s);
				springs.add(s);
				springLengths.add(s.getRestLength());
			}
			// Joins the comet to the last particle and closes the strand into a loop. With length
			// 25 the thread holds 2 + 3*25 + 1 = 78 springs.
			s = new VerletSpring2D(comet, p, 2.5f * shapeInterpolator.get(), forceScale * 0.0005f);
			this.physics.addSpring(s);
			springs.add(s);
			springLengths.add(s.getRestLength());

			rep = 1;
			// Overrides the field default of 3, so the attractor jumps every fourth frame.
			updateInterval = 4;
			threadColor = color(187, 0, 0); 
		}

		public void update() {
			shapeInterpolator.update();

			if (frameCount % updateInterval == 0) {
				// Moves the attractor to a point off the origin-to-comet direction, rotated by
				// PI/random(0.1, 5) radians, at (noise*30+15) times the current scale. That is 15
				// to 45 px at scale 1. Locking keeps the solver from moving it until the next
				// jump.
				attractor.set(origin.add(comet.sub(origin).normalize().rotate(PI/random(0.1f, 5.0f)).scale((noise(frameCount*comet.x) * 30 + 15)*shapeInterpolator.get())));
				attractor.lock();
				// The pull toward the attractor varies with the same noise value, between 0.1 and
				// 0.6 times forceScale.
				attractorSpring.setStrength(forceScale * (noise(frameCount*comet.x) * 0.5f + 0.1f));
			}

			// Each spring's rest length is stored base times current scale, so louder audio makes
			// the whole strand larger.
			for (int i=0; i<springs.size(); i++) {
				springs.get(i).setRestLength(springLengths.get(i) * shapeInterpolator.get());
			}
		}

		/**
		 * Draws the chain as a Catmull-Rom curve relative to its origin. curveVertex treats the
		 * first and last points as control points, so the visible curve runs from the second
		 * particle to the second-to-last. rep rotated copies are drawn, and rep is 1 here.
		 */
		public void draw() {
			pushMatrix(); 
			translate(origin.x, origin.y);
			for (int j=0; j<rep; j++) { 
				beginShape();
				noFill(); 
				for (int i = 0; i < chain.size (); i++) {
					stroke(threadColor);
					strokeWeight(1.5f);
					curveVertex(chain.get(i).x-origin.x, chain.get(i).y-origin.y);
				}
				endShape();
				rotate(TWO_PI/rep);
			}
			popMatrix();
		}
	}

	/**
	 * Builds a locked centre with two free anchors 10 px left and right of it, tied by springs.
	 * Twenty red threads hang from the left anchor for the original and twenty blue threads from
	 * the right anchor for the augmented audio.
	 */
	class WaveThreadCollection {
		VerletPhysics2D physics;
		ArrayList<WaveThread2D> originalthreads, augmentedthreads; 

		public WaveThreadCollection(VerletPhysics2D physics, Vec2D position) {
			this.physics = physics;
			originalthreads = new ArrayList<WaveThread2D>();
			augmentedthreads = new ArrayList<WaveThread2D>();

			VerletParticle2D center = new VerletParticle2D(position);
			VerletParticle2D left = new VerletParticle2D(position.add(-10, 0));
			VerletParticle2D right = new VerletParticle2D(position.add(10, 0));

			physics.addParticle(center);
			physics.addParticle(left);
			physics.addParticle(right);
			center.lock();

			VerletSpring2D s1 = new VerletSpring2D(left, right, 10, 0.1f);
			VerletSpring2D s2 = new VerletSpring2D(center, left, 5, 0.1f); 
			VerletSpring2D s3 = new VerletSpring2D(center, right, 5, 0.1f);  

			physics.addSpring(s1); 
			physics.addSpring(s2);
			physics.addSpring(s3);

			for (int s=0; s<20; s++) {
				originalthreads.add(new WaveThread2D(physics, 25, left, 0.98f)); 
				augmentedthreads.add(new WaveThread2D(physics, 25, right, 0.98f));
			}
			for (int i=0; i<augmentedthreads.size(); i++) {
				augmentedthreads.get(i).threadColor = color(0, 153, 255);
			}
		}

		/**
		 * Each thread's size target is level*30 + 0.9, so silence gives 0.9 and a left-channel
		 * level of 0.05 gives 2.4. When no augmented source is given, as with the live input or
		 * during export, the blue threads follow the original so both sides move.
		 */
		public void update(AudioSource original, AudioSource augmented) {
			if (original != null) {
				for (int i=0; i<originalthreads.size(); i++) {
					originalthreads.get(i).shapeInterpolator.target(
						(original.left.level() * 30) + 0.9f 
					);
					originalthreads.get(i).update();
				}
			}
			if (augmented != null) {
				for (int i=0; i<augmentedthreads.size(); i++) {
					augmentedthreads.get(i).shapeInterpolator.target(
						(augmented.left.level() * 30) + 0.9f 
					);
					augmentedthreads.get(i).update();
				}
			}
			else {
				if (original != null) {
					for (int i=0; i<augmentedthreads.size(); i++) {
						augmentedthreads.get(i).shapeInterpolator.target(
								(original.left.level() * 30) + 0.9f  
							);
						augmentedthreads.get(i).update();
					}
				}
			}
		}

		/**
		 * A non-null augmented source is cast to AudioPlayer, and callers pass either null or the
		 * equalized player. Blue threads are drawn only while it plays, before the red ones, so
		 * red ends up on top.
		 */
		public void draw(AudioSource original, AudioSource augmented) {
			if (augmented != null) {
				if (((AudioPlayer)augmented).isPlaying()) {
					for (int i=0; i<augmentedthreads.size(); i++) {
						augmentedthreads.get(i).draw();
					}
				}
			}
			for (int i=0; i<originalthreads.size(); i++) {
				originalthreads.get(i).draw();
			}
		}
	}

	// ==========================================================================================
	// Tweening + Integration
	// ==========================================================================================
	public class Integrator {
		/**
		 * Default easing constants, used by the constructors that take no attraction or damping.
		 */
		final static float DAMPING = 0.45f;
		final static float ATTRACTION = 0.4f;

		float value = 0;

		float vel = 0, accel = 0, force = 0;
		float mass = 1;
		float damping, attraction;
		boolean targeting;
		float target;

		public Integrator() {
			this.value = 0;
			this.damping = DAMPING;
			this.attraction = ATTRACTION;
		}

		public Integrator(float value) {
			this.value = value;
			this.damping = DAMPING;
			this.attraction = ATTRACTION;
		}

		public Integrator(float value, float attraction, float damping) {
			this.value = value;
			this.damping = damping;
			this.attraction = attraction;
		}

		/**
		 * Jumps straight to f and stops easing, as RecordScreen does before easing its offset from
		 * 600 to 0.
		 */
		public void set(float f) {
			value = f;
			targeting = false;
			target = f;
		}

		public float get() {
			return value;
		}

		public void setAttraction(float a) {
			attraction = a;
		}

		public void setDamping(float d) {
			damping = d;
		}

		/**
		 * Spring-style easing. Starting from value 600, target 0, attraction 0.1 and damping 0.5:
		 * force is -60, vel is -30 and value becomes 570. The next step gives vel -43.5 and value
		 * 526.5. Returns true only while velocity is above 0.0001, so a falling value reports
		 * false.
		 */
		public boolean update() {
			if (targeting) {
				force += attraction * (target - value);

				accel = force / mass;
				vel = (vel + accel) * damping;    

				value += vel;
				force = 0;

				if (vel > 0.0001f ) return true;
				else return false;
			} 
			else {
				return false;
			}
		}

		/**
		 * Only sets the goal. The value moves when update is called each frame.
		 */
		public void target(float t) {
			targeting = true;
			target = t;
		}
	}

	// ==========================================================================================
	// Buttons and Controllers
	// ==========================================================================================
	Boolean recording = false;
	/**
	 * Set by RecordScreen.toggleAll and read by playpause, HelpScreen and the record screen's help
	 * labels.
	 */
	Boolean playing = false;

	int lowPassFilterSliderValue = 100;
	ControllerSprite recordSprite, stopSprite, playSprite, pauseSprite, shareSprite;
	Button recordButton, playButton, shareButton;
	ArrayList<Slider> allSliders;

	/**
	 * controlP5 calls the sketch method whose name matches a button (record, playpause, share)
	 * when it is clicked. Sliders report through controlEvent.
	 */
	public void setupControls() {
		controlP5 = new ControlP5(this);
		controlP5.setAutoDraw(false);
		controlP5.setColorActive(color(187, 0, 0));
		controlP5.setColorBackground(color(230));
		controlP5.setColorForeground(color(200, 0, 0));
		controlP5.setColorLabel(color(230));

		recordSprite = new ControllerSprite(controlP5, loadImage("button_record.png"), 200, 60);
		recordSprite.setMask(loadImage("button_record_mask.png"));
		recordSprite.enableMask();

		stopSprite = new ControllerSprite(controlP5, loadImage("button_stop.png"), 200, 60);
		stopSprite.setMask(loadImage("button_stop_mask.png"));
		stopSprite.enableMask();

		playSprite = new ControllerSprite(controlP5, loadImage("button_play.png"), 200, 60);
		playSprite.setMask(loadImage("button_play_mask.png"));
		playSprite.enableMask();

		pauseSprite = new ControllerSprite(controlP5, loadImage("button_pause.png"), 200, 60);
		pauseSprite.setMask(loadImage("button_pause_mask.png"));
		pauseSprite.enableMask();

		shareSprite = new ControllerSprite(controlP5, loadImage("button_share.png"), 200, 60);
		shareSprite.setMask(loadImage("button_share_mask.png"));
		shareSprite.enableMask();

		// Buttons are stacked 55 px apart (y 510, 565, 620) and sized to match their 200x60
		// sprites.
		recordButton = controlP5.addButton("record", 1000, 60, 510, 200, 60);
		recordButton.setSprite(recordSprite);
		playButton = controlP5.addButton("playpause", 2000, 60, 565, 200, 60);
		playButton.setSprite(playSprite);
		shareButton = controlP5.addButton("share", 3000, 60, 620, 200, 60);
		shareButton.setSprite(shareSprite);

		shareButton.hide();

		// EQ sliders
		allSliders = new ArrayList<Slider>();

		// Creates BAND_NUM/4 = 20 sliders with range 0.95..7 and a default of 1, at x = 560 +
		// 20*i, so the last one sits at 940. Ids 100+i let controlEvent map each slider to band i.
		// They stay hidden until playback starts.
		for (int i=0; i<BAND_NUM/4; i++) {
			Slider s = controlP5.addSlider("EQ" + i, 0.95f, 7, 1, 
			560 + i * 20, 539, 15, 100); 
			s.setId(100+i); 
			s.setValueLabel("");
			s.setColorValueLabel(color(230));
			s.hide();

			allSliders.add(s);
		}
	}

	/**
	 * Reads the recording flag after RecordScreen.record has flipped it. While capture runs, the
	 * button shows the stop sprite and Play and Share are hidden.
	 */
	public void record() {
		recordScreen.record();
		if (!recording) {
			recordButton.setSprite(recordSprite);
			playButton.show();
			shareButton.show();
		} else {
			recordButton.setSprite(stopSprite);
			playButton.hide();
			shareButton.hide();
		} 
	}

	/**
	 * Acts on the flag toggleAll just set. While playing, Record and Share are hidden and the EQ
	 * sliders are shown.
	 */
	public void playpause() {
		recordScreen.toggleAll();
		if (playing) {
			playButton.setSprite(pauseSprite);
			recordButton.hide();
			shareButton.hide();
		} else {
			playButton.setSprite(playSprite);
			recordButton.show();
			shareButton.show();
		}

		for (int i=0; i<allSliders.size(); i++) {
			if (playing) allSliders.get(i).show();
			else allSliders.get(i).hide();
		}
	}

	/**
	 * Share only forwards to toggleIntro, which starts the export and upload.
	 */
	public void share() {
		recordScreen.toggleIntro();
	} 

	public void play_modified() {
	} 

	public void muteNormal() {
		recordScreen.muteNormal();
	}

	public void muteMod() {
		recordScreen.muteMod();
	}

	/**
	 * Ids 100..199 belong to the EQ sliders. Slider EQ3 has id 103 and sets band 3 to the slider's
	 * value.
	 */
	public void controlEvent(ControlEvent theEvent) {
		// Slider changes
		if (theEvent.controller().id()>=100 && theEvent.controller().id() < 200) {
			recordScreen.bde.setBandScale(theEvent.controller().id()-100, theEvent.controller().value());
		}
	}

	// ==========================================================================================
	// Monitor Input
	// ==========================================================================================
	public void mouseMoved() {
	}

	public void mouseDragged() {
	}

	/**
	 * Any click closes the help overlay if it is open.
	 */
	public void mousePressed() {
		if (helpScreen.active)
			helpScreen.dismiss();
	}

	/**
	 * On the home screen, keys edit the name. Letters are folded to lower case, and only a-z,
	 * digits, space and dot are accepted; these characters become part of the recording's file
	 * names. ENTER proceeds only with a non-empty name. On the record screen, space toggles
	 * playback and H toggles help.
	 */
	public void keyPressed() {
		if (homeScreen != null && homeScreen.active) {
			// Adding 'a'-'A' (32) turns 'A' into 'a', and the same for every upper-case letter.
			if (key >= 'A' && key <= 'Z') key += 'a'-'A';
			if ((key >= 'a' && key <= 'z') || (key >= '0' && key <= '9') || key == ' ' || key == '.') {
				homeScreen.username += key;
			} else if (key == BACKSPACE || key == DELETE) {
				if (homeScreen.username.length() > 0)
					homeScreen.username = homeScreen.username.substring(0, homeScreen.username.length()-1);
			} else if (key == ENTER) {
				if (homeScreen.username.length() > 0)
					homeScreen.dismiss();
			}
		} else if (recordScreen != null && recordScreen.active) {
			if (key == ' ') {
				playpause();
			}
			if (key == 'h' || key =='H') {
				if (helpScreen.active) {
					helpScreen.dismiss();
				}
				else {
					helpScreen.activate();
				}
			}
		}
	}

	// ==========================================================================================
	// main
	// ==========================================================================================
	static public void main(String args[]) {
		// Starts the sketch by class name and sets the colour of the area around the canvas.
		PApplet.main(new String[] { "--bgcolor=#c0c0c0", "YDKM" });
	}
}
