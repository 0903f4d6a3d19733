/*
 * Drives the host's pause through MicroEmulator. pauseApp reaches GameWorld.pause, which marks the
 * game suspended and runs the Pause command, swapping the soft key to Resume. startApp clears
 * suspended but play stays paused, so the canvas thread's tick count does not move until Resume is
 * sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class PauseTest
{
    /** The command on the canvas's soft keys with this label, or null. */
    static Command shown(DisplayAccess display, String label)
    {
        // The commands the emulated device shows for the current screen.
        Vector commands = display.getCurrentUI().getCommandsUI();
        for(int i = 0; i < commands.size(); i++)
        {
            Command command = ((CommandUI)commands.elementAt(i)).getCommand();
            if(command.getLabel().equals(label))
                return command;
        }
        return null;
    }

    @Test
    public void theHostsPauseHoldsTheGameUntilTheResumeCommand() throws Exception
    {
        GameWorld game = Host.start();
        GameCanvas canvas = Host.startup.view;
        MIDletAccess host = MIDletBridge.getMIDletAccess(Host.startup);
        DisplayAccess display = host.getDisplayAccess();
        // let the canvas thread play
        game.paused = false;
        // Host.start left the game paused; clearing it first lets the canvas thread run, so its
        // stopping can be seen.
        host.pauseApp();
        assertTrue(game.paused);
        assertTrue(game.suspended);
        assertNotNull(shown(display, "Resume"));
        host.startApp();
        assertFalse(game.suspended);
        assertSame(canvas, display.getCurrent());
        assertTrue(game.paused);
        int tick = canvas.tickCount;
        // At 30 frames a second, 300 ms would be about 9 ticks if play ran.
        Thread.sleep(300);
        assertEquals(tick, canvas.tickCount);

        // Sent as the soft key would send it: handleCommand clears paused and puts Pause back in
        // place of Resume.
        display.commandAction(shown(display, "Resume"), canvas);
        assertFalse(game.paused);
        assertNotNull(shown(display, "Pause"));
        Thread.sleep(300);
        assertTrue(canvas.tickCount > tick);
    }
}
