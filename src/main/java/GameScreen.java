/*
 * Game canvas that paints the title, the level intro, the win screen or the scrolling level map
 * according to the game's status. It forwards keys and menu commands to the game. setMidlet and
 * setGame must be called before commands, keys or paint arrive. During play each paint resizes the
 * level if needed, advances a frame, then shifts the map offset so the player stays in the middle
 * third of the screen. That shift is skipped once the user has dragged the view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements CommandListener {
	private Font smallFont, plainFont, boldFont, titleFont;
	/**
	 * These are static, so every instance and other classes share the last measured canvas size.
	 */
	public static int screenWidth, screenHeight;
	private Game game;
	private CaixixMIDlet midlet;
	/**
	 * offsetX and offsetY give where the map image's top-left corner is drawn; the min and max
	 * values bound the middle third of the screen used by auto-scroll.
	 */
	private int offsetX, offsetY, minX, maxX, minY, maxY;
	private boolean autoScroll = true;
	private CubeAnimation cubeAnimation;
	private Image logoImage;
	
	private Command newGameCommand, restartCommand, saveCommand, loadCommand, exitCommand;
	
	/**
	 * Only the menu commands are added here; addInGameCommands adds restart and save.
	 */
	public GameScreen() {
		setCommandListener(this);
		newGameCommand = new Command("New Game", Command.ITEM, 2);
		restartCommand = new Command("Restart Level", Command.ITEM, 1);
		saveCommand = new Command("Save Game", Command.ITEM, 3);
		loadCommand = new Command("Load Game", Command.ITEM, 4);
		exitCommand = new Command("Exit", Command.EXIT, 5);

		addMenuCommands();
		
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		cubeAnimation = new CubeAnimation(screenWidth, screenHeight);
		
		try {
			// A failed load is ignored and leaves logoImage null.
			logoImage = Image.createImage("/buttons.png");
		}
		catch (Exception exception) {
		}
		
		// Middle-third bounds: for example, width 240 gives minX 80 and maxX 160.
		minX = screenWidth / 3;
		maxX = (screenWidth << 1) / 3;
		minY = screenHeight / 3;
		maxY = (screenHeight << 1) / 3;
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			midlet.quit();
		}
		else if (c == newGameCommand) {
			// New game and restart differ only in the third argument to startGame.
			game.startGame(false, false, true);
		}
		else if (c == restartCommand) {
			game.startGame(false, false, false);
		}
		else if (c == saveCommand) {
			game.saveGame();
		}
		else if (c == loadCommand) {
			game.loadGame();
		}
	}

	/**
	 * Adds restart and save next to the menu commands that are already present.
	 */
	public void addInGameCommands() {
		addCommand(restartCommand);
		addCommand(saveCommand);
	}
	
	public void addMenuCommands() {
		addCommand(newGameCommand);
		addCommand(loadCommand);
		addCommand(exitCommand);
	}
	
	public void releaseResources() {
		cubeAnimation = null;
		logoImage = null;
	}
	
	public void setMidlet(CaixixMIDlet midlet) {
		this.midlet = midlet;
	}
	
	public void setGame(Game game) {
		this.game = game;
	}

	public void centerOn(int x, int y) {
		// Halves x and y, as paint halves the player's screen position.
		offsetX = screenWidth / 2 - x / 2;
		offsetY = screenHeight / 2 - y / 2;
	}
	
	public void keyPressed(int key) {
		game.keyPressed(key);
	}

	public void keyReleased(int key) {
		game.keyReleased(key);
	}

	public void drag(int deltaX, int deltaY) {
		// A drag turns auto-scroll off until enableAutoScroll is called, so the view stays where
		// the user left it.
		autoScroll = false;
		offsetX += deltaX;
		offsetY += deltaY;
	}
	
	public void enableAutoScroll() {
		autoScroll = true;
	}
	
	private void clearBackground(Graphics g) {
		g.setColor(0x404040);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
	
	private void paintTitle(Graphics g) {
		int x = screenWidth >> 1, y = screenHeight >> 1;
		
		clearBackground(g);
		cubeAnimation.render(g);
		g.drawImage(logoImage, x, y, Graphics.TOP | Graphics.HCENTER);
		g.setFont(titleFont);
		g.setColor(0xffffff);
		// The title and byline sit above the vertical centre, and the logo image sits just below
		// it.
		g.drawString("Caixas", x, y - titleFont.getHeight() - smallFont.getHeight() - 8, Graphics.TOP | Graphics.HCENTER);
		g.setFont(smallFont);
		g.setColor(0xaaaaaa);
		g.drawString("by Jo Lindqvist", x, y - smallFont.getHeight() - 7, Graphics.TOP | Graphics.HCENTER);
	}
	
	private void paintLevelIntro(Graphics g) {
		int x = screenWidth >> 1, y = screenHeight >> 1, lineHeight = plainFont.getHeight();
		clearBackground(g);
		g.setFont(titleFont);
		g.setColor(0xffffff);
		g.drawString("Level " + game.getLevel().getLevelNumber(), x, y - titleFont.getHeight() - lineHeight - boldFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		g.setFont(boldFont);
		g.setColor(0xc0c0c0);
		g.drawString("Mission:", x, y - lineHeight - boldFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		g.setFont(plainFont);
		g.drawString("Move all boxes", x, y - lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString("to locations marked", x, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString("with an red 'X' on", x, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString("the floor", x, y + lineHeight * 2, Graphics.TOP | Graphics.HCENTER);		
	}
	
	private void paintWin(Graphics g) {
		// Lines are one pixel taller than the small font and are laid out from two lines above the
		// centre to two lines below it.
		int x = screenWidth >> 1, y = screenHeight >> 1, lineHeight = smallFont.getHeight() + 1;
		clearBackground(g);
		g.setFont(boldFont);
		g.setColor(0xffffff);
		g.drawString("Congratulations!", x, y - boldFont.getHeight() - lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xc0c0c0);
		g.setFont(smallFont);
		g.drawString("You finished the 2", x, y - lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("demo levels, smart man!", x, y - lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString("To get the full 91", x, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString("levels version go to:", x, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString("www.puzzle-site.example", x, y + lineHeight * 2, Graphics.TOP | Graphics.HCENTER);		
	}

	public void paint(Graphics g) {
		boolean levelResize = game.needsLevelResize();
		int status = game.getStatus();
		
		// Title screen on start
		if (status == 0) {
			paintTitle(g);
		}
		// Level intro
		else if (status == 2) {
			paintLevelIntro(g);
		}
		// All levels finished
		else if (status == 4) {
			paintWin(g);
		} else {
			// Any other status draws the level: the background first, then an optional resize,
			// then a frame update, so the player position read below is current.
			g.setColor(0x404040);
			g.fillRect(0, 0, screenWidth, screenHeight);
	
			if (levelResize) {
				game.resizeLevel();
			}
	
			game.updateFrame();
			
			// Player position on the map image: half its sprite coordinates minus the map offset,
			// plus fixed offsets of 10 and 5.
			int realPlayerX = (game.getPlayer().getScreenX() >> 1) - game.getMapOffsetX() + 10;
			int realPlayerY = (game.getPlayer().getScreenY() >> 1) - game.getMapOffsetY() + 5;
			
			// Make sure we are visible
			if (autoScroll) {
				// Each check pulls the offset so the player lands exactly on the crossed bound;
				// for example, with maxX 160, player 200 and offset 0, offsetX becomes -40.
				if (realPlayerX + offsetX < minX) {
					offsetX = minX - realPlayerX;
				}
				
				if (realPlayerX + offsetX > maxX) {
					offsetX = maxX - realPlayerX;
				}
				
				if (realPlayerY + offsetY < minY) {
					offsetY = minY - realPlayerY;
				}
				
				if (realPlayerY + offsetY > maxY) {
					offsetY = maxY - realPlayerY;
				}
			}
	
			// Draw game map
			g.drawImage(game.getMapImage(), offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
			
			// Waiting for a key before the game starts
			if (status == 3) {
				g.setFont(boldFont);
				g.setColor(0xffffff);
				g.drawString("Please press a key", screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
				g.drawString("to start the game", screenWidth >> 1, (screenHeight >> 1) + 10, Graphics.TOP | Graphics.HCENTER);			
			}
		}
	}
}
