/*
 * Loads two int tables from a bundled resource once and maps integer inputs through the second
 * one. load must finish before lookup is called, since lookup indexes lookupTable directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataTables
{
    private static boolean loaded = false;
    public static String resourcePath = "/alltan.dat";
    public static int auxTable[];
    public static int lookupTable[];

    public static boolean isLoaded()
    {
        return loaded;
    }

    public static void load()
        throws IOException
    {
        // Repeat calls do nothing. loaded is set only after both tables are read, so a read that
        // throws leaves it false and a later call reads again.
        if(loaded)
            return;
        InputStream resStream = Startup.instance.getClass().getResourceAsStream(resourcePath);
        DataInputStream in = new DataInputStream(resStream);
        int i = 0;
        int auxSize = 0;
        int lookupSize = 0;
        // Each table is stored as a big-endian int count followed by that many ints.
        auxTable = new int[auxSize = in.readInt()];
        for(i = 0; i < auxSize; i++)
            auxTable[i] = in.readInt();

        lookupTable = new int[lookupSize = in.readInt()];
        for(i = 0; i < lookupSize; i++)
            lookupTable[i] = in.readInt();

        in.close();
        loaded = true;
    }

private static int identity(int x)
{
    return x;
}

public static int lookup(int x)
{
    // Negative inputs take the positive path on abs(x), and the result is negated.
    if(x < 0)
    {
        x = Math.abs(x);
        if(x > 1024)
        {
            // values above 1024 are looked up through their reciprocal
            int t = 1048576 / x;
            return -1 * (92160 - lookupTable[identity(t)]);
        } else
        {
            return -1 * lookupTable[identity(x)];
        }
    }
    // Inputs above 1024 index the table at 1048576 / x, so 2048 reads entry 512 and returns 92160
    // minus it. Entries 0 through 1024 must exist.
    if(x > 1024)
    {
        int t = 1048576 / x;
        return 92160 - lookupTable[identity(t)];
    } else
    {
        return lookupTable[identity(x)];
    }
}

}
