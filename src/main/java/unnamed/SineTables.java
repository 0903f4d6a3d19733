package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * This class loads and manages precomputed trigonometry tables.
 *
 * The data is read from allsin.dat.
 * The first array, sineTable, contains sine values for each degree (angles wrapped to 0-359).
 * The second array, lookupTable, is indexed directly by the given value.
 */
public final class SineTables {
    // Resource name for the binary trig table asset.
    public static String sineResource = "/allsin.dat";
    // Per-degree sine lookup table, where value i is sin(i).
    public static int[] sineTable;
    // Second table, indexed directly
    public static int[] lookupTable;
    // True when tables have been successfully loaded
    private static boolean loaded = false;
    // 90 degrees in fixed point, used for cosine calculations
    public static final int quarterTurn = GameWorld.toFixed(90);

    /*
     * Returns the sine value of an angle in whole degrees.
     */
    public static int sine(int angle) {
        // The result is in the table's own scale, and the angle is wrapped first, so negative or
        // large angles are accepted.
        return sineTable[normalizeAngle(angle)];
    }

    /*
     * Returns the sine value of a fixed-point angle.
     */
    public static int scaledSine(int angle) {
        return sineTable[normalizeAngle(GameWorld.fromFixed(angle))];
    }

    /*
     * Returns the cosine value by reading from the sine table, offset by 90 degrees.
     */
    public static int cosine(int angle) {
        // cos(a) = sin(a + 90) lets one table serve both functions.
        return sineTable[normalizeAngle(angle + 90)];
    }

    /*
     * Returns the cosine value of a fixed-point angle.
     */
    public static int scaledCosine(int angle) {
        // The quarter turn is added before converting from fixed point, so the offset keeps its
        // fixed-point precision.
        return sineTable[normalizeAngle(GameWorld.fromFixed(angle + quarterTurn))];
    }

    /*
     * Direct lookup into lookupTable by a raw value.
     */
    public static int lookupValue(int value) {
        return lookupTable[linearIndex(value)];
    }

    /*
     * Returns true if the tables have been successfully loaded from resources.
     */
    public static boolean isLoaded() { return loaded; }

    /*
     * Reads the tables from /allsin.dat into sineTable and lookupTable.
     * No-op if already loaded.
     */
    public static void loadTables() throws IOException {
        // If the stream fails before this point, loaded stays false and the next call retries.
        if (loaded) return;

        InputStream stream =
           Startup.instance.getClass().getResourceAsStream(sineResource);
        DataInputStream dis = new DataInputStream(stream);
        // Each table is stored as an int count followed by that many ints. The sine table needs at
        // least 360 entries.
        sineTable = new int[dis.readInt()];
        for (int i = 0; i < sineTable.length; i++)
           sineTable[i] = dis.readInt();
        lookupTable = new int[dis.readInt()];
        for (int i = 0; i < lookupTable.length; i++)
           lookupTable[i] = dis.readInt();
        dis.close();
        loaded = true;
    }

    // Wraps an angle into 0-359
    private static int normalizeAngle(int angle) {
        // Java's % keeps the sign of the dividend. Example: -30 % 360 is -30, and adding 360 gives
        // 330.
        int wrapped = angle % 360;
        if (wrapped < 0) wrapped += 360;
        return wrapped;
    }

    /*
     * Returns the lookupTable index for a value (the value itself).
     */
    private static int linearIndex(int value) {
        // The value is not bounds-checked, so callers must stay inside lookupTable's length.
        return value;
    }
}
