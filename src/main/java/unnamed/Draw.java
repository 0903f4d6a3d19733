/*
 * Draws the game's graphics with J2ME Graphics: board tiles, turrets, auras, explosions, beams,
 * missiles, a rotating sprite and pseudo-3D wall shadows, all from static state. Setup is a
 * sequence: advanceLoad is called repeatedly and does one stage per call from 10 down to 0,
 * initTables fills the timing and explosion tables after stage 10, and renderCaches paints the
 * ball and dot images once they exist. Each frame the caller sets the view with setView, calls
 * selectFrame(time) to pick the animation phases and empty the edge list, then calls the draw
 * methods. With 3D walls on, the wall calls only record rectangles, and drawEdges paints them
 * later. useCache switches between blitting cached images and drawing the same shapes with vector
 * calls, and it goes off when loading fails or a cached blit throws.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so only one view, one animation clock and one set of caches
 * exist at a time.
 */
public final class Draw {
   
   /**
    * View rectangle set by setView; clipRight and clipBottom are stored so the visibility tests
    * need no additions, and drawRotating restores the Graphics clip from these values.
    */
   public static int clipX, clipY, clipRight, clipBottom;
   public static int clipWidth, clipHeight;
   
   /**
    * Set once loading finishes or fails; after that advanceLoad returns at once.
    */
   private static boolean cacheDone = false;
   /**
    * Turned on when loading reaches stage 1, so draw methods blit cached images instead of drawing
    * shapes; turned off again when loading fails, and by drawBall or drawBlock when blitting
    * throws.
    */
   public static boolean useCache = false;
   
   /**
    * tileSize square holding the tile background with a ball on it, created at stage 5 and painted
    * by renderCaches.
    */
   private static Image ballImage;
   
   /**
    * Three 5 by 5 yellow block images in drawBlock's three shades, selected by time % 3 in
    * selectFrame.
    */
   private static Image[] dotImages;
   /**
    * Height of one board tile, set with cellWidth at stage 10 and used by fillTiled and
    * drawCheckerDots.
    */
   private static int cellHeight;
   
   private static Image tileImage;    // the image for board tiles
   private static Image[] tileFrames;  // the five frames of the shading animation
   private static int loadStage = 10;   // next stage for advanceLoad(), counts down to 0 when done
   private static int cellWidth = 0;   // width of one board tile, a rectangle
   
   /**
    * recordEdge reads it at (coordinate - warp centre) + warpOffset, so offsets from -warpOffset
    * up to the end of the table are valid indices.
    */
   public static short[] warpTable;  // offset table for edge shadow creation
   public static short warpOffset = 0;  // offset to find the middle of warp table
   
   // drawRotating() rotation pictures and cache
   private static Image[] rotationImages;   // rotation images, first 4 drawn black, next 4 drawn white
   
   private static int dotIndex = 0;
   private static int pulsePhase = 0;  // pulse phase for drawTextItem()
   private static int[] dotColors = {0x9999ff,0xff}; // blend colors for the dot phases
   /**
    * Dot image for the current frame; drawBlock blits this one for yellow blocks whatever time it
    * is passed.
    */
   private static Image dotImage;
   private static int spinPhase = 0;   // phase of the firing ring in drawRotating()
   
   /**
    * Tile frame for the current time, chosen by selectFrame from tileFrames and drawn by
    * drawAnimatedTile.
    */
   private static Image currentTile = null; 
   
   /**
    * Written by selectFrame; entries 0 to 4 belong to dot phases 1 to 5 in drawTurret and the two
    * launcher methods.
    */
   public static int[] overrideColors = new int[5];  // if not -1, override default colors
   
   /**
    * Also paints the grip cutout in the vector path of drawRotating, so the background colour
    * shows through the sprite there.
    */
   public static int fillColor = 0; // used when images are not made, fill the background with this
   
   // edge and shadow rectangles recorded by recordEdge()
   public static int edgeCount = 0;    // number of recorded edges since reset
   /**
    * Parallel arrays of 100 entries made at stage 3, one slot per recorded wall: original corners
    * and size, warped corners, and warped size. A frame may record at most 100 walls.
    */
   public static int[] edgeX0;      
   public static int[] edgeY0;
   public static int[] edgeX1;
   public static int[] edgeY1;
   public static int[] edgeWidth;
   public static int[] edgeHeight;
   public static int[] shadowX0, shadowY0;
   public static int[] shadowX1, shadowY1;
   public static int[] shadowDeltaX, shadowDeltaY;
   
   /**
    * Side of a board tile in pixels; all cache images, the animated tile, drawRing and
    * drawHighlight use this size.
    */
   private static int tileSize = 28;
   private static int halfTile = tileSize / 2;
   /**
    * Ticks per animation cycle, copied from GameWorld.getScale(); selectFrame, drawRing,
    * drawPulsingAura and drawRotating divide by it.
    */
   private static int cyclePeriod = 0;  // set in initTables()
   private static int periodDivisor = 3;
   /**
    * cyclePeriod / 3, the ticks each tile frame stays on screen; it is 0 when cyclePeriod is below
    * 3, and selectFrame then divides by zero.
    */
   private static int periodUnit = 0;  // set from cyclePeriod in initTables()
   /**
    * With hitSize 10 the derived turret sizes are hitHalf 5, ringRadius 3, bodyRadius 10,
    * innerRadius 8, innerSpan 16, ringOffset 5, markRadius 10 and altRingRadius 7.
    */
   private static int hitSize = 10;
   private static int hitHalf = hitSize / 2;
   private static int hitThird = hitSize / 3;
   private static int ringRadius = hitThird;
   private static int bodyRadius = hitSize;
   private static int innerRadius = bodyRadius - 2;
   private static int innerSpan = innerRadius * 2;
   private static int ringOffset = hitHalf;
   private static int markRadius = hitSize;
   private static int ringDiameter = ringRadius * 2;
   private static int bodyDiameter = bodyRadius * 2;
   private static int offsetDiameter = ringOffset * 2;
   private static int altRingRadius = (markRadius * 3) / 4;
   /**
    * Per-size values that drawExplosion would otherwise compute on every call. For example,
    * smallSize 4 gives diameter 8, outer 5, outerPlus 6, doubleOuter 10, half 3, quarter 2,
    * halfPlus 4, halfBase 2 and quarterBase 1.
    */
   private static int smallSize = 4;
   private static int midSize = 20;
   private static int largeSize = 30;
   private static int smallDiameter = smallSize * 2;
   private static int smallOuter = smallSize + 1;
   private static int smallOuterPlus = smallSize + 2;
   private static int smallDoubleOuter = smallOuter * 2;
   private static int smallHalf = (smallSize / 2) + 1;
   private static int smallQuarter = (smallSize / 4) + 1;
   private static int smallHalfPlus = smallHalf + 1;
   private static int smallHalfBase = smallSize / 2;
   private static int smallQuarterBase = smallSize / 4;
   private static int midDiameter = midSize * 2;
   private static int midOuter = midSize + 1;
   private static int midOuterPlus = midSize + 2;
   private static int midDoubleOuter = midOuter * 2;
   private static int midHalf = (midSize / 2) + 1;
   private static int midQuarter = (midSize / 4) + 1;
   private static int midHalfPlus = midHalf + 1;
   private static int midHalfBase = midSize / 2;
   private static int midQuarterBase = midSize / 4;
   private static int largeDiameter = largeSize * 2;
   private static int largeOuter = largeSize + 1;
   private static int largeOuterPlus = largeSize + 2;
   private static int largeDoubleOuter = largeOuter * 2;
   private static int largeHalf = (largeSize / 2) + 1;
   private static int largeQuarter = (largeSize / 4) + 1;
   private static int largeHalfPlus = largeHalf + 1;
   private static int largeHalfBase = largeSize / 2;
   private static int largeQuarterBase = largeSize / 4;
   /**
    * Maps a step index to explosion type 0 to 3 for drawExplosion; sized at stage 10 and filled by
    * initTables.
    */
   private static byte[] cellTypes;
   
   public static final int scaled20 = GameWorld.toFixed(20); 
   public static final int scaled90 = GameWorld.toFixed(90);
   /**
    * The numerator carries the fixed scale twice and the divisor once, so the quotient is the
    * ratio 20 to 90 in GameWorld's fixed-point form; stage 8 multiplies coordinate offsets by it.
    */
   public static final int angleScale = GameWorld.toFixed(scaled20) / scaled90;
   
   // drawRotating()
   private static int spriteSize = 20;
   /**
    * With spriteSize 20 the derived sprite values are spinLimit 13, gripRadius 7, gripDiameter 14,
    * gripInner 5 and gripInnerAlt 5.
    */
   private static int spriteRadius = 10;
   private static int spinSpan = 40;
   private static int spinLimit = (spriteSize * 2) / 3; // firing rings larger than this are not drawn
   private static int gripRadius = (spriteSize * 3) / 8;
   private static int gripDiameter = gripRadius * 2;
   private static int gripInner = (gripRadius * 5) / 6; // smaller is fatter wedges
   private static int gripInnerAlt = gripRadius - 2;
   
   // Converts a clockwise angle to "backwards" angle for J2ME fillArc()
   // call reverseAngle(a) instead of a for rotate clockwise angle in degrees
   private static int reverseAngle(int standardAngle) {
      // For example clockwise 90 becomes 270, which fillArc's counterclockwise angles place
      // straight below the centre, the same place clockwise 90 reaches with y pointing down.
      return 360 - standardAngle; 
   }
   
   /**
    * Every visibility test reads these values; advanceLoad and renderCaches widen them to 1000 by
    * 1000, so the caller must set the real view again afterwards.
    */
   public static void setView(int x,int y,int width,int height) {
      clipX = x;
      clipY = y;
      clipWidth = width;
      clipHeight = height;
      clipRight = clipX + clipWidth;
      clipBottom = clipY + clipHeight;
   }
   
   // used to decide if rectangular region is on screen or not.
   // must set view with setView(x,y,w,h) first
   public static boolean isVisible(int x,int y,int w,int h) {
      // The edges compare with < and >, so a rectangle that only touches the border of the view
      // still counts as visible.
      if(x + w < clipX) return false;
      if(x > clipRight) return false;
      if(y + h < clipY) return false; 
      if(y > clipBottom) return false;
      return true;
   }
   
   // used to decide if circular region is visible on screen, to skip drawing if not
   private static boolean isInCircle(int x,int y,int radius) {
      // Tests the circle's bounding square, so a circle just off a corner of the view can still
      // pass.
      if(x + radius < clipX) return false;
      if(x - radius > clipRight) return false;
      if(y + radius < clipY) return false;
      if(y - radius > clipBottom) return false;
      return true;
   }
   
   // return the current Draw.advanceLoad() stage, for progress meter, 0 is done.
   public static int getStage() {
      return loadStage;
   }
   
   /**
    * Each call does one stage, counting down from 10, so the caller can show progress between
    * calls. Stages rely on earlier ones: 9 paints the tileImage made at 10, 7 and 2 need
    * tileImage, and 2 draws with drawRotating while useCache is still false so the vector path
    * runs. Stage 6 has no case and only counts down. initTables must be called after stage 10,
    * because it fills cellTypes.
    */
   public static void advanceLoad() throws Exception {
      
      if(cacheDone) { return; } // loading already finished
      
      // Widens the view so the isInCircle test in drawRotating never skips drawing into the small
      // cache images. The view stays this way, so the caller must call setView again before
      // drawing the screen.
      setView(0,0,1000,1000); // lots of room
      
      try {
         switch(loadStage) {
            // Stages 1 and 0 both finish loading and switch cached drawing on.
            case 0: case 1: 
               loadStage = 0;
               useCache = true;   // just assume if got this far can at least make this one image...
               cacheDone = true;
               break;
            case 2:
               // Images 0 to 3 hold the sprite at 0, 90, 180 and 270 degrees in black, and 4 to 7
               // the same angles in white, each over the tile background. fillColor is set first
               // because the vector drawRotating paints its cutout with it.
               rotationImages = new Image[8];
               fillColor = 0xff00;
               for(int i = 0; i < 4; i++) {
                  rotationImages[i] = Image.createImage(tileSize,tileSize);
                  rotationImages[i+4] = Image.createImage(tileSize,tileSize);
                  Graphics gr = rotationImages[i].getGraphics();
                  gr.drawImage(tileImage,0,0,Graphics.LEFT | Graphics.TOP);
                  drawRotating(gr,90*i,tileSize/2,tileSize/2,0x0,false); // black
                  gr = rotationImages[i+4].getGraphics();
                  gr.drawImage(tileImage,0,0,Graphics.LEFT | Graphics.TOP);
                  drawRotating(gr,90*i,tileSize/2,tileSize/2,0xffffff,false); // white
               }   
               break;
            case 3:
               // Allocates the twelve parallel edge arrays with room for 100 walls per frame.
               int max = 100;
               int index = 0;
               
               edgeX0 = new int[max];
               edgeY0    = new int[max];
               edgeX1  = new int[max];
               edgeY1   = new int[max];
               edgeWidth = new int[max];
               edgeHeight  = new int[max];
               shadowX0  = new int[max];
               shadowY0  = new int[max];
               shadowX1  = new int[max];
               shadowY1  = new int[max];
               shadowDeltaX  = new int[max];
               shadowDeltaY  = new int[max];
            
               break;
            case 4:
               // Blank images here; renderCaches paints them.
               dotImages = new Image[3];
                 for(int i = 0; i < dotImages.length; i++) {
                  dotImages[i] = Image.createImage(5,5);
               }
               break;
            case 5:
               // Blank here; renderCaches paints it.
               ballImage = Image.createImage(tileSize,tileSize);
               break;
            case 7:
               
               // Each of the five frames is drawn with its own frame index, so showing them in
               // turn moves the dark strokes between the lines.
               tileFrames = new Image[5];
               for(int i = 0; i < tileFrames.length; i++) {
                  tileFrames[i] = Image.createImage(tileSize,tileSize);
                  drawShadeTile(tileFrames[i].getGraphics(),i);
               }
               break;
            case 8:
               // With screenHeight 320, 4 * 320 + 3 = 1283 is below 2000, so the table has 2000
               // entries and warpOffset 1000; the loop covers offsets -1000 to 639 and fills
               // entries 0 to 1639, and the rest stay 0.
               max = Math.max(((GameWorld.screenHeight * 2) * 2) + (1 + 2), 2000);
               warpTable = new short[max];
               warpOffset = (short)( max / 2 );
               int start = -1 * (max / 2);
               int end = GameWorld.screenHeight * 2;
               index = 0;
               for(int angle = start; angle < end; angle++) {
                  // The loop variable is the coordinate offset d, stored at index d + warpOffset
                  // as fromFixed(d * angleScale).
                  int fixedSine = angle * angleScale;
                  warpTable[index] = (short)GameWorld.fromFixed(fixedSine);
                  index++;
               }
               break;
            case 9:
               // Paints the board tile: a solid green fill, then the per-pixel pattern of
               // drawCheckerDots over it.
               Graphics gr3 = tileImage.getGraphics();
               gr3.setColor(0x33ff33);
               gr3.fillRect(0,0,cellWidth,cellHeight);
               drawCheckerDots(gr3);
               break;
            case 10:
               // initTables writes cellTypes up to index 3 * GameWorld.explosionStep, so
               // fromFixed(explosionLength) must be at least that. The three entries set here
               // hold only until initTables refills the table.
               cellTypes = new byte[1 + GameWorld.fromFixed(GameWorld.explosionLength)];
               cellTypes[0] = 0;
               cellTypes[1] = 1;
               cellTypes[2] = 2;
               // cellWidth and cellHeight must be set here because stage 9, drawCheckerDots and
               // fillTiled read them.
               cellWidth = tileSize;
               cellHeight = tileSize;
               tileImage = Image.createImage(tileSize,tileSize);
               break;
         }
         
         // The countdown runs after the stage's work, so the next call does the next lower stage;
         // at 0 it stays there.
         if(loadStage > 0)
            loadStage--;
      } 
      catch(Exception ex) {
         // Any exception from a stage ends loading at once: useCache stays off so drawing uses the
         // vector fallbacks, and later calls return at the cacheDone test.
         useCache = false;
         System.out.println("memory ran out making cached images");
         System.out.println(ex);
         ex.printStackTrace();
         loadStage = 0;
         cacheDone = true;
      }      
      
   }
   
   private static void drawShadeTile(Graphics gr,int anim_i) {
      /*
      *    The base image is a square of size Draw.tileSize, filled blue. Three slanted
      *    lines are drawn on it, each made of four strokes. The stroke colors shift
      *    with the frame index while the lines keep their positions.
      */
      int color0 = 0xaaaaff;
      int color1 = 0x7777ff;
      int color2 = 0x4444ff;
      int color3 = 0x1111ff;
      
      int[] colors = {color3,color2,color0,0xff,0xff,
                      0xff,color3,color2,color0,0xff,
                      0xff,0xff,0xff,color0,0xff,
                      0xff,0xff,0xff,0xff,color1};
      int[] lineColors = new int[4];
      
      gr.setColor(0xff);
      gr.fillRect(0,0,tileSize,tileSize);
      
      int org0X = 0;
      int org0Y = 0;
      int org0W = 0;
      int org0H = 0;
      
      int[] shift = new int[3];
      shift[0] = 0;
      shift[1] = 2;
      shift[2] = 4;
      int stepLen = shift.length;
      // For tileSize 28 the three lines run from (9,2), (18,9) and (21,18) to (5,9), (14,16) and
      // (17,25).
      int[] startX = { tileSize / 3 , (tileSize * 2) / 3 , (tileSize * 3) / 4 };
      int[] startY = { 2            , tileSize / 3       , (tileSize * 2) / 3 };      
      int[] endX   = { startX[0] - 4, startX[1] - 4      , startX[2] - 4      }; // constant to change slope 
      int[] endY   = { tileSize / 3 , (tileSize / 3) + 7 , ((tileSize * 2) / 3) + 7 };   
      
      int tempColor = 0;     
      
      for(int i = 0; i < stepLen; i++) {
         
         // Shifts 0, 2 and 4 put the three lines in different columns, and anim_i rotates all of
         // them by one column per frame; frame 3 with shift 4 gives (3 + 4) % 5 = 2.
         int colorIndex = (anim_i + shift[i]) % 5;
         lineColors[0] = colors[colorIndex];
         lineColors[1] = colors[colorIndex + 5];
         lineColors[2] = colors[colorIndex + (2 * 5)];
         lineColors[3] = colors[colorIndex + (3 * 5)];
         
         // draw the line with the four colors
         int x0 = startX[i];
         int y0 = startY[i];
         int x1 = endX[i];
         int y1 = endY[i];
         
         // Each pass draws at x offsets k and k + 1, and the next pass overwrites k + 1, so
         // offsets 0 to 3 end with strokes 0 to 3 and offset 4 repeats stroke 3.
         for(int strokeWidth = 0; strokeWidth < 4; strokeWidth++) {
            gr.setColor(lineColors[strokeWidth]);
            gr.drawLine(x0,y0,x1,y1);
            x0 = x0 + 1;
            x1 = x1 + 1;
            y0 = y0 + 0;
            y1 = y1 + 0;
            gr.drawLine(x0,y0,x1,y1); // second line one pixel to the right
         }
     }
   }
   
   // advances the animation state for the given time: resets the recorded edges
   // and picks the current dot image, tile frame and dot override colors.
   public static void selectFrame(int time) {
      
      // Must run at the start of each frame, before any drawTerrain or drawHighlight, because it
      // empties the edge list. dotImages, tileFrames and a nonzero periodUnit must already exist.
      edgeCount = 0;
      dotIndex = time % 3;
      pulsePhase = time % 64;
      dotImage = dotImages[dotIndex];   
      // spinPhase runs from 0 to 2 * cyclePeriod - 1. drawRotating scales it into the firing ring
      // radius.
      spinPhase = time % (2 * cyclePeriod);
      
      // Each frame is held for periodUnit ticks and the five repeat; with cyclePeriod 30,
      // periodUnit is 10, and time 37 gives 37 % 50 = 37, so frame 3.
      currentTile = tileFrames[(time % (tileFrames.length * periodUnit)) / (periodUnit) ];
      
      // With cyclePeriod 30: phaseLen 10, period 50, phaseUnit 3. At time 12 the phase is 1 and
      // phaseTime 2, so the colour is 0x9999ff; at time 37 the phase is 3 and phaseTime 7, so the
      // colour is -1.
      int phaseLen = Math.max(3,(cyclePeriod * 1) / 3);
      int phaseNum = 5;
      int period = phaseLen * phaseNum;
      
      int phase = (time % period) / phaseLen;
      int phaseTime = time % phaseLen;
      int phaseUnit = phaseLen / 3;
      
      int phaseColor = -1;
      if(phaseTime < phaseUnit) {
         phaseColor = dotColors[0];
      }
      else if(phaseTime < 2 * phaseUnit) {
         phaseColor = dotColors[1];
      }
      
      // Dots below the current phase get -1, which keeps their default colour, and the rest get
      // phaseColor; at time 12 the entries are -1 followed by four times 0x9999ff.
      for(int i = 0; i < phaseNum; i++) {
         overrideColors[i] = ((i < phase) ? -1: phaseColor);
      }
      
   }
   
   // sets the animation timing and fills the cell type table
   public static void initTables() {
      // Must run after advanceLoad stage 10 has made cellTypes and before the first selectFrame,
      // which divides by periodUnit.
      cyclePeriod = GameWorld.getScale();
      periodUnit = cyclePeriod / periodDivisor;
      
      // Each cell type spans explosionStep consecutive indices. With explosionStep 4, indices
      // 0-3 give type 0, 4-7 type 1, 8-11 type 2, and index 12 gives type 3, which drawExplosion
      // draws as nothing.
      for(int i = 0; i < 3 * GameWorld.explosionStep; i++) {
         cellTypes[i] = (byte)(i / GameWorld.explosionStep);
      }
      
      cellTypes[3 * GameWorld.explosionStep] = 3;
      
   }

   
   // if system RAM is still not enough
   public static void setFillColor(int rgbColor) {  
      fillColor = rgbColor;
   }

   // Renders the ball and dot images into their caches once the images exist.
   public static void renderCaches(int fillColor) {

      // Stores the fallback background colour; the caches are painted only when loading succeeded.
      Draw.fillColor = fillColor;
      
      if(useCache) {
         
         setView(0,0,1000,1000);
         // With useCache off, drawBall and drawBlock take their vector paths into the images
         // instead of blitting the images onto themselves, and the widened view lets their
         // visibility tests pass.
         useCache = false;   // draw with vectors into the cache images
         
         Graphics gr = ballImage.getGraphics();
         gr.drawImage(tileImage,0,0,Graphics.LEFT | Graphics.TOP);
         // Ball of diameter 15 centred on the tile; the cached drawBall later blits this image
         // whatever diameter it is given.
         drawBall(gr,tileImage.getWidth()/2,tileImage.getHeight()/2,15);
         
         for(int i = 0; i < dotImages.length; i++) {
            Graphics gr2 = dotImages[i].getGraphics();
            // Passing i as the time gives dot image i the shade time % 3 == i, which is the image
            // selectFrame picks for that time.
            drawBlock(gr2,i,3,3,5,0xffff00);
         }
         
         useCache = true;
      }
      
   }
   
   // to make background for null bitmap
   private static void drawCheckerDots(Graphics g)
   {
      
      // Each 1-pixel cell is outlined with drawRect of size 1, which covers a 2 by 2 pixel block,
      // so neighbouring cells overlap; the loops run to maxX and maxY inclusive.
      int cellSize = 1;
      
      int maxX = cellWidth / cellSize;
      int maxY = cellHeight / cellSize;
      
      int curCellX = 0; 
      int curCellY = 0;
      
      int colorIndex = 0;
      
      for(int x = 0; x <= maxX; x++) {
         curCellY = 0;
          // On odd columns 3 is added to the running index, which shifts the pattern between
          // columns: with tileSize 28, column 0 uses indices 0 to 28 and column 1 starts at 29 + 3
          // = 32.
          colorIndex = (3 * (x % 2)) + colorIndex;
         for(int y = 0; y <= maxY; y++) {
            
            // The index is taken modulo tileSize / 4, which is 7 for tileSize 28.
            switch((colorIndex) % (tileSize / 4)) {
               case  0: g.setColor(0x55ff55); break;
               case  1: g.setColor(0x00cc00); break;
               case  2: g.setColor(0x00ff00); break;
               case  3: g.setColor(0x55ff55); break;
               case  4: g.setColor(0x00ff00); break;
               case  5: g.setColor(0x00cc00); break;
               case  6: g.setColor(0x00ff00); break;
               case  7: g.setColor(0x55ff55); break;
               case  8: g.setColor(0x00ff00); break;
               case  9: g.setColor(0x00ff00); break;
               case 10: g.setColor(0x55ff55); break;
               case 11: g.setColor(0x00cc00); break;
               case 12: g.setColor(0x00ff00); break;
            }
            
            g.drawRect(curCellX,curCellY,cellSize * 1,cellSize * 1);
            curCellY += cellSize * 1;
            colorIndex++;
         }
         curCellX = curCellX + cellSize * 1;
      }
   }

   // draws one background tile, from the cache if there is one
   public static void drawTile(Graphics gr,int x,int y) { 
      
      // Without the cache the tile is a flat square of fillColor.
      if(!isVisible(x,y,tileSize,tileSize)) return;
      if(!useCache) {
         gr.setColor(fillColor);
         gr.fillRect(x,y,tileSize,tileSize);
      }
      else {
         gr.drawImage(tileImage,x,y,Graphics.LEFT | Graphics.TOP);
      }
   }
   
   // fills a rectangular region with background tiles
   public static void fillTiled(Graphics g,int x,int y,int width,int height) {
      
      if(!useCache) {
         g.setColor(fillColor);
         g.fillRect(x,y,width,height);
         return;
      }
      
      // Tile counts round up: width 60 with cellWidth 28 gives 2, and 56 < 60 makes it 3.
      int tilesWide = width / cellWidth;
      int tilesTall = height / cellHeight;
      if(cellWidth * tilesWide < width) tilesWide++;
      if(cellHeight * tilesTall < height) tilesTall++;
      
      int curX = x, curY = y;
      
      // When the size is not a multiple of the tile, tiles run past the right and bottom edge of
      // the region; no clip is set here.
      for(int curCol = 0; curCol < tilesWide; curCol++) {
         curY = y;
         for(int curRow = 0; curRow < tilesTall; curRow++) {
            g.drawImage(tileImage,curX,curY,Graphics.LEFT | Graphics.TOP);
            curY = curY + cellHeight;
         }
         curX = curX + cellWidth;
      }
   }
   
   // Draws a pulsing red disc with text.
   public static void drawTextItem(Graphics gr,int x,int y,int radius) {
      
      if(!isInCircle(x,y,radius)) return;
      
      // Folds pulsePhase 0 to 63 into a triangle wave 0 to 31 and back to 0; for example 40
      // becomes 23.
      int timePhase = pulsePhase;
      if(timePhase > 31) {
         timePhase = 63 - timePhase;
      }
      
      int redness = timePhase;
      // timePhase * 8, from 0 to 248, goes into the low byte of 0xaa0000, which the Graphics
      // colour reads as blue.
      int brightRed = 0xaa0000 | redness * 8;
      int textColor = 0xffffff;
      
      gr.setColor(0x000000); gr.fillArc(x - radius,y - radius,radius * 2,radius * 2,0,360); // black outline
      gr.setColor(brightRed); gr.fillArc((x - radius) + 1,(y - radius) + 1,(radius * 2) - 2,(radius * 2) - 2,0,360); // middle red disc
      
      gr.setColor(textColor);  // white text
      // The text top sits half a font height above y, which centres it vertically; x is its
      // horizontal centre.
      int h = Font.getDefaultFont().getHeight();
      gr.drawChars(GameWorld.getTextChars(13),0,GameWorld.textLength,x,y - (h / 2),Graphics.HCENTER | Graphics.TOP);
   }

	// draws a ring of sectors around a filled center circle
	public static void drawTurret(Graphics gr,int x,int y,int angle,int outerRadius,int innerRadius,int gap,int sectorCount,int sectorRadius,int centerColor,int dotPhase) {
	
		// Draws sectorCount wedges of outerRadius spread around angle, with an inner disc over
		// their middle.
		if(!isInCircle(x,y,outerRadius)) return;
		
		int inactiveDotColor = 0x646464;
		
		// dotPhase 1 to 5 selects overrideColors 0 to 4, higher phases clamp to entry 4, and 0 or
		// less keeps the grey.
		if(dotPhase >= 1) {
			int dotPhaseLimit = Math.min(dotPhase - 1,4);
			if(overrideColors[dotPhaseLimit] != -1) {
				inactiveDotColor = overrideColors[dotPhaseLimit];
			}
		}
		
		if(centerColor == -1) {
			gr.setColor(0,0,0);
		} else {
			gr.setColor(centerColor);
		}
				
		// The start angle is moved back so the sectors centre on angle: 3 sectors 30 apart at 90
		// start at 60 (60, 90, 120), and 2 sectors start at 90 - 15 = 75 (75, 105).
		if(sectorCount % 2 == 1) angle = angle - (((sectorCount - 1) / 2) * sectorRadius);
		else angle = angle - (((sectorCount * sectorRadius) - sectorRadius) / 2);
		
		for(int i = 0; i < sectorCount; i++) {
                    // Each sector is a gap-degree wedge centred on its clockwise angle;
                    // sectorRadius is the angular step between sectors.
                    gr.fillArc(x - outerRadius,y - outerRadius,outerRadius * 2,outerRadius * 2,reverseAngle(angle + (gap / 2)),gap);
                    angle = angle + sectorRadius;
                }

		// With centerColor -1 the sectors are black and the centre disc takes the dot colour;
		// otherwise both use centerColor.
		if(centerColor == -1) {
			gr.setColor(inactiveDotColor);
		} else {
			gr.setColor(centerColor);		
		}
		
		gr.fillArc(x - innerRadius,y - innerRadius,(innerRadius * 2),(innerRadius * 2),0,360); // smaller middle circle makes it look thin since next is drawn over it

	}

	public static void drawBall(Graphics gr,int x,int y,int diameter) {	
		
		// The cached path blits the whole tileSize image, tile background included, centred on
		// x,y, whatever the diameter.
		if(!isInCircle(x,y,diameter / 2)) return;
		
		if(useCache) {
			try {
				gr.drawImage(ballImage,x,y,Graphics.VCENTER | Graphics.HCENTER);
			}
			catch(Exception ex) {
				useCache = false;
			}
			return;
		}
		
		// Three concentric discs from dark to bright green; diameter 15 gives 15, then 15 - 5 =
		// 10, then 10 - 5 = 5.
		gr.setColor(0,120,0); gr.fillArc(x - diameter / 2,y - diameter / 2,diameter,diameter,0,360);
                
		
      	int diameter2 = diameter - (diameter / 3); 
		gr.setColor(0,180,0); gr.fillArc(x - diameter2 / 2,y - diameter2 / 2,diameter2,diameter2,0,360);
		
		int diameter3 = diameter2 - (diameter2 / 2);		
		gr.setColor(0,255,0); gr.fillArc(x - diameter3 / 2,y - diameter3 / 2,diameter3,diameter3,0,360);
                
	}
        
	public static void drawTurret (Graphics gr,int iteration,int x,int y,int turretAngle,int turretCode,int ringLength,int ringPhase,int strokeColor) {
		
		// Draws a dark body, a short wedge opposite turretAngle and a spinning ring of sectors; a
		// strokeColor other than -1 paints every part in that one colour.
		if(!isInCircle(x,y,hitSize)) return;
		
		boolean strokeColorMode = true;
		if(strokeColor == -1) strokeColorMode = false;
		
		int squashX = 0; // narrows the rings horizontally
		int squashY = 0;  // narrows the rings vertically
		int fillRadius1 = bodyRadius;
		int fillRadius1Diameter = bodyDiameter;
		
		// A nonzero turretCode uses the smaller body radius; codes 1 and 2 also squash the ring
		// vertically, 3 and 4 horizontally, and other codes only shrink the body.
		if(turretCode != 0) {
			fillRadius1 = innerRadius;
			fillRadius1Diameter = innerSpan;

			switch(turretCode) {
			case 1: case 2: squashY = 4; break;
			case 3: case 4: squashX = 4; break;
			}
		}

		// Point at fillRadius1 from the centre in the direction turretAngle + 180, where the
		// 90-degree wedge is drawn.
		int blockX = x + GameWorld.fromFixed(fillRadius1 * SineTables.cosine(turretAngle + 180));
		int blockY = y + GameWorld.fromFixed(fillRadius1 * SineTables.sine(turretAngle + 180));
		
		int bodyColor = 0x333333;
		int fireRingColor = 0x9933ff;
		int ringColor = 0xff0000;
		
		if(strokeColorMode) { 
			bodyColor = strokeColor; 
			fireRingColor = strokeColor;
			ringColor = strokeColor;
		}
		
		gr.setColor(bodyColor);
	
		gr.fillArc(x - ringRadius,y - ringRadius,ringDiameter,ringDiameter,0,360); // core circle of turret always full
		// 10-degree wedge of the body radius centred on turretAngle + 180.
		gr.fillArc(x - fillRadius1,y - fillRadius1,fillRadius1Diameter,fillRadius1Diameter,reverseAngle(turretAngle + 180 + 5),10);
		
		gr.fillArc(blockX - ringOffset,blockY - ringOffset,offsetDiameter,offsetDiameter,reverseAngle(turretAngle + 180 + 45),90);

		// For example ringLength 2 and ringPhase 3 give 5 sectors 72 degrees apart, the first 2 at
		// the larger radius.
		int sectorCount = ringLength + ringPhase;
		
		// The ring turns 24 degrees per iteration and repeats every 15 iterations.
		int tiltAngle = 24 *  (iteration % 15);
		// sectorCount must be positive, or 360 / sectorCount divides by zero. The 24-degree
		// sectors are spread evenly. The first ringLength sectors use the firing color at
		// markRadius 10, and the rest use ringColor at altRingRadius 7.
		int sectorStep = 360 / sectorCount;             

		for(int i = 0; i < sectorCount; i++) {
         
			int radius;
			if(i < ringLength) {
				gr.setColor(fireRingColor);
				radius = markRadius;
			} else {
			 	gr.setColor(ringColor);
			 	radius = altRingRadius;
			}
		 
			// The squash moves the left or top edge in and shrinks the size by twice as much, so
			// the arc stays centred. Unlike the other wedges, tiltAngle is passed to fillArc
			// without reverseAngle.
			gr.fillArc(x - radius + squashX,y - radius + squashY,(radius - squashX) * 2,(radius - squashY) * 2,tiltAngle,24);
			tiltAngle = tiltAngle + sectorStep;
		}
	}
	
	public static void drawCollisionAura(Graphics gr,int iteration,int x,int y,int cellSize) {
		
		int brightnessSectors = 3;
      
		int halfSize = cellSize / 2;
		// Draws a black-bordered white square with a black core and three wedges over it.
		if(!isVisible(x - halfSize,y - halfSize,cellSize,cellSize)) return; 
		
      gr.setColor(0x000000); gr.fillRect(x - halfSize,y - halfSize,cellSize,cellSize);
      gr.setColor(0xffffff); gr.fillRect((x - halfSize) + 1,(y - halfSize) + 1,cellSize - 2,cellSize - 2);
      
      gr.setColor(0x000000);
      gr.fillArc(x - ringRadius,y - ringRadius,ringRadius * 2,ringRadius * 2,0,360); // core circle
		
      // Three blue 24-degree wedges of markRadius, 120 degrees apart, turning 24 degrees per
      // iteration.
      int tiltAngle = 24 *  (iteration % 15);
		int mags2 = 360 / brightnessSectors;
		
      int radius = (cellSize * 2) / 5;
      
		for(int i = 0; i < brightnessSectors; i++) {
			if(i < brightnessSectors) {
				gr.setColor(0xff);
				radius = markRadius;
			} 
			gr.fillArc(x - radius,y - radius,radius * 2,radius * 2,tiltAngle,24);
			tiltAngle = tiltAngle + mags2;
		}
		
	}
	
	public static void drawRevolvingAura(Graphics gr,int iteration,int x,int y,int cellSize) {
            
            int halfSize = cellSize / 2;
            // bbSize rounds an odd cellSize down to even; 29 gives 28.
            int bbSize = 2 * halfSize;
            
            if(!isVisible(x - halfSize,y - halfSize,bbSize,bbSize)) return;
            
            gr.setColor(0x000000); gr.fillRect(x - halfSize,y - halfSize,bbSize,bbSize);
            gr.setColor(0xffffff); gr.fillRect((x - halfSize) + 1,(y - halfSize) + 1,halfSize * 2 - 2,halfSize * 2 - 2);
            
            gr.setColor(0xff0000);
            int drawSize = bbSize / 3;
            // Three 36-degree red arcs 120 degrees apart at radius bbSize / 3, each turning 18
            // degrees per iteration, so a full turn takes 20 iterations.
            gr.drawArc(x - drawSize,y - drawSize,drawSize * 2,drawSize * 2, 0 + ((iteration % 20) * 18),36);
            gr.drawArc(x - drawSize,y - drawSize,drawSize * 2,drawSize * 2,120 + ((iteration % 20) * 18),36);
            gr.drawArc(x - drawSize,y - drawSize,drawSize * 2,drawSize * 2,240 + ((iteration % 20) * 18),36);
                        
	}
	
	public static void drawSpawnAura(Graphics gr,int iteration,int x,int y,int cellSize) {
            
            int halfSize = cellSize / 2;
            int bbSize = 2 * halfSize;
            
            if(!isVisible(x - halfSize,y - halfSize,bbSize,bbSize)) return;
            
            gr.setColor(0x000000); gr.fillRect(x - halfSize,y - halfSize,bbSize,bbSize);
            // The explosion below is drawn at smallSize whatever cellSize is.
            gr.setColor(0xffffff); gr.fillRect((x - halfSize) + 1,(y - halfSize) + 1,bbSize - 2,bbSize - 2);
            
            // (iteration % 12) / 3 runs 0 to 3, changing every 3 iterations. Multiplied by
            // explosionStep it lands on the first index of each type, so every fourth step shows
            // an empty slot.
            drawExplosion(gr,(iteration % 12) / 3 * GameWorld.explosionStep,x,y,smallSize);
                        
	}
	
	public static void drawPulsingAura(Graphics gr,int iteration,int x,int y,int cellSize) {
		
            int halfSize = cellSize / 2;
            int bbSize = 2 * halfSize;
            
		if(!isVisible(x - halfSize,y - halfSize,bbSize,bbSize)) return;    
		
		gr.setColor(0x000000); gr.fillRect(x - halfSize,y - halfSize,bbSize,bbSize); // black square
                
                gr.setColor(0xffffff); gr.fillRect((x - halfSize) + 1,(y - halfSize) + 1,bbSize - 2,bbSize - 2);
		
                gr.setColor(0xff0000);
         
		// Two rings grow from the centre to halfSize over 2 * cyclePeriod ticks, the second half a
		// cycle ahead. With cyclePeriod 30 and iteration 15, the first is at a quarter (about 3 of
		// halfSize 14) and the second at (15 + 30) % 60 = 45, three quarters (about 10).
		int fixphase1 =  GameWorld.toFixed(iteration % (2 * cyclePeriod)) / (2 * cyclePeriod);
		int fixphase2 =  GameWorld.toFixed((iteration + cyclePeriod) % (2 * cyclePeriod)) / (2 * cyclePeriod);
 
		int drawSize1 = GameWorld.fromFixed(halfSize * fixphase1);
		gr.drawArc(x - drawSize1,y - drawSize1,drawSize1 * 2,drawSize1 * 2,0,360);
		
		int drawSize2 = GameWorld.fromFixed(halfSize * fixphase2);
		gr.drawArc(x - drawSize2,y - drawSize2,drawSize2 * 2,drawSize2 * 2,0,360);
                
	}
	
	public static void drawAuraIdle(Graphics gr,int x,int y,int cellSize,int slotColor) {
		
            int halfSize = cellSize / 2;
            int bbSize = 2 * halfSize;
		// Draws a black-bordered square in slotColor, or grey 0x666666 for -1, with four corner
		// dots and a centre line.
		if(!isVisible(x - halfSize,y - halfSize,bbSize,bbSize)) return;    
		
		gr.setColor(0x000000); gr.fillRect(x - halfSize,y - halfSize,bbSize,bbSize); // black square
		
                int squareColor = 0x666666;
		if(slotColor != -1) squareColor = slotColor;
                
                gr.setColor(squareColor); gr.fillRect((x - halfSize) + 1,(y - halfSize) + 1,bbSize - 2,bbSize - 2);
		
                gr.setColor(0x000000); // black corner dots
                
		gr.fillRect( (x - halfSize) + 3, (y - halfSize) + 3, 2, 2); // upper left
                gr.fillRect( (x - halfSize) + 3, ((y + halfSize)- 5), 2, 2);
                gr.fillRect( ((x + halfSize) - 5), (y - halfSize) + 3, 2, 2);
                gr.fillRect( ((x + halfSize) - 5), ((y + halfSize) - 5), 2, 2);
                             
		// The vertical centre line is drawn in the same black as the corner dots.
		gr.drawLine(x,y - halfSize,x,y + halfSize - 1);// |
                
	}
   
	public static void drawCross(Graphics g,int x,int y) {
		
		// Fixed size: a 20 by 20 black square with two cyan diagonals, culled as a circle of
		// radius 10.
		if(!isInCircle(x,y,10)) return;
		
		g.setColor(0x000000); g.fillRect(x - 10,y - 10,2 * 10,2 * 10);
		g.setColor(0x00ffff); g.drawLine(x - 10,y - 10,x + 10,y + 10); // X Cross Lines
		g.drawLine(x + 10,y - 10,x - 10,y + 10);		
	}

	public static void drawExplosion(Graphics g,int cellType,int x,int y,int boxSize) {
            
            // cellType is a step index into cellTypes, not a type, and must lie within 0 to 3 *
            // explosionStep; type 3 or more draws nothing.
            if(!isInCircle(x,y,boxSize)) return;
            
            final int diameter;;
            final int outer;
            final int outerPlus;
            final int doubleOuter;
            final int half;
            final int quarter;
            final int halfPlus;
            final int halfBase;
            final int quarterBase;

            // The three known sizes read precomputed values; any other size computes the same
            // values here.
            if(boxSize == smallSize) {
                diameter = smallDiameter;
                outer = smallOuter;
                outerPlus = smallOuterPlus;
                doubleOuter = smallDoubleOuter;
                half = smallHalf;
                quarter = smallQuarter;
                halfPlus =smallHalfPlus;
                halfBase = smallHalfBase;
                quarterBase = smallQuarterBase;
            }
            else if(boxSize == midSize) {
                diameter = midDiameter;
                outer = midOuter;
                outerPlus = midOuterPlus;
                doubleOuter = midDoubleOuter;
                half = midHalf;
                quarter = midQuarter;
                halfPlus = midHalfPlus;
                halfBase = midHalfBase;
                quarterBase = midQuarterBase;
            }
            else if(boxSize == largeSize) {
                diameter = largeDiameter;
                outer = largeOuter;
                outerPlus = largeOuterPlus;
                doubleOuter = largeDoubleOuter;
                half = largeHalf;
                quarter = largeQuarter;
                halfPlus = largeHalfPlus;
                halfBase = largeHalfBase;
                quarterBase = largeQuarterBase;
            }
            else {
                diameter = boxSize * 2;
                outer = boxSize + 1;
                outerPlus = boxSize + 2;
                doubleOuter = outer * 2;
                half = (boxSize / 2) + 1;
                quarter = (boxSize / 4) +1;
                halfPlus = (2 * boxSize)/4 + 2;
                halfBase = boxSize / 2;
                quarterBase = boxSize / 4;
            }

            byte type = cellTypes[cellType];
            if(type < 1) {
                // For boxSize 4: a yellow disc of diameter 10 with a white disc of diameter 8 over
                // it.
                g.setColor(0xffff00); g.fillArc(x - outer,y - outer,doubleOuter,doubleOuter,0,360);     // yellow outline
                g.setColor(0xffffff); g.fillArc(x - boxSize,y - boxSize,diameter,diameter,0,360);    // large white disc
            }
            else if(type < 2) {
                // For boxSize 4: a red disc of diameter 6 from x - 3 and a yellow disc of diameter
                // 4 from x - 2, both centred.
                g.setColor( 0xff0000 ); g.fillArc(x - half,y - half,outerPlus,outerPlus,0,360);   // red outline
                g.setColor(0xffff00); g.fillArc(x - halfBase , y - halfBase,boxSize,boxSize,0,360);       // yellow, half size of large
            }
            else if(type < 3) {
                // For boxSize 4: a black disc of diameter 4 and a red disc of diameter 2.
                g.setColor(0x000000); g.fillArc(x - quarter,y - quarter,halfPlus,halfPlus,0,360);
                g.setColor(0xff0000); g.fillArc(x - quarterBase,y - quarterBase,halfBase,halfBase,0,360);
            }
	
	}
	
        /**
         * Stores a wall rectangle and its warped copy for drawEdges. Each corner moves by the warp
         * table entry for its own offset from GameWorld's warp centre, so the copy can change size
         * as well as position. edgeCount must stay below 100, the size of the arrays from stage 3.
         */
        private static void recordEdge(int x0,int y0,int width,int height) {

            int originX = GameWorld.warpCenterX;
            int originY = GameWorld.warpCenterY;
             
            int x1 = x0 + width;
            int y1 = y0 + height;
            // Each offset from the centre must keep its index inside warpTable, from -warpOffset
            // up to the end of the table.
            int shiftedX0 = x0 + (warpTable[(x0 - originX) + warpOffset]);
            int shiftedY0 = y0 + (warpTable[(y0 - originY) + warpOffset]);
            int shiftedX1 = x1 + (warpTable[(x1 - originX) + warpOffset]);
            int shiftedY1 = y1 + (warpTable[(y1 - originY) + warpOffset]);

            edgeX0[edgeCount] = x0;
            edgeY0[edgeCount] = y0;
            edgeX1[edgeCount] = x1;
            edgeY1[edgeCount] = y1;
            edgeWidth[edgeCount] = width;
            edgeHeight[edgeCount] = height;
            shadowX0[edgeCount] = shiftedX0;
            shadowY0[edgeCount] = shiftedY0;
            shadowX1[edgeCount] = shiftedX1;
            shadowY1[edgeCount] = shiftedY1;
            // The warped size is stored so drawEdges can fill the warped rectangle without
            // subtracting again.
            shadowDeltaX[edgeCount] = shiftedX1 - shiftedX0;
            shadowDeltaY[edgeCount] = shiftedY1 - shiftedY0;
            edgeCount++;
	}
    
	/**
	 * Two passes over the recorded walls: grey side faces first, then the black warped rectangles
	 * and corner lines, so the black is drawn over the grey wherever they overlap.
	 */
	public static void drawEdges(Graphics gr) {	

            gr.setColor(0x888888);

            for(int i = 0; i < edgeCount; i++) {

                // The grey strips depend on where the warped edges moved: a warped right edge left
                // of the original leaves a strip on the right, a warped left edge right of it
                // leaves one on the left, and the same for bottom and top. Example: original x 10
                // to 38 and warped 8 to 36 give a 2-pixel strip from 36.
                if(edgeX1[i] > shadowX1[i]) {
                    if(edgeY1[i] > shadowY1[i]) {
                        gr.fillRect(shadowX1[i],edgeY0[i],edgeX1[i] - shadowX1[i],shadowY1[i] - edgeY0[i]);
                        gr.fillRect(edgeX0[i],shadowY1[i],edgeX1[i] - edgeX0[i],edgeY1[i] - shadowY1[i]);
                    }
                    else if(edgeY0[i] < shadowY0[i]) {
                        gr.fillRect(edgeX0[i],edgeY0[i],edgeX1[i] - edgeX0[i],shadowY0[i] - edgeY0[i]);
                        gr.fillRect(shadowX1[i],shadowY0[i],edgeX1[i] - shadowX1[i],edgeY1[i] - shadowY0[i]);
                    }
                    else {
                        gr.fillRect(shadowX1[i],edgeY0[i],edgeX1[i] - shadowX1[i],edgeY1[i] - edgeY0[i]);
                    }
                }
                else if(edgeX0[i] < shadowX0[i]) {
                    if(edgeY1[i] > shadowY1[i]) {
                        gr.fillRect(edgeX0[i],edgeY0[i],shadowX0[i] - edgeX0[i],edgeY1[i] - edgeY0[i]);
                        gr.fillRect(shadowX0[i],shadowY1[i],edgeX1[i] - shadowX0[i],edgeY1[i] - shadowY1[i]);
                    }
                    else if(edgeY0[i] < shadowY0[i]) {
                        gr.fillRect(edgeX0[i],edgeY0[i],edgeX1[i] - edgeX0[i],shadowY0[i] - edgeY0[i]);
                        gr.fillRect(edgeX0[i],shadowY0[i],shadowX0[i] - edgeX0[i],edgeY1[i] - shadowY0[i]);
                    }
                    else {
                        gr.fillRect(edgeX0[i],edgeY0[i],shadowX0[i] - edgeX0[i],edgeY1[i] - edgeY0[i]);
                    }
                }
                else {
                    if(edgeY1[i] > shadowY1[i]) {
                        gr.fillRect(edgeX0[i],shadowY1[i],edgeX1[i] - edgeX0[i],edgeY1[i] - shadowY1[i]);
                    }
                    else if(edgeY0[i] < shadowY0[i]) {
                        gr.fillRect(edgeX0[i],edgeY0[i],edgeX1[i] - edgeX0[i],shadowY0[i] - edgeY0[i]);
                    }
                }
            }

        gr.setColor(0);

        for(int i = 0; i < edgeCount; i++) {
            // Fills the warped rectangle with the size stored by recordEdge.
            gr.fillRect(shadowX0[i],shadowY0[i],shadowDeltaX[i],shadowDeltaY[i]);

            // Lines join matching original and warped corners on the exposed sides, outlining the
            // faces filled grey in the first pass.
            if(edgeX1[i] > shadowX1[i]) {
                gr.drawLine(shadowX1[i],shadowY0[i],edgeX1[i],edgeY0[i]);
                gr.drawLine(shadowX1[i],shadowY1[i],edgeX1[i],edgeY1[i]);
                if(edgeY1[i] > shadowY1[i]) {
                    gr.drawLine(shadowX0[i],shadowY1[i],edgeX0[i],edgeY1[i]);
                }
                else if(edgeY0[i] < shadowY0[i]) {
                 gr.drawLine(shadowX0[i],shadowY0[i],edgeX0[i],edgeY0[i]);
                }
            }
            else if(edgeX0[i] < shadowX0[i]) {
                gr.drawLine(shadowX0[i],shadowY0[i],edgeX0[i],edgeY0[i]);
                gr.drawLine(shadowX0[i],shadowY1[i],edgeX0[i],edgeY1[i]);
                if(edgeY1[i] > shadowY1[i]) {
                    gr.drawLine(shadowX1[i],shadowY1[i],edgeX1[i],edgeY1[i]);
                }
                else if(edgeY0[i] < shadowY0[i]) {
                    gr.drawLine(shadowX1[i],shadowY0[i],edgeX1[i],edgeY0[i]);
                }
            }
            else {
                if(edgeY1[i] > shadowY1[i]) {
                    gr.drawLine(shadowX1[i],shadowY1[i],edgeX1[i],edgeY1[i]);
                    gr.drawLine(shadowX0[i],shadowY1[i],edgeX0[i],edgeY1[i]);
                }
                else if(edgeY0[i] < shadowY0[i]) {
                    gr.drawLine(shadowX0[i],shadowY0[i],edgeX0[i],edgeY0[i]);
                    gr.drawLine(shadowX1[i],shadowY0[i],edgeX1[i],edgeY0[i]);
                }
            }        
        }
	}

	public static void drawTerrain(Graphics g,int x,int y,int width,int height) {
		
		if(!isVisible(x,y,width,height)) return;

		// Without 3D walls the wall is drawn at once in flat grey; with them it is only recorded
		// and appears when drawEdges runs, so drawEdges must come after every wall call of the
		// frame.
		if(!GameWorld.show3dWalls) {
			g.setColor(0x888888); 
			g.fillRect(x,y,width,height);
		}
		else recordEdge(x,y,width,height);
	}

      
        /**
         * Same as drawTerrain for one tileSize square at x0,y0.
         */
        public static void drawHighlight(Graphics g,int x0,int y0) { 
      
            int width = tileSize;
            int height = tileSize;
            
            if(!isVisible(x0,y0,width,height)) return;
            
            if(!GameWorld.show3dWalls) {
                g.setColor(0x888888);
                g.fillRect(x0,y0,width,height);
            }
            else {
            	recordEdge(x0,y0,width,height);
            }
        }
	
	// draws the current frame of the animated tile
	public static void drawAnimatedTile(Graphics gr,int x,int y) {
		
		// 28 matches tileSize; currentTile comes from selectFrame, which must have run first.
		if(!isVisible(x,y,28,28)) return;		
		if(useCache) {
			gr.drawImage(currentTile,x,y,Graphics.LEFT | Graphics.TOP);
			return;
		}
		else {
			gr.setColor(0xcc); 
			gr.fillRect(x,y,28,28);
		}
	
	}
	
	// draws a red ring that shrinks over each cycle period
	public static void drawRing(Graphics gr,int x,int y,int time) {
		
		int cSize = tileSize; 
		int x0 = x - halfTile;
		int y0 = y - halfTile;
		
		if(!isVisible(x0,y0,cSize,cSize)) return; 
		// The ring shrinks from the full tile over each cycle; with cyclePeriod 30 and time 15 the
		// phase is a half, the size is 14, and the box moves in by (28 - 14) / 2 = 7.
		int fixPhase =  GameWorld.toFixed(1) - GameWorld.toFixed(time % cyclePeriod) / cyclePeriod,
		drawSize = GameWorld.fromFixed( fixPhase * cSize );
	
		x0 = x0 + ( (cSize - drawSize) / 2 );
		y0 = y0 + ( (cSize - drawSize) / 2 );

		gr.setColor(0xff0000);
		gr.drawArc(x0,y0,drawSize,drawSize,0,360);
	
	}
	
	public static void drawMarker(Graphics gr,int x,int y,int fillColor) {
		
		// The fillColor parameter hides the static field; -1 picks grey 0x555555.
		final int size = tileSize;
		if(!isVisible(x,y,size,size)) return; 
		if(fillColor == -1)
			gr.setColor(0x555555);
		else gr.setColor(fillColor); 
		gr.fillRect(x,y,tileSize,tileSize);
		
	}
	
	public static void drawColoredLine(Graphics gr,int x0,int y0,int x1,int y1,int lineColor) {
		gr.setColor(lineColor); 
		gr.drawLine(x0,y0,x1,y1);
	}
	
	public static void drawVerticalLauncher(Graphics gr,int x,int y,int ringThickness,int dotX,int strokeColor,int dotPhase) {
		
		// The track length follows ringThickness: 1 gives maxLen 15 and halfLen 30, a black line
		// from x - 15 to x + 15.
		int maxLen = (14 * ringThickness) + 1;
		int halfLen = maxLen * 2;
		int x0 = x - (halfLen / 2); 
		if(!isVisible(x0,y - 10 + 1,halfLen,10 * 2)) return;
		
		int inactiveDotColor = 0;
		int lineColor = strokeColor;
		// The square starts black and takes strokeColor only when its green or blue byte is
		// nonzero, so a pure red strokeColor leaves it black unless an override applies.
		if( (strokeColor & 0xffff) != 0) {
			inactiveDotColor = strokeColor;
		}
		
		gr.setColor(0x000000);
		gr.drawLine(x0,y,x0 + halfLen,y);
		
		if(dotPhase >= 1) {
			int dotPhaseLimit = Math.min(dotPhase - 1,4);
			if(overrideColors[dotPhaseLimit] != -1) {
				inactiveDotColor = overrideColors[dotPhaseLimit];
			}
		}

		gr.setColor(lineColor);
		// A 6 by 20 bar in strokeColor at dotX, then a 12 by 12 square over it in the dot colour.
		gr.fillRect(dotX - 3,y - 10,6,(10 * 2)); 
		gr.setColor(inactiveDotColor);
		gr.fillRect(dotX - 6,y - 6,6 * 2,6 * 2); 
		
	}
	
	public static void drawHorizontalLauncher(Graphics gr,int x,int y,int ringThickness,int dotY,int strokeColor,int dotPhase) {
		
		// Mirror of drawVerticalLauncher: the track is vertical at x, and the bar and square sit
		// at dotY.
		int maxLen = (14 * ringThickness) + 1;
		int halfLen = maxLen * 2;
		int y0 = y - (halfLen / 2);
		if(!isVisible(x - 10 + 1,y0,10 * 2,halfLen)) return;
		int inactiveDotColor = 0;
		int lineColor = strokeColor;
		
		if( (strokeColor & 0xffff) != 0) {
			inactiveDotColor = strokeColor;
		}

		gr.setColor(0x000000);
		gr.drawLine(x,y0,x,y0 + halfLen);
		
		if(dotPhase >= 1) {
			int dotPhaseLimit = Math.min(dotPhase - 1,4);
			if(overrideColors[dotPhaseLimit] != -1) {
				inactiveDotColor = overrideColors[dotPhaseLimit];
			}
		}

		gr.setColor(lineColor);
		gr.fillRect(x - 10,dotY - 3,(10 * 2),3 * 2); 
		gr.setColor(inactiveDotColor);
		gr.fillRect(x - 6,dotY - 6,6 * 2,6 * 2); 
		
	}

	
	   public static void drawBeam(Graphics gr,int xf,int yf,int length,int color,int whichWay) {
		
		int w = 0,h = 0,x = 0,y = 0,ovalX = 0,ovalY = 0,rectX = 0,rectY = 0,rectWidth = 0,rectHeight = 0;
		
		// whichWay is 0 for right, 90 for down, 180 for left and 270 for up in screen coordinates;
		// any other value leaves every value at 0.
		switch(whichWay) {
			case 0:
				// Example: xf 100, yf 50, length 40 draws a disc of diameter 10 centred at
				// (105,50) and a rectangle from x 105, 35 wide and 10 tall, so the beam has a
				// rounded end at its start and reaches x 140.
				w = length; h = 10;
				x = xf; y = yf - 5;
				ovalX = xf + 5; ovalY = yf;
				rectX = xf + 5; rectY = yf - 5;
				rectWidth = w - 5; rectHeight = 10;
				break;
			
			case 180:
				w = length; h = 10;
				x = xf - w; y = yf - 5;
				ovalX = xf - 5; ovalY = yf;
				rectX = x; rectY = yf - 5;
				rectWidth = w - 5; rectHeight = 10;
				break;
		
			case 270: 
				w = 10; h = length;
				x = xf - 5; y = yf - h;
				ovalX = xf; ovalY = yf - 5;
				rectX = xf - 5; rectY = yf - h;
				rectWidth = 10; rectHeight = h - 5;
				break;

			case 90:  
				w = 10; h = length;
				x = xf - 5; y = yf;
				ovalX = xf; ovalY = yf + 5;
				rectX = xf - 5; rectY = yf + 5;
				rectWidth = 10; rectHeight = h - 5;
				break;

		}
		
		if(!isVisible(x,y,w,h)) return;
		
		gr.setColor(color);	   
		gr.fillArc(ovalX - 5,ovalY - 5,(5 * 2),(5 * 2),0,360); 
		gr.fillRect(rectX,rectY,rectWidth,rectHeight);

	}

        
	public static void drawMissile(Graphics gr,int x,int y,int r,int color,int angle) {
		
		int r2 = r / 2;
		// Draws a small body disc of diameter r / 2 and two wedges set behind it along the
		// heading.
		if(!isInCircle(x,y,r2)) return;
			
		int quarter = r / 4;
		gr.setColor(color);
		gr.fillArc(x - quarter,y - quarter,r2,r2,0,360);
		
		// rad is the heading turned round, pointing backwards.
		int rad = (angle + 180) % 360;
		
		// 30-degree wedge of radius r on a circle centred r behind x,y; it opens forward along
		// angle, so it reaches from that rear point to the missile centre.
		gr.fillArc(x - r + (GameWorld.fromFixed(r * SineTables.cosine(rad))),y - r + (GameWorld.fromFixed(r * SineTables.sine(rad))),r * 2,r * 2,reverseAngle(angle + 15),30);
		// 90-degree wedge of radius r / 2 on a circle centred r / 2 behind, opening backwards.
		gr.fillArc(x - r2 + (GameWorld.fromFixed(r2 * SineTables.cosine(rad))),y - r2 + (GameWorld.fromFixed(r2 * SineTables.sine(rad))),r,r,reverseAngle((rad + 45)),90);
	}
	
	public static void  drawSector(Graphics gr,int x,int y,int radius,int color,int reveal,int spread) {
		
		if(!isInCircle(x,y,radius)) return;
		
		if(spread < 180) {
		
			// Sector edges at reveal - spread and reveal + spread, normalised by AngleUtil before
			// the sine table lookups.
			int leftAngle = AngleUtil.normalizeAngle(reveal - spread);
			int rightAngle = AngleUtil.normalizeAngle(reveal + spread);

			int x2a = x + (GameWorld.fromFixed(radius * SineTables.cosine(leftAngle))); 
			int y2a = y + (GameWorld.fromFixed(radius * SineTables.sine(leftAngle))); 

			int x2b = x + (GameWorld.fromFixed(radius * SineTables.cosine(rightAngle))); 
			int y2b = y + (GameWorld.fromFixed(radius * SineTables.sine(rightAngle))); 

			gr.setColor(color); 
			gr.drawLine(x,y,x2a,y2a);
			gr.drawLine(x2b,y2b,x,y);
		
		}
			
			// The arc covers clockwise angles reveal - spread to reveal + spread; reverseAngle of
			// the end angle gives fillArc its counterclockwise start.
			gr.drawArc(x - radius,y - radius,radius * 2,radius * 2,reverseAngle(reveal + spread),2 * spread);
			
	}	
	
	// uses the rotation image cache when available
        public static void drawRotating(Graphics g,int angle,int selfX,int selfY,int spriteColor,boolean selfFiring) {
		
		// Draws the sprite from one of the eight cached images or with vector wedges, and, when
		// selfFiring, a growing ring around its grip point.
		int size = spriteSize;
		int radius = spriteRadius;
		int innerDiameter = spinSpan;
		if(!isInCircle(selfX,selfY,radius)) return;
		
		boolean reloading = true;
		
		if(spriteColor == -1) {
			spriteColor = 0x000000; 
			reloading = false; 
		}
		
		int x0 = selfX - radius;
		int y0 = selfY - radius;
		
		// x1,y1 equal selfX,selfY, the sprite centre.
		int x1 = x0 + radius;
		int y1 = y0 + radius;
		
		// Fixed-point offset of length gripRadius along angle; adding the centre below gives the
		// grip point leftHypotX2,leftHypotY2, around which the grip, dot and firing ring are
		// placed.
		int leftHypotX = GameWorld.fromFixedRounded(SineTables.cosine(angle) * GameWorld.toFixed(gripRadius));
		int leftHypotY = GameWorld.fromFixedRounded(SineTables.sine(angle) * GameWorld.toFixed(gripRadius));
		
		int leftHypotX2 = leftHypotX + GameWorld.toFixed(x1);
		int leftHypotY2 = leftHypotY + GameWorld.toFixed(y1);
		
		if(useCache) {
			
			// Rounds angle to the nearest quarter turn: 100 gives 145 / 90 = 1, the 90-degree
			// image, and 320 gives 365 / 90 = 4, which wraps to 0. Angles of -135 or below give a
			// negative index.
			int tiltNum = (angle + 45) / 90;
			tiltNum = tiltNum % 4;
			
			// Any spriteColor other than -1 picks the white set, whatever the colour.
			if(reloading) tiltNum = tiltNum + 4;
			
			g.drawImage(rotationImages[tiltNum],selfX - (tileSize / 2),selfY - (tileSize / 2),Graphics.LEFT | Graphics.TOP);		
		}
		else {
			
			// clip rectangle for clipping shape only
			int savedX = clipX;
                        int savedY = clipY;
			int savedWidth = clipWidth;
			int savedHeight = clipHeight;
		
			// Clip to the sprite box; the restore below uses the view from setView, not whatever
			// clip the Graphics had before.
			g.setClip(x0,y0,size,size);		
                      		      

			int gripInnerSize = gripInner;
			// With gripRadius 7 and gripInner 5 the difference is 2, so gripInner is kept.
			if(gripRadius - gripInner < 2) {
				gripInnerSize = gripInnerAlt;
			}
		
			int gripX = leftHypotX2 - (GameWorld.toFixed(gripRadius)); // shift to working geometry
			int gripY = leftHypotY2 - (GameWorld.toFixed(gripRadius));	

			int cutoutX = leftHypotX2 - (GameWorld.toFixed(gripInnerSize));
			int cutoutY = leftHypotY2 - (GameWorld.toFixed(gripInnerSize));
			
			
			// A 150-degree grip wedge around the grip point, centred on angle + 180 so it opens
			// back toward the sprite centre; a 200-degree cutout of radius gripInnerSize in
			// fillColor then removes its middle, and a 20-degree wedge around angle + 180 is
			// painted back in.
			g.setColor(spriteColor); g.fillArc(GameWorld.fromFixed(gripX),GameWorld.fromFixed(gripY), gripDiameter,gripDiameter,reverseAngle(angle + 255),150); // grip			
						
                        g.setColor(fillColor); g.fillArc(GameWorld.fromFixedRounded(cutoutX),GameWorld.fromFixedRounded(cutoutY), gripInnerSize * 2,gripInnerSize * 2,reverseAngle(angle + 280),200); // grip cutout				

			g.setColor(spriteColor); g.fillArc(GameWorld.fromFixedRounded(gripX),GameWorld.fromFixedRounded(gripY), gripDiameter,gripDiameter,reverseAngle(angle - 170),20);
			// A 4-pixel disc marks the grip point.
			g.fillArc((GameWorld.fromFixedRounded(leftHypotX + GameWorld.toFixed(x1)) - 2),(GameWorld.fromFixedRounded(leftHypotY + GameWorld.toFixed(y1)) - 2),4,4,0,360);
		
			// unclip
      	g.setClip(savedX,savedY,savedWidth,savedHeight);
			
		}
		
		if(selfFiring) {
		
			// spinPhase runs up to 2 * cyclePeriod - 1, so the radius grows from 0 toward 80; with
			// cyclePeriod 30, spinPhase 10 gives 13 and is drawn, while 11 gives 14 and is not.
			int firingRadius = spinPhase * innerDiameter / cyclePeriod;
		
			int diameter = firingRadius * 2;
			g.setColor(0xff);
		
			if(firingRadius <= spinLimit)
				g.drawArc(GameWorld.fromFixedRounded(leftHypotX2) - firingRadius,GameWorld.fromFixedRounded(leftHypotY2) - firingRadius,diameter,diameter,0,360);
		
			firingRadius = firingRadius - 5;			
		
			if(firingRadius <= 1) return;
             }
	}
	
	// draws a block or, for red, a dot; yellow blocks use the cached dot image
	public static void drawBlock(Graphics gr2,int time,int x,int y,int cellSize,int rgbColor) {
		
		if(!isInCircle(x,y,cellSize / 2)) return;
		
		
		// Only yellow uses the cache, and it blits selectFrame's dotImage, so the time argument
		// does not change the cached shade.
		if((rgbColor == 0xffff00) && useCache) {
			try {
                           gr2.drawImage(dotImage,x,y,Graphics.VCENTER | Graphics.HCENTER);
			}
			catch(Exception ex) {
                           useCache = false;
			}
			return;
		}
		
		gr2.setColor(0x000000);
                // outline
		if(rgbColor != 0xff0000) { // square
                    // The outline is 1 pixel larger than the fill on each side; 2 * (cellSize / 2)
                    // rounds an odd cellSize down to even.
                    gr2.fillRect(x - (cellSize / 2) - 1,y - (cellSize / 2) - 1,2 * (cellSize / 2) + 2,2 * (cellSize / 2) + 2);

		}
		else { // red is drawn as a circle
                    gr2.fillArc(x - (cellSize / 2) - 1,y - (cellSize / 2) - 1,2 * (cellSize / 2) + 2,2 * (cellSize / 2) + 2,0,360);
		}
		
		// use mod 3 to switch shade
		if(time % 3 == 0) gr2.setColor(rgbColor & 0x999999);
		else if(time % 3 == 1) gr2.setColor(rgbColor & 0xeeeeee);
		else gr2.setColor(rgbColor);
		
		if(rgbColor != 0xff0000) {
			gr2.fillRect(x - (cellSize / 2),y - (cellSize / 2),2 * (cellSize / 2),2 * (cellSize / 2));

		}
		else {
			gr2.fillArc(x - (cellSize / 2),y - (cellSize / 2),2 * (cellSize / 2),2 * (cellSize / 2),0,360);

		}
		
		// drawRect covers width + 1 pixels, so this 1-pixel black frame lines up with the outer
		// fill drawn above.
		if(rgbColor != 0xff0000) {  // outline
			gr2.setColor(0x000000); gr2.drawRect(x - (cellSize / 2) - 1,y - (cellSize / 2) - 1,(2 * (cellSize / 2)) + 1,(2 * (cellSize / 2)) + 1);
		}
	
	}
		
	public static void drawCircleOutline(Graphics gr,int x,int y,int radius,int color) {
		if(!isInCircle(x,y,radius)) return;	
		gr.setColor(color); gr.drawArc(x - radius,y - radius,radius * 2,radius * 2,0,360);	
	}

}
