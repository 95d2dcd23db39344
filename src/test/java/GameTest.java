/*
 * Tests start the MIDlet once in MicroEmulator without a window to check the title paint and the
 * loop shutdown. Every other test drives its own GameScreen and Game by sending key events to the
 * screen and painting onto a 176x176 off-screen image. The helpers press keys, wait out the level
 * intro and read pixels to find the player. The statuses checked follow Game: 2 intro, 3 waiting
 * for a key, 1 playing, 4 finished.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {
	// Arrow key codes of MicroEmulator's default device
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static CaixixMIDlet midlet;
	static GameScreen midletScreen;
	static Thread midletLoop;

	/**
	 * These fields are built anew for each test, and each new Game starts its own "Game loop"
	 * thread.
	 */
	GameScreen screen = new GameScreen();
	Game game = new Game(screen);
	Image canvas = Image.createImage(176, 176);

	@BeforeClass
	public static void startMidlet() throws Exception {
		// The thread is a daemon so the emulator does not keep the JVM running once the tests end.
		Thread emulator = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CaixixMIDlet"});
			}
		});
		emulator.setDaemon(true);
		emulator.start();

		// This polls up to 200 times at 50 ms, about ten seconds, until the MIDlet's current
		// screen can be read.
		for (int i = 0; i < 200 && midletScreen == null; i++) {
			Thread.sleep(50);
			midlet = (CaixixMIDlet) MIDletBridge.getCurrentMIDlet();
			// Asking for the display before the MIDlet made it would make a second one
			if (midlet != null && MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null) {
				midletScreen = (GameScreen) Display.getDisplay(midlet).getCurrent();
			}
		}

		// Test instances are made only after this method, so the MIDlet's Game is the only one
		// that has named a thread "Game loop" so far.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Game loop")) {
				midletLoop = thread;
			}
		}
	}

	void paint() {
		screen.paint(canvas.getGraphics());
	}

	/** Presses and releases a key, then paints until a step is over. */
	void press(int key) {
		screen.keyPressed(key);
		screen.keyReleased(key);
		// Each paint runs one frame of the player's movement, and six frames are taken to finish
		// one step.
		for (int i = 0; i < 6; i++) {
			paint();
		}
	}

	/** Waits out the level intro, then presses a key to start playing. */
	void play() throws Exception {
		assertEquals(2, game.getStatus());
		// The intro takes 40 loop ticks of 50 ms, so the 5 seconds allowed here is more than
		// enough.
		for (int i = 0; i < 100 && game.getStatus() == 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(3, game.getStatus());
		paint();
		// In status 3 any key only switches to status 1, so this UP does not move the player.
		press(UP);
		assertEquals(1, game.getStatus());
	}

	void assertAt(Sprite sprite, int col, int row) {
		assertEquals(col, sprite.getCol());
		assertEquals(row, sprite.getRow());
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		canvas.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte so that colours can be compared as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	/** The leftmost x of the player's colour on the painted screen. */
	int playerX() {
		// The scan goes column by column, so the first match is the leftmost x.
		for (int x = 0; x < 176; x++) {
			for (int y = 0; y < 176; y++) {
				if (pixel(x, y) == 0x3060e0) {
					return x;
				}
			}
		}
		return -1;
	}

	@Test
	public void startPaintsTitle() {
		assertNotNull(midletScreen);
		screen = midletScreen;
		paint();
		// The logo hangs below the middle of the screen
		assertEquals(0x606060, pixel(88, 96));
	}

	@Test
	public void exitStopsLoop() throws Exception {
		midlet.quit();
		midletLoop.join(2000);
		assertFalse(midletLoop.isAlive());
	}

	@Test
	public void newGameLeadsToPlay() throws Exception {
		game.startGame(false, false, true);
		assertEquals(1, game.getLevel().getLevelNumber());
		play();
		assertTrue(playerX() >= 0);

		// A wall blocks, and a box with floor behind it is pushed
		press(UP);
		assertAt(game.getPlayer(), 1, 1);
		press(RIGHT);
		assertAt(game.getPlayer(), 2, 1);
		assertAt(game.boxes[0], 3, 1);
	}

	@Test
	public void heldKeyWalksToTheMapEdge() throws Exception {
		game.startGame(false, false, true);
		play();
		press(DOWN);
		press(RIGHT);
		press(RIGHT);
		// The key is never released here, so the loop keeps walking left each time the player
		// stops. The 20 extra frames show that the player stays at the edge.
		screen.keyPressed(LEFT);
		for (int i = 0; i < 200 && game.getPlayer().getCol() > 0; i++) {
			paint();
			Thread.sleep(10);
		}
		for (int i = 0; i < 20; i++) {
			paint();
			Thread.sleep(10);
		}
		screen.keyReleased(LEFT);
		assertAt(game.getPlayer(), 0, 2);
	}

	@Test
	public void solvingLevelsLeadsToCongratulations() throws Exception {
		game.startGame(false, false, true);
		play();
		press(RIGHT);
		press(RIGHT);
		// The second push puts the last box on a goal, so onBoxMoved starts level 2 in its intro.
		assertEquals(2, game.getStatus());
		assertEquals(2, game.getLevel().getLevelNumber());
		play();

		// A box with another box behind it stops the push
		press(UP);
		assertAt(game.getPlayer(), 3, 4);
		assertNotNull(game.getLevel().boxAt(3, 3));

		press(LEFT);
		press(UP);
		press(RIGHT);
		press(UP);
		// One box on a goal, the other not yet
		assertEquals(1, game.getStatus());
		press(DOWN);
		press(RIGHT);
		// Solving level 2 asks for level 3, and that is past LEVEL_COUNT, so the game is finished.
		assertEquals(4, game.getStatus());

		game.startGame(false, false, true);
		assertEquals(2, game.getStatus());
		assertEquals(1, game.getLevel().getLevelNumber());
	}

	@Test
	public void restartPutsLevelBack() throws Exception {
		game.startGame(false, false, true);
		game.startGame(true, false, false);
		play();
		press(LEFT);
		press(UP);
		press(RIGHT);
		assertNull(game.getLevel().boxAt(3, 3));

		// With all three flags false, the current level 2 is reloaded, and its player and boxes go
		// back to their start.
		game.startGame(false, false, false);
		assertEquals(2, game.getStatus());
		assertEquals(2, game.getLevel().getLevelNumber());
		assertAt(game.getPlayer(), 3, 4);
		assertNotNull(game.getLevel().boxAt(3, 3));
		assertNull(game.getLevel().boxAt(4, 3));
	}

	@Test
	public void saveAndLoad() {
		// Nothing saved yet: the title stays
		game.loadGame();
		assertEquals(0, game.getStatus());

		game.startGame(false, false, true);
		game.startGame(true, false, false);
		game.saveGame();
		game.startGame(false, false, true);
		game.loadGame();
		assertEquals(2, game.getStatus());
		assertEquals(2, game.getLevel().getLevelNumber());
	}

	@Test
	public void dragScrollsUntilPlayerWalks() throws Exception {
		game.startGame(false, false, true);
		play();
		int x = playerX();
		// '6' equals Canvas.KEY_NUM6, and each press moves the view 20 px, so three presses give
		// 60 px.
		screen.keyPressed('6');
		screen.keyPressed('6');
		screen.keyPressed('6');
		paint();
		assertEquals(x - 60, playerX());
		assertAt(game.getPlayer(), 1, 1);

		press(DOWN);
		paint();
		assertTrue(playerX() + 10 >= 176 / 3);
	}
}
