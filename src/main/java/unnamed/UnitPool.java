/*
 * Keeps every unit of the game in 100-slot parallel static arrays and runs spawning, per-tick
 * behaviour, colour animation, drawing and hit tests by slot index. initPool has to run before any
 * method that reads a slot, since all of them index these arrays. setCellScale has to run before
 * spawn, because spawn copies stepSize, cellSize and the base durations into the slot, so slots
 * spawned earlier keep the old values. update works out the boosted moveBudget and reloadTime in
 * shared static scratch fields, passes the slot to the behaviour for its type, which fires bullets
 * and adds effects through GameWorld, and then steps the colour flash that draw reads from
 * frameSets. inRange, distanceTo and overlaps give each type a circle or box around its position,
 * or around the sliding offset for launchers.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Unit state kept in parallel arrays, indexed by slot.
 */
public final class UnitPool
{
    /**
     * setCellScale divides its scale by this to get cellSize, which spawn copies into intervals as
     * the minimum tick gap between shots of most turret types.
     */
    public static final int gridDivisor = GameWorld.toFixed(3);
    /**
     * Multiplied by the scale in setCellScale and passed through GameWorld.scaleFixed to give
     * baseShotDuration.
     */
    public static final int shotSeconds = GameWorld.toFixed(4);
    /**
     * Used the same way as shotSeconds, giving baseReloadTime.
     */
    public static final int reloadSeconds = GameWorld.toFixed(3);
    /**
     * setCellScale applies GameWorld.toFixed to this once more and divides by the scale, so the
     * move step shrinks as the scale grows.
     */
    public static final int budgetBase = GameWorld.toFixed(100);
    /**
     * Starting value, used by spawn until setCellScale replaces it; spawn copies it, or a fraction
     * of it, into ranges, the base per-update move or turn budget.
     */
    public static int stepSize = GameWorld.toFixed(3);

    /**
     * These two fields are replaced by setCellScale and feed the shot durations and reload times
     * of spawned units.
     */
    public static int baseShotDuration = 50;
    public static int baseReloadTime = 30;
    /**
     * moveBudget and reloadTime are scratch values, set by update for one slot and read by the
     * behaviour it calls.
     */
    public static int moveBudget = 0;
    public static int reloadTime = 0;

    /**
     * Allocated with 100 entries on the first initPool call; slots are addressed by index through
     * the static arrays below.
     */
    public static UnitPool[] units;
    /**
     * Next slot handed out by nextIndex; initPool and reset set it back to 0.
     */
    public static int count = 0;
    /**
     * Zero until setCellScale runs; spawn copies it, or twice it, into intervals.
     */
    private static int cellSize;
    /**
     * Set once initPool has filled the slots, so later initPool calls skip that setup.
     */
    private static boolean initialized = false;

    /**
     * Extent by type: the muzzle distance for turrets, the box side for auras and markers, the
     * slide-limit factor for launchers and the circle radius for the bonus item.
     */
    public static byte[] sizes;
    /**
     * Bullets a turret fires per shot, one per barrel; updateTurret lowers it on each death and
     * multiplies maxHitPoints by what is left.
     */
    public static byte[] shotCounts;
    /**
     * Heading in the units AngleUtil.angleTo returns; for turrets and generators
     * GameWorld.fromFixed turns it into the angle passed to SineTables, fireBullet and the drawing
     * code.
     */
    public static int[] angles;
    /**
     * Positions stored after GameWorld.toFixed; getX and getY read them back through
     * GameWorld.fromFixed.
     */
    public static int[] xs;               // x
    public static int[] ys;               // y
    public static byte[] types;           // type
    /**
     * Damage left; reaching zero or below triggers the death or opening step in the behaviours
     * update calls.
     */
    public static int[] hitPoints;
    /**
     * Holds the tick of the slot's latest update; draw passes it to the active aura animations.
     */
    public static int[] targets;
    /**
     * Base per-update budget before boost: the sliding distance for launchers and the turn limit
     * for turrets.
     */
    public static int[] ranges;
    /**
     * Hit points given back per remaining barrel when a turret loses one.
     */
    public static byte[] maxHitPoints;
    /**
     * Angle between neighbouring bullets of one turret shot, in the units of
     * GameWorld.fromFixed(angles).
     */
    public static int[] spreads;
    public static byte[] shotTypes;
    /**
     * Last argument of every map.fireBullet call for this slot.
     */
    public static int[] shotDurations;
    public static int[] intervals;
    /**
     * Shots per volley, copied into cooldowns once the reload time has passed.
     */
    public static byte[] reloads;
    /**
     * Reload period before boost; update divides it by boost + 1 into reloadTime.
     */
    public static int[] reloadTimes;
    /**
     * Tick of the latest shot, or the spawn tick before the first one; both firing behaviours
     * measure reload and intervals from it.
     */
    public static int[] lastTicks;
    /**
     * Shots still queued in the current volley; turrets turn only while it is zero, and launchers
     * below boost 2 likewise slide only then.
     */
    public static byte[] cooldowns;
    /**
     * Number of flash colours in frameSets after entry 0.
     */
    public static byte[] pathLengths;
    /**
     * Current entry of frameSets; 0 is the base colour and 1 upward play a flash.
     */
    public static byte[] frameIndexes;
    /**
     * Five colours per slot: entry 0 is the base colour draw shows at rest, entries 1 to 4 hold
     * the flash set by setFrames or loadFrames.
     */
    public static int[][] frameSets;
    /**
     * Set when new flash colours arrive; update starts the flash at frame 1 only when the slot is
     * at frame 0.
     */
    public static boolean[] dirty;
    /**
     * Sliding coordinate of a launcher in the same units as xs and ys: its X when horizontal is
     * false, its Y when true.
     */
    public static int[] offsets;
    /**
     * True for launchers that slide along Y and shoot at angles 0 and 180; false for those that
     * slide along X and shoot at 90 and 270.
     */
    public static boolean[] horizontal;
    /**
     * For auras (types 12, 13, 14, 22): false while closed, true after they open with a burst.
     */
    public static boolean[] active;
    /**
     * Set true by the firing types; update does not read it, only isArmed does here.
     */
    public static boolean[] armed;
    /**
     * True only for type 28; spawn clears it for every other type.
     */
    public static boolean[] hidden;
    /**
     * Last value of map.boostAt at the unit's grid position, refreshed on every update and passed
     * to the turret and launcher drawing.
     */
    public static byte[] boosts;
    /**
     * Counts updates during a flash; the frame advances whenever it is a multiple of
     * GameWorld.frameDelay.
     */
    public static byte[] tickCounters;

    /**
     * Recomputes the scale-dependent speeds and intervals from the given scale.
     */
    public static void setCellScale(int scale) {
        // Integer division, so a scale smaller than gridDivisor gives cellSize 0, and turrets then
        // need only a later tick between shots.
        cellSize = scale / gridDivisor;
        // budgetBase already went through toFixed, so this applies it a second time before the
        // division; doubling the scale halves the step until the floor below stops it.
        stepSize = GameWorld.toFixed(budgetBase) / scale;
        if (stepSize < 1024) stepSize = 1024;
        // Both base durations grow in step with the scale; units spawned before this call keep
        // their old values.
        baseShotDuration = GameWorld.scaleFixed(shotSeconds * scale);
        baseReloadTime = GameWorld.scaleFixed(reloadSeconds * scale);
    }

    public static boolean isActive(int index) {
        return active[index];
    }

    /**
     * True after {@link #initPool()} has set up the slots.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Allocates the slot arrays for 100 units; the slots themselves are set up only on the first call.
     */
    public static void initPool() {
        // Every call replaces all the arrays with new ones at their default values, before the
        // initialized check.
        sizes = new byte[100];
        shotCounts = new byte[100];
        angles = new int[100];
        xs = new int[100];
        ys = new int[100];
        types = new byte[100];
        hitPoints = new int[100];
        targets = new int[100];
        ranges = new int[100];
        maxHitPoints = new byte[100];
        spreads = new int[100];
        shotTypes = new byte[100];
        shotDurations = new int[100];
        intervals = new int[100];
        reloads = new byte[100];
        reloadTimes = new int[100];
        lastTicks = new int[100];
        cooldowns = new byte[100];
        pathLengths = new byte[100];
        frameIndexes = new byte[100];
        frameSets = new int[100][];
        dirty = new boolean[100];
        offsets = new int[100];
        horizontal = new boolean[100];
        active = new boolean[100];
        armed = new boolean[100];
        hidden = new boolean[100];
        boosts = new byte[100];
        tickCounters = new byte[100];

        // Only the first call goes on to fill the slots; later calls end after the allocation
        // above.
        if (initialized) return;

        count = 0;
        units = new UnitPool[100];
        // Each slot gets its own frame array and a type 0 spawn at grid (-1, -1), which update and
        // draw skip until a real spawn replaces it.
        for (int n = 0; n < units.length; n++) {
            initSlot(-1, -1, n);
        }
        initialized = true;
    }

    /**
     * Return the next free slot index and advance {@link #count} post-increment.
     */
    public static int nextIndex() {
        // Hands out the old count: with count 5 it returns 5 and leaves 6.
        count++;
        return count - 1;
    }

    /**
     * Clear the slot allocation counter so numbering restarts at slot 0.
     */
    public static void reset() {
        // Only the counter changes; slot contents stay until each slot is spawned again.
        count = 0;
    }

    private static void initSlot(int x, int y, int slot) {
        // spawn reads targets[slot] as its tick argument, so zeroing it first makes the slot's
        // lastTicks start at 0 as well.
        targets[slot] = 0;
        // Entry 0 is the base colour and entries 1 to 4 take flash colours; spawn writes entry 0,
        // so the array must exist before that call.
        frameSets[slot] = new int[5];
        frameSets[slot][0] = -1;
        pathLengths[slot] = 0;
        spawn((byte) 0, x, y, targets[slot], slot);
    }

    /**
     * Reset slot to a fresh spawn at world position (gridX, gridY), then apply type-specific stats.
     */
    public static void spawn(byte type, int gridX, int gridY, int tick, int slot) {
        xs[slot] = GameWorld.toFixed(gridX);
        ys[slot] = GameWorld.toFixed(gridY);
        // Written first; cases 19, 20, 21, 23, 24, 25 and 26 overwrite it with the type the slot
        // then runs as, so those values never stay in types.
        types[slot] = type;
        // Starts the reload clock at the spawn tick, so the first refill waits a full reloadTime
        // from here.
        lastTicks[slot] = tick;
        // Clears any running flash; frame 0 then shows the base colour, reset to -1 here and
        // replaced by launchers on each update.
        frameIndexes[slot] = 0;
        pathLengths[slot] = 0;
        dirty[slot] = false;
        frameSets[slot][0] = -1;
        // Boost, active, armed and hidden all start cleared; each case then sets what it needs.
        boosts[slot] = 0;
        active[slot] = false;
        armed[slot] = false;
        hidden[slot] = false;
        // Fields a case does not write keep what the slot held before, e.g. type 5 leaves
        // shotCounts, maxHitPoints and spreads unchanged, and no case resets cooldowns.
        switch (type) {
            // Case 0 has no break, so it runs the default body too; the default also takes types
            // with no case, such as 27.
            case 0:
                armed[slot] = false;
            default:
                armed[slot] = false;
                shotCounts[slot] = 0;
                sizes[slot] = 0;
                angles[slot] = 0;
                hitPoints[slot] = 0;
                shotDurations[slot] = -232;
                break;
            // One barrel with the full stepSize turn budget; types 19 and 24 also end up running
            // as this type.
            case 1:
                shotCounts[slot] = 1;
                sizes[slot] = 10;
                angles[slot] = 0;
                hitPoints[slot] = 10;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 0;
                shotTypes[slot] = 0;
                shotDurations[slot] = baseShotDuration;
                // intervals is the minimum tick gap between shots. reloadTimes becomes reloadTime,
                // the reload period.
                intervals[slot] = cellSize;
                // One shot per volley, so each refill after reloadTime gives a single shot.
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Two barrels 20 apart: updateTurret starts (2*20-20)/2 = 10 below the aim, firing at
            // aim - 10 and aim + 10.
            case 2:
                shotCounts[slot] = 2;
                sizes[slot] = 12;
                angles[slot] = 0;
                hitPoints[slot] = 15;
                maxHitPoints[slot] = 15;
                ranges[slot] = stepSize * 3 / 4;
                spreads[slot] = 20;
                shotTypes[slot] = 0;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize;
                reloads[slot] = 3;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Three barrels 26 apart fire at aim - 26, aim and aim + 26; a refill gives six such
            // shots and the reload is one and a half times the base.
            case 3:
                shotCounts[slot] = 3;
                sizes[slot] = 16;
                angles[slot] = 0;
                hitPoints[slot] = 20;
                maxHitPoints[slot] = 20;
                ranges[slot] = stepSize * 2 / 4;
                spreads[slot] = 26;
                shotTypes[slot] = 0;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize;
                reloads[slot] = 6;
                reloadTimes[slot] = baseReloadTime * 3 / 2;
                armed[slot] = true;
                break;
            // Four barrels 90 apart: the start offset is (4*90-90)/2 = 135, so bullets leave at
            // aim - 135, - 45, + 45 and + 135; the reload is half the base.
            case 4:
                shotCounts[slot] = 4;
                sizes[slot] = 18;
                angles[slot] = 0;
                hitPoints[slot] = 20;
                maxHitPoints[slot] = 20;
                ranges[slot] = stepSize * 2 / 4;
                spreads[slot] = 90;
                shotTypes[slot] = 0;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime * 1 / 2;
                armed[slot] = true;
                break;
            // Turns toward the player in updateGenerator; it writes no barrel or reload values,
            // and map.removeGenerator is called for its grid cell when its hit points run out.
            case 5:
                armed[slot] = false;
                sizes[slot] = 20;
                hitPoints[slot] = 50;
                ranges[slot] = stepSize;
                angles[slot] = 0;
                hidden[slot] = false;
                break;
            // Launcher sliding along X from its spawn X: with size 1, updateLauncher keeps offsets
            // within GameWorld.toFixed(1*14-7) = toFixed(7) of xs, and a refill gives ten shot
            // pairs.
            case 6:
                shotCounts[slot] = 1;
                sizes[slot] = 1;
                angles[slot] = 90;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 4;
                offsets[slot] = GameWorld.toFixed(gridX);
                horizontal[slot] = false;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Same launcher set to slide along Y from its spawn Y and shoot along angles 0 and
            // 180.
            case 7:
                shotCounts[slot] = 1;
                sizes[slot] = 1;
                angles[slot] = 0;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 4;
                offsets[slot] = GameWorld.toFixed(gridY);
                horizontal[slot] = true;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Types 8 to 11 repeat 6 and 7 with sizes 2 and 3, widening the slide limit to
            // toFixed(21) and toFixed(35).
            case 8:
                shotCounts[slot] = 1;
                sizes[slot] = 2;
                angles[slot] = 90;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 4;
                offsets[slot] = GameWorld.toFixed(gridX);
                horizontal[slot] = false;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            case 9:
                shotCounts[slot] = 1;
                sizes[slot] = 2;
                angles[slot] = 0;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 4;
                offsets[slot] = GameWorld.toFixed(gridY);
                horizontal[slot] = true;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            case 10:
                shotCounts[slot] = 1;
                sizes[slot] = 3;
                angles[slot] = 90;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 4;
                offsets[slot] = GameWorld.toFixed(gridX);
                horizontal[slot] = false;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            case 11:
                shotCounts[slot] = 1;
                sizes[slot] = 3;
                angles[slot] = 0;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 4;
                offsets[slot] = GameWorld.toFixed(gridY);
                horizontal[slot] = true;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Auras get only size and hit points; they stay closed in updateAura until hit points
            // reach 0, then open and wait for the player.
            case 12:
            case 13:
            case 14:
            case 22:
                sizes[slot] = 20;
                hitPoints[slot] = 50;
                hidden[slot] = false;
                break;
            case 15:
                // size follows the default font's glyph metrics
                Font currentFont = Font.getDefaultFont();
                int fontHeight = currentFont.getHeight();
                int charWidth = currentFont.charsWidth(GameWorld.getTextChars(13), 0, GameWorld.textLength);
                armed[slot] = false;
                // Half of the larger of text width and font height, plus one: a width of 40 and
                // height 16 give max(21, 9) = 21. The byte cast keeps the value only up to 127.
                sizes[slot] = (byte) Math.max(charWidth * 2 / 4 + 1, fontHeight * 2 / 4 + 1);
                hitPoints[slot] = 5;
                break;
            // Fires shot type 2 with two-thirds the base duration, twice cellSize between shots
            // and twice the reload period.
            case 16:
                shotCounts[slot] = 1;
                sizes[slot] = 12;
                angles[slot] = 0;
                hitPoints[slot] = 10;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 0;
                shotTypes[slot] = 2;
                shotDurations[slot] = baseShotDuration * 2 / 3;
                intervals[slot] = cellSize * 2;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime * 2;
                armed[slot] = true;
                break;
            // Starts at 20 hit points but refills only 10 per remaining barrel: after its first
            // loss it keeps one barrel with 10 hit points.
            case 17:
                shotCounts[slot] = 2;
                sizes[slot] = 15;
                angles[slot] = 0;
                hitPoints[slot] = 20;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 30;
                shotTypes[slot] = 2;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Three barrels 45 apart with 30 hit points, refilled at 10 per barrel, so the first
            // loss leaves two barrels and 20 hit points.
            case 18:
                shotCounts[slot] = 3;
                sizes[slot] = 18;
                angles[slot] = 0;
                hitPoints[slot] = 30;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 45;
                shotTypes[slot] = 2;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize * 2;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime * 2;
                armed[slot] = true;
                break;
            // Runs as type 1 with three times the base shot duration.
            case 19:
                types[slot] = 1;
                shotCounts[slot] = 1;
                sizes[slot] = 10;
                angles[slot] = 0;
                hitPoints[slot] = 10;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 0;
                shotTypes[slot] = 0;
                shotDurations[slot] = baseShotDuration * 3;
                intervals[slot] = cellSize;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = true;
                break;
            // Runs as type 2 with shot type 4, a 45 spread, double duration and two-thirds reload;
            // cellSize * 3 / 3 equals cellSize.
            case 20:
                types[slot] = 2;
                shotCounts[slot] = 2;
                sizes[slot] = 12;
                angles[slot] = 0;
                hitPoints[slot] = 15;
                maxHitPoints[slot] = 15;
                ranges[slot] = stepSize * 3 / 4;
                spreads[slot] = 45;
                shotTypes[slot] = 4;
                shotDurations[slot] = baseShotDuration * 2;
                intervals[slot] = cellSize * 3 / 3;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime * 2 / 3;
                armed[slot] = true;
                break;
            // Ends as type 18, set last in this case, with a 55 spread and four times the base
            // reload.
            case 21:
                shotCounts[slot] = 3;
                sizes[slot] = 18;
                angles[slot] = 0;
                hitPoints[slot] = 30;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 55;
                shotTypes[slot] = 2;
                shotDurations[slot] = baseShotDuration * 2 / 2;
                intervals[slot] = cellSize * 2;
                reloads[slot] = 1;
                reloadTimes[slot] = baseReloadTime * 4;
                armed[slot] = true;
                types[slot] = 18;
                break;
            case 23:
                shotCounts[slot] = 1;
                sizes[slot] = 20;
                angles[slot] = 0;
                // With hit points at 0, the first updateTurret pass already takes the death
                // branch: shotCounts drops from 1 to 0 and a burst is added.
                hitPoints[slot] = 0;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize * 10;
                spreads[slot] = 0;
                shotTypes[slot] = 5;
                shotDurations[slot] = baseShotDuration * 200;
                intervals[slot] = 0;
                reloads[slot] = 1;
                reloadTimes[slot] = 0;
                armed[slot] = false;
                // The slot then runs as type 16 but is unarmed, with zero reload time and zero hit
                // points.
                types[slot] = 16;
                break;
            // Runs as type 1 but unarmed, with shot type 4 and three shots per volley.
            case 24:
                types[slot] = 1;
                shotCounts[slot] = 1;
                sizes[slot] = 10;
                angles[slot] = 0;
                hitPoints[slot] = 10;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 0;
                shotTypes[slot] = 4;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize;
                reloads[slot] = 3;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = false;
                break;
            // Runs as type 2 with size 10, a 30 spread, shot type 4 and three shots per volley,
            // unarmed.
            case 25:
                types[slot] = 2;
                shotCounts[slot] = 2;
                sizes[slot] = 10;
                angles[slot] = 0;
                hitPoints[slot] = 10;
                maxHitPoints[slot] = 10;
                ranges[slot] = stepSize;
                spreads[slot] = 30;
                shotTypes[slot] = 4;
                shotDurations[slot] = baseShotDuration;
                intervals[slot] = cellSize;
                reloads[slot] = 3;
                reloadTimes[slot] = baseReloadTime;
                armed[slot] = false;
                break;
            case 26:
                // The slot runs as a vertical launcher (type 10), with half the range and half the
                // reload time and not armed.
                types[slot] = 10;
                shotCounts[slot] = 1;
                sizes[slot] = 3;
                angles[slot] = 90;
                hitPoints[slot] = 60;
                maxHitPoints[slot] = 60;
                ranges[slot] = stepSize / 2;
                offsets[slot] = GameWorld.toFixed(gridX);
                horizontal[slot] = false;
                shotTypes[slot] = 1;
                shotDurations[slot] = 1;
                intervals[slot] = 0;
                reloads[slot] = 10;
                reloadTimes[slot] = baseReloadTime / 2;
                armed[slot] = false;
                break;
            // Square anchored at its top-left corner, as getCenterX and inRange treat it, and the
            // only type marked hidden.
            case 28:
                armed[slot] = false;
                sizes[slot] = 28;
                hitPoints[slot] = 50;
                hidden[slot] = true;
                break;
        }
    }

    public static int getType(int index) {
        return types[index];
    }

    public static boolean isHidden(int slot) {
        return hidden[slot];
    }

    public static boolean isArmed(int slot) {
        return armed[slot];
    }

    public static int getHitPoints(int slot) {
        return hitPoints[slot];
    }

    /**
     * X position in grid space.
     */
    public static int getX(int index) {
        return GameWorld.fromFixed(xs[index]);
    }

    /**
     * Y position in grid space.
     */
    public static int getY(int index) {
        return GameWorld.fromFixed(ys[index]);
    }

    /**
     * Runs one tick for the slot: behaviour by type, then the animation frames.
     */
    public static void update(int tick, GameWorld map, int unitId) {
        // Empty slots stop here, so neither behaviour nor animation runs for them.
        if (types[unitId] == 0) {
            return;
        }
        // Records the current tick; draw hands it to the active aura animations.
        targets[unitId] = tick;
        moveBudget = ranges[unitId];
        reloadTime = reloadTimes[unitId];
        // speeds depend on the generators around the unit
        boosts[unitId] = map.boostAt(getX(unitId), getY(unitId));
        // The boost scales both rates. At boost 0 the move budget is the base range and reloadTime
        // is the reload time + 1. At boost 1 the budget triples and reloadTime becomes half the
        // reload time + 1. The +1 keeps reloadTime above zero.
        moveBudget = ranges[unitId] * ((boosts[unitId] * 2) + 1);
        // With boost 2 and reloadTimes 90, reloadTime = 90 / 3 + 1 = 31 and moveBudget is five
        // times the range.
        reloadTime = (reloadTimes[unitId] / (boosts[unitId] + 1)) + 1;

        // Types with no case here, such as 27, skip behaviour but still run the animation step
        // below.
        switch (types[unitId]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                updateTurret(tick, map, unitId);
                break;
            case 5:
                updateGenerator(map, unitId);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                updateLauncher(tick, map, boosts[unitId], unitId);
                break;
            case 12:
            case 13:
            case 14:
            case 22:
                updateAura(map, unitId);
                break;
            case 15:
                updateBonus(map, unitId);
                break;
            case 28:
                updateMarker(map, unitId);
                break;
        }

        // Trace after setFrames(3, ...): the next update sees frame 0 with dirty set and moves to
        // frame 1; the one after finds tickCounters 0, a multiple of frameDelay, and moves to 2;
        // frameDelay updates later it reaches 3, then 4 exceeds pathLengths 3 and the check below
        // returns it to 0.
        if (frameIndexes[unitId] > 0) {
            if ((tickCounters[unitId] % GameWorld.frameDelay) == 0) {

                frameIndexes[unitId]++;
                // Keeps flashes longer than four colours inside the five-entry array: frame 5 with
                // pathLengths 6 becomes frame 1 with pathLengths 2.
                if (frameIndexes[unitId] > 4 && pathLengths[unitId] > 4) {
                    frameIndexes[unitId] -= 4;
                    pathLengths[unitId] -= 4;
                }
            }
            tickCounters[unitId]++;
        } else if (dirty[unitId]) {
            dirty[unitId] = false;
            frameIndexes[unitId] = 1;
        }
        // Ends the flash once the frame passes the colour count, and keeps the index inside the
        // frame array.
        if (frameIndexes[unitId] > pathLengths[unitId] || frameIndexes[unitId] >= frameSets[unitId].length) {
            frameIndexes[unitId] = 0;
        }
    }

    /**
     * Nine effects of kind 7 in a plus shape: the centre with last argument 0, then points 5 and
     * 10 away on each axis with 2 and 4.
     */
    private static void addBurst(int cx, int cy, GameWorld map) {
        map.addEffect(7, cx, cy, 0);
        map.addEffect(7, cx + 5, cy, 2);
        map.addEffect(7, cx + 10, cy, 4);
        map.addEffect(7, cx - 5, cy, 2);
        map.addEffect(7, cx - 10, cy, 4);
        map.addEffect(7, cx, cy - 5, 2);
        map.addEffect(7, cx, cy - 10, 4);
        map.addEffect(7, cx, cy + 5, 2);
        map.addEffect(7, cx, cy + 10, 4);
    }

    private static void updateMarker(GameWorld map, int markerIndex) {
        // Nothing here changes hit points or the type, so each update while hit points stay at or
        // below 0 adds another burst.
        if (hitPoints[markerIndex] <= 0) {
            addBurst(getCenterX(markerIndex), getCenterY(markerIndex), map);
        }
    }

    private static void updateBonus(GameWorld map, int stormIndex) {
        // Collected when the player's circle touches it, inRange using a circle of radius sizes
        // for type 15, or when its hit points are gone; hitPoints is zeroed before collectBonus
        // runs.
        if (inRange(GameWorld.player.getX(), GameWorld.player.getY(), GameWorld.player.radius, stormIndex) || hitPoints[stormIndex] <= 0) {
            hitPoints[stormIndex] = 0;
            map.collectBonus(stormIndex);
        }
    }

    /**
     * While closed, opens with a burst once its hit points are gone; once open, applies its effect to the player
     * on contact, flashes and expires (hitPoints=0).
     */
    private static void updateAura(GameWorld map, int auraIndex) {
        // While open, hitPoints is set back to 1 on every update, so the 0 written on contact
        // lasts only until the next update.
        if (active[auraIndex]) {
            hitPoints[auraIndex] = 1;
            // Passing the player's point as both corners makes a zero-size rectangle; overlaps
            // then asks whether the aura's centre is within sizes / 2 of the player on both axes,
            // e.g. 10 for size 20.
            if (overlaps(GameWorld.player.getX(), GameWorld.player.getY(), GameWorld.player.getX(), GameWorld.player.getY(), auraIndex)) {
                GameWorld.player.applyEffect(types[auraIndex]);
                GameWorld.player.flash(8, 16766261, 10650112, 16766261, 10650112);
                hitPoints[auraIndex] = 0;
            }
        } else {
            // A closed aura with hit points left returns here unchanged; once they reach 0 it gets
            // 1 back, opens and bursts.
            if (hitPoints[auraIndex] <= 0) {
                hitPoints[auraIndex] = 1;
            } else {
                return;
            }
            if (!active[auraIndex]) {
                active[auraIndex] = true;
                addBurst(getCenterX(auraIndex), getCenterY(auraIndex), map);
            }
        }
    }

    /**
     * Moves a launcher along its axis toward the player and fires a pair of shots in opposite directions.
     *
     * @param turnStep current tick
     * @param boost    generators around the unit
     */
    private static void updateLauncher(int turnStep, GameWorld map, int boost, int unitId) {
        // Ticks since the last shot, or since spawn before the first one.
        int heat = turnStep - lastTicks[unitId];
        int deltaY;
        int aimMargin;
        int deltaY2 = 0;
        // Slide limit from size: size 1 gives toFixed(7), size 2 toFixed(21), size 3 toFixed(35).
        int staged = GameWorld.toFixed((sizes[unitId] * 14) - 7);
        // deltaY first holds the ticks left until the next refill; it is reused below for movement
        // and shot position.
        deltaY = reloadTime - heat;
        // colour shows how soon the next volley comes
        if (deltaY > (reloadTime / 2)) {
            frameSets[unitId][0] = 0;
        } else if (deltaY > (reloadTime / 3)) {
            // Example: reloadTime 31 and heat 20 leave 11, which is not above 31 / 2 = 15 but is
            // above 31 / 3 = 10, so this second colour is chosen.
            frameSets[unitId][0] = 8912896;
        } else {
            if (deltaY > (reloadTime / 4)) {
                frameSets[unitId][0] = 14483456;
            } else {
                frameSets[unitId][0] = 16711680;
            }
        }
        // Position before tracking, restored below if the slide would bring the launcher onto the
        // player.
        int snap = offsets[unitId];
        // && binds tighter than ||, so at boost 2 and above the launcher always tracks the
        // player. Otherwise it tracks only early in its cycle and while it has no shots queued.
        if (boost >= 2 || deltaY > (reloadTime / 2) && cooldowns[unitId] == 0) {
            if (horizontal[unitId]) {
                // The step toward the player is capped by moveBudget: with a budget of 3, a gap of
                // 10 moves 3, a gap of -2 moves -2, and a gap of 0 leaves deltaY2 at 0.
                aimMargin = GameWorld.toFixed(GameWorld.player.getY()) - offsets[unitId];
                if (aimMargin > 0) {
                    deltaY = Math.min(moveBudget, aimMargin);
                    deltaY2 = deltaY;
                } else if (aimMargin < 0) {
                    deltaY = -1 * Math.min(moveBudget, Math.abs(aimMargin));
                    deltaY2 = deltaY;
                }
                offsets[unitId] += deltaY2;
                // Clamps the slide to staged either side of the launcher's own Y.
                if (offsets[unitId] - ys[unitId] < -1 * staged) {
                    offsets[unitId] = ys[unitId] - staged;
                } else if (offsets[unitId] - ys[unitId] > staged) {
                    offsets[unitId] = ys[unitId] + staged;
                }
            } else {
                aimMargin = GameWorld.toFixed(GameWorld.player.getX()) - offsets[unitId];
                if (aimMargin > 0) {
                    deltaY = Math.min(moveBudget, aimMargin);
                    deltaY2 = deltaY;
                } else if (aimMargin < 0) {
                    deltaY = -1 * Math.min(moveBudget, Math.abs(aimMargin));
                    deltaY2 = deltaY;
                }
                offsets[unitId] += deltaY2;
                if (offsets[unitId] - xs[unitId] < -1 * staged) {
                    offsets[unitId] = xs[unitId] - staged;
                } else if (offsets[unitId] - xs[unitId] > staged) {
                    offsets[unitId] = xs[unitId] + staged;
                }
            }
        }
        // Small box around the player: left = player X - radius / 3, right = left + 2 * radius /
        // 3; with radius 9 at X 100 that is 97 to 103, and overlaps widens it by 6 for launchers.
        aimMargin = GameWorld.fromFixed(GameWorld.player.fixedX) - (GameWorld.player.radius / 3);
        deltaY = GameWorld.fromFixed(GameWorld.player.fixedY) - (GameWorld.player.radius / 3);
        if (overlaps(aimMargin, deltaY, aimMargin + ((2 * GameWorld.player.radius) / 3), deltaY + ((2 * GameWorld.player.radius) / 3), unitId)) {
            // Undoes this update's slide when the launcher's reference point falls in that box.
            offsets[unitId] = snap;
        }
        // Once a full reloadTime period has passed since the last shot, the magazine is refilled to
        // reloads.
        if (heat >= reloadTime) {
            cooldowns[unitId] = reloads[unitId];
        }
        // Launchers have intervals 0, so a full magazine of 10 leaves as one pair per update with
        // a later tick, ten pairs in all; the next refill needs reloadTime ticks after the last
        // pair.
        if (cooldowns[unitId] > 0 && heat > intervals[unitId]) {
            cooldowns[unitId]--;
            lastTicks[unitId] = turnStep;
            int offsetX = 0;
            int offsetY = 0;
            int shotAngle;
            // Horizontal launchers shoot from 10 to either side of their X at their sliding Y; the
            // others from 10 above and below their Y at their sliding X.
            if (horizontal[unitId]) {
                shotAngle = 0;
                aimMargin = GameWorld.fromFixed(xs[unitId]);
                deltaY = GameWorld.fromFixed(offsets[unitId]);
                offsetX = 10;
            } else {
                shotAngle = 90;
                aimMargin = GameWorld.fromFixed(offsets[unitId]);
                deltaY = GameWorld.fromFixed(ys[unitId]);
                offsetY = 10;
            }
            map.fireBullet(true, shotTypes[unitId], aimMargin + offsetX, deltaY + offsetY, shotAngle, shotDurations[unitId]);
            // The second shot goes the opposite way from the mirrored offset.
            shotAngle += 180;
            map.fireBullet(true, shotTypes[unitId], aimMargin - offsetX, deltaY - offsetY, shotAngle, shotDurations[unitId]);
        }
        // As with the marker, the burst repeats on each update while hit points stay at or below
        // 0.
        if (hitPoints[unitId] <= 0) {
            addBurst(getCenterX(unitId), getCenterY(unitId), map);
        }
    }

    /**
     * Turns the unit toward the player; when its hit points are gone it bursts at its position instead.
     */
    private static void updateGenerator(GameWorld map, int c) {
        if (hitPoints[c] <= 0) {
            addBurst(getCenterX(c), getCenterY(c), map);
            // The burst draws the effect, and removeGenerator uses grid position rather than the
            // centre point.
            map.removeGenerator(getX(c), getY(c));
            return;
        }
        // Differences are converted with toFixed before AngleUtil.angleTo; the angle is set at
        // once, without the turn limit turrets have.
        int moveX = GameWorld.toFixed(GameWorld.player.getX() - getX(c));
        int moveY = GameWorld.toFixed(GameWorld.player.getY() - getY(c));
        int moveAngle = AngleUtil.angleTo(moveX, moveY);
        angles[c] = moveAngle;
    }

    /**
     * Turns the turret toward the player and fires its spread when reloaded; loses one barrel per death.
     */
    private static void updateTurret(int step, GameWorld map, int id) {
        // Ticks since the last shot, or since spawn before the first one.
        int elapsed = step - lastTicks[id];
        int toX = GameWorld.toFixed(GameWorld.player.getX() - getX(id));
        int toY = GameWorld.toFixed(GameWorld.player.getY() - getY(id));
        int desired = AngleUtil.angleTo(toX, toY);
        // Wraps the difference so the turret turns the short way: with a desired angle a little
        // past zero and a current angle a little below deg360, the raw delta is below -deg180, and
        // adding deg360 makes it a small positive turn.
        int delta = desired - angles[id];
        // Turns only while no shots are queued, so a volley keeps the aim it started with.
        if (cooldowns[id] == 0 && delta != 0) {
            if (delta > AngleUtil.deg180) {
                delta = delta - AngleUtil.deg360;
            } else if (delta < -AngleUtil.deg180) {
                delta = delta + AngleUtil.deg360;
            }
            // moveBudget limits each turn, so a larger range or boost lets the turret follow
            // faster.
            int turn = Math.min(moveBudget, Math.abs(delta));
            if (delta < 0) {
                turn *= -1;
            }
            angles[id] += turn;
            // Brings the angle back into the range from 0 up to deg360 after the turn.
            angles[id] %= AngleUtil.deg360;
            if (angles[id] < 0) {
                angles[id] += AngleUtil.deg360;
            }
            if (angles[id] == AngleUtil.deg360) {
                int n = 0;
                angles[id] = n;
            }
        }
        // Refills the volley once reloadTime ticks have passed since the last shot.
        if (elapsed >= reloadTime) {
            cooldowns[id] = reloads[id];
        }
        // Each shot needs more than intervals ticks since the previous one; with intervals 4, a
        // three-shot volley spans at least 10 ticks from first to last.
        if (cooldowns[id] > 0 && step - lastTicks[id] > intervals[id]) {
            cooldowns[id]--;
            lastTicks[id] = step;
            int t;
            int shotY = 0;
            // start angle so the shots spread evenly around the aim
            t = shotCounts[id] % 2 == 1 ? ((shotCounts[id] - 1) / 2 * spreads[id]) : (((shotCounts[id] * spreads[id]) - spreads[id]) / 2);
            // Example: three barrels with spread 26 give t = 26, so bullets leave at aim - 26, aim
            // and aim + 26.
            int shotAngle = GameWorld.fromFixed(angles[id]) - t;
            for (int i = 0; i < shotCounts[id]; i++) {
                // t is reused as the muzzle X: the unit position plus sizes along the shot angle,
                // through the SineTables value; shotY is built the same way.
                t = GameWorld.fromFixed(xs[id]) + GameWorld.fromFixed(SineTables.cosine(shotAngle) * sizes[id]);
                shotY = GameWorld.fromFixed(ys[id]) + GameWorld.fromFixed(SineTables.sine(shotAngle) * sizes[id]);
                map.fireBullet(true, shotTypes[id], t, shotY, shotAngle, shotDurations[id]);
                map.addEffect(6, t, shotY, 0);
                shotAngle += spreads[id];
            }
        }
        // A turret dies one barrel at a time.
        if (hitPoints[id] <= 0) {
            int shadowX;
            int yy;
            shotCounts[id]--;
            if (shotCounts[id] >= 1) {
                // Refills health per barrel left: type 3, with 20 per barrel, drops from 3 to 2
                // barrels and gets 40.
                hitPoints[id] = maxHitPoints[id] * shotCounts[id];
                // Starts a three-colour flash with the same colour in every frame.
                setFrames(3, 0xff0000, 0xff0000, 0xff0000, -1, id);
                // Three effects along the aim line at half, two-thirds and the full size from the
                // centre.
                shadowX = GameWorld.fromFixed(xs[id]) + GameWorld.fromFixed(SineTables.cosine(GameWorld.fromFixed(angles[id])) * (sizes[id] / 2));
                yy = GameWorld.fromFixed(ys[id]) + GameWorld.fromFixed(SineTables.sine(GameWorld.fromFixed(angles[id])) * (sizes[id] / 2));
                map.addEffect(6, shadowX, yy, 0);
                shadowX = GameWorld.fromFixed(xs[id]) + GameWorld.fromFixed(SineTables.cosine(GameWorld.fromFixed(angles[id])) * ((sizes[id] * 2) / 3));
                yy = GameWorld.fromFixed(ys[id]) + GameWorld.fromFixed(SineTables.sine(GameWorld.fromFixed(angles[id])) * ((sizes[id] * 2) / 3));
                map.addEffect(7, shadowX, yy, 0);
                shadowX = GameWorld.fromFixed(xs[id]) + GameWorld.fromFixed(SineTables.cosine(GameWorld.fromFixed(angles[id])) * ((sizes[id] * 1) / 1));
                yy = GameWorld.fromFixed(ys[id]) + GameWorld.fromFixed(SineTables.sine(GameWorld.fromFixed(angles[id])) * ((sizes[id] * 1) / 1));
                map.addEffect(6, shadowX, yy, 0);
            } else {
                // With no barrels left it bursts; shotCounts keeps falling below 0 on later
                // updates, so the burst repeats while hit points stay at or below 0.
                addBurst(getCenterX(id), getCenterY(id), map);
            }
        }
    }

    /**
     * Size used by the turret drawing.
     *
     * @param index slot index
     */
    private static int getSize(int index) {
        return sizes[index];
    }

    private static int getRange(int index) {
        // Three fifths of sizes, rounded down: size 10 gives 6 and 18 gives 10. Turrets use it as
        // their hit radius and their drawn range.
        return (sizes[index] * 3) / 5;
    }

    /**
     * Draws the unit in the slot according to its type.
     *
     * @param dId  slot index
     */
    public static void draw(Graphics dG, int dId) {
        // Each case draws from the stored fields through fromFixed; the colour passed is frameSets
        // at the current frame, so frame 0 shows the base colour.
        switch (types[dId]) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                Draw.drawTurret(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), GameWorld.fromFixed(angles[dId]), getSize(dId), getRange(dId), 8, shotCounts[dId], spreads[dId], frameSets[dId][frameIndexes[dId]], boosts[dId]);
                break;
            case 5:
                Draw.drawRotating(dG, GameWorld.fromFixed(angles[dId]), GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), frameSets[dId][frameIndexes[dId]], true);
                break;
            case 6:
            case 8:
            case 10:
                Draw.drawVerticalLauncher(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId], GameWorld.fromFixed(offsets[dId]), frameSets[dId][frameIndexes[dId]], boosts[dId]);
                break;
            case 7:
            case 9:
            case 11:
                Draw.drawHorizontalLauncher(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId], GameWorld.fromFixed(offsets[dId]), frameSets[dId][frameIndexes[dId]], boosts[dId]);
                break;
            case 12:
                // Open auras draw an animation driven by targets, the tick of the latest update;
                // closed ones draw the idle shape in the current colour.
                if (active[dId]) {
                    Draw.drawRevolvingAura(dG, targets[dId], GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId]);
                } else {
                    Draw.drawAuraIdle(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId], frameSets[dId][frameIndexes[dId]]);
                }
                break;
            case 13:
                if (active[dId]) {
                    Draw.drawPulsingAura(dG, targets[dId], GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId]);
                } else {
                    Draw.drawAuraIdle(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId], frameSets[dId][frameIndexes[dId]]);
                }
                break;
            case 14:
                if (active[dId]) {
                    Draw.drawCollisionAura(dG, targets[dId], GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId]);
                } else {
                    Draw.drawAuraIdle(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId], frameSets[dId][frameIndexes[dId]]);
                }
                break;
            case 15:
                Draw.drawTextItem(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId]);
                break;
            case 22:
                if (active[dId]) {
                    Draw.drawSpawnAura(dG, targets[dId], GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId]);
                } else {
                    Draw.drawAuraIdle(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), sizes[dId], frameSets[dId][frameIndexes[dId]]);
                }
                break;
            case 28:
                Draw.drawMarker(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]), frameSets[dId][frameIndexes[dId]]);
                break;
            default:
                // Reached by types with no case, such as 27.
                Draw.drawCross(dG, GameWorld.fromFixed(xs[dId]), GameWorld.fromFixed(ys[dId]));
                break;
        }
    }

    /**
     * Reference point X of the unit (launchers use their moving offset).
     */
    public static int getCenterX(int centerXIndex) {
        // Launchers sliding along X report their offset as X; markers add half their size, since
        // their stored position is the top-left corner.
        switch (types[centerXIndex]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
                return getX(centerXIndex);
            case 6:
            case 8:
            case 10:
                return GameWorld.fromFixed(offsets[centerXIndex]);
            case 7:
            case 9:
            case 11:
                return getX(centerXIndex);
            case 28:
                return getX(centerXIndex) + (sizes[centerXIndex] / 2);
            default:
                return getX(centerXIndex);
        }
    }

    /**
     * Reference point Y of the unit (launchers use their moving offset).
     */
    public static int getCenterY(int cenLY) {
        // Launchers sliding along Y report their offset as Y; markers again add half their size.
        switch (types[cenLY]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
                return getY(cenLY);
            case 6:
            case 8:
            case 10:
                return getY(cenLY);
            case 7:
            case 9:
            case 11:
                return GameWorld.fromFixed(offsets[cenLY]);
            case 28:
                return getY(cenLY) + (sizes[cenLY] / 2);
            default:
                return getY(cenLY);
        }
    }

    /**
     * Tests whether a circle at (x, y) with the given radius touches the unit: circles for round types,
     * rectangles for the others.
     *
     * @param x           circle center X
     * @param y           circle center Y
     * @param hitDistance circle radius
     * @param unitId      slot index
     */
    public static boolean inRange(int x, int y, int hitDistance, int unitId) {
        // Radius used only by the turret case here.
        int targetDist = getRange(unitId);
        int top;
        int left;
        int bot;
        int right;
        int centerX = 0;
        int width = 0;
        int height = 0;
        int centerY = 0;
        switch (types[unitId]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                // A turret counts as a circle of radius getRange.
                if (AngleUtil.distance(getX(unitId), getY(unitId), x, y) <= targetDist + hitDistance) {
                    return true;
                }
                return false;
            case 5:
                // Type 5 is a circle of half its size here but a full-size box in distanceTo and
                // overlaps.
                top = sizes[unitId] / 2;
                if (AngleUtil.distance(getX(unitId), getY(unitId), x, y) <= top + hitDistance) {
                    return true;
                }
                return false;
            case 6:
            case 8:
            case 10:
                // Launchers use a 12 by 12 box centred on the sliding offset, smaller than the 12
                // by 20 box distanceTo uses.
                width = 12;
                height = 12;
                centerX = GameWorld.fromFixed(offsets[unitId]);
                centerY = getY(unitId);
                break;
            case 7:
            case 9:
            case 11:
                width = 12;
                height = 12;
                centerY = GameWorld.fromFixed(offsets[unitId]);
                centerX = getX(unitId);
                break;
            case 12:
            case 13:
            case 14:
            case 22:
                width = sizes[unitId];
                height = sizes[unitId];
                centerY = getY(unitId);
                centerX = getX(unitId);
                break;
            case 15:
                top = sizes[unitId];
                if (AngleUtil.distance(getX(unitId), getY(unitId), x, y) <= top + hitDistance) {
                    return true;
                }
                return false;
            default:
                break;
        }
        // Markers span from their stored top-left corner to sizes further right and down.
        if (types[unitId] == 28) {
            left = GameWorld.fromFixed(xs[unitId]);
            top = GameWorld.fromFixed(ys[unitId]);
            right = left + sizes[unitId];
            bot = top + sizes[unitId];
        } else {
            left = centerX - (width / 2);
            right = centerX + (width / 2);
            top = centerY - (height / 2);
            bot = centerY + (height / 2);
        }
        // A box counts as hit when a corner lies within hitDistance of the circle centre or that
        // centre lies inside the box; every other case returns false.
        if (AngleUtil.distance(left, top, x, y) <= hitDistance) {
            return true;
        }
        if (AngleUtil.distance(right, top, x, y) <= hitDistance) {
            return true;
        }
        if (AngleUtil.distance(left, bot, x, y) <= hitDistance) {
            return true;
        }
        if (AngleUtil.distance(right, bot, x, y) <= hitDistance) {
            return true;
        }
        if (x < left) {
            return false;
        }
        if (x > right) {
            return false;
        }
        if (y < top) {
            return false;
        }
        return y <= bot;
    }

    /**
     * Asks {@link AngleUtil} about the unit's circle or rectangle for the given three values.
     */
    public static int distanceTo(int length, int dir, int start, int distId) {
        // Hands the unit's shape to AngleUtil and returns its value unchanged: a circle for
        // turrets, radius getRange, and for the bonus item, radius sizes, and a box for every
        // other type.
        int centerX = 0;
        int centerY = 0;
        int height = 0;
        int width = 0;
        switch (types[distId]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                return AngleUtil.rayToCircle(length, dir, start, getX(distId), getY(distId), getRange(distId));
            case 5:
                // The generator is a box of side sizes around its position.
                width = sizes[distId];
                height = sizes[distId];
                centerX = getX(distId);
                centerY = getY(distId);
                break;
            case 6:
            case 8:
            case 10:
                // Launchers use a 12 by 20 box for types 6, 8, 10 and 20 by 12 for 7, 9, 11,
                // centred through getCenterX and getCenterY on the sliding offset.
                width = 12;
                height = 20;
                centerX = getCenterX(distId);
                centerY = getCenterY(distId);
                break;
            case 7:
            case 9:
            case 11:
                width = 20;
                height = 12;
                centerX = getCenterX(distId);
                centerY = getCenterY(distId);
                break;
            case 12:
            case 13:
            case 14:
            case 22:
                width = sizes[distId];
                height = sizes[distId];
                centerY = getY(distId);
                centerX = getX(distId);
                break;
            case 15:
                int size = sizes[distId];
                return AngleUtil.rayToCircle(length, dir, start, getX(distId), getY(distId), size);
            case 28:
                width = sizes[distId];
                height = sizes[distId];
                centerY = GameWorld.fromFixed(ys[distId]) + (height / 2);
                centerX = GameWorld.fromFixed(xs[distId]) + (width / 2);
                break;
            default:
                break;
        }
        // For markers the rectangle is built directly from the top-left corner, from x to x +
        // sizes and y to y + sizes.
        if (types[distId] == 28) {
            int ssLeftX = GameWorld.fromFixed(xs[distId]);
            int ssRightX = GameWorld.fromFixed(xs[distId]) + sizes[distId];
            int ssTopY = GameWorld.fromFixed(ys[distId]);
            int ssBottomY = GameWorld.fromFixed(ys[distId]) + sizes[distId];
            return AngleUtil.rayToRectangle(length, dir, start, ssLeftX, ssTopY, ssRightX, ssBottomY);
        }
        return AngleUtil.rayToRectangle(length, dir, start, centerX - (width / 2), centerY - (height / 2), centerX + (width / 2), centerY + (height / 2));
    }

    /**
     * Tests whether the unit's reference point lies in the rectangle (left, top)-(right, bottom)
     * grown by half the unit's size.
     *
     * @param unitId slot index
     */
    public static boolean overlaps(int left, int top, int right, int bottom, int unitId) {
        // Turrets take twice getRange as their box side, so the rectangle grows by getRange on
        // each side.
        int radius = getRange(unitId);
        int ux = 0;
        int uy = 0;
        int dx = 0;
        int dy = 0;
        switch (types[unitId]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                ux = radius * 2;
                uy = radius * 2;
                dx = getX(unitId);
                dy = getY(unitId);
                break;
            case 5:
                ux = sizes[unitId];
                uy = sizes[unitId];
                dx = getX(unitId);
                dy = getY(unitId);
                break;
            case 6:
            case 8:
            case 10:
                ux = 12;
                uy = 12;
                dx = GameWorld.fromFixed(offsets[unitId]);
                dy = getY(unitId);
                break;
            case 7:
            case 9:
            case 11:
                ux = 12;
                uy = 12;
                dy = GameWorld.fromFixed(offsets[unitId]);
                dx = getX(unitId);
                break;
            case 12:
            case 13:
            case 14:
            case 22:
                ux = sizes[unitId];
                uy = sizes[unitId];
                dy = getY(unitId);
                dx = getX(unitId);
                break;
            case 15:
                ux = sizes[unitId] * 2;
                uy = sizes[unitId] * 2;
                dx = getX(unitId);
                dy = getY(unitId);
                break;
            case 28:
                ux = sizes[unitId];
                uy = sizes[unitId];
                dy = GameWorld.fromFixed(ys[unitId]) + (uy / 2);
                dx = GameWorld.fromFixed(xs[unitId]) + (ux / 2);
                break;
            default:
                break;
        }
        // Example: a zero-size rectangle at (100, 100) and an aura of size 20 match when its
        // centre lies within 90 to 110 on both axes.
        int minX = left - (ux / 2);
        int maxX = right + (ux / 2);
        int minY = top - (uy / 2);
        int maxY = bottom + (uy / 2);
        if (dx < minX) {
            return false;
        }
        if (dx > maxX) {
            return false;
        }
        if (dy < minY) {
            return false;
        }
        return dy <= maxY;
    }

    /**
     * Sets up to four animation colours for the slot and restarts its animation.
     */
    private static void setFrames(int frameCount, int color1, int color2, int color3, int color4, int slot) {
        // A frameCount above 4 is stored, but only entries 1 to 4 are written; entry 0, the base
        // colour, is left alone.
        pathLengths[slot] = (byte) frameCount;
        if (frameCount > 0) {
            if (frameCount >= 1) {
                frameSets[slot][1] = color1;
            }
            if (frameCount >= 2) {
                frameSets[slot][2] = color2;
            }
            if (frameCount >= 3) {
                frameSets[slot][3] = color3;
            }
            if (frameCount >= 4) {
                frameSets[slot][4] = color4;
            }
        }
        // Restart: frame 0 with dirty set means the next update shows frame 1, and tickCounters 0
        // lets the update after that advance at once.
        frameIndexes[slot] = 0;
        tickCounters[slot] = 0;
        dirty[slot] = true;
    }

    /**
     * Copies the animation colours of {@code sourceUnit} into pool slot {@code slot} and subtracts its damage.
     */
    public static void loadFrames(Unit sourceUnit, int slot) {
        // Colours go to entries 1 onward; unlike setFrames, frameIndexes and tickCounters are left
        // as they are.
        pathLengths[slot] = (byte) sourceUnit.colorCount;
        if (sourceUnit.colorCount > 0) {
            for (int i = 0; i < pathLengths[slot]; i++) {
                frameSets[slot][i + 1] = sourceUnit.getColor(i);
            }
        }
        // The source's speed is taken as its damage, so hit points can go negative.
        hitPoints[slot] -= sourceUnit.speed;
        // Marks the flash to start on the next update if the slot is at frame 0.
        dirty[slot] = true;
    }
}
