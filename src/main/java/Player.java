/**
 * Player sprite that turns to face the requested direction and walks one cell over five updates.
 * It pushes a box ahead only when the box can move and no box sits beyond it. Its animation frame
 * comes from facing, step and push state.
 */
public class Player extends Sprite {
	private int facing = 0, pushing = 0, walkPhase = 0, frame = 8;
	Box pushedBox;
	
	public Player(int col, int row, int mapHeight, Game game) {
		init(col, row, mapHeight, game);
		// Expects game.boxes to hold at least one box.
		pushedBox = game.boxes[0];
	}
	
	public void tryMove(int dc, int dr) {
		Box box;
		
		facing = directionOf(dc, dr);
		
		if (!moving) {
			frame = 8 + facing * 3;
			if (canMoveTo(dc, dr)) {
				box = game.getLevel().boxAt(col + dc, row + dr);
				
				if (box != null) {
					// The box moves only if its target cell is enterable and no other box is
					// there.
					if (box.canMoveTo(dc, dr) && game.getLevel().boxAt(col + dc + dc, row + dr + dr) == null) {
						pushedBox = box;
						pushing = 1;
						move(dc, dr);
						box.move(dc, dr);
					}
				}
				else {
					move(dc, dr);
				}				
			}
		}
	}
	
	public void update() {
		if (moving) {
			stepCount++;
			prevScreenX = screenX;
			prevScreenY = screenY;
			screenX += (dCol - dRow) << 2;
			screenY += (dRow + dCol) << 1;
			facing = directionOf(dCol, dRow);
			walkPhase = stepCount % 4;
			// Steps 1 to 4 map to phases 1, 0, 2, 0; for example, facing 1 while pushing at phase
			// 2 gives frame 8+2+3+12=25.
			walkPhase = walkPhase == 2 ? 0 : walkPhase == 3 ? 2 : walkPhase;

			if (stepCount == 5) {
				stop();
				pushing = 0;
				walkPhase = 0;
			}
			
			frame = 8 + walkPhase + facing * 3 + pushing * 12;
		}
	}
	
	private int directionOf(int dc, int dr) {
		if (dc == 0) {
			if (dr > 0)
				return 0;
			else if (dr < 0)
				return 2;
		}
		else if (dr == 0) {
			if (dc > 0)
				return 1;
			else if (dc < 0)
				return 3;
		}
		
		return -1;
	}
	
	public Box getPushedBox() {
		return pushedBox;
	}
	
	public int getFrame() {
		return frame;
	}
}
