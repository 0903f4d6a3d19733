/*
 * Points SineTables at a missing file so that GameWorld's constructor fails while loading it and
 * writes "Cannot read " plus that path to GameCanvas.message; the test polls for up to ten
 * seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.Headless;

public class MissingResourceTest
{
    @Test
    public void aTableThatCannotBeReadIsNamedOnTheScreen() throws Exception
    {
        SineTables.sineResource = "/nothing.dat";
        Headless.main(new String[] { "--usesystemclassloader", "unnamed.Startup" });
        for(int i = 0; i < 500 && GameCanvas.message == null; i++)
            Thread.sleep(20);
        assertEquals("Cannot read /nothing.dat", GameCanvas.message);
    }
}
