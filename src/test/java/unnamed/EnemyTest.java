package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTest
{
    /**
     * Shared by the tests of this class, which run on one started game.
     */
    static GameWorld game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Host.start();
    }

    @Test
    public void aTurretHitsThePlayerInItsLineOfFireAndNoHealthStartsTheLevelAgain()
    {
        // 50 pixels left of the one-barrel turret in the middle of the cell right of the start
        Player player = GameWorld.player;
        player.fixedX = GameWorld.toFixed(160);
        int frames = 0;
        // Capped at 300 frames so the test cannot hang.
        while(player.health == Player.maxHealth && frames++ < 300)
            Host.frames(1);
        // not before the turret's reload time, three seconds
        assertTrue(frames > 3 * GameWorld.framesPerSecond);
        // Exactly one shot of 5 has hit.
        assertEquals(Player.maxHealth - 5, player.health);
        assertTrue(player.flashColor() != -1);

        // The next frame restarts the level: full health, back at the centre of the start cell.
        player.health = 0;
        Host.frames(1);
        assertEquals(Player.maxHealth, GameWorld.player.health);
        assertEquals(84 + 42, GameWorld.player.getX());
        assertEquals(84 + 42, GameWorld.player.getY());
    }

    @Test
    public void aGeneratorRaisesTheRateAroundItUntilItDies()
    {
        // the generator at the bottom right of row 2, column 4; the turret above it in row 1
        int generator = game.level.getCell(2, 4).itemIds[0];
        assertEquals(5, UnitPool.getType(generator));
        // The turret in row 1, column 4 gets 1 from the generator; a cell two columns off gets
        // nothing.
        assertEquals(1, game.boostAt(4 * 84 + 42, 84 + 42));
        assertEquals(0, game.boostAt(2 * 84 + 42, 84 + 42));
        UnitPool.hitPoints[generator] = 0;
        // One frame removes the dead generator together with its boost.
        Host.frames(1);
        assertEquals(0, game.boostAt(4 * 84 + 42, 84 + 42));
        assertEquals(0, game.level.getCell(2, 4).itemCount);
    }
}
