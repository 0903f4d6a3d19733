/*
 * Models moving shots and effects as a pool of 150 units, with positions, angles and velocities in
 * GameWorld fixed point and type -1 marking a free slot. setScale has to run before units are
 * configured, because it sets the per-tick speed and acceleration that configure copies into each
 * unit's range. After allocate yields an index, configure or configureExtended sets the unit up.
 * update then advances it once per tick, moving it, steering it toward the player or only ageing
 * it, and frees it once age passes duration, adding effect 6 to the game along the way. draw and
 * overlaps work on the position converted to screen pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit
{
    public int type;

    /**
     * Per-second rates in fixed point, which setScale turns into per-tick values.
     */
    public static final int turnPerSecond;
    public static final int speedPerSecond;
    public static final int accelerationPerSecond;

    private static int baseSpeed;
    private static int acceleration;
    /**
     * Largest heading change per tick for homing units. It is toFixed(3) until setScale replaces
     * it.
     */
    public static int turnRate;

    /**
     * Rescales per-tick movement to fps, which comes in fixed point; scaledFps is squared because
     * acceleration is per tick squared.
     */
    public static void setScale(int fps)
    {
        int scaledFps = GameWorld.fromFixed(fps);
        baseSpeed = GameWorld.toFixed(speedPerSecond) / fps;
        acceleration = accelerationPerSecond / (scaledFps * scaledFps);
        turnRate = GameWorld.toFixed(turnPerSecond) / fps;
    }

    static
    {
        turnPerSecond = GameWorld.toFixed(100);
        speedPerSecond = GameWorld.toFixed(18);
        // Computed from speedPerSecond already in fixed point, so accelerationPerSecond is 108
        // fixed units.
        accelerationPerSecond = speedPerSecond * 30 / 5;
        turnRate = GameWorld.toFixed(3);
    }

    public int x;
    public int y;
    public int angle;
    public int age;
    private static boolean poolReady = false;

    public static boolean isPoolReady()
    {
        return poolReady;
    }

    public static Unit[] pool;
    /**
     * Last index handed out by allocate, -1 at start and after resetPool.
     */
    public static int lastAllocated;

    static 
    {
        lastAllocated = -1;
    }

    public int dx;
    public int dy;
    public int speed;
    public int duration;
    public int frame;
    public int color;
    public int size;
    public int colorCount;
    public int colors[];
    public int range;

public static void initPool()
{
    if(poolReady)
        return;
    pool = new Unit[150];
    for(int i = 0; i < pool.length; i++)
        pool[i] = new Unit(-1, -1);

    poolReady = true;
}

/**
 * Same wrap-around scan as the sprite pool: starts after lastAllocated and returns -1 only when it
 * gets back to that slot (the last slot while lastAllocated is -1) and finds it in use.
 */
public static int allocate()
{
    int i = lastAllocated + 1;
    int stop = lastAllocated < 0 ? pool.length - 1 : lastAllocated;
    boolean inPool = i < pool.length;
    do
        if(inPool)
        {
            if(pool[i].type != -1 && i != stop)
            {
                i++;
                inPool = i < pool.length;
                continue;
            }
            if(pool[i].type != -1)
                return -1;
            // The slot is claimed only once configure gives it a type other than -1. Until then, a
            // later scan can return it again.
            lastAllocated = i;
            return i;
        } else
        {
            // wrap around to the start of the pool
            i = 0;
            inPool = true;
        }
    while(true);
}

/**
 * Only the cursor is reset; units keep their types, so slots in use stay taken.
 */
public static void resetPool()
{
    lastAllocated = -1;
}

public static Unit get(int i)
{
    return pool[i];
}

/**
 * colors is allocated once here and reused by every later configure, and configure(-1, ...) leaves
 * the new unit free.
 */
private Unit(int x, int y)
{
    frame = 0;
    color = 0;
    speed = 0;
    range = 0;
    duration = 0;
    size = 0;
    colors = new int[4];
    configure(-1, x, y, 0, 0);
}

/**
 * x, y and deg arrive as whole pixels and degrees and are stored converted with toFixed. Types 4
 * and 5 are stored as types 0 and 2, so update, draw and overlaps handle them as those types. Type
 * 4 differs from 0 only in having twice the range, and type 5 is a homing unit with range 1.5
 * times baseSpeed. Types without a case here keep their previous color, speed, range, size and
 * velocity, with colorCount 0.
 */
public final void configure(int type, int x, int y, int deg, int duration)
{
    this.x = GameWorld.toFixed(x);
    this.y = GameWorld.toFixed(y);
    this.type = type;
    angle = GameWorld.toFixed(deg);
    age = 0;
    this.duration = duration;
    colors[0] = -1;
    colorCount = 0;
    switch(this.type)
    {
    // A free unit gets duration -2 and age -1.
    case -1:
        this.duration = -2;
        age = -1;
        break;

    case 0:
        color = 0xffff00;
        speed = 5;
        range = baseSpeed;
        size = 5;
        colorCount = 1;
        colorCount = 2;
        colors[0] = 0xffcccc;
        colors[1] = 0xff0000;
        updateVelocity();
        break;

    case 1:
        color = 0xffffff;
        speed = 2;
        range = baseSpeed * 10;
        size = 56;
        colorCount = 3;
        colors[0] = 0xffffff;
        colors[1] = 0xff0000;
        colors[2] = 0xffff00;
        updateVelocity();
        break;

    case 2:
        color = 0xbb00ff;
        speed = 5;
        range = baseSpeed * 3;
        size = 8;
        colorCount = 3;
        colors[0] = 0xffcccc;
        colors[1] = 0xff0000;
        colors[2] = 0xffcccc;
        // Homing units start at half their top speed, and moveTowardTarget then accelerates them
        // up to range.
        updateVelocityScaled(range / 2);
        break;

    case 4:
        color = 0xffff00;
        speed = 5;
        range = baseSpeed * 2;
        size = 5;
        colorCount = 1;
        colorCount = 2;
        colors[0] = 0xffcccc;
        colors[1] = 0xff0000;
        updateVelocity();
        this.type = 0;
        break;

    case 5:
        this.type = 2;
        color = 0xff0000;
        speed = 500;
        range = baseSpeed * 3 / 2;
        size = 14;
        colorCount = 3;
        colors[0] = 0xffcccc;
        colors[1] = 0xff0000;
        colors[2] = 0xffcccc;
        updateVelocityScaled(range / 2);
        break;
    }
}

/**
 * The type -2 case stores x and y as given, so callers pass fixed-point values. Type 3 copies the
 * player's targetX and targetY as they are and keeps its old angle and range. Any other type only
 * has its type field changed.
 */
public final void configureExtended(int type, int x, int y, int deg, int duration, int color, int speed, int range, int size)
{
    this.type = type;
    switch(this.type)
    {
    case 3:
        this.color = 0xffffff;
        colorCount = 3;
        colors[0] = 0xffffff;
        colors[1] = 0xff0000;
        colors[2] = 0xffff00;
        this.x = GameWorld.player.targetX;
        this.y = GameWorld.player.targetY;
        this.size = 2;
        age = 0;
        this.duration = duration;
        this.speed = speed;
        break;

    case -2: 
        this.x = x;
        this.y = y;
        angle = GameWorld.toFixed(deg);
        age = 0;
        this.duration = duration;
        this.color = color;
        this.speed = speed;
        this.range = range;
        this.size = size;
        colorCount = 3;
        colors[0] = 0xffffff;
        colors[1] = 0xcccccc;
        colors[2] = 0x999999;
        updateVelocity();
        break;
    }
}

/**
 * Splits range into per-tick x and y steps along angle, scaled back with fromFixed.
 */
private void updateVelocity()
{
    dy = GameWorld.fromFixed(SineTables.scaledSine(angle) * range);
    dx = GameWorld.fromFixed(SineTables.scaledCosine(angle) * range);
}

private void updateVelocityScaled(int length)
{
    dy = GameWorld.fromFixed(SineTables.scaledSine(angle) * length);
    dx = GameWorld.fromFixed(SineTables.scaledCosine(angle) * length);
}

/**
 * A beam never moves; it only lives until age passes duration.
 */
private void updateBeam()
{
    if(age > duration)
    {
        configure(-1, -1, -1, 0, 0);
        return;
    }
}

/**
 * Before expiry, a laser adds effect 6 at its own position on every tick, and it adds none when it
 * expires.
 */
private void updateLaser(GameWorld game)
{
    if(age > duration)
    {
        configure(-1, -1, -1, 0, 0);
        return;
    } else
    {
        game.addEffect(6, screenX(), screenY(), 0);
        return;
    }
}

/**
 * Expiry adds one final effect 6 where the unit stopped, then frees it.
 */
private void updateMove(GameWorld game)
{
    if(age > duration)
    {
        game.addEffect(6, screenX(), screenY(), 0);
        configure(-1, -1, -1, 0, 0);
        return;
    } else
    {
        x += dx;
        y += dy;
        return;
    }
}

/**
 * age is incremented before the type's handler runs, so a unit with duration 10 acts at ages 1 to
 * 10 and is freed on the 11th call. frame keeps the tick for colour cycling in draw.
 */
public final void update(int tick, GameWorld game)
{
    age++;
    frame = tick;
    switch(type)
    {
    case 0:
    case -2: 
        updateMove(game);
        break;

    case 1:
        updateBeam();
        break;

    case 3:
        updateLaser(game);
        break;

    case 2:
        moveTowardTarget(game);
        break;
    }
}

private void moveTowardTarget(GameWorld game)
{
    if(age > duration)
    {
        game.addEffect(6, screenX(), screenY(), 0);
        configure(-1, -1, -1, 0, 0);
        return;
    }
    // The player's position is in pixels, so it is converted to fixed point to match x and y.
    int targetX = GameWorld.toFixed(GameWorld.player.getX());
    int targetY = GameWorld.toFixed(GameWorld.player.getY());
    int dir = AngleUtil.angleTo(targetX - x, targetY - y);
    int diff = dir - angle;
    if(diff != 0)
    {
        // take the shorter way round and turn at most turnRate per tick
        if(diff > GameWorld.toFixed(180))
            diff -= GameWorld.toFixed(360);
        else
        if(diff < -GameWorld.toFixed(180))
            diff += GameWorld.toFixed(360);
        // Example: heading 350 degrees and target direction 10 degrees give diff -340, which
        // becomes +20, so the heading moves by min(turnRate, 20 degrees) and wraps past 360 toward
        // 10.
        int turnAngle = Math.min(turnRate, Math.abs(diff));
        if(diff < 0)
            turnAngle *= -1;
        angle += turnAngle;
        // Keeps angle from 0 up to, but not including, 360 degrees.
        angle %= GameWorld.toFixed(360);
        if(angle < 0)
            angle += GameWorld.toFixed(360);
        if(angle == GameWorld.toFixed(360))
            angle = 0;
    }
    dx += GameWorld.fromFixed(SineTables.scaledCosine(angle) * acceleration);
    dy += GameWorld.fromFixed(SineTables.scaledSine(angle) * acceleration);
    // Speed is capped at range along the velocity's own direction newDir, which can differ from
    // the heading while the unit is still turning.
    int newDir = AngleUtil.angleTo(dx, dy);
    if(AngleUtil.distance(0, 0, dx, dy) > range)
    {
        dy = GameWorld.fromFixed(SineTables.scaledSine(newDir) * range);
        dx = GameWorld.fromFixed(SineTables.scaledCosine(newDir) * range);
    }
    x += dx;
    y += dy;
    // The trail effect is placed size units behind the unit, opposite its heading.
    int fxAngle = (angle + GameWorld.toFixed(180)) % GameWorld.toFixed(360);
    int fxX = GameWorld.fromFixed(SineTables.scaledCosine(fxAngle) * size + x);
    int fxY = GameWorld.fromFixed(SineTables.scaledSine(fxAngle) * size + y);
    game.addEffect(6, fxX, fxY, 0);
}

/**
 * Beams and lasers take their colour from colors at frame modulo colorCount, so they cycle through
 * the configured list. A laser is drawn as a line from its own position to the player's.
 */
public final void draw(Graphics g)
{
    switch(type)
    {
    case 1:
        color = colors[frame % colorCount];
        Draw.drawBeam(g, screenX(), screenY(), size, color, GameWorld.fromFixed(angle));
        break;

    case 2:
        Draw.drawMissile(g, screenX(), screenY(), size, color, GameWorld.fromFixed(angle));
        break;

    case 0:
    case -2: 
    default:
        Draw.drawBlock(g, frame, screenX(), screenY(), size, color);
        break;

    case -1:
        break;

    case 3:
        color = colors[frame % colorCount];
        Draw.drawColoredLine(g, GameWorld.fromFixed(x), GameWorld.fromFixed(y), GameWorld.player.getX(), GameWorld.player.getY(), color);
        break;
    }
}

/**
 * Tests whether screen point tx, ty falls in a box around the unit. The far edge is ax plus the
 * size rounded down to even plus 2, so a size 5 block at screen x 100 accepts x from 97 to 103.
 * Beams at 90 or 270 degrees get a box 10 wide and size tall. At other angles the box is size wide
 * and 10 tall, reaching right of the unit only at angle 0 and left otherwise.
 */
public final boolean overlaps(int tx, int ty)
{
    int ax = 0;
    int ay = 0;
    int aw = 0;
    int ah = 0;
    switch(type)
    {
    case -2: 
    case 0:
    case 2:
        aw = size;
        ah = size;
        ax = screenX() - aw / 2 - 1;
        ay = screenY() - ah / 2 - 1;
        break;

    case 1:
        if(angle == GameWorld.toFixed(90) || angle == GameWorld.toFixed(270))
        {
            aw = 10;
            ah = size;
            if(angle == GameWorld.toFixed(90))
            {
                ax = (screenX() - 5) - 1;
                ay = screenY() - 1;
            } else
            {
                ax = (screenX() - 5) - 1;
                ay = (screenY() - ah) - 2;
            }
        } else
        {
            aw = size;
            ah = 10;
            if(angle == 0)
            {
                ax = screenX() - 1;
                ay = screenY() - 5 - 1;
            } else
            {
                ax = screenX() - aw - 2;
                ay = (screenY() - 5) - 1;
            }
        }
        break;

    case 3:
        ax = screenX();
        ay = screenY();
        aw = ah = 1;
        break;
    }
    if(ax > tx)
        return false;
    if(ay > ty)
        return false;
    if(ax + (aw / 2 * 2 + 2) < tx)
        return false;
    return ay + (ah / 2 * 2 + 2) >= ty;
}

public final int getColor(int i)
{
    return colors[i];
}

public final int screenX()
{
    return GameWorld.fromFixed(x);
}

public final int screenY()
{
    return GameWorld.fromFixed(y);
}

/**
 * True on the tick where age has just reached duration, one update before the unit frees itself.
 * Free units never count as finished.
 */
public final boolean isFinished()
{
    return type != -1 && age == duration;
}

}
