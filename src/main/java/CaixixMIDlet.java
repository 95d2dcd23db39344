/*
 * Application entry point: startApp builds the canvas, wires it to a new Game and shows it, while
 * quit and destroyApp shut the game down and clear the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CaixixMIDlet extends MIDlet {
	private Game game;
	
	public void startApp() {
		GameScreen screen = createScreen();
		game = new Game(screen);
		screen.setMidlet(this);
		Display.getDisplay(this).setCurrent(screen);
	}
	
	private GameScreen createScreen() {
		// Try Nokia's FullCanvas first, otherwise fall back to the plain screen
		try {
			// Any exception from this reflective creation falls back to the plain GameScreen
			// below.
			return (GameScreen) Class.forName("com.nokia.mid.ui.FullCanvas").newInstance();
		}
		catch (Exception e) {
			return new GameScreen();
		}
	}

	public void pauseApp() {
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void destroyApp(boolean unconditional) {
		game.shutdown();
		Display.getDisplay(this).setCurrent(null);
	}
}
