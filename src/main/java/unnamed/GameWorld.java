package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The game: loads the tables and levels, then plays one frame per update (the player, the tiles
 * with their units, the shots and the effects) and draws it.
 */
public final class GameWorld
{
    public static final int framesPerSecond = 30;
    // ticks of each step of an explosion, and of a unit's colour animation
    public static final int explosionStep = 4;
    public static final int frameDelay = 2;
    /**
     * Three steps of 4 ticks: toFixed(12) = 12288.
     */
    public static final int explosionLength = toFixed(3 * explosionStep);
    public static int screenHeight;
    // centre of the 3D-wall warp, the player
    public static int warpCenterX;
    public static int warpCenterY;
    public static boolean show3dWalls;
    public static boolean useImages = true;
    public static Player player;

    // Texts of the game; getTextChars copies one into textChars and sets textLength. Ids 8 to 12
    // are not used; 13 is the bonus item's label.
    private static final String texts[] = {
        "Loading", "Paused", "Pause", "Resume", "Exit", "Cannot read ", "Time ", "Targets ",
        null, null, null, null, null, "TIME"
    };
    private static char textChars[] = new char[16];
    public static int textLength;

    // seconds the bonus item adds to the clock
    private static final int bonusTime = 20;
    // how far the laser reaches, pixels
    private static final int laserLength = 168;

    public Level level;
    public boolean paused = false;
    public boolean suspended = false;

    private GameCanvas canvas;
    private Transition transition;
    private int width;
    private int height;
    private boolean up, down, left, right, fire;
    private int tick;
    private int lastShot;
    // ticks left on the level's clock
    int timeLeft;
    private int stats[] = new int[2];
    private Tile cells[] = new Tile[9];
    private int found[] = new int[9];
    private Command pauseCommand, resumeCommand, exitCommand;

public static int toFixed(int x)
{
    return x << 10;
}

public static int fromFixed(int x)
{
    return x >> 10;
}

public static int fromFixedRounded(int x)
{
    // Adds a half before shifting, so 1.5 (1536) rounds to 2.
    return x + 512 >> 10;
}

public static int toFixedHigh(int x)
{
    // A second fixed-point scale with 20 fraction bits, undone by scaleFixed.
    return x << 20;
}

public static int scaleFixed(int x)
{
    return x >> 20;
}

public static int frameDuration()
{
    // 1000 / 30 = 33 ms, truncated.
    return 1000 / framesPerSecond;
}

public static int getScale()
{
    return framesPerSecond;
}

/**
 * The returned array is reused by the next call and holds 16 chars. Read only textLength of them.
 */
public static char[] getTextChars(int id)
{
    textLength = texts[id].length();
    texts[id].getChars(0, textLength, textChars, 0);
    return textChars;
}

public GameWorld(GameCanvas gameCanvas, FeatureFlags flags)
{
    canvas = gameCanvas;
    width = canvas.screenWidth();
    height = canvas.screenHeight();
    screenHeight = height;
    show3dWalls = flags.isEnabled();
    pauseCommand = new Command(texts[2], Command.SCREEN, 1);
    resumeCommand = new Command(texts[3], Command.SCREEN, 1);
    exitCommand = new Command(texts[4], Command.EXIT, 2);
    canvas.addMenuCommand(pauseCommand);
    canvas.addMenuCommand(exitCommand);
    level = new Level();
    // resource names each file just before it is read, so the message below names the one that
    // failed.
    String resource = DataTables.resourcePath;
    try
    {
        DataTables.load();
        resource = SineTables.sineResource;
        SineTables.loadTables();
        resource = "/lvldat.dat";
        Level.loadLevels();
        // throws when the names were not read
        level.getLevelName();
    }
    catch(Exception ex)
    {
        // Returning here leaves the pools and the transition unset; only the message shows.
        GameCanvas.message = texts[5] + resource;
        return;
    }
    level.initBoard();
    Sprite.initPool();
    Unit.initPool();
    UnitPool.initPool();
    // toFixed(30) = 30720.
    Unit.setScale(toFixed(framesPerSecond));
    UnitPool.setCellScale(toFixed(framesPerSecond));
    transition = new Transition(width, height, canvas, this);
    try
    {
        transition.createImages();
    }
    catch(Exception ex) { }
}

public final void setUp(boolean on)
{
    up = on;
}

public final void setDown(boolean on)
{
    down = on;
}

public final void setLeft(boolean on)
{
    left = on;
}

public final void setRight(boolean on)
{
    right = on;
}

public final void setFire(boolean on)
{
    fire = on;
}

public final void handleCommand(Command cmd)
{
    if(cmd == exitCommand)
    {
        canvas.exitApp();
        return;
    }
    // Any command other than Exit toggles: Pause pauses, and anything else resumes. The shown menu
    // command swaps to match.
    paused = cmd == pauseCommand;
    canvas.removeCommand(paused ? pauseCommand : resumeCommand);
    canvas.addMenuCommand(paused ? resumeCommand : pauseCommand);
    if(paused)
    {
        // the canvas stops drawing while paused, so the word goes on the last frame
        drawPaused(canvas.backBufferGraphics);
        canvas.repaint();
    }
}

/**
 * The host paused the MIDlet: play stays paused until Resume.
 */
public final void pause()
{
    suspended = true;
    // Only when not already paused, so Resume is not added to the menu twice.
    if(!paused)
        handleCommand(pauseCommand);
}

public final void update(int frame)
{
    tick = frame;
    // While the tables load, each update advances one stage and no play runs. Once the stage
    // reaches 0, the tables are built and level 0 starts.
    if(Draw.getStage() > 0)
    {
        try
        {
            Draw.advanceLoad();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        if(Draw.getStage() == 0)
        {
            Draw.initTables();
            Draw.renderCaches(0x00cc00);
            startLevel(0);
        }
        return;
    }
    // Play is frozen while a transition shows.
    if(transition.isActive())
        return;
    movePlayer();
    // Holding fire shoots at most once every reload ticks. A shot lives 45 ticks, one and a half
    // seconds.
    if(fire && tick - lastShot >= player.reload)
    {
        lastShot = tick;
        if(player.turretCode == 3)
            fireLaser();
        else
        {
            int i = Unit.allocate();
            // When the pool is full, the shot is dropped.
            if(i >= 0)
                Unit.get(i).configureExtended(-2, player.fixedX, player.fixedY, player.angle, framesPerSecond * 3 / 2, player.color, player.damage, player.shotSpeed, player.shotSize);
        }
    }
    for(int row = 0; row < 9; row++)
        for(int col = 0; col < 9; col++)
            level.getCell(row, col).update(tick, this);

    for(int i = 0; i < Unit.pool.length; i++)
        updateShot(Unit.get(i));

    for(int i = 0; i < Sprite.pool.length; i++)
    {
        Sprite s = Sprite.get(i);
        // Kind -1 marks a free sprite. An effect is freed after 3 steps, 12 ticks.
        if(s.kind == -1)
            continue;
        s.tick(tick);
        if(s.frameCounter >= 3 * explosionStep)
            s.init(-1, -1, -1);
    }
    if(player.flashTicks > 0)
        player.flashTicks--;
    timeLeft--;
    level.copyStats(stats);
    // Death or the clock running out restarts the same level. It is tested before the win, so
    // winning needs the player alive.
    if(player.health <= 0 || timeLeft <= 0)
        startLevel(level.currentLevel);
    else
    if(stats[1] <= 0)
        nextLevel();
}

/**
 * Moves the player one tick along the held keys, each axis on its own so that it slides along a
 * wall it runs into.
 */
private void movePlayer()
{
    // Each of dx and dy is -1, 0 or 1. Up alone, (0, -1), gives 270.
    int dx = (right ? 1 : 0) - (left ? 1 : 0);
    int dy = (down ? 1 : 0) - (up ? 1 : 0);
    if(dx == 0 && dy == 0)
        return;
    player.angle = fromFixed(AngleUtil.angleTo(dx, dy));
    // Fixed cosine times fixed speed is shifted back to a single fixed scale. Speed 2048 is 2
    // pixels a tick.
    int x = player.fixedX + fromFixed(SineTables.cosine(player.angle) * Player.speed);
    int y = player.fixedY + fromFixed(SineTables.sine(player.angle) * Player.speed);
    // x is tried at the old y, then y at the x just taken. A diagonal into a wall therefore still
    // moves along the free axis.
    if(!blocked(fromFixed(x) - player.radius, player.getY() - player.radius, fromFixed(x) + player.radius, player.getY() + player.radius))
        player.fixedX = x;
    if(!blocked(player.getX() - player.radius, fromFixed(y) - player.radius, player.getX() + player.radius, fromFixed(y) + player.radius))
        player.fixedY = y;
}

/**
 * True when a solid wall, piece or hidden unit lies in the box; right and bottom are coordinates.
 */
private boolean blocked(int x, int y, int right, int bottom)
{
    // cells holds at most 9 tiles.
    int n = level.collectCells(cells, x, y, right, bottom);
    for(int i = 0; i < n; i++)
        if(cells[i].overlaps(x, y, right, bottom))
            return true;

    return false;
}

/**
 * Moves a shot and ends it on what it reaches: a player shot hurts the first unit it meets, an
 * enemy shot the player, and a moving shot stops at a wall.
 */
private void updateShot(Unit shot)
{
    // Type -1 marks a free slot.
    if(shot.type == -1)
        return;
    shot.update(tick, this);
    int x = shot.screenX();
    int y = shot.screenY();
    // Type -2 is the player's shot. It hands its hit to the first unit found in the first cell
    // that reports one.
    if(shot.type == -2)
    {
        int r = shot.size / 2;
        int n = level.collectCells(cells, x - r, y - r, x + r, y + r);
        for(int i = 0; i < n; i++)
            if(cells[i].collectAt(found, x, y, r) > 0)
            {
                UnitPool.loadFrames(shot, found[0]);
                addEffect(6, x, y, 0);
                // Configuring as -1 frees the slot.
                shot.configure(-1, -1, -1, 0, 0);
                return;
            }

    } else
    if(shot.type >= 0 && shot.type <= 2 && shot.overlaps(player.getX(), player.getY()))
    {
        player.health -= shot.speed;
        player.flash(4, 0xff0000, 0xffffff, 0xff0000, 0xffffff);
        shot.configure(-1, -1, -1, 0, 0);
        return;
    }
    // Only types -2, 0 and 2 stop at walls; type 1 passes through them.
    if((shot.type == -2 || shot.type == 0 || shot.type == 2) && blocked(x, y, x, y))
    {
        addEffect(6, x, y, 0);
        shot.configure(-1, -1, -1, 0, 0);
    }
}

/**
 * Ends the laser at the first wall or unit along the player's heading and hands that unit the
 * damage.
 */
private void fireLaser()
{
    int x = player.getX();
    int y = player.getY();
    // The beam's far end at full length bounds the box of cells to search.
    int endX = x + fromFixed(SineTables.cosine(player.angle) * laserLength);
    int endY = y + fromFixed(SineTables.sine(player.angle) * laserLength);
    int reach = laserLength;
    int target = -1;
    int n = level.collectCells(cells, Math.min(x, endX), Math.min(y, endY), Math.max(x, endX), Math.max(y, endY));
    for(int i = 0; i < n; i++)
    {
        Tile tile = cells[i];
        for(int s = 0; s < tile.spriteCount; s++)
        {
            if(!tile.solid[s])
                continue;
            int d = AngleUtil.rayToRectangle(reach, player.angle, 0, tile.getSpriteX(s), tile.getSpriteY(s), tile.getSpriteX(s) + tile.getSpriteW(s), tile.getSpriteY(s) + tile.getSpriteH(s));
            // A nearer wall shortens the beam and clears the target, since any unit behind it is
            // out of reach.
            if(d < reach)
            {
                reach = d;
                target = -1;
            }
        }

        int count = tile.copyItems(found);
        for(int k = 0; k < count; k++)
        {
            // Passing reach as the length means only a nearer unit counts. The nearest hit over
            // all cells wins whatever their order.
            int d = UnitPool.distanceTo(reach, player.angle, 0, found[k]);
            if(d < reach)
            {
                reach = d;
                target = found[k];
            }
        }

    }
    // Fixed cosine times pixels stays fixed point.
    player.targetX = player.fixedX + SineTables.cosine(player.angle) * reach;
    player.targetY = player.fixedY + SineTables.sine(player.angle) * reach;
    int i = Unit.allocate();
    if(i < 0)
        return;
    Unit laser = Unit.get(i);
    // Type 3 is the laser. It lives reload ticks and carries the damage.
    laser.configureExtended(3, 0, 0, 0, player.reload, 0, player.damage, 0, 0);
    if(target >= 0)
        UnitPool.loadFrames(laser, target);
}

public final void addEffect(int kind, int x, int y, int delay)
{
    int i = Sprite.allocate();
    if(i < 0)
        return;
    Sprite s = Sprite.get(i);
    s.init(kind, x, y);
    s.delay = delay;
}

public final void fireBullet(boolean hostile, int unitType, int x, int y, int degrees, int duration)
{
    int i = Unit.allocate();
    if(i >= 0)
        Unit.get(i).configure(unitType, x, y, degrees, duration);
}

/**
 * The bonus item was collected: its time goes on the level's clock.
 */
public final void collectBonus(int index)
{
    // 20 seconds is 600 ticks.
    timeLeft += bonusTime * framesPerSecond;
    player.flash(4, 0xffff00, 0xffffff, 0xffff00, 0xffffff);
}

/**
 * A generator died: the units around it lose the rate it gave them.
 */
public final void removeGenerator(int x, int y)
{
    level.removeNeighbor(x, y);
}

public final byte boostAt(int x, int y)
{
    return level.getNeighborCount(x, y);
}

/**
 * Loads a level, clears the shots and sets the player on its start cell with full health and its
 * clock at the level's time limit.
 */
private void startLevel(int number)
{
    try
    {
        level.loadLevel(number, tick);
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
    // Every shot is freed before the pool is reset.
    for(int i = 0; i < Unit.pool.length; i++)
        Unit.get(i).configure(-1, -1, -1, 0, 0);

    Unit.resetPool();
    // cursor[0] is the row and cursor[1] the column. Cells are 84 pixels, with 42 to the centre,
    // so row 1, column 1 gives (126, 126).
    player = new Player(level.cursor[1] * 84 + 42, level.cursor[0] * 84 + 42);
    // The time limit is in seconds; the clock counts ticks.
    timeLeft = level.timeLimit * framesPerSecond;
    // The first shot of a level waits a full reload.
    lastShot = tick;
    level.copyStats(stats);
}

/**
 * The level is won: the next one loads, the first after the last, behind a transition from the
 * old screen to the new.
 */
private void nextLevel()
{
    // After the last level comes level 0.
    int next = (level.currentLevel + 1) % Level.getLevelCount();
    int effects[] = { 0, 1, 8, 9, 10, 13, 14 };
    // The effect is chosen by level number: level 3 gets effect 9.
    transition.setup(effects[next % effects.length], framesPerSecond, true, true, 2, 0xffffff);
    // The old screen is drawn before startLevel and the new one after. A null Graphics skips that
    // side.
    Graphics before = transition.getGraphicsA();
    if(before != null)
    {
        drawPlay(before);
        transition.markAVisible();
    }
    startLevel(next);
    Graphics after = transition.getGraphicsB();
    if(after != null)
    {
        drawPlay(after);
        transition.markBVisible();
    }
}

public final void render(Graphics g)
{
    if(Draw.getStage() > 0)
    {
        // the loading meter
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString(texts[0], width / 2, height / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        g.drawRect(10, height / 2, width - 21, 10);
        // Fills as the stage counts down to 0. With width 240 and stage 4 the fill is 220 * 6 / 10
        // = 132.
        g.fillRect(10, height / 2, (width - 20) * (10 - Draw.getStage()) / 10, 10);
        return;
    }
    if(transition.isActive())
    {
        transition.render(g);
        return;
    }
    drawPlay(g);
}

/**
 * Draws the board about the player, the player with its health as the ring, and the level's
 * name, time and targets left.
 */
private void drawPlay(Graphics g)
{
    Draw.selectFrame(tick);
    int x = player.getX();
    int y = player.getY();
    int viewX = x - width / 2;
    int viewY = y - height / 2;
    warpCenterX = x;
    warpCenterY = y;
    // Subtracting the current translation makes the offset absolute, so world coordinates land on
    // screen.
    g.translate(-viewX - g.getTranslateX(), -viewY - g.getTranslateY());
    g.setClip(viewX, viewY, width, height);
    g.setColor(0);
    g.fillRect(viewX, viewY, width, height);
    Draw.setView(viewX, viewY, width, height);
    for(int row = 0; row < 9; row++)
        for(int col = 0; col < 9; col++)
            level.getCell(row, col).draw(g);

    if(show3dWalls)
        Draw.drawEdges(g);
    for(int i = 0; i < Sprite.pool.length; i++)
        Sprite.get(i).draw(g);

    for(int i = 0; i < Unit.pool.length; i++)
        Unit.get(i).draw(g);

    // Tenths of health rounded up: 100 gives 10, 1 gives 1 and 0 or less gives 0. The two counts
    // always add up to 10.
    int ring = (Math.max(player.health, 0) + 9) / 10;
    Draw.drawTurret(g, tick, x, y, player.angle, player.turretCode, ring, 10 - ring, player.flashColor());
    // Back to screen coordinates for the text.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, width, height);
    g.setColor(0xffffff);
    g.drawString(level.getLevelName(), 2, 0, Graphics.TOP | Graphics.LEFT);
    // Seconds rounded up: 31 ticks show 2.
    g.drawString(texts[6] + (timeLeft + framesPerSecond - 1) / framesPerSecond, width - 2, 0, Graphics.TOP | Graphics.RIGHT);
    g.drawString(texts[7] + stats[1], 2, height, Graphics.BOTTOM | Graphics.LEFT);
    if(paused)
        drawPaused(g);
}

private void drawPaused(Graphics g)
{
    g.setColor(0xffffff);
    g.drawString(texts[1], width / 2, height / 2 - 30, Graphics.TOP | Graphics.HCENTER);
}

}
