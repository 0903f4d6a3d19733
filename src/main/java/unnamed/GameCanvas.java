/*
 * Drives the game: the constructor builds an off-screen image and a GameWorld, then starts a
 * thread whose loop updates the world, renders into that image and repaints, sleeping to hold the
 * frame length from GameWorld.frameDuration. Key presses and releases, taken from game actions or
 * number keys, become direction and fire flags on the world, and commands are forwarded to it. A
 * non-null static message replaces all of this with one white screen of text. The loop also keeps
 * a ring of the last 24 frame timestamps, from which averageFrameRate is computed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
    implements Runnable, CommandListener
{

    public Image backBuffer;
    public Graphics backBufferGraphics;
    public int tickCount = 0;
    public GameWorld game;
    public Startup startup;
    public static String message = null;
    public boolean useBuffer = false;
    public boolean doubleBuffered = false;
    public long lastSleepError = 0L;
    public long totalSleepError = 0L;
    /**
     * Mean sleep overshoot in milliseconds. It is set once after 35 sleeps and subtracted from
     * every later sleep.
     */
    public long averageSleepError = 0L;
    public long frameSamples = 0L;
    public long loopStart = 0L;
    public long frameElapsed = 0L;
    public long sleepTime = 0L;
    public boolean running = true;
    private int historyIndex = 0;
    /**
     * Ring of the last 24 loop-start times, truncated to int milliseconds.
     */
    private int frameHistory[] = new int[24];
    public boolean historyFull = false;
    public long startTime;
    public long loopCount;
    public long frameTime;

public GameCanvas(Startup mainInstance)
{
    startup = mainInstance;
    try
    {
        createBackBuffer();
        startTime = 0L;
        loopCount = 0L;
        frameTime = 0L;
        FeatureFlags profile = new FeatureFlags();
        game = new GameWorld(this, profile);
        setCommandListener(this);
    }
    catch(Exception _ex) { }
    // The loop thread starts even if setup above threw. The exception is swallowed, and game stays
    // unset if it threw before the GameWorld was built.
    startThread();
}

/**
 * useBuffer ends up true whenever doubleBuffered is false, whatever enable is.
 */
private void setBuffered(boolean enable)
{
    useBuffer = enable;
    if(!doubleBuffered)
        useBuffer = true;
}

private void createBackBuffer()
{
    try
    {
        backBuffer = Image.createImage(getWidth(), getHeight());
        backBufferGraphics = backBuffer.getGraphics();
        doubleBuffered = isDoubleBuffered();
        // This makes useBuffer true once the image exists. If creating the image throws, useBuffer
        // stays false and paint renders the game straight onto the screen.
        setBuffered(true);
        doubleBuffered = false;
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
}

private void startThread()
{
    lastSleepError = 0L;
    totalSleepError = 0L;
    averageSleepError = 0L;
    frameSamples = 0L;
    loopStart = 0L;
    frameElapsed = 0L;
    sleepTime = 0L;
    startTime = System.currentTimeMillis();
    loopCount = 0L;
    resetTiming();
    new Thread(this).start();
}

public final void exitApp()
{
    startup.exitApp();
}

/**
 * Filling every history slot with startTime means that, until the ring fills, the oldest slot
 * holds the reset time, so averageFrameRate measures from the reset.
 */
public final void resetTiming()
{
    startTime = System.currentTimeMillis();
    loopCount = 0L;
    lastSleepError = 0L;
    totalSleepError = 0L;
    averageSleepError = 0L;
    frameSamples = 0L;
    for(int i = 0; i < frameHistory.length; i++)
        frameHistory[i] = (int)startTime;

    historyIndex = 0;
    historyFull = false;
}

public final void run()
{
    resetTiming();
    // With a message set, the thread paints it once and ends, and the game loop never runs.
    if(message != null)
    {
        repaint();
        serviceRepaints();
        return;
    }
    do
    {
        do
        {
            loopStart = System.currentTimeMillis();
            frameTime = loopStart;
            recordFrame((int)frameTime);
            updateFrame();
            frameElapsed = System.currentTimeMillis() - loopStart;
            loopCount++;
            // The sleep is shortened by the measured average overshoot. A frame whose work takes
            // longer than frameDuration gets a zero or negative value and does not sleep.
            sleepTime = GameWorld.frameDuration() - frameElapsed - averageSleepError;
            // When running is false, the loop keeps updating with no sleep between frames.
            if(!running)
                sleepTime = 0L;
            if(sleepTime > 0L)
            {
                loopStart = System.currentTimeMillis();
                try
                {
                    Thread.sleep(sleepTime);
                }
                catch(Exception ex) { }
                frameElapsed = System.currentTimeMillis() - loopStart;
                frameSamples++;
                // the first 35 sleeps measure the sleep overshoot, which is then averaged once
                if(frameSamples <= 35L)
                {
                    lastSleepError = frameElapsed - sleepTime;
                    totalSleepError += lastSleepError;
                } else
                if(frameSamples == 36L)
                    averageSleepError = (totalSleepError + 1L) / (frameSamples - 1L);
            }
        } while(true);
    } while(true);
}

// stores a frame timestamp in the ring buffer
private void recordFrame(int timestamp)
{
    frameHistory[historyIndex] = timestamp;
    // historyFull turns true the first time slot 23 is written, after 24 stamps, and stays true
    // until resetTiming.
    if(historyIndex == 23)
        historyFull = true;
    historyIndex++;
    if(historyIndex >= 24)
        historyIndex = 0;
}

/**
 * The most recent timestamp, the one just before historyIndex.
 */
private int newestFrameTime()
{
    int idx = 0;
    if ((idx = historyIndex - 1) < 0) {
        idx = 23;
    }
    return frameHistory[idx];
}

/**
 * historyIndex is the slot the next stamp overwrites. Once the ring has wrapped, that slot holds
 * the oldest stamp; before that, it holds the reset time.
 */
private int oldestFrameTime()
{
    return frameHistory[historyIndex];
}

/**
 * Counts intervals rather than stamps, because 24 stored stamps span 23 intervals.
 */
private int historyCount()
{
    if(historyFull)
    {
        return 23;
    } else
    {
        return historyIndex;
    }
}

public final int averageFrameRate()
{
    // Adding 1 keeps span above zero when the newest and oldest stamps are equal.
    int span = (newestFrameTime() - oldestFrameTime()) + 1;
    int intervals = historyCount();
    // The millisecond span goes through toFixed and is divided by 1000, and the toFixedHigh-scaled
    // interval count is divided by that.
    int seconds = GameWorld.toFixed(span) / 1000;
    return GameWorld.toFixedHigh(intervals) / seconds;
}

/**
 * Set while the world renders into the back buffer. paint draws nothing while it is true, so a
 * half-drawn image is never copied to the screen.
 */
public static boolean painting = false;

private void updateFrame()
{
    // While paused, no tick, render or repaint request happens.
    if(game.paused)
        return;
    tickCount++;
    painting = true;
    game.update(tickCount);
    if(useBuffer)
        game.render(backBufferGraphics);
    painting = false;
    repaint();
    // serviceRepaints blocks until the pending paint completes, so each frame is on screen before
    // the loop measures its time.
    serviceRepaints();
}

public final void paint(Graphics g)
{
    if(message != null)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawString(message, 0, 0, Graphics.TOP | Graphics.LEFT);
        return;
    }
    if(!painting)
    {
        if(useBuffer)
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        else
            game.render(g);
    }
}

/**
 * The game action is tried first. Only keys without a direction or fire action fall through to the
 * number keys, where 1, 3, 7 and 9 set two directions at once.
 */
public final void keyPressed(int keycode)
{
    switch(getGameAction(keycode))
    {
    case UP:
        game.setUp(true);
        return;

    case DOWN:
        game.setDown(true);
        return;

    case LEFT:
        game.setLeft(true);
        return;

    case FIRE:
        game.setFire(true);
        return;

    case RIGHT:
        game.setRight(true);
        return;
    }
    switch(keycode)
    {
    case KEY_NUM2:
        game.setUp(true);
        return;

    case KEY_NUM8:
        game.setDown(true);
        return;

    case KEY_NUM4:
        game.setLeft(true);
        return;

    case KEY_NUM5:
        game.setFire(true);
        return;

    case KEY_NUM6:
        game.setRight(true);
        return;

    case KEY_NUM1:
        game.setUp(true);
        game.setLeft(true);
        return;

    case KEY_NUM3:
        game.setUp(true);
        game.setRight(true);
        return;

    case KEY_NUM7:
        game.setDown(true);
        game.setLeft(true);
        return;

    case KEY_NUM9:
        game.setDown(true);
        game.setRight(true);
        return;
    }
}

/**
 * Mirrors keyPressed and clears the same flags, so releasing a diagonal key clears both of its
 * directions.
 */
public final void keyReleased(int keycode)
{
    switch(getGameAction(keycode))
    {
    case UP:
        game.setUp(false);
        return;

    case DOWN:
        game.setDown(false);
        return;

    case LEFT:
        game.setLeft(false);
        return;

    case FIRE:
        game.setFire(false);
        return;

    case RIGHT:
        game.setRight(false);
        return;
    }
    switch(keycode)
    {
    case KEY_NUM2:
        game.setUp(false);
        return;

    case KEY_NUM8:
        game.setDown(false);
        return;

    case KEY_NUM4:
        game.setLeft(false);
        return;

    case KEY_NUM5:
        game.setFire(false);
        return;

    case KEY_NUM6:
        game.setRight(false);
        return;

    case KEY_NUM1:
        game.setUp(false);
        game.setLeft(false);
        return;

    case KEY_NUM3:
        game.setUp(false);
        game.setRight(false);
        return;

    case KEY_NUM7:
        game.setDown(false);
        game.setLeft(false);
        return;

    case KEY_NUM9:
        game.setDown(false);
        game.setRight(false);
        return;
    }
}

public final int screenWidth()
{
    return getWidth();
}

public final int screenHeight()
{
    return getHeight();
}

public final void addMenuCommand(Command cmd)
{
    addCommand(cmd);
}

/**
 * Every command goes to the world, whatever Displayable sent it.
 */
public final void commandAction(Command cmd, Displayable d)
{
    game.handleCommand(cmd);
}

}
