/**
 * A box sprite that slides one cell in five updates, then tells the game its move has ended.
 */
public class Box extends Sprite {
	public Box(int col, int row, int mapHeight, Game game) {
		init(col, row, mapHeight, game);
	}
	
	public void update() {
		if (moving) {
			stepCount++;
			prevScreenX = screenX;
			prevScreenY = screenY;
			// Each step moves x by 4 and y by 2, so five steps give 20 and 10, which is exactly
			// one cell.
			screenX += (dCol - dRow) << 2;
			screenY += (dRow + dCol) << 1;

			if (stepCount == 5) {
				stop();
				game.onBoxMoved();
			}
		}
	}

	public void setPosition(int col, int row) {
		game.getLevel().boxes[this.col][this.row] = null;
		this.col = col;
		this.row = row;
		game.getLevel().boxes[col][row] = this;
	}
}
