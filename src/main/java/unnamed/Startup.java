package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point; the constructor registers it with the app manager, and startApp hands
 * control to the manager.
 */
public class Startup extends MIDlet {

    /** MIDlet instance, set when the game view is first created */
    public static MIDlet instance;
    /** GameCanvas view instance, created on first start */
    public GameCanvas view;
    /** True if GameCanvas needs to be (re)initialized on next start */
    public boolean initPending;
    /** True if the app has been started at least once (internal init flag) */
    private boolean started;

    /**
     * Resets state so the view will be recreated on next app start
     */
    public void resetState() {
        this.initPending = true;
        this.view = null;
    }

    /**
     * Initializes the MIDP display and creates the main game view if needed
     */
    public void initDisplay() throws MIDletStateChangeException {
        // The first call runs resetState so initPending is true and a view is built. Later calls
        // reuse the view and only resume it.
        if (!started) {
            started = true;
            resetState();
        }
        Display.getDisplay(this);
        if (this.initPending) {
            // Create game view on startup
            instance = this;
            this.view = new GameCanvas(this);
            AppManager.manager.show(this.view);
            this.initPending = false;
        } else {
            // Resume from pause, re-activate
            AppManager.manager.show(this.view);
            // This branch needs view to exist already. After resetState has cleared it,
            // initPending is true and this branch is skipped.
            this.view.game.suspended = false;
        }
    }

    /**
     * MIDlet destroyApp, exits application
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        AppManager.manager.exit(4);
    }

    /**
     * Exits the application
     */
    public final void exitApp() {
        AppManager.manager.exit(4);
    }

    /**
     * Called on app pause (MIDP), just pauses engine
     */
    public final void pauseApp() {
        // pauseApp dereferences view without a check, so the view must have been created before
        // the platform pauses the app.
        this.view.game.pause();
    }

    /**
     * Main app start handler; hands over to the app manager
     */
    public void startApp() {
        AppManager.manager.start();
    }

    /**
     * Constructor: registers this MIDlet with the app manager
     */
    public Startup() {
        // Runs before startApp, so the manager holds this MIDlet before any startup code needs it.
        AppManager.manager.midlet = this;
    }
}
