import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game inside MicroEmulator with no window: the MIDlet starts as the host starts it, then
 * its own thread is stopped and each test drives the ticks itself (update, then paint).
 */
final class GameHarness {

	private static Common common;

	final GameMidlet midlet;

	final GameView view;

	private final Graphics graphics;

	private final Image frame;

	private static Method updateState;

	GameHarness() throws Exception {
		this(true);
	}

	/** With freshStore false the record store "yrd4" is kept, as a restart of the game finds it. */
	GameHarness(boolean freshStore) throws Exception {
		setUp();
		try {
			if (freshStore) {
				RecordStore.deleteRecordStore("yrd4");
			}
		} catch (Exception e) {
		}
		midlet = new GameMidlet();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.setCurrentMIDlet(midlet);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		view = midlet.view;
		view.exiting = true;
		Thread.sleep(400);
		frame = Image.createImage(640, 360);
		graphics = frame.getGraphics();
	}

	private static synchronized void setUp() throws Exception {
		if (common != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return GameHarness.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		common = new Common(context);
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "640", "360")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		updateState = GameView.class.getDeclaredMethod("updateState");
		updateState.setAccessible(true);
	}

	/** One game tick: the update the run loop makes, then a paint. */
	void tick() throws Exception {
		updateState.invoke(view);
		view.paint(graphics);
	}

	void ticks(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			tick();
		}
	}

	/** Ticks until the state is reached, failing after the limit. */
	void tickUntil(int state, int limit) throws Exception {
		for (int i = 0; i < limit && view.state != state; i++) {
			tick();
		}
		if (view.state != state) {
			throw new AssertionError("state " + view.state + " instead of " + state);
		}
	}

	/** A key pressed for one tick, then released. */
	void press(int keyCode) throws Exception {
		view.keyPressed(keyCode);
		tick();
		view.keyReleased(keyCode);
		tick();
	}

	void tap(int x, int y) throws Exception {
		view.pointerPressed(x, y);
		tick();
		view.pointerReleased(x, y);
		tick();
	}

	/** From the start to the main menu (333), the music left off, as StartTest goes. */
	void toMenu() throws Exception {
		tickUntil(222, 40);
		press(-7);
		tickUntil(1121, 40);
		tap(320, 180);
		tap(320, 180);
	}

	/** Loads a stage the way the menu's continue does (stageId, then 444), until play (555). */
	void loadStage(int stageId) throws Exception {
		view.stageId = (short) stageId;
		view.state = 444;
		tickUntil(555, 80);
	}

	/**
	 * How many pixels of the last frame's rectangle are near this colour, each channel within 64:
	 * text drawn in it, smoothed or not.
	 */
	int count(int rgb, int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		frame.getRGB(pixels, 0, width, x, y, width, height);
		int n = 0;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) < 64 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 64
					&& Math.abs((p & 255) - (rgb & 255)) < 64) {
				n++;
			}
		}
		return n;
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
