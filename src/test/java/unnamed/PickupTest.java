/*
 * Plays the pickups on the first level with one shared game. An aura is shot open and then
 * touched, which changes the weapon. A marker blocks the corridor until it is shot down, and the
 * bonus item adds twenty seconds. The laser stops at the first unit or wall. place sets the
 * player's pixel position and its heading in whole degrees directly, without walking through the
 * level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PickupTest
{
    static GameWorld game;
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Host.start();
        canvas = Host.startup.view;
    }

    static void place(int x, int y, int angle)
    {
        GameWorld.player.fixedX = GameWorld.toFixed(x);
        GameWorld.player.fixedY = GameWorld.toFixed(y);
        GameWorld.player.angle = angle;
    }

    @Test
    public void anAuraShotOpenAndTouchedChangesTheWeapon()
    {
        // aura 12 in the middle of row 2, column 2, shot at from above
        Tile cell = game.level.getCell(2, 2);
        int aura = cell.itemIds[0];
        assertEquals(12, UnitPool.getType(aura));
        // From (210, 160) facing 90, down, shots head straight for the aura at the cell's centre,
        // (2 * 84 + 42, 2 * 84 + 42) = (210, 210).
        place(210, 160, 90);
        game.setFire(true);
        // Keeps firing, up to 300 frames, until the aura has been shot open.
        for(int i = 0; i < 300 && !UnitPool.isActive(aura); i++)
            Host.frames(1);
        game.setFire(false);
        assertTrue(UnitPool.isActive(aura));
        assertEquals(0, GameWorld.player.turretCode);
        // Key 8 walks down onto the aura; touching it removes it from the cell, and
        // applyEffect(12) gives turretCode 1.
        canvas.keyPressed('8');
        for(int i = 0; i < 100 && cell.itemCount > 0; i++)
            Host.frames(1);
        canvas.keyReleased('8');
        assertEquals(0, cell.itemCount);
        assertEquals(1, GameWorld.player.turretCode);
        // the next shot is the new weapon's
        Host.frames(GameWorld.player.reload);
        // The frames before this waited out the reload, so tick - lastShot passes the check and
        // this press fires.
        game.setFire(true);
        Host.frames(1);
        game.setFire(false);
        boolean cyan = false;
        // A player shot has type -2, and cyan, 0x00ffff, is the colour of aura 12's weapon.
        for(int i = 0; i < Unit.pool.length; i++)
            cyan |= Unit.get(i).type == -2 && Unit.get(i).color == 0x00ffff;
        assertTrue(cyan);
    }

    @Test
    public void aMarkerBlocksUntilShotDownAndTheBonusItemAddsTime()
    {
        // the corridor below the start cell: a marker, then the bonus item in the cell below it
        place(126, 126, 90);
        // From the start cell's centre (126, 126), facing down, walking into the marker in the
        // corridor.
        canvas.keyPressed('8');
        Host.frames(40);
        int y = GameWorld.player.getY();
        Host.frames(5);
        // Held still by the marker, whose top edge is 28 below row 2's top at 168, so the player's
        // bottom edge stops no lower than 196.
        assertEquals(y, GameWorld.player.getY());
        // the marker's top edge
        assertTrue(y + GameWorld.player.radius <= 2 * 84 + 28);
        canvas.keyReleased('8');
        Tile corridor = game.level.getCell(2, 1);
        game.setFire(true);
        // Fires down the corridor until the marker has left cell (2, 1).
        for(int i = 0; i < 300 && corridor.itemCount > 0; i++)
            Host.frames(1);
        game.setFire(false);
        assertEquals(0, corridor.itemCount);

        Tile bonus = game.level.getCell(3, 1);
        assertEquals(15, UnitPool.getType(bonus.itemIds[0]));
        int time = game.timeLeft;
        int frames = 0;
        canvas.keyPressed('8');
        while(bonus.itemCount > 0 && frames++ < 150)
            Host.frames(1);
        canvas.keyReleased('8');
        assertEquals(0, bonus.itemCount);
        // Each frame takes one tick off the clock, and the pickup adds bonusTime * framesPerSecond
        // = 20 * 30 = 600 ticks.
        assertEquals(time - frames + 20 * GameWorld.framesPerSecond, game.timeLeft);
    }

    @Test
    public void theLaserEndsAtTheFirstUnitOrWallOnItsWayAndHurtsTheUnit()
    {
        // The turret in the cell to the right of the start, its centre at x 210.
        int turret = game.level.getCell(1, 2).itemIds[0];
        int hitPoints = UnitPool.getHitPoints(turret);
        place(126, 126, 0);
        // Aura 14's weapon is the laser: turretCode 3, reload 3.
        GameWorld.player.applyEffect(14);
        game.setFire(true);
        // Holding fire for a reload's worth of frames lets one laser shot go.
        Host.frames(GameWorld.player.reload);
        game.setFire(false);
        // the turret's body, radius 6, about x 210
        assertEquals(210 - 6, GameWorld.fromFixed(GameWorld.player.targetX));
        assertEquals(126, GameWorld.fromFixed(GameWorld.player.targetY));
        // fireLaser ends the ray at the nearest hit, here the turret's body of radius 6, at x 204;
        // the turret loses exactly the player's damage.
        assertEquals(hitPoints - GameWorld.player.damage, UnitPool.getHitPoints(turret));
        // up: the wall of the row above
        place(126, 126, 270);
        game.setFire(true);
        Host.frames(GameWorld.player.reload);
        game.setFire(false);
        assertEquals(126, GameWorld.fromFixed(GameWorld.player.targetX));
        // Facing up with no unit in the way, the ray ends on the wall rectangle whose bottom is
        // the start cell's top edge, y 84.
        assertEquals(84, GameWorld.fromFixed(GameWorld.player.targetY));
    }
}
