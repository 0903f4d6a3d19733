package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Holds the running MIDlet: starts its display, shows its screens and ends it.
 */
public final class AppManager
{
    /**
     * The one shared instance. midlet has to be set before start, show or exit are used.
     */
    public static final AppManager manager = new AppManager();

    public Startup midlet;

public final void start()
{
    try
    {
        midlet.initDisplay();
    }
    catch(MIDletStateChangeException ex)
    {
        // A failed start is only logged.
        ex.printStackTrace();
    }
}

public final void show(Displayable d)
{
    Display.getDisplay(midlet).setCurrent(d);
}

/**
 * Ends the MIDlet; the code is not used.
 */
public final void exit(int code)
{
    midlet.notifyDestroyed();
}

}
