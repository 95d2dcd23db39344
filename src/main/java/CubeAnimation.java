/*
 * Draws a spinning wireframe cube for the title screen. Each render call advances two angles and
 * rotates the eight stored corners in two steps. It then scales the corners by depth into
 * projected and draws the twelve edges between corner pairs around the screen centre.
 */
import javax.microedition.lcdui.Graphics;

public class CubeAnimation {
	public static int screenWidth, screenHeight;
	/**
	 * halfSize must stay declared before corners, because field initialisers run in order and
	 * corners reads both values.
	 */
	private byte halfSize = 50, negHalfSize = (byte) -halfSize;
	private byte[][] corners = { {halfSize, halfSize, halfSize}, {negHalfSize, halfSize, halfSize}, {negHalfSize, negHalfSize, halfSize}, {halfSize, negHalfSize, halfSize}, {halfSize, halfSize, negHalfSize}, {negHalfSize, halfSize, negHalfSize}, {negHalfSize, negHalfSize, negHalfSize}, {halfSize, negHalfSize, negHalfSize} };
	/**
	 * Each pair indexes two rows of corners that are joined by a line.
	 */
	private byte[][] edges = { {0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 4}, {1, 5}, {2, 6}, {3, 7}, {4, 5}, {5, 6}, {6, 7}, {7, 4} };
	private byte[][] projected;
	/**
	 * Indexed by whole degrees 0 to 359; products with it are shifted right by 7 to drop its
	 * scale.
	 */
	private byte[] sinTable = { 127, 127, 127, 127, 127, 127, 126, 126, 126, 125, 125, 125, 124, 124, 123, 123, 122, 121, 121, 120, 119, 119, 118, 117, 116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 105, 104, 103, 101, 100, 99, 97, 96, 94, 93, 91, 90, 88, 87, 85, 83, 82, 80, 78, 76, 75, 73, 71, 69, 67, 65, 64, 62, 60, 58, 56, 54, 52, 50, 48, 46, 43, 41, 39, 37, 35, 33, 31, 29, 26, 24, 22, 20, 18, 15, 13, 11, 9, 7, 4, 2, 0, -2, -4, -7, -9, -11, -13, -15, -18, -20, -22, -24, -26, -29, -31, -33, -35, -37, -39, -41, -43, -46, -48, -50, -52, -54, -56, -58, -60, -62, -63, -65, -67, -69, -71, -73, -75, -76, -78, -80, -82, -83, -85, -87, -88, -90, -91, -93, -94, -96, -97, -99, -100, -101, -103, -104, -105, -107, -108, -109, -110, -111, -112, -113, -114, -115, -116, -117, -118, -119, -119, -120, -121, -121, -122, -123, -123, -124, -124, -125, -125, -125, -126, -126, -126, -127, -127, -127, -127, -127, -127, -127, -127, -127, -127, -127, -126, -126, -126, -125, -125, -125, -124, -124, -123, -123, -122, -121, -121, -120, -119, -119, -118, -117, -116, -115, -114, -113, -112, -111, -110, -109, -108, -107, -105, -104, -103, -101, -100, -99, -97, -96, -94, -93, -91, -90, -88, -87, -85, -83, -82, -80, -78, -76, -75, -73, -71, -69, -67, -65, -64, -62, -60, -58, -56, -54, -52, -50, -48, -46, -43, -41, -39, -37, -35, -33, -31, -29, -26, -24, -22, -20, -18, -15, -13, -11, -9, -7, -4, -2, 0, 2, 4, 7, 9, 11, 13, 15, 18, 20, 22, 24, 26, 29, 31, 33, 35, 37, 39, 41, 43, 46, 48, 50, 52, 54, 56, 58, 60, 62, 63, 65, 67, 69, 71, 73, 75, 76, 78, 80, 82, 83, 85, 87, 88, 90, 91, 93, 94, 96, 97, 99, 100, 101, 103, 104, 105, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 119, 120, 121, 121, 122, 123, 123, 124, 124, 125, 125, 125, 126, 126, 126, 127, 127, 127, 127, 127 };
	/**
	 * Loop counters and temporaries are fields that every render call reuses.
	 */
	private int angleY = 0, angleX = 0, i, j, k, tmpX, tmpY, tmpZ;
	private int centerX, centerY;
	
	public CubeAnimation(int width, int height) {
		CubeAnimation.screenWidth = width;
		CubeAnimation.screenHeight = height;
		projected = new byte[corners.length][corners[0].length];
		centerX = width >> 1;
		centerY = height >> 1;
	}
	
	public void render(Graphics g) {
		// The angles step by 5 and 4 degrees per frame, and the modulo keeps both of them valid
		// table indices.
		angleY = (angleY + 5) % 360;
		angleX = (angleX + 4) % 360;
	
		for (i = 0; i < corners.length; i++) {
			// The first rotation mixes y and z by angleY; the second then mixes x with that new z
			// by angleX.
			tmpY = (corners[i][1] * sinTable[angleY] - corners[i][2] * cosOf(angleY)) >> 7;
			tmpZ = (corners[i][1] * cosOf(angleY) + corners[i][2] * sinTable[angleY]) >> 7;
			tmpX = (corners[i][0] * sinTable[angleX] - tmpZ * cosOf(angleX)) >> 7;
			tmpZ = (corners[i][0] * cosOf(angleX) + tmpZ * sinTable[angleX]) >> 7;
			// Depth scaling: x grows by x*z/128, so x 50 at z 64 becomes 50 + 25 = 75.
			projected[i][0] = (byte) (tmpX + ((tmpX * tmpZ) >> 7));
			projected[i][1] = (byte) (tmpY + ((tmpY * tmpZ) >> 7));
		}
	
		for (i = 0; i < edges.length; i++) {
			j = edges[i][0];
			k = edges[i][1];
			// Projected coordinates are relative to the origin, so the screen centre is added
			// here.
			drawEdge(g, centerX + projected[j][0], centerY + projected[j][1], centerX + projected[k][0], centerY + projected[k][1]);
		}
	}
	
	private void drawEdge(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(0xc46b02);
		// Two darker lines, offset by one pixel each way, are drawn first and the bright centre
		// line last on top, which gives a thick two-tone edge.
		g.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
		g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
		g.setColor(0xfd9e2f);
		g.drawLine(x1, y1, x2, y2);
	}
	
	private int cosOf(int angle) {
		// Cosine is the sine a quarter turn ahead, wrapped around: angle 300 reads index 30.
		return sinTable[(angle + 90) % 360];
	}
}
