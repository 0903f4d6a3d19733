package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The board is 9x9 tiles placed 84 pixels apart. The level data is loaded once and shared by all
 * instances.
 */
public final class Level {

   /** Grid of tiles (9x9 board) */
   private Tile[][]           cells;
   /** Neighboring cell counts (per-cell adjacency, 10x10 grid) */
   private byte[][]    neighborCounts;

   /** Parsed level name strings */
   private static String[]    levelNames           = null;
   /** Parsed map values of every level */
   private static int[][] levelData = null;

   /** True once loading of the level data has been attempted */
   private static boolean              loaded = false;
   /** True if cell board matrix is initialized */
   private static boolean              initialized = false;

   /** Time limit for the current level (last value of its data), passed to every tile */
   public int              timeLimit;
   /** Player's cursor position as [row, col] */
   public int[] cursor = { 1, 1 };
   /** Number of columns per row in the current level */
   public int              columns = 1;
   /** Currently loaded level number */
   public int              currentLevel = 0;

   /** Per-level counters; index 1 sums the tiles' armed counts */
   public int[] stats;

   /** Copy of the first two counters taken after loading, decremented during play */
   private int[] savedStats = new int[2];

   /** Static accessor for total number of loaded levels */
   public static int getLevelCount() { return levelData.length; }

   /**
    * Sets up the stats array
    */
    public Level() {
        // Create statistic counters, game starts at zeros
        stats = new int[4];
        for (int i = 0; i < 4; i++) stats[i] = 0;
    }

   /** Returns true if game level data has been loaded from resources */
   public static boolean isLoaded() { return loaded; }
   /** Returns true if cell grid has been initialized */
   public static boolean isInitialized() { return initialized; }

   /**
    * Loads all level matrices from /lvldat.dat
    * Level names are stored in one string, each name terminated by '^'.
    */
   public static void loadLevels() {
      // Only read the data once
      if (levelData == null && !loaded) {
         try {
            // Read the level data from resources
            InputStream is =
               Startup.instance.getClass().getResourceAsStream("/lvldat.dat");
            DataInputStream dis = new DataInputStream(is);
            // Parse the level matrix data by reading array lengths and values
            levelData = new int[dis.readInt()][];
            for (int i = 0; i < levelData.length; ++i) {
               int n = dis.readInt();
               levelData[i] = new int[n];
               for (int j = 0; j < n; ++j)
                  levelData[i][j] = dis.readInt();
            }
            // Parse the level name strings, which are terminated by '^'
            levelNames = new String[dis.readInt()];
            int start = 0;
            String nameChunk = dis.readUTF();
            for (int i = 0, z = 0; i < nameChunk.length(); ++i) {
               // A name with no '^' after it is dropped. If there are more '^' than the count, the
               // array index goes out of range.
               if (nameChunk.charAt(i) == '^') {
                  levelNames[z] = nameChunk.substring(start, i);
                  start = i + 1;
                  z++;
               }
            }
            dis.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
         // Mark as loaded, even after a failure
         loaded = true;
      } else {
         loaded = true;
      }
   }
   /**
    * Initializes the 9x9 cell board structure and neighbor counts.
    */
   public final void initBoard() {
      if (!initialized) {
         cells = new Tile[9][9];
         // This array is 10x10 because the neighbor updates clamp to index 9.
         neighborCounts = new byte[10][10];
         for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
               // Cells are placed 84 pixels apart
               cells[y][x] = new Tile(x * 84, y * 84);
               neighborCounts[y][x] = 0;
            }
         }
         initialized = true;
      }
   }

   /**
    * Loads all cell logic for a given level. Resets each cell and
    * then loads the data from the level definitions.
    * @param level Level index
    * @param tick Current tick, passed on to every tile
    * @throws Exception Thrown if level data access fails
    */
   public final void loadLevel(int level, int tick) throws Exception {
      // Reset shared state before loading
      Sprite.resetPool();
      UnitPool.reset();

      // Level layout: [stride, two ints per cell ..., start cell, time]. Example: length 23 and
      // stride 5 give n = 22, so (22 - 2) / 5 / 2 = 2 rows.
      int n = levelData[level].length - 1;
      int stride = levelData[level][0]; // number of columns per row
      int rows = (n - 2) / stride / 2;
      int cursorPos = levelData[level][n - 1];   // cell number of the start position
      timeLimit = levelData[level][n];      // final entry = time

      columns = stride;

      // (Re)initialize all tiles for this board
      for (int i = 0; i < this.cells.length; i++) {
         for (int j = 0; j < this.cells[i].length; j++) {
            neighborCounts[i][j] = 0;
            // Set each cell to an empty state
            this.cells[i][j].load(
               Tile.combine(98, false, 0, 0, 0, 0),
               Tile.pack(0, 0, 0, 0, 0, 0),
               this.cells[i][j].originX, this.cells[i][j].originY,
               timeLimit, tick);
         }
      }

      for (int i = 0; i < stats.length; i++) stats[i] = 0;

      // Loop through all defined cell entries and load each into the grid
      for (int row = 0, idx = 1, cellNumber = 1; row < rows; row++) {
         for (int col = 0; col < stride; col++) {
            // Load each cell for this level from the data
            this.cells[row][col].load(levelData[level][idx], levelData[level][idx + 1],
               this.cells[row][col].originX, this.cells[row][col].originY,
               timeLimit, tick);
            // Count how many armed units are in this cell
            int armed = this.cells[row][col].countArmed();
            stats[1] = stats[1] + armed;

            // Mark neighborhood for blockers
            if (this.cells[row][col].generatorCount > 0) {
               addNeighborValue(row, col, this.cells[row][col].generatorCount);
            }
            // Cursor placement: this marks the start cell as player position
            if (cursorPos == cellNumber) {
               cursor[0] = row;
               cursor[1] = col;
               System.err.flush();
            }
            cellNumber++;
            idx += 2; // Advance by 2 (two values per cell)
         }
      }
      // Save current level and initial stats
      currentLevel = level;
      // Only counters 0 and 1 are saved. decrementStat changes the saved copy, not stats itself.
      savedStats[0] = stats[0];
      savedStats[1] = stats[1];
   }

   /**
    * Returns the name of the current level (as parsed from /lvldat.dat)
    */
   public final String getLevelName() {
      return levelNames[currentLevel];
   }
   /**
    * Clears and fills an array with all cells between rectangular boundary
    * (x1, y1) to (x2, y2), in pixels. Used for finding all tiles between the
    * top-left and bottom-right corner.
    *
    * @param result The array to accept which cells in area
    * @param topLeftX Left pixel coordinate
    * @param topLeftY Top pixel coordinate
    * @param bottomRightX Right pixel coordinate
    * @param bottomRightY Bottom pixel coordinate
    * @return Number of valid cells filled into result
    */
   public final int collectCells(Tile[] result, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY) {
      int count = 0;
      for (int i = 0; i < result.length; i++) result[i] = null;

      int fromColumn = pixelToColumn(topLeftX);
      int toColumn = pixelToColumn(bottomRightX);
      int fromRow = pixelToRow(topLeftY);
      int toRow = pixelToRow(bottomRightY);

      // Clamp
      if (fromColumn <= 0) fromColumn = 0;
      if (fromRow <= 0) fromRow = 0;
      // toColumn is clamped per row. Negative upper bounds are not clamped, so the loops then run
      // zero times.
      if (toRow >= cells.length) toRow = cells.length - 1;

      // Collect all cells in the region
      for (int row = fromRow; row <= toRow; row++) {
         if (toColumn >= cells[row].length) toColumn = cells[row].length - 1;
         for (int col = fromColumn; col <= toColumn; col++) {
            // Cells past the capacity of result are left out silently. The returned count never
            // exceeds result.length.
            if (count < result.length) {
               result[count++] = cells[row][col];
            }
         }
      }
      return count;
   }

   /**
    * Converts a pixel X coordinate to a column index.
    */
   private static int pixelToColumn(int x) {
      return x / 84;
   }

   /**
    * Converts a pixel Y coordinate to a cell row.
    */
   private static int pixelToRow(int y) {
      return y / 84;
   }

   /**
    * Gets the cell object at given [row][col] index.
    */
   public final Tile getCell(int row, int col) {
      return cells[row][col];
   }

   /**
    * Gets the 1-based cell (index) number at given pixel position (x, y).
    */
   public final int getCellIndex(int x, int y) {
       int row = pixelToRow(y);
       int col = pixelToColumn(x);
       // 1-based so the value matches the start-cell number stored in the level data.
       return (columns * row + col) + 1;
   }

   /**
    * Gets the cell at the player's current cursor position.
    */
   public final Tile getCursorCell() {
      return cells[cursor[0]][cursor[1]];
   }

   /**
    * Decreases a saved counter by 1.
    */
   public final void decrementStat(int index) {
      savedStats[index]--;
   }

   /**
    * Copies the saved counters into dest.
    */
   public final void copyStats(int[] dest) {
      dest[0] = savedStats[0];
      dest[1] = savedStats[1];
   }
   /**
    * Looks up neighborCounts value for cell at (x, y) pixel location.
    */
   public final byte getNeighborCount(int x, int y) {
      int row = pixelToRow(y);
      int col = pixelToColumn(x);
      // Indexed [col][row], as addNeighborValue and removeNeighbor update it.
      return neighborCounts[col][row];
   }

   /**
    * Adds value to all neighborCounts in the 3x3 area around the given cell.
    */
   private void addNeighborValue(int row, int col, int amount) {
      int startRow = Math.max(row - 1, 0);
      int startCol = Math.max(col - 1, 0);
      int endRow = Math.min(9, row + 1);
      int endCol = Math.min(9, col + 1);
      // Increment 3x3 neighborhood
      for (int r = startRow; r <= endRow; r++)
         for (int c = startCol; c <= endCol; c++)
            neighborCounts[c][r] += amount;
   }

   /**
    * Decrements all neighbor counts in a 3x3 neighborhood around the cell at pixel (x, y).
    */
   public final void removeNeighbor(int x, int y) {
       int row = pixelToRow(y);
       int col = pixelToColumn(x);
       int startRow = Math.max(row - 1, 0);
       int startCol = Math.max(col - 1, 0);
       int endRow = Math.min(9, row + 1);
       int endCol = Math.min(9, col + 1);
       // Decrement 3x3 neighborhood around [row][col]
       for (int r = startRow; r <= endRow; r++)
          for (int c = startCol; c <= endCol; c++)
            neighborCounts[c][r]--;
   }
}
