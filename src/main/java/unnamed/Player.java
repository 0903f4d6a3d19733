package unnamed;

/**
 * The player's turret: position in fixed point, heading, health and the weapon it fires.
 */
public final class Player
{
    public static final int maxHealth = 100;
    // pixels per tick in fixed point: 60 pixels a second at the game's frame rate
    public static final int speed = GameWorld.toFixed(60) / GameWorld.framesPerSecond;

    public int radius = 8;
    public int fixedX;
    public int fixedY;
    // where the laser ends, fixed point
    public int targetX;
    public int targetY;
    // heading in whole degrees
    public int angle;
    public int health = maxHealth;

    // The weapon: turretCode 0 is the starting gun, 1 to 4 come from the auras and 3 is the laser.
    public int turretCode;
    public int color;
    public int damage;
    public int shotSpeed;
    public int shotSize;
    public int reload;

    public int flashTicks;
    private int flashColors[] = new int[4];

public Player(int x, int y)
{
    fixedX = GameWorld.toFixed(x);
    fixedY = GameWorld.toFixed(y);
    // The starting gun: yellow, damage 5, 150 pixels a second, size 5, reload 8 ticks.
    setWeapon(0, 0xffff00, 5, 150, 5, 8);
}

public final int getX()
{
    return GameWorld.fromFixed(fixedX);
}

public final int getY()
{
    return GameWorld.fromFixed(fixedY);
}

/**
 * Shows the four colours in turn, each for frameDelay ticks, count steps in all; -1 shows the
 * player's own colours.
 */
public final void flash(int count, int c1, int c2, int c3, int c4)
{
    flashColors[0] = c1;
    flashColors[1] = c2;
    flashColors[2] = c3;
    flashColors[3] = c4;
    // count steps of 2 ticks each: 4 gives 8 ticks.
    flashTicks = count * GameWorld.frameDelay;
}

/**
 * The colour to draw the player in, -1 for its own.
 */
public final int flashColor()
{
    if(flashTicks <= 0)
        return -1;
    // The colours run from c4 back to c1. With 8 ticks, ticks 8 and 7 show c4, then c3, c2, c1.
    return flashColors[(flashTicks - 1) / GameWorld.frameDelay % 4];
}

/**
 * Gives the weapon of an aura: 12 quick small shots, 13 heavy red ones, 14 the laser, 22 large
 * slow ones.
 */
public final void applyEffect(int auraType)
{
    // Any other aura type leaves the weapon as it is.
    switch(auraType)
    {
    case 12:
        setWeapon(1, 0x00ffff, 4, 240, 4, 4);
        break;

    case 13:
        setWeapon(2, 0xff0000, 15, 120, 9, 15);
        break;

    case 14:
        setWeapon(3, 0xffffff, 3, 0, 2, 3);
        break;

    case 22:
        setWeapon(4, 0xff00ff, 10, 90, 13, 12);
        break;
    }
}

private void setWeapon(int code, int shotColor, int shotDamage, int pixelsPerSecond, int size, int reloadTicks)
{
    turretCode = code;
    color = shotColor;
    damage = shotDamage;
    // 150 pixels a second is 153600 / 30 = 5120, 5 pixels a tick.
    shotSpeed = GameWorld.toFixed(pixelsPerSecond) / GameWorld.framesPerSecond;
    shotSize = size;
    reload = reloadTicks;
}

}
