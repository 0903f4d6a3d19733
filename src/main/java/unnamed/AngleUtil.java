package unnamed;

/**
 * Angles and distances in the game's fixed point, through the arctangent table of DataTables and
 * the sine table of SineTables.
 */
public final class AngleUtil
{
    /**
     * Fixed degrees carry 10 fraction bits, so 90 degrees is 92160.
     */
    private static final int deg90 = GameWorld.toFixed(90);
    public static final int deg180 = GameWorld.toFixed(180);
    private static final int deg270 = GameWorld.toFixed(270);
    // the part of the ray still left, rayToRectangle's scratch
    private static int span[] = new int[2];
    public static final int deg360 = GameWorld.toFixed(360);

/**
 * Direction of (dx, dy) in fixed degrees, 0 up to but not including 360, turning clockwise on
 * screen because y grows downward; (0, 0) gives 0.
 */
public static int angleTo(int dx, int dy)
{
    // Handled first because the ratio below divides by dx. Straight down is 90 and straight up is
    // 270, since y grows downward.
    if(dx == 0)
    {
        if(dy > 0)
            return deg90;
        return dy < 0 ? deg270 : 0;
    }
    // The ratio is fixed point; a steep one goes through DataTables' reciprocal branch.
    long ratio = ((long)dy << 10) / dx;
    // The clamp is ±1024 in fixed point, which keeps the int cast below in range. For example, dy
    // 1 and dx 1 give 1024, a ratio of 1.
    if(ratio > 1048576L)
        ratio = 1048576L;
    else
    if(ratio < -1048576L)
        ratio = -1048576L;
    int angle = DataTables.lookup((int)ratio);
    // The table's angle is taken as the one for dx > 0. A left-pointing vector is the opposite
    // direction, so it is 180 further on. A negative right-half angle wraps up by 360.
    if(dx < 0)
        angle += deg180;
    else
    if(angle < 0)
        angle += deg360;
    return angle;
}

/**
 * Distance between two points, in the points' own units.
 */
public static int distance(int x1, int y1, int x2, int y2)
{
    // Long, so the squares cannot overflow int. A difference of 50000 already squares to 2.5e9.
    long dx = x2 - x1;
    long dy = y2 - y1;
    return squareRoot(dx * dx + dy * dy);
}

/**
 * Wraps whole degrees into 0-359.
 */
public static int normalizeAngle(int deg)
{
    deg %= 360;
    if(deg < 0)
        deg += 360;
    return deg;
}

/**
 * Bitwise integer square root, rounded down, for a value of at least 0. For example, 10 gives 3.
 * bit starts at the largest power of four not above the value.
 */
private static int squareRoot(long value)
{
    long root = 0;
    long bit = 1L << 62;
    while(bit > value)
        bit >>= 2;
    while(bit != 0)
    {
        if(value >= root + bit)
        {
            value -= root + bit;
            root = (root >> 1) + bit;
        } else
        {
            root >>= 1;
        }
        bit >>= 2;
    }
    return (int)root;
}

/**
 * The three values describe a ray that leaves the player's centre at heading dir (whole degrees)
 * and is tested from start pixels out to length pixels. Returns the distance from the player's
 * centre at which the ray first meets the circle of radius r about (cx, cy), or length when it
 * does not meet it by then.
 */
public static int rayToCircle(int length, int dir, int start, int cx, int cy, int r)
{
    int rx = cx - GameWorld.player.getX();
    int ry = cy - GameWorld.player.getY();
    // along: distance to the point of the ray closest to the centre; miss: that point's distance
    // from the centre, squared
    int along = GameWorld.fromFixed(rx * SineTables.cosine(dir) + ry * SineTables.sine(dir));
    int miss = rx * rx + ry * ry - along * along;
    // The ray's line passes outside the circle.
    if(miss > r * r)
        return length;
    // Half the chord. The ray is inside the circle from along - half to along + half.
    int half = squareRoot(r * r - miss);
    // The whole chord lies before start.
    if(along + half < start)
        return length;
    // When start is already inside the circle, the hit is at start.
    int hit = Math.max(along - half, start);
    return hit < length ? hit : length;
}

/**
 * Reads the three values as rayToCircle does and returns where the ray first meets the rectangle
 * (left, top)-(right, bottom), or length.
 */
public static int rayToRectangle(int length, int dir, int start, int left, int top, int right, int bottom)
{
    // span is shared scratch, so each call starts it afresh.
    span[0] = start;
    span[1] = length;
    // Each axis narrows the span in turn. The ray meets the rectangle only if both axes leave some
    // of it, and then it enters at span[0].
    if(!clipSpan(span, SineTables.cosine(dir), left - GameWorld.player.getX(), right - GameWorld.player.getX()))
        return length;
    if(!clipSpan(span, SineTables.sine(dir), top - GameWorld.player.getY(), bottom - GameWorld.player.getY()))
        return length;
    return span[0];
}

/**
 * Narrows span to the part of the ray whose coordinate along one axis (step per pixel, fixed
 * point) lies between low and high; false when nothing is left.
 */
private static boolean clipSpan(int[] span, int step, int low, int high)
{
    // A ray parallel to this axis keeps its whole span only if the player's own coordinate, 0
    // here, lies between low and high.
    if(step == 0)
        return low <= 0 && high >= 0;
    // Pixels along the ray at which the coordinate reaches low. For example, low 30 with step 512
    // (half a pixel per pixel) gives 30720 / 512 = 60.
    int enter = GameWorld.toFixed(low) / step;
    int leave = GameWorld.toFixed(high) / step;
    // Going the negative way, the ray reaches high before low.
    if(step < 0)
    {
        int swap = enter;
        enter = leave;
        leave = swap;
    }
    span[0] = Math.max(span[0], enter);
    span[1] = Math.min(span[1], leave);
    return span[0] <= span[1];
}

}
