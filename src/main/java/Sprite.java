public class Sprite {
	public int col, row, mapHeight, dCol, dRow, stepCount = 0;
	public int screenX, screenY, prevScreenX, prevScreenY;
	public boolean moving = false;
	public Game game;
	
	/**
	 * The map height passed here is the term added to col - row in the screen projection, which
	 * keeps screenX non-negative for on-map cells.
	 */
	public void init(int col, int row, int mapHeight, Game game) {
		this.col = col;
		this.row = row;
		this.mapHeight = mapHeight;
		this.game = game;
		updateScreen();
	}
	
	public void move(int dc, int dr) {
		moving = true;
		dCol = dc;
		dRow = dr;
		// Isometric projection: each column moves 20 right and 10 down, each row 20 left and 10
		// down. For example col 2, row 1, mapHeight 5 gives x = (2+5-1)*20 = 120 and y = 30.
		screenX = (col + mapHeight - row) * 20;
		screenY = (row + col) * 10;
		
		// A negative step updates the grid cell at the start of the move and a positive step
		// updates it in stop(), so the cell changes when the drawing passes the boundary.
		if (dc < 0 || dr < 0) {
			setPosition(col + dCol, row + dRow);
		}
	}

	public void stop() {
		if (dCol > 0 || dRow > 0) {
			setPosition(col + dCol, row + dRow);
		}
		
		moving = false;
		stepCount = 0;
	}
	
	public boolean canMoveTo(int dc, int dr) {
		int targetType = game.getLevel().cellAt(col + dc, row + dr);

		// Only cell types above 1 are enterable. Off-map cells return -1, so the map edge always
		// blocks.
		return (targetType > 1);
	}

	public int getCol() {
		return col;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getDCol() {
		return dCol;
	}

	public int getDRow() {
		return dRow;
	}
	
	public int getScreenX() {
		return screenX;
	}
	
	public int getScreenY() {
		return screenY;
	}
	
	public boolean isMoving() {
		return moving;
	}
	
	public void setPosition(int col, int row) {
		this.col = col;
		this.row = row;
	}

	public void updateScreen() {
		screenX = (col + mapHeight - row) * 20;
		screenY = (row + col) * 10;
		prevScreenX = screenX;
		prevScreenY = screenY;
	}
}
