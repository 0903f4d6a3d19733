package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless device, waits for level 1, then holds the
 * canvas thread off with game.paused so that a test runs the frames itself.
 */
final class Host
{
    static Startup startup;
    static GameWorld game;

    static GameWorld start() throws Exception
    {
        Headless.main(new String[] { "--usesystemclassloader", "unnamed.Startup" });
        long end = System.currentTimeMillis() + 30000;
        while(System.currentTimeMillis() < end)
        {
            startup = (Startup)Startup.instance;
            // A non-zero fixedX means level 1 has placed the player.
            if(startup != null && startup.view != null && startup.view.game != null && GameWorld.player != null && GameWorld.player.fixedX != 0)
            {
                game = startup.view.game;
                // paused keeps the canvas thread from playing, so only frames() moves the game.
                // The sleep lets a frame already running finish.
                game.paused = true;
                Thread.sleep(200);
                return game;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("level 1 did not open: " + GameCanvas.message);
    }

    /** Runs frames as the canvas thread does. */
    static void frames(int count)
    {
        for(int i = 0; i < count; i++)
            game.update(++startup.view.tickCount);
    }
}
