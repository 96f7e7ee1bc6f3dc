import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the GameView once and shows it; destroy() ends the
 * application from the game's own exit items.
 */
public final class GameMidlet extends MIDlet {

	GameView view;

	protected void startApp() {
		if (view == null) {
			try {
				view = new GameView(this);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				notifyDestroyed();
				return;
			}
		}
		Display.getDisplay(this).setCurrent(view);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void destroy() {
		destroyApp(true);
		notifyDestroyed();
	}
}
