/*
 * Builds and runs one 84-pixel square map tile: load() decodes a decimal state value (kind,
 * variant and three slot codes) and a base-32 value (six more slot codes). It turns the kind into
 * solid rectangles through addShape, and each nonzero slot code into either a fixed piece or a
 * unit spawned in UnitPool. The geometry lives in parallel byte arrays valid up to spriteCount,
 * with offsets relative to originX/originY, while units are referenced by the pool ids in itemIds
 * up to itemCount. update() advances and culls those units each frame, draw() renders background,
 * pieces and units inside a view narrowed to the tile, and overlaps() and the collect methods
 * answer collision and lookup queries. combine() and pack() build the two values that load()
 * expects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tile {

	/**
	 * Pixel position of the tile's top-left corner; every stored sprite offset is relative to it,
	 * so getSpriteX/Y and draw add it back.
	 */
	public int originX;
	public int originY;

	// Layout:
	// A tile is 12x12 grid cells of 7 pixels each (84x84).
	// Item slots 1..3 are the top row, 4..6 the middle row, 7..9 the bottom row.
	// Kind 98 is the default tile: no background is filled and it counts as fully solid.

	public int itemCount;
	/**
	 * Pool ids of the units this tile spawned, one possible entry per slot; only entries below
	 * itemCount are live, and update() keeps them packed by swap-removal.
	 */
	public int[] itemIds;
	/**
	 * Number of valid entries in the parallel arrays below; shape rectangles and pieces share the
	 * same nine entries.
	 */
	public int spriteCount;

	/**
	 * Offsets are stored as bytes, which hold up to 127, enough for positions within the 84-pixel
	 * tile.
	 */
	public byte[] offsetX = new byte[9];
	public byte[] offsetY = new byte[9];
	/**
	 * 5 marks a shape rectangle from addSprite, pieces use the type given to addPiece, and -1 is
	 * the unused default set by the constructor.
	 */
	public byte[] spriteType = new byte[9];
	public byte[] spriteW = new byte[9];
	public byte[] spriteH = new byte[9];
	/**
	 * Only entries marked solid take part in overlaps().
	 */
	public boolean[] solid = new boolean[9];

	/**
	 * Selects the shape built in addShape and whether draw() fills a background.
	 */
	public int kind;
	public int frame;
	/**
	 * Hundreds digit of the state value; update() clears it to 0 once no armed non-generator unit
	 * is alive.
	 */
	public int variant;
	public int color;
	/**
	 * Number of units spawned with code 5 by the last load(), then the number of those still alive
	 * after each update().
	 */
	public int generatorCount;

	/**
	 * Starts every entry unused (-1) and solid, then loads the default kind 98 with no slot codes:
	 * combine gives 98 and pack of all zeros gives 0, so the tile gets one 84x84 solid rectangle
	 * and spawns no units.
	 */
	public Tile(int x, int y) {
		for (int i = 0; i < 9; i++) {
			offsetX[i] = -1;
			offsetY[i] = -1;
			spriteType[i] = -1;
			spriteW[i] = -1;
			spriteH[i] = -1;
			solid[i] = true;
		}
		itemIds = new int[9];
		spriteCount = 0;
		itemCount = 0;
		frame = 0;
		variant = 0;
		color = 0;
		generatorCount = 0;

		load(combine(98, false, 0, 0, 0, 0), pack(0, 0, 0, 0, 0, 0), x, y, color, frame);
	}

	/**
	 * Resets only the counts; array contents past them are left as they are and ignored, since
	 * every loop stops at the count.
	 */
	private void clearCounts() {
		itemCount = 0;
		spriteCount = 0;
	}

	/**
	 * Converts grid cells to pixels at 7 per cell, e.g. 12 cells give 84 pixels, the full tile
	 * width.
	 */
	private static int scaleX(int cell) {
		return cell * 7;
	}

	private static int scaleY(int cell) {
		return cell * 7;
	}

	private static int scaleW(int cell) {
		return cell * 7;
	}

	private static int scaleH(int cell) {
		return cell * 7;
	}

	/**
	 * Records a solid rectangle of type 5 at pixel (x, y) with size w by h, stored relative to the
	 * origin, so originX and originY must already hold this tile's position.
	 */
	private void addSprite(int x, int y, int w, int h) {
		offsetX[spriteCount] = (byte) (x - originX);
		offsetY[spriteCount] = (byte) (y - originY);
		spriteType[spriteCount] = 5;
		spriteW[spriteCount] = (byte) w;
		spriteH[spriteCount] = (byte) h;
		solid[spriteCount] = true;
		spriteCount++;
	}

	/**
	 * Records a fixed 28x28 piece (4 cells square); it is solid only for type 5 or 16, so among
	 * the types applyCode passes (1, 2, 17 and 16) only 16 blocks movement.
	 */
	private void addPiece(int type, int x, int y) {
		offsetX[spriteCount] = (byte) (x - originX);
		offsetY[spriteCount] = (byte) (y - originY);
		spriteType[spriteCount] = (byte) type;
		spriteW[spriteCount] = 28;
		spriteH[spriteCount] = 28;
		solid[spriteCount] = (type == 5 || type == 16);
		spriteCount++;
	}

	/**
	 * Adds the solid rectangles for one tile kind, measured in 7-pixel cells from the tile corner;
	 * for example kind 2 gives a 56x84 block at the left plus a 28x56 block at (56, 28). Kinds
	 * with no case add nothing, leaving the tile without shape geometry.
	 */
	private void addShape(int shape, int tx, int ty) {
		switch (shape) {
			case 2:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(8), scaleH(12));
				addSprite(tx + scaleX(8), ty + scaleY(4), scaleW(4), scaleH(8));
				break;
			case 3:
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(8));
				break;
			case 4:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(5));
				break;
			case 5:
				addSprite(tx + scaleX(6), ty + scaleY(5), scaleW(6), scaleH(2));
				addSprite(tx + scaleX(10), ty + scaleY(0), scaleW(2), scaleH(7));
				break;
			case 6:
				addSprite(tx + scaleX(10), ty + scaleY(5), scaleW(2), scaleH(7));
				addSprite(tx + scaleX(6), ty + scaleY(5), scaleW(4), scaleH(2));
				break;
			case 7:
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(4));
				break;
			case 9:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(5), scaleH(2));
				break;
			case 10:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(12), scaleH(4));
				break;
			case 11:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(8), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(10), scaleW(8), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(2), scaleW(2), scaleH(8));
				addSprite(tx + scaleX(5), ty + scaleY(5), scaleW(7), scaleH(2));
				break;
			case 12:
				addSprite(tx + scaleX(4), ty + scaleY(0), scaleW(8), scaleH(12));
				addSprite(tx + scaleX(0), ty + scaleY(4), scaleW(4), scaleH(8));
				break;
			case 13:
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(8));
				break;
			case 14:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(5));
				break;
			case 15:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(6));
				addSprite(tx + scaleX(7), ty + scaleY(0), scaleW(5), scaleH(2));
				break;
			case 16:
				addSprite(tx + scaleX(6), ty + scaleY(0), scaleW(6), scaleH(12));
				break;
			case 17:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(4));
				break;
			case 18:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(6), scaleH(2));
				break;
			case 19:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(5));
				break;
			case 20:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(12));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(12));
				break;
			case 21:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(2), scaleH(8));
				addSprite(tx + scaleX(10), ty + scaleY(0), scaleW(2), scaleH(8));
				addSprite(tx + scaleX(2), ty + scaleY(0), scaleW(8), scaleH(2));
				addSprite(tx + scaleX(5), ty + scaleY(5), scaleW(2), scaleH(7));
				break;
			case 22:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(8));
				addSprite(tx + scaleX(4), ty + scaleY(8), scaleW(8), scaleH(4));
				break;
			case 23:
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(8));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(8));
				break;
			case 24:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(7), scaleW(4), scaleH(5));
				break;
			case 25:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(6));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(5), scaleH(2));
				break;
			case 26:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(6), scaleH(12));
				break;
			case 27:
				addSprite(tx + scaleX(0), ty + scaleY(6), scaleW(4), scaleH(6));
				break;
			case 28:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(12), scaleH(4));
				break;
			case 29:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(5), ty + scaleY(7), scaleW(2), scaleH(5));
				break;
			case 30:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				break;
			case 31:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(8));
				break;
			case 32:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(8));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(8), scaleH(4));
				break;
			case 33:
				addSprite(tx + scaleX(0), ty + scaleY(10), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(2), scaleH(8));
				addSprite(tx + scaleX(2), ty + scaleY(0), scaleW(10), scaleH(2));
				break;
			case 34:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(7), ty + scaleY(0), scaleW(5), scaleH(4));
				break;
			case 35:
				addSprite(tx + scaleX(2), ty + scaleY(5), scaleW(4), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(2), scaleH(7));
				break;
			case 36:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(6));
				break;
			case 37:
				addSprite(tx + scaleX(8), ty + scaleY(6), scaleW(4), scaleH(6));
				break;
			case 38:
				addSprite(tx + scaleX(8), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(12));
				break;
			case 39:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(10), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(2), scaleW(2), scaleH(8));
				addSprite(tx + scaleX(10), ty + scaleY(2), scaleW(2), scaleH(8));
				break;
			case 40:
				addSprite(tx + scaleX(0), ty + scaleY(10), scaleW(12), scaleH(2));
				break;
			case 41:
				addSprite(tx + scaleX(0), ty + scaleY(4), scaleW(12), scaleH(8));
				break;
			case 42:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(8), scaleW(4), scaleH(4));
				break;
			case 43:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(4), scaleW(4), scaleH(8));
				addSprite(tx + scaleX(8), ty + scaleY(4), scaleW(4), scaleH(8));
				break;
			case 44:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(5), scaleH(4));
				break;
			case 45:
				addSprite(tx + scaleX(2), ty + scaleY(5), scaleW(4), scaleH(2));
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(2), scaleH(7));
				break;
			case 46:
				addSprite(tx + scaleX(0), ty + scaleY(6), scaleW(12), scaleH(6));
				break;
			case 47:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(6));
				break;
			case 48:
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				break;
			case 49:
				addSprite(tx + scaleX(4), ty + scaleY(4), scaleW(4), scaleH(4));
				break;
			case 50:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(2), scaleH(12));
				break;
			case 51:
				addSprite(tx + scaleX(4), ty + scaleY(0), scaleW(8), scaleH(12));
				break;
			case 52:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(4), scaleW(4), scaleH(8));
				break;
			case 53:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(4), scaleW(4), scaleH(8));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(8), scaleH(4));
				break;
			case 54:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(5), scaleH(4));
				break;
			case 55:
				addSprite(tx + scaleX(5), ty + scaleY(6), scaleW(2), scaleH(6));
				addSprite(tx + scaleX(0), ty + scaleY(10), scaleW(5), scaleH(2));
				break;
			case 56:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				break;
			case 57:
				addSprite(tx + scaleX(6), ty + scaleY(5), scaleW(6), scaleH(2));
				break;
			case 58:
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(12));
				break;
			case 59:
				addSprite(tx + scaleX(4), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(8), scaleW(4), scaleH(4));
				break;
			case 60:
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(12));
				break;
			case 61:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(8), scaleH(12));
				break;
			case 62:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(4), scaleW(4), scaleH(8));
				break;
			case 63:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				addSprite(tx + scaleX(8), ty + scaleY(7), scaleW(4), scaleH(5));
				break;
			case 64:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(7), ty + scaleY(8), scaleW(5), scaleH(4));
				break;
			case 65:
				addSprite(tx + scaleX(5), ty + scaleY(6), scaleW(2), scaleH(6));
				addSprite(tx + scaleX(7), ty + scaleY(10), scaleW(5), scaleH(2));
				break;
			case 66:
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				break;
			case 67:
				addSprite(tx + scaleX(5), ty + scaleY(6), scaleW(2), scaleH(6));
				break;
			case 68:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(7), ty + scaleY(5), scaleW(5), scaleH(2));
				break;
			case 69:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(8), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(4), scaleW(4), scaleH(4));
				break;
			case 70:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(6));
				addSprite(tx + scaleX(0), ty + scaleY(6), scaleW(6), scaleH(6));
				break;
			case 71:
				addSprite(tx + scaleX(6), ty + scaleY(0), scaleW(6), scaleH(6));
				addSprite(tx + scaleX(0), ty + scaleY(6), scaleW(12), scaleH(6));
				break;
			case 77:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(6));
				addSprite(tx + scaleX(5), ty + scaleY(6), scaleW(2), scaleH(6));
				break;
			case 78:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(6), scaleH(12));
				addSprite(tx + scaleX(6), ty + scaleY(5), scaleW(6), scaleH(2));
				break;
			case 79:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(4), ty + scaleY(8), scaleW(4), scaleH(4));
				break;
			case 80:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(6));
				addSprite(tx + scaleX(6), ty + scaleY(6), scaleW(6), scaleH(6));
				break;
			case 81:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(6), scaleH(6));
				addSprite(tx + scaleX(0), ty + scaleY(6), scaleW(12), scaleH(6));
				break;
			case 87:
				addSprite(tx + scaleX(0), ty + scaleY(6), scaleW(12), scaleH(6));
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(6));
				break;
			case 88:
				addSprite(tx + scaleX(6), ty + scaleY(0), scaleW(6), scaleH(12));
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(6), scaleH(2));
				break;
			case 89:
				addSprite(tx + scaleX(8), ty + scaleY(0), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(0), ty + scaleY(4), scaleW(4), scaleH(4));
				addSprite(tx + scaleX(8), ty + scaleY(8), scaleW(4), scaleH(4));
				break;
			// Kind 98 covers the whole tile, in line with overlaps() treating it as solid
			// everywhere.
			case 98:
				addSprite(tx + scaleX(0), ty + scaleY(0), scaleW(12), scaleH(12));
				break;
			case 99:
				addSprite(tx + scaleX(5), ty + scaleY(0), scaleW(2), scaleH(12));
				addSprite(tx + scaleX(0), ty + scaleY(5), scaleW(12), scaleH(2));
				break;
			default:
				break;
		}
	}

	/**
	 * Reads nine slot codes, three from the decimal state value and six from the base-32 value,
	 * and hands them to applyCode in slot order 1 to 9, so units are spawned in that order.
	 */
	private void decodeCells(int moveBlocks, int movingCells, int tx, int ty) {
		// moveBlocks is read as decimal fields: the thousands..ten-thousands digits hold the
		// code of slot 1, the next two slot 2's, the next two slot 3's. For example, 3 * 100000 +
		// 12 * 1000 gives code1 12 and code2 3. Each field is subtracted once it is read so that
		// later modulo steps see only the higher digits.
		int code1 = moveBlocks % 100000 / 1000;
		moveBlocks -= code1 * 1000;

		int code2 = moveBlocks % 10000000 / 100000;
		moveBlocks -= code2 * 100000;

		// code3 takes the digits from ten millions up to hundred millions; nothing is read after
		// it, so no subtraction follows.
		int code3 = moveBlocks % 1000000000 / 10000000;

		// The six lower slots come out five bits at a time, lowest first, reversing pack(); e.g.
		// 65 gives c1 = 1 and c2 = 2.
		int c1 = movingCells % 32;
		movingCells = movingCells / 32;
		int c2 = movingCells % 32;
		movingCells = movingCells / 32;
		int c3 = movingCells % 32;
		movingCells = movingCells / 32;
		int c4 = movingCells % 32;
		movingCells = movingCells / 32;
		int c5 = movingCells % 32;
		movingCells = movingCells / 32;
		int c6 = movingCells % 32;

		applyCode((byte) code1, tx, ty, 1);
		applyCode((byte) code2, tx, ty, 2);
		applyCode((byte) code3, tx, ty, 3);
		applyCode((byte) c1, tx, ty, 4);
		applyCode((byte) c2, tx, ty, 5);
		applyCode((byte) c3, tx, ty, 6);
		applyCode((byte) c4, tx, ty, 7);
		applyCode((byte) c5, tx, ty, 8);
		applyCode((byte) c6, tx, ty, 9);
	}

	/**
	 * Moves (x, y) to the slot's anchor cell (column and row 2, 6 or 10, i.e. 14, 42 or 70 pixels)
	 * and acts on the code: 0 leaves the slot empty, 27, 29, 30 and 31 add a fixed piece, and any
	 * other code spawns a unit in UnitPool. Returns the new unit's pool id, or -1 when no unit was
	 * spawned.
	 */
	private int applyCode(byte code, int x, int y, int slot) {
		int ox = 0;
		int oy = 0;
		switch (slot) {
			case 1:
				ox = scaleX(2);
				oy = scaleY(2);
				break;
			case 2:
				ox = scaleX(6);
				oy = scaleY(2);
				break;
			case 3:
				ox = scaleX(10);
				oy = scaleY(2);
				break;
			case 4:
				ox = scaleX(2);
				oy = scaleY(6);
				break;
			case 5:
				ox = scaleX(6);
				oy = scaleY(6);
				break;
			case 6:
				ox = scaleX(10);
				oy = scaleY(6);
				break;
			case 7:
				ox = scaleX(2);
				oy = scaleY(10);
				break;
			case 8:
				ox = scaleX(6);
				oy = scaleY(10);
				break;
			case 9:
				ox = scaleX(10);
				oy = scaleY(10);
				break;
		}
		x += ox;
		y += oy;

		if (code == 0) {
			return -1;
		}

		// Code 31 places a type 1 piece, drawn by draw() as a ball, with its corner at the anchor
		// itself.
		if (code == 31) {
			addPiece(1, x, y);
			return -1;
		}

		// These pieces are shifted back two cells so the 28-pixel square is centred on the anchor;
		// e.g. slot 5 anchors at (42, 42) and the piece covers 28 to 56.
		if (code == 30) {
			addPiece(2, x - scaleX(2), y - scaleY(2));
			return -1;
		}

		if (code == 27) {
			addPiece(17, x - scaleX(2), y - scaleY(2));
			return -1;
		}

		if (code == 29) {
			addPiece(16, x - scaleX(2), y - scaleY(2));
			return -1;
		}

		// Code 28 still spawns a unit, but at the shifted corner rather than at the anchor.
		if (code == 28) {
			x -= scaleX(2);
			y -= scaleY(2);
		}

		// Counted here so generatorCount is right before the first update() recounts it.
		if (code == 5) {
			generatorCount++;
		}

		// Takes a fresh pool id first, then has the pool create the unit under it; frame must
		// already be set, which load() ensures before calling decodeCells.
		itemIds[itemCount] = UnitPool.nextIndex();
		UnitPool.spawn(code, x, y, frame, itemIds[itemCount]);
		itemCount++;
		return itemIds[itemCount - 1];
	}

	/**
	 * Builds the state value that load() takes apart: kind is the lowest two digits, variant
	 * the hundreds digit, code1 the thousands pair, code2 the hundred-thousands pair and
	 * code3 the ten-millions pair. An all-zero result becomes 1 so that negating it still marks
	 * the state as active. For example, combine(98, false, 0, 0, 0, 0) = 98.
	 */
	public static int combine(int kind, boolean active, int variant, int code1, int code2, int code3) {
		int num = 0;
		num += kind;
		num += variant * 100;
		num += code1 * 1000;
		num += code2 * 100000;
		num += code3 * 10000000;
		if (num == 0) {
			num = 1;
		}
		// The sign carries the active flag; load() drops it again with Math.abs.
		if (active) {
			num *= -1;
		}
		return num;
	}

	/**
	 * Packs six 5-bit slot codes into one int in base 32 with s1 in the lowest bits, the inverse
	 * of decodeCells; e.g. pack(1, 2, 0, 0, 0, 0) = 2 * 32 + 1 = 65. Six fields use 30 bits, so
	 * codes 0 to 31 fit without overflow, while larger values spill into the next field.
	 */
	public static int pack(int s1, int s2, int s3, int s4, int s5, int s6) {
		int num = 0;
		num += s6;
		num *= 32;
		num += s5;
		num *= 32;
		num += s4;
		num *= 32;
		num += s3;
		num *= 32;
		num += s2;
		num *= 32;
		num += s1;
		return num;
	}

	/**
	 * Rebuilds the tile at (tx, ty) from the two encoded values. Trace: combine(12, true, 1, 3, 0,
	 * 0) is -3112; the sign is dropped, kind becomes 12, the remaining 3100 gives variant 1, and
	 * decodeCells then receives 3000, so slot 1 gets code 3.
	 */
	public final void load(int encodedState, int movingCells, int tx, int ty, int setColor, int setFrame) {
		// Reset before decodeCells because applyCode increments it once per code-5 unit.
		generatorCount = 0;

		if (encodedState < 0) {
			encodedState = Math.abs(encodedState);
		}

		// Lowest two decimal digits give the kind, the hundreds digit the variant.
		kind = encodedState % 100;
		encodedState -= kind;
		variant = encodedState % 1000 / 100;
		encodedState -= variant * 100;

		// Frame and origin are set before addShape and decodeCells: addSprite and addPiece
		// subtract originX/originY, and applyCode passes frame to the spawned units.
		frame = setFrame;
		originX = tx;
		originY = ty;
		color = setColor;

		// Counts are cleared before rebuilding, so units from a previous load are no longer
		// referenced by this tile.
		clearCounts();
		addShape(kind, tx, ty);
		decodeCells(encodedState, movingCells, tx, ty);
	}

	/**
	 * Advances every live unit by one step and removes dead ones; the loop runs from the end
	 * because removal copies the last entry into slot i, and that entry has already been visited.
	 */
	public final void update(int setFrame, GameWorld gameWorld) {
		frame = setFrame;

		int liveGenerators = 0;
		int armedCount = 0;
		for (int i = itemCount - 1; i >= 0; i--) {
			int index = itemIds[i];
			int type = UnitPool.getType(index);
			if (type != 0) {
				UnitPool.update(frame, gameWorld, index);
				// A dead unit lowers one of two level stats depending on whether it was armed,
				// then is reset in the pool as type 0 at (-1, -1) before its id is dropped from
				// this tile.
				if (UnitPool.getHitPoints(index) <= 0) {
					if (UnitPool.isArmed(index)) {
						gameWorld.level.decrementStat(1);
					} else {
						gameWorld.level.decrementStat(0);
					}
					UnitPool.spawn((byte) 0, -1, -1, frame, index);
					itemIds[i] = itemIds[itemCount - 1];
					itemCount--;
				} else if (UnitPool.getType(index) == 5) {
					liveGenerators++;
				} else if (UnitPool.isArmed(index)) {
					armedCount++;
				}
			}
		}
		// generatorCount is recounted each update as the number of live type-5 units, replacing the
		// increments made in applyCode.
		generatorCount = liveGenerators;

		// With no armed unit left alive, variant drops back to 0.
		if (armedCount <= 0) {
			variant = 0;
		}
	}

	/**
	 * Draws nothing when the tile is off-screen; otherwise narrows the view to the tile's
	 * intersection with the current clip, draws background, pieces and units, then restores the
	 * earlier clip on both the Graphics and Draw.
	 */
	public final void draw(Graphics graphics) {
		if (!Draw.isVisible(originX, originY, 84, 84)) {
			return;
		}

		int previousTileX = Draw.clipX;
		int previousTileY = Draw.clipY;
		int previousTileW = Draw.clipWidth;
		int previousTileH = Draw.clipHeight;
		int previousTileR = Draw.clipRight;
		int previousTileB = Draw.clipBottom;
		int clipLeft = originX;
		int clipTop = originY;
		int clipRight = originX + 84;
		int clipBottom = originY + 84;
		int clipW = 0;
		int clipH = 0;
		// Intersects the tile with the previous clip: e.g. a tile at x 100 under a clip from 120
		// to 200 gives clipLeft 120, clipRight 184 and clipW 64.
		if (clipLeft < previousTileX) {
			clipLeft = previousTileX;
		}
		if (clipRight > previousTileR) {
			clipRight = previousTileR;
		}
		if (clipTop < previousTileY) {
			clipTop = previousTileY;
		}
		if (clipBottom > previousTileB) {
			clipBottom = previousTileB;
		}
		clipW = clipRight - clipLeft;
		clipH = clipBottom - clipTop;
		Draw.setView(clipLeft, clipTop, clipW, clipH);

		// The tiled image fill is given the full tile rectangle, while the plain color fill uses
		// only the clipped one.
		if (kind != 98) {
			if (GameWorld.useImages) {
				Draw.fillTiled(graphics, originX, originY, 84, 84);
			} else {
				graphics.setColor(color);
				graphics.fillRect(clipLeft, clipTop, clipW, clipH);
			}
		}

		// Pieces and shape rectangles are drawn in stored order; type 16 is drawn as a cross at
		// its centre, 14 pixels in from the corner of a 28-pixel piece.
		for (int i = 0; i < spriteCount; i++) {
			switch (spriteType[i]) {
				case 5:
				case 17:
					Draw.drawTerrain(graphics, originX + offsetX[i], originY + offsetY[i], spriteW[i], spriteH[i]);
					break;
				case 2:
					Draw.drawAnimatedTile(graphics, originX + offsetX[i], originY + offsetY[i]);
					break;
				case 16:
					Draw.drawCross(graphics, originX + offsetX[i] + spriteW[i] / 2, originY + offsetY[i] + spriteH[i] / 2);
					break;
				case 1:
					Draw.drawBall(graphics, originX + offsetX[i], originY + offsetY[i], 15);
					break;
				default:
					break;
			}
		}

		// Units are drawn last, over the tile's geometry.
		for (int i = 0; i < itemCount; i++) {
			UnitPool.draw(graphics, itemIds[i]);
		}

		// Restores the clip saved at entry so later drawing is clipped against the caller's region
		// rather than this tile's.
		graphics.setClip(previousTileX, previousTileY, previousTileW, previousTileH);
		Draw.setView(previousTileX, previousTileY, previousTileW, previousTileH);
	}

	/**
	 * Writes the pool ids of units overlapping the rectangle into found and returns how many were
	 * written; matches beyond found.length are skipped and not counted, so the result never
	 * exceeds found.length.
	 */
	public final int collectInRect(int[] found, int x, int y, int w, int h) {
		int count = 0;
		for (int i = 0; i < itemCount; i++) {
			int index = itemIds[i];
			if (!UnitPool.overlaps(x, y, w, h, index)) {
				continue;
			}
			if (count < found.length) {
				found[count++] = index;
			}
		}
		return count;
	}

	/**
	 * Copies all live unit ids without a length check, so found must hold at least itemCount
	 * entries (up to 9), or an ArrayIndexOutOfBoundsException follows.
	 */
	public final int copyItems(int[] found) {
		for (int i = 0; i < itemCount; i++) {
			found[i] = itemIds[i];
		}
		return itemCount;
	}

	/**
	 * Same bounded collection as collectInRect, selecting the units that UnitPool.inRange reports
	 * within range of (px, py).
	 */
	public final int collectAt(int[] found, int px, int py, int range) {
		int count = 0;
		for (int i = 0; i < itemCount; i++) {
			int index = itemIds[i];
			if (!UnitPool.inRange(px, py, range, index)) {
				continue;
			}
			if (count < found.length) {
				found[count++] = index;
			}
		}
		return count;
	}

	/**
	 * Counts live units reported as armed, generators included, unlike the count kept in update().
	 */
	public final int countArmed() {
		int count = 0;
		for (int i = 0; i < itemCount; i++) {
			int index = itemIds[i];
			if (!UnitPool.isArmed(index)) {
				continue;
			}
			count++;
		}
		return count;
	}

	/**
	 * index must be below spriteCount; entries past it hold stale data or the constructor's -1.
	 */
	public final int getSpriteType(int index) {
		return spriteType[index];
	}

	/**
	 * Converts a stored offset back to an absolute pixel position.
	 */
	public final int getSpriteX(int index) {
		return originX + offsetX[index];
	}

	public final int getSpriteY(int index) {
		return originY + offsetY[index];
	}

	public final int getSpriteW(int index) {
		return spriteW[index];
	}

	public final int getSpriteH(int index) {
		return spriteH[index];
	}

	/**
	 * Reports whether the rectangle hits this tile's solid geometry or a hidden unit; kind 98
	 * returns true at once, so a default tile blocks everything. Non-solid pieces are skipped.
	 */
	public final boolean overlaps(int x, int y, int w, int h) {
		if (kind == 98) {
			return true;
		}

		for (int i = 0; i < spriteCount; i++) {
			if (!solid[i]) {
				continue;
			}
			if (Sprite.intersects(spriteType[i], spriteW[i], spriteH[i], originX + offsetX[i], originY + offsetY[i], x, y, w, h)) {
				return true;
			}
		}
		// Only hidden units act as obstacles in this test; visible ones never block here.
		for (int i = 0; i < itemCount; i++) {
			int index = itemIds[i];
			if (!UnitPool.isHidden(index)) {
				continue;
			}
			if (UnitPool.overlaps(x, y, w, h, index)) {
				return true;
			}
		}
		return false;
	}
}
