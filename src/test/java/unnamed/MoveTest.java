/*
 * Checks movement against walls. The player walks 2 pixels a tick and stops with its edge on a
 * wall. Held diagonally against that wall, it slides along it, and the view stays centred on it. A
 * second test checks the solid parts of one tile kind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest
{
    @Test
    public void thePlayerWalksStopsAtAWallSlidesAlongItAndTheViewFollows() throws Exception
    {
        GameWorld game = Host.start();
        GameCanvas canvas = Host.startup.view;
        Player player = GameWorld.player;
        // up, key 2: the start cell's top edge at y 84 is the wall of the row above
        canvas.keyPressed('2');
        Host.frames(10);
        // Player.speed is toFixed(60) / 30 = 2048, 2 pixels, so ten ticks up from 126 leave 106;
        // angleTo(0, -1) gives 270.
        assertEquals(126 - 10 * 2, player.getY());
        assertEquals(270, player.angle);
        Host.frames(30);
        // movePlayer refuses any y step whose box would enter the wall, so after 30 ticks the top
        // edge rests at 84.
        assertEquals(84, player.getY() - player.radius);
        assertEquals(126, player.getX());
        canvas.keyReleased('2');
        // up and left, key 1: held against the wall it slides left along it
        canvas.keyPressed('1');
        // Heading 225: each axis is tried alone, so the blocked y step is dropped while the x step
        // still goes through.
        Host.frames(5);
        canvas.keyReleased('1');
        assertEquals(84, player.getY() - player.radius);
        assertTrue(player.getX() < 126);
        int x = player.getX();
        Host.frames(5);
        // With no key held, movePlayer returns at once.
        assertEquals(x, player.getX());
        game.render(canvas.backBufferGraphics);
        // drawPlay hands Draw the view's corner: the player's position less half the screen.
        assertEquals(player.getX() - canvas.getWidth() / 2, Draw.clipX);
        assertEquals(player.getY() - canvas.getHeight() / 2, Draw.clipY);
    }

    @Test
    public void kind81IsAQuarterBlockAtTheTopLeftOverAFullBottomHalf()
    {
        Tile tile = new Tile(0, 0);
        // Kind 81 alone; the probes sit in the top left quarter, the top right quarter and the
        // bottom half.
        tile.load(Tile.combine(81, false, 0, 0, 0, 0), 0, 0, 0, 0, 0);
        assertTrue(tile.overlaps(10, 10, 20, 20));
        assertFalse(tile.overlaps(50, 10, 70, 20));
        assertTrue(tile.overlaps(60, 60, 70, 70));
    }
}
