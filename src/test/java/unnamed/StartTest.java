/*
 * Starts the host and checks it opens the first level with no message shown, at stage 0 and level
 * 0 named "Outpost", with the player placed on cell 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theHostOpensLevelOneWithThePlayerOnItsStartCell() throws Exception
    {
        GameWorld game = Host.start();
        assertNull(GameCanvas.message);
        assertEquals(0, Draw.getStage());
        assertEquals(0, game.level.currentLevel);
        assertEquals("Outpost", game.level.getLevelName());
        // level 1 starts on cell 8: row 1, column 1 of its six columns
        assertEquals(8, game.level.getCellIndex(GameWorld.player.getX(), GameWorld.player.getY()));
        // Both coordinates come to 84 + 42 = 126.
        assertEquals(84 + 42, GameWorld.player.getX());
        assertEquals(84 + 42, GameWorld.player.getY());
    }
}
