/*
 * Keeps a fixed pool of 300 reusable sprites, where kind -1 marks a free slot, and gives each kind
 * its size and drawing routine. Callers run initPool once, take an index from allocate, then call
 * init on that sprite with a real kind. tick advances its animation, and draw dispatches on kind
 * to Draw. intersects is a static box test on raw kind and size values rather than on a Sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    public int delay = 0;
    public int kind;
    public int x, y;
    public int frameCounter;
    public int cooldown;
    public int width, height;

    private static boolean poolReady = false;

    public static boolean isPoolReady() { return poolReady; }

    public static Sprite[] pool;
    /**
     * Index of the last slot allocate handed out, or -1 after initPool or resetPool.
     */
    public static int poolCursor = 0;

    /**
     * Largest index at which allocate has stopped.
     */
    public static int poolHighWater = 0;

public static void initPool()
{
    if(poolReady) return;
    pool = new Sprite[300];
    for(int i = 0; i < pool.length; i++)
        pool[i] = new Sprite(-1, -1, -1);
    poolCursor = -1;
    poolReady = true;
}

/**
 * Scans forward from the slot after poolCursor, wrapping to 0 past the end, for a kind of -1. It
 * returns -1 if it gets back to poolCursor and finds that slot in use. The slot is not claimed
 * here: it stays free until the caller inits it with a kind other than -1. Example: with
 * poolCursor at 299, the scan starts at 300, wraps and checks slot 0 first.
 */
public static int allocate()
{
    int index = poolCursor + 1;
    boolean wrap = (index >= pool.length);
    do
    {
        if(wrap)
        {
            // wrap around to the start of the pool
            index = 0;
            wrap = false;
        } else
        {
            if(pool[index].kind != -1 && index != poolCursor)
            {
                index++;
                wrap = (index >= pool.length);
                continue;
            }
            poolHighWater = Math.max(poolHighWater, index);
            if(pool[index].kind != -1)
                return -1;
            poolCursor = index;
            break;
        }
    } while(true);
    return index;
}

/**
 * Replaces every slot with a new free sprite, so Sprite references taken before the reset no
 * longer belong to the pool.
 */
public static void resetPool()
{
    for(int i = 0; i < pool.length; i++)
        pool[i] = new Sprite(-1, -1, -1);
    poolCursor = -1;
}

public static Sprite get(int idx)
{
    return pool[idx];
}


private Sprite(int id, int px, int py)
{
    kind = id;
    init(id, px, py);
}

/**
 * Kinds that set only width keep height 0. Kinds 6, 7 and 8 get a cooldown of three seconds' worth
 * of frames and the rest get -1; unknown kinds get width 0.
 */
public final void init(int kId, int px, int py)
{
    x = px;
    y = py;
    height = 0;
    kind = kId;
    frameCounter = 0;
    cooldown = -1;
    delay = 0;
    switch(kind)
    {
    case 0:
        width = 28;
        height = 28;
        break;

    case 16:
        width = 28;
        height = 28;
        break;

    case 17:
        width = 28;
        height = 28;
        break;

    case 5:
        width = 84;
        height = 84;
        break;

    case 9:
        width = 1;
        break;

    case 12:
        width = 1;
        break;

    case 6:
        width = 4;
        cooldown = 3 * GameWorld.framesPerSecond;
        break;

    case 7:
        width = 20;
        cooldown = 3 * GameWorld.framesPerSecond;
        break;

    case 8:
        width = 30;
        cooldown = 3 * GameWorld.framesPerSecond;
        break;

    case 1:
        width = 15;
        break;

    case 10:
        width = 2;
        break;

    case 13:
        width = 2;
        break;

    case 11:
        width = 3;
        break;

    case 14:
        width = 3;
        break;

    case 2:
        width = 28;
        height = 28;
        break;

    default:
        width = 0;
        break;
    }
}

/**
 * While delay is positive, a tick only counts it down, so frameCounter starts advancing delay
 * ticks late.
 */
public final void tick(int i)
{
    if(delay > 0)
    {
        delay--;
        return;
    }
    frameCounter++;
}

public final void draw(Graphics g)
{
    switch(kind)
    {
    case -1:
        break;

    case 0:
        Draw.drawTile(g, x, y);
        break;

    case 5:
        Draw.drawTerrain(g, x, y, width, height);
        break;

    case 17:
        Draw.drawTerrain(g, x, y, width, height);
        break;

    case 16:
        Draw.drawCross(g, x, y);
        break;

    case 2:
        Draw.drawAnimatedTile(g, x, y);
        break;

    case 1:
        Draw.drawBall(g, x, y, width);
        break;

    case 6:
    case 7:
    case 8:
        // Explosions stay invisible until frameCounter has advanced at least once.
        if(frameCounter > 0)
        {
            Draw.drawExplosion(g, frameCounter, x, y, width);
            break;
        }
        break;

    default:
        Draw.drawAnimatedTile(g, x, y);
        break;
    }
}

/**
 * Tests a sprite's box against an area given by its left, top, right and bottom edges. width and
 * height are the sprite's size for kinds 5 and 16; other kinds are centred squares of side
 * width, so height is unused.
 */
public static boolean intersects(byte kind, byte width, byte height, int x1, int y1, int left, int top, int right, int bottom)
{
    int l1 = 0;
    int r1 = 0;
    int u1 = 0;
    int d1 = 0;
    switch(kind)
    {
    case 5:
    case 16:
        // these kinds are anchored at their top-left corner
        l1 = x1;
        u1 = y1;
        r1 = l1 + width;
        d1 = u1 + height;
        break;

    default:
        // Integer halving shrinks odd widths, so width 15 at x 50 spans 43 to 57.
        int w1 = width;
        int h1 = width;
        l1 = x1 - w1 / 2;
        r1 = x1 + w1 / 2;
        u1 = y1 - h1 / 2;
        d1 = y1 + h1 / 2;
        break;
    }
    // Edges are inclusive, so boxes that only touch still intersect.
    if(r1 < left)
        return false;
    if(l1 > right)
        return false;
    if(d1 < top)
        return false;
    return u1 <= bottom;
}

}
