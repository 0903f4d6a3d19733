/*
 * Tests level changes through GameWorld.update with one game that Host started. clearLevel ends
 * the level by killing every armed unit, which makes update call nextLevel. It then plays frames
 * until the transition has run. The second test runs the clock out, which makes startLevel reload
 * the same level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest
{
    static GameWorld game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Host.start();
    }

    /** Destroys every armed unit of the level, then plays frames through the transition. */
    static void clearLevel()
    {
        for(int row = 0; row < 9; row++)
            for(int col = 0; col < 9; col++)
            {
                Tile cell = game.level.getCell(row, col);
                for(int i = 0; i < cell.itemCount; i++)
                    if(UnitPool.isArmed(cell.itemIds[i]))
                    {
                        // a turret's last barrel
                        UnitPool.shotCounts[cell.itemIds[i]] = 1;
                        // With hit points at 0 the units go in the next frame; once no targets are
                        // left, update calls nextLevel.
                        UnitPool.hitPoints[cell.itemIds[i]] = 0;
                    }
            }
        Host.frames(1);
        // update returns at once while the transition is active, so frames are rendered as the
        // canvas would render them, for twice the length passed to the transition's setup.
        for(int i = 0; i < 2 * GameWorld.framesPerSecond; i++)
        {
            game.render(Host.startup.view.backBufferGraphics);
            Host.frames(1);
        }
    }

    @Test
    public void clearingALevelLoadsTheNextAndAfterTheLastTheFirst()
    {
        clearLevel();
        // nextLevel picks (0 + 1) % the level count.
        assertEquals(1, game.level.currentLevel);
        assertEquals("Crossfire", game.level.getLevelName());
        // its start cell, 15: row 2, column 2
        assertEquals(2 * 84 + 42, GameWorld.player.getX());
        assertEquals(2 * 84 + 42, GameWorld.player.getY());
        clearLevel();
        assertEquals(2, game.level.currentLevel);
        clearLevel();
        // With three levels, (2 + 1) % 3 wraps back to the first.
        assertEquals(0, game.level.currentLevel);
    }

    @Test
    public void theLevelStartsAgainWhenItsTimeRunsOut()
    {
        int level = game.level.currentLevel;
        int x = GameWorld.player.getX();
        // Moves the player off its start point so the reset shows in getX.
        GameWorld.player.fixedX += GameWorld.toFixed(10);
        // The next update takes timeLeft to 0, so startLevel reloads this level rather than
        // nextLevel moving on.
        game.timeLeft = 1;
        Host.frames(1);
        assertEquals(level, game.level.currentLevel);
        assertEquals(x, GameWorld.player.getX());
        // The decrement came before the reload, so the clock shows the full limit.
        assertEquals(game.level.timeLimit * GameWorld.framesPerSecond, game.timeLeft);
    }
}
