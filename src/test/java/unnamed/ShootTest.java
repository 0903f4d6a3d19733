/*
 * Checks firing against one game world that is started once and shared by all three tests, so
 * state left by one test is visible to the next. Each test drives the world frame by frame with
 * Host.frames and polls with a frame cap, so a condition that never comes true ends in a failed
 * assertion rather than a hang. The tests cover a turret taking damage and being removed, a shot
 * ending at a wall with a burst sprite, and allocation refused from a full unit pool.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShootTest
{
    /**
     * Set once in start and never replaced, so every test acts on the same world.
     */
    static GameWorld game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Host.start();
    }

    @Test
    public void shotsHurtAUnitThenDestroyItAndTheTargetsLeftDropByOne()
    {
        int[] stats = new int[2];
        game.level.copyStats(stats);
        // Index 1 of the copied stats is the count that must drop by one once the turret is gone.
        int targets = stats[1];
        // the one-barrel turret at the middle of the next cell to the right, 10 hit points
        Tile cell = game.level.getCell(1, 2);
        int turret = cell.itemIds[0];
        assertEquals(1, UnitPool.getType(turret));
        game.setFire(true);
        // One counter serves both waits, so the two loops together run at most about 60 frames.
        int frames = 0;
        while(UnitPool.getHitPoints(turret) == 10 && frames++ < 60)
            Host.frames(1);
        // One hit takes the turret from 10 down to 5.
        assertEquals(10 - 5, UnitPool.getHitPoints(turret));
        while(cell.itemCount > 0 && frames++ < 60)
            Host.frames(1);
        game.setFire(false);
        assertEquals(0, cell.itemCount);
        game.level.copyStats(stats);
        assertEquals(targets - 1, stats[1]);
    }

    @Test
    public void aShotEndsAtAWallWithABurstThatIsFreedOnceItHasPlayed()
    {
        GameWorld.player.angle = 270;
        game.setFire(true);
        Unit shot = null;
        // A live shot is a unit of type -2, and this one must be moving with negative dy.
        for(int frames = 0; shot == null && frames < 10; frames++)
        {
            Host.frames(1);
            for(int i = 0; i < Unit.pool.length; i++)
                if(Unit.get(i).type == -2 && Unit.get(i).dy < 0)
                    shot = Unit.get(i);
        }
        game.setFire(false);
        // Type -1 marks the unit slot as freed once the shot has ended.
        for(int i = 0; i < 30 && shot.type == -2; i++)
            Host.frames(1);
        assertEquals(-1, shot.type);
        Sprite burst = null;
        for(int i = 0; i < Sprite.pool.length; i++)
            if(Sprite.get(i).kind == 6 && Sprite.get(i).x == 126 && Math.abs(Sprite.get(i).y - 84) <= 5)
                burst = Sprite.get(i);
        assertTrue(burst != null);
        // freed once its explosion has played through
        Host.frames(3 * GameWorld.explosionStep);
        assertEquals(-1, burst.kind);
    }

    @Test(timeout = 5000)
    public void aFullShotPoolRefusesANewShotAfterItsScanIsReset()
    {
        // Every slot gets the same settings, so none is left free for allocate to return.
        for(int i = 0; i < Unit.pool.length; i++)
            Unit.get(i).configure(0, 0, 0, 0, 1000);
        // Resetting the scan makes allocate search the whole pool, and the timeout stops the test
        // if that search never ends.
        Unit.resetPool();
        assertEquals(-1, Unit.allocate());
        // Marking the slots free again with type -1 lets later tests allocate shots.
        for(int i = 0; i < Unit.pool.length; i++)
            Unit.get(i).configure(-1, -1, -1, 0, 0);
    }
}
