import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The core: game status, the level and its sprites, keys, the map image and the loop thread that
 * repaints the screen.
 */
public class Game implements Runnable {
	// The demo ships level0.hex and level1.hex
	private static final int LEVEL_COUNT = 2;
	// About two seconds of intro at 50 ms a frame
	private static final int INTRO_FRAMES = 40;
	private static final int SCROLL_STEP = 20;
	private static final String STORE_NAME = "caixix";

	public Box[] boxes;
	private GameScreen screen;
	private Level level;
	private Player player;
	private Image mapImage, tiles;
	private boolean levelResize = false, running = true;
	/**
	 * status is 0 until a game starts, 2 during a level intro, 3 once the intro has run out, 1
	 * after the next key and 4 past the last level.
	 */
	private int status = 0, introFrames, savedLevel, heldDCol, heldDRow;

	public Game(GameScreen screen) {
		this.screen = screen;
		level = new Level(this);

		try {
			tiles = Image.createImage("/tiles.png");
		}
		catch (Exception e) {
		}

		screen.setGame(this);
		new Thread(this, "Game loop").start();
	}

	public void run() {
		while (running) {
			synchronized (this) {
				// The intro lasts INTRO_FRAMES loop ticks, then waits in status 3 for a key.
				if (status == 2 && ++introFrames > INTRO_FRAMES) {
					status = 3;
				}
				// A held direction key walks on each time the player stops
				if (status == 1 && (heldDCol != 0 || heldDRow != 0) && !player.isMoving()) {
					player.tryMove(heldDCol, heldDRow);
				}
			}
			screen.repaint();

			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
			}
		}
	}

	public void shutdown() {
		running = false;
	}

	/**
	 * Starts the next level, the saved level or level 1, or with all three false the current
	 * level again. Past the last level the game is finished.
	 */
	public synchronized void startGame(boolean nextLevel, boolean loadSaved, boolean firstLevel) {
		int number = level.getLevelNumber();

		if (firstLevel) {
			number = 1;
		}
		else if (loadSaved) {
			number = savedLevel;
		}
		else if (nextLevel) {
			number++;
		}

		// Past the last level nothing is loaded, so the finished level stays in memory.
		if (number > LEVEL_COUNT) {
			status = 4;
			return;
		}

		try {
			level.load(number);
		}
		catch (Exception e) {
			// A level that fails to load leaves status and commands as they were.
			return;
		}

		screen.addInGameCommands();
		screen.releaseResources();
		introFrames = 0;
		status = 2;
	}

	public void saveGame() {
		try {
			// Replaces any earlier save
			try {
				RecordStore.deleteRecordStore(STORE_NAME);
			}
			catch (Exception e) {
			}
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// One signed byte holds the number, so levels above 127 would read back negative.
			store.addRecord(new byte[] { (byte) level.getLevelNumber() }, 0, 1);
			store.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	public void loadGame() {
		try {
			// Throws when nothing was saved, which leaves the game as it is
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
			// Record IDs start at 1, and saveGame deletes the store first, so the save is always
			// record 1.
			savedLevel = store.getRecord(1)[0];
			store.closeRecordStore();
		}
		catch (Exception e) {
			return;
		}

		startGame(false, true, false);
	}

	public void placePlayer(int col, int row) {
		player = new Player(col, row, level.getHeight(), this);
	}

	public void onLevelLoaded() {
		levelResize = true;
		// placePlayer has to run before this, since it reads the new player.
		screen.centerOn(player.getScreenX(), player.getScreenY());
	}

	public void onBoxMoved() {
		for (int i = 0; i < boxes.length; i++) {
			// Type 4 is a goal; with no boxes at all the level counts as solved at once.
			if (level.cellAt(boxes[i].getCol(), boxes[i].getRow()) != 4) {
				return;
			}
		}

		startGame(true, false, false);
	}

	public synchronized void keyPressed(int key) {
		int dCol = 0, dRow = 0;

		// The key that ends the waiting screen is used up and does not move the player.
		if (status == 3) {
			status = 1;
			return;
		}

		if (status != 1) {
			return;
		}

		// The number keys scroll the view by hand
		if (key == Canvas.KEY_NUM2) {
			// A drag moves the map: 6 shifts it 20 pixels left, so the view looks further right.
			screen.drag(0, SCROLL_STEP);
		}
		else if (key == Canvas.KEY_NUM4) {
			screen.drag(SCROLL_STEP, 0);
		}
		else if (key == Canvas.KEY_NUM6) {
			screen.drag(-SCROLL_STEP, 0);
		}
		else if (key == Canvas.KEY_NUM8) {
			screen.drag(0, -SCROLL_STEP);
		}
		else {
			switch (screen.getGameAction(key)) {
				case Canvas.UP:
					dRow = -1;
					break;
				case Canvas.DOWN:
					dRow = 1;
					break;
				case Canvas.LEFT:
					dCol = -1;
					break;
				case Canvas.RIGHT:
					dCol = 1;
					break;
				default:
					return;
			}

			// Kept for the loop thread, which repeats the step while the key stays down.
			heldDCol = dCol;
			heldDRow = dRow;
			player.tryMove(dCol, dRow);
			screen.enableAutoScroll();
		}
	}

	public synchronized void keyReleased(int key) {
		// Any release stops the walk, whichever key it was.
		heldDCol = 0;
		heldDRow = 0;
	}

	public boolean needsLevelResize() {
		return levelResize;
	}

	public void resizeLevel() {
		int size = level.getWidth() + level.getHeight();

		// Cells span (W+H)*10 by (W+H)*5 pixels: an 8x6 level gives a 140x70 image.
		mapImage = Image.createImage(size * 10, size * 5);
		levelResize = false;
	}

	/**
	 * Advances the player and the box it pushes, then draws the map image back to front.
	 */
	public synchronized void updateFrame() {
		int i, j, k, type, face;
		Box box;

		player.update();
		player.getPushedBox().update();

		Graphics g = mapImage.getGraphics();
		g.setColor(0x404040);
		g.fillRect(0, 0, mapImage.getWidth(), mapImage.getHeight());

		// Floor, goals and wall faces go first, so no cell covers a sprite that moves onto it
		for (j = 0; j < level.getHeight(); j++) {
			for (i = 0; i < level.getWidth(); i++) {
				type = level.cellAt(i, j);

				if (type == 1) {
					// Each 3-bit group of the mask holds a face frame, 2 to 5, or 0 for none
					for (k = 0; k < 12; k += 3) {
						face = (level.wallMasks[i][j] >> k) & 7;
						if (face != 0) {
							drawCell(g, face, i, j);
						}
					}
				}
				else if (type > 1) {
					// A goal takes frame 1, other cells above 1 take floor frame 0, and type 0
					// stays background.
					drawCell(g, type == 4 ? 1 : 0, i, j);
				}
			}
		}

		// A second pass, so every box and the player lie over all cells.
		for (j = 0; j < level.getHeight(); j++) {
			for (i = 0; i < level.getWidth(); i++) {
				box = level.boxAt(i, j);

				if (box != null) {
					drawFrame(g, level.cellAt(i, j) == 4 ? 7 : 6, box.getScreenX(), box.getScreenY());
				}

				if (player.getCol() == i && player.getRow() == j) {
					drawFrame(g, player.getFrame(), player.getScreenX(), player.getScreenY());
				}
			}
		}
	}

	private void drawCell(Graphics g, int frame, int col, int row) {
		drawFrame(g, frame, (col + level.getHeight() - row) * 20, (row + col) * 10);
	}

	private void drawFrame(Graphics g, int frame, int screenX, int screenY) {
		// Frames are 20x10 in one row of the sheet; sprite coordinates are twice the map scale
		g.drawRegion(tiles, frame * 20, 0, 20, 10, 0, (screenX >> 1) - getMapOffsetX(), (screenY >> 1) - getMapOffsetY(), Graphics.TOP | Graphics.LEFT);
	}

	public Image getMapImage() {
		return mapImage;
	}

	public int getMapOffsetX() {
		// No cell lies left of half a tile, the first column of the last row
		return 10;
	}

	public int getMapOffsetY() {
		return 0;
	}

	public int getStatus() {
		return status;
	}

	public Level getLevel() {
		return level;
	}

	public Player getPlayer() {
		return player;
	}
}
