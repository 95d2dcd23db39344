/*
 * Loads a level from a packed resource and builds its grids of cell types, wall masks and boxes. A
 * first pass sizes the grid from row breaks in the nibble stream. A second pass fills cells,
 * creates Box objects, computes wall masks and finds the start cell, then hands control to the
 * game.
 */
import java.io.InputStream;

public class Level {
	public byte[][] cells;
	public int[][] wallMasks;
	public Box[][] boxes;
	private int width, height, levelNumber;
	private Game game;

	public Level(Game game) {
		this.game = game;
	}

	public void load(int levelNumber) throws Exception {
		this.levelNumber = levelNumber;
		int i, j;
		int key = 0, rowLength = 0;
		int maxWidth = 0, maxHeight = 0;
		int itemCount = 0;
		int boxCount = 0;
		byte[] nibbles;

		// Level numbers start at 1 while resource names start at 0, so level 1 reads level0.hex.
		InputStream is = getClass().getResourceAsStream("level" + (levelNumber - 1) + ".hex");
		// The buffer holds 340 nibbles, two per byte read, with the high nibble first.
		nibbles = new byte[340];		
		
		// A zero nibble ends a row and the width counts it, so nibbles 1 1 1 0 give a row length
		// of 4.
		while ((i = is.read()) >= 0) {
			key = (i >> 4) & 0x0F;
			++rowLength;
			if (key == 0) {
				++maxHeight;
				
				if (rowLength > maxWidth) {
					maxWidth = rowLength;
				}
				
				rowLength = 0;
			}

			key = i & 0x0F;
			++rowLength;
			if (key == 0) {
				++maxHeight;
				
				if (rowLength > maxWidth) {
					maxWidth = rowLength;
				}
				
				rowLength = 0;
			}
			nibbles[itemCount++] = (byte) ((i >> 4) & 0x0F);
			nibbles[itemCount++] = (byte) (i & 0x0F);
		}
		
		is.close();
		is = null;
		
		width = maxWidth;
		height = maxHeight;
		cells = new byte[width][height];
		wallMasks = new int[width][height];
		boxes = new Box[width][height];
		
		// Populate level data
		itemCount = -1;
		for(j  = 0; j < height; j++) {
			boolean ignore = false;
			for(i = 0; i < width; i++) {
				// After a row's zero nibble, the rest of that row is padded with 0 without
				// consuming any nibbles.
				if (ignore) {
					cells[i][j] = 0;
				}
				else {
					itemCount++;
					key = nibbles[itemCount];
					if (key == 0) {
						ignore = true;
						cells[i][j] = 0;
					}
					else {
						// Nibble 15 is stored as 0 but, unlike 0, does not end the row.
						cells[i][j] = (byte) (key == 15 ? 0 : key);
					}
					if (key == 4 || key == 6) {
						++boxCount;
					}
				}
			}
		}
		
		nibbles = null;
		// Array for all boxes of the level
		game.boxes = new Box[boxCount];
		boxCount = 0;
		
		// Create boxes, compute wall masks and find the start position
		int startCol = 0, startRow = 0;
		for(j = 0; j < height; j++) {
			for(i = 0; i < width; i++) {
				key = cells[i][j];
				
				if (key == 3) {
					// The level height is passed as the sprite's mapHeight projection term.
					game.boxes[boxCount++] = boxes[i][j] = new Box(i, j, height, game);
				}
				
				// Type 6 creates a box and then becomes type 4 in the grid.
				if(key == 6) {
					game.boxes[boxCount++] = boxes[i][j] = new Box(i, j, height, game);
					cells[i][j] = 4;
				}
				
				if (key == 1) {
					// Bits record which neighbours are enterable (type above 1): left 2, up 24,
					// right 256, down 2560. Off-map neighbours read -1 and add nothing.
					int wallMask = 0;
					
					if (cellAt(i - 1, j) > 1) {
						wallMask = 2;
					}
					
					if (cellAt(i, j - 1) > 1) {
						wallMask |= 24;
					}
					
					if (cellAt(i + 1, j) > 1) {
						wallMask |= 256;
					}
					
					if (cellAt(i, j + 1) > 1) {
						wallMask |= 2560;
					}
										
					wallMasks[i][j] = wallMask;
				}
				
				// The last type 5 cell found wins; with none, the start stays at 0,0.
				if (key == 5) {
					startCol = i;
					startRow = j;
				}
			}
		}

		// Position user on level
		game.placePlayer(startCol, startRow);
		game.onLevelLoaded();
	}

	public int cellAt(int col, int row) {
		// Off-map reads return -1, which canMoveTo treats as blocked.
		if (col < 0 || col >= width || row < 0 || row >= height) {
			return -1;
		}
		
		return cells[col][row];
	}

	public Box boxAt(int col, int row) {
		if (col < 0 || col >= width || row < 0 || row >= height) {
			return null;
		}
		
		return boxes[col][row];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public int getLevelNumber() {
		return levelNumber;
	}
}
