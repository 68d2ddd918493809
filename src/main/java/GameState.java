/*
 * Keeps one game's state: a 110-row slot table of placed objects, up to 20 Clue units with
 * unitCount in use, progress toward a stage total and a hint counter. addObject inserts slots in y
 * order. assignTypes then clears slots that the current progress percent has not reached and
 * adjusts kinds by level tier, and assignCells hands units their slot indexes from targetSlots.
 * The unit getters read a unit's slot row through its slotIndex, so they need assignCells first.
 * saveState and loadState share one field order, and the total written by one is read back as
 * maxScore by the other.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameState
{
    public static final int[][] kindTable;
    /**
     * Each row holds kind (0 marks empty), x, y, level, mirrored flag (1 or 0), tier mask and
     * required percent, in the column order addObject writes them.
     */
    public int[][] slots;
    int[] targetSlots;
    /**
     * setUnitCount and loadState create entries from index 1 upward.
     */
    Clue[] units;
    public int unitCount;
    public int progress;
    public String profileName;
    public int stage = 1;
    public int maxScore;
    public String saveTag;
    /**
     * Indexes 1 to 3 hold the weights of the easy, medium and hard tiers used by assignTypes.
     */
    int[] layerCounts;
    public int gridCols;
    public int gridRows;
    public TileMap board;
    Image tileImage;
    public int viewWidth;
    public int viewHeight;
    private int hintsUsed;
    int[][] positions;
    Sprite[] sprites;
    public boolean finished;
    public boolean hasBonus;
    public boolean locked;
    public byte[] rawData;
    public int targetCount;
    public int hiddenCount;
    /**
     * Next index of targetSlots that assignCells hands out.
     */
    int cursor;
    
    public GameState(final int count) {
        this.units = new Clue[20];
        // unitCount starts at 1 even before any unit is created.
        this.unitCount = 1;
        this.slots = new int[110][7];
        this.board = new TileMap();
        this.positions = new int[14][2];
        if (count > 0) {
            this.setUnitCount(count);
        }
    }
    
    public GameState(final String profileName) {
        this(0);
        this.profileName = profileName;
    }
    
    final void assignTypes(final int mode) {
        if (GameCanvas.isDemoExpired()) {
            return;
        }
        // A negative total, as getTotal gives from stage 5 on, counts as 100 percent, so no slot
        // is cleared for its percent.
        int percent;
        if (this.getTotal() < 0) {
            percent = 100;
        }
        else {
            // Example: progress 30 of total 120 gives 25, and every slot needing more than 25
            // percent is cleared below.
            percent = this.progress * 100 / this.getTotal();
        }
        int maxLevel = 0;
        for (int i = 0; i < 110; ++i) {
            if (this.slots[i][3] > maxLevel) {
                maxLevel = this.slots[i][3];
            }
        }
        for (int j = 0; j < 110; ++j) {
            if (this.slots[j][6] > percent) {
                for (int k = 0; k < 7; ++k) {
                    this.slots[j][k] = 0;
                }
            }
        }
        if (maxLevel > 0) {
            // Split the levels into three tiers by the configured weights
            final int totalWeight = this.layerCounts[1] + this.layerCounts[2] + this.layerCounts[3];
            // Each tier gets its weight's share of the maxLevel+1 levels, rounded down. With
            // weights 1, 1, 2 and maxLevel 7, levels 0-1 are easy, 2-3 medium and 4-7 hard; with
            // 1, 1, 1 each tier gets 2 levels, and levels 6 and 7 keep tier 0.
            final int easyCount = this.layerCounts[1] * (maxLevel + 1) / totalWeight;
            final int mediumCount = this.layerCounts[2] * (maxLevel + 1) / totalWeight;
            final int hardCount = this.layerCounts[3] * (maxLevel + 1) / totalWeight;
            final int[] tiers = new int[maxLevel + 1];
            for (int t = 0; t < easyCount; ++t) {
                tiers[t] = 0;
            }
            for (int t = easyCount; t < easyCount + mediumCount; ++t) {
                tiers[t] = 1;
            }
            for (int t = easyCount + mediumCount; t < easyCount + mediumCount + hardCount; ++t) {
                tiers[t] = 2;
            }
            for (int s = 0; s < 110; ++s) {
                if (this.slots[s][0] != 0) {
                    // A slot survives only if its tier mask has the bit of its level's tier; tier
                    // 2 needs bit value 4.
                    if ((this.slots[s][5] & 1 << tiers[this.slots[s][3]]) == 1 << tiers[this.slots[s][3]]) {
                        // Kind 1 at tier 2 becomes kind 3; kinds not listed keep their value.
                        if (this.slots[s][0] == 1 || this.slots[s][0] == 45 || this.slots[s][0] == 4 || this.slots[s][0] == 21 || this.slots[s][0] == 24 || this.slots[s][0] == 36 || this.slots[s][0] == 27 || this.slots[s][0] == 39 || this.slots[s][0] == 30 || this.slots[s][0] == 42 || this.slots[s][0] == 18) {
                            this.slots[s][0] = this.slots[s][0] + tiers[this.slots[s][3]];
                        }
                    }
                    else {
                        for (int k = 0; k < 7; ++k) {
                            this.slots[s][k] = 0;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Hands out targetSlots in order, one per slot of kind 1, 2 or 3 or their mirrored kinds 45, 46
     * and 47, until unitCount units have one.
     */
    public final void assignCells() {
        this.cursor = 0;
        int count = 0;
        // Units get targets from index 0 on, in slot table order.
        for (int i = 0; i < this.slots.length && count < this.unitCount; ++i) {
            if (this.slots[i][0] == 1 || this.slots[i][0] == 45 || this.slots[i][0] == 2 || this.slots[i][0] == 46 || this.slots[i][0] == 3 || this.slots[i][0] == 47) {
                this.units[count].slotIndex = this.targetSlots[this.cursor++];
                ++count;
            }
        }
    }
    
    public final void setUnitCount(final int unitCount) {
        if (GameCanvas.isDemoExpired()) {
            return;
        }
        this.unitCount = unitCount;
        // saveState drops these hidden units when a profile is set.
        this.hiddenCount = Math.max(unitCount - 1, 0);
        for (int i = 1; i < this.unitCount + 1; ++i) {
            // Each new unit gets a random side, variant and four flags, each 0 or 1.
            final int side = GameScreen.nextRandom() % 2;
            (this.units[i] = new Clue("CPU", side, true)).sprites = this.sprites;
            this.units[i].variant = GameScreen.nextRandom() % 2;
            this.units[i].setFlag(1, GameScreen.nextRandom() % 2);
            this.units[i].setFlag(2, GameScreen.nextRandom() % 2);
            this.units[i].setFlag(3, GameScreen.nextRandom() % 2);
            this.units[i].setFlag(4, GameScreen.nextRandom() % 2);
        }
    }
    
    /**
     * Stores an object in the slot table, kept in ascending y and, within one y, in descending
     * gridDistance from the point (gridCols*24, gridRows*24). It returns the row used; when no row
     * before 109 is empty and no insertion point is found, nothing is written and 109 is returned.
     */
    final int addObject(int kind, final int x, final int y, final int level, final int tierMask, final int requiredPercent, final boolean mirrored) {
        int i = 0;
        int insertAt = -1;
        final int distance = gridDistance(x, y, this.gridCols * 24, this.gridRows * 24);
        while (i < 109) {
            if (this.slots[i][0] == 0) {
                if (mirrored) {
                    this.slots[i][4] = 1;
                    // Only this branch maps a mirrored kind through kindTable.
                    kind = GameState.kindTable[kind][1];
                }
                else {
                    this.slots[i][4] = 0;
                }
                this.slots[i][0] = kind;
                this.slots[i][1] = x;
                this.slots[i][2] = y;
                this.slots[i][3] = level;
                this.slots[i][5] = tierMask;
                this.slots[i][6] = requiredPercent;
                break;
            }
            // The first row with a larger y, or with the same y and a smaller distance, becomes
            // the insertion point.
            if (y < this.slots[i][2]) {
                if (insertAt == -1) {
                    insertAt = i;
                }
            }
            else if (y == this.slots[i][2] && distance > gridDistance(this.slots[i][1], this.slots[i][2], this.gridCols * 24, this.gridRows * 24) && insertAt == -1) {
                insertAt = i;
            }
            ++i;
        }
        if (insertAt > -1) {
            // Moves occupied rows down one step from the end, which also moves the copy just
            // written into the empty row, so the new entry ends up only at insertAt.
            for (int j = 109; j > insertAt; --j) {
                if (this.slots[j][0] != 0) {
                    for (int k = 0; k < 7; ++k) {
                        this.slots[j][k] = this.slots[j - 1][k];
                    }
                }
            }
            this.slots[insertAt][0] = kind;
            this.slots[insertAt][1] = x;
            this.slots[insertAt][2] = y;
            this.slots[insertAt][3] = level;
            this.slots[insertAt][5] = tierMask;
            this.slots[insertAt][6] = requiredPercent;
            if (mirrored) {
                this.slots[insertAt][4] = 1;
            }
            else {
                this.slots[insertAt][4] = 0;
            }
            return insertAt;
        }
        return i;
    }
    
    // Approximate distance: the longer axis plus half of the shorter one
    private static int gridDistance(final int x1, final int y1, final int x2, final int y2) {
        final int dx = Math.abs(x1 - x2);
        final int dy = Math.abs(y1 - y2);
        // Example: dx 10 and dy 4 give 10 + 2 = 12.
        return Math.max(dx, dy) + (Math.min(dx, dy) >> 1);
    }
    
    /**
     * Advances units 0 through unitCount-1.
     */
    public final void advanceTimers(final int amount) {
        for (int i = 0; i < this.unitCount; ++i) {
            this.units[i].timer += amount;
        }
    }
    
    public final void saveState(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeInt(this.progress);
            // loadState reads this value back into maxScore.
            dataOutputStream.writeInt(this.getTotal());
            dataOutputStream.writeInt(this.stage);
            dataOutputStream.writeUTF((this.saveTag == null) ? "" : this.saveTag);
            dataOutputStream.writeInt(this.hintsUsed);
            int count = this.unitCount - 1;
            // With a profile the hidden units are dropped for good: unitCount shrinks, hiddenCount
            // becomes 0 and they are not written.
            if (this.hasProfile()) {
                count -= this.hiddenCount;
                this.unitCount -= this.hiddenCount;
                this.hiddenCount = 0;
            }
            dataOutputStream.writeInt(count);
            for (int i = 0; i < count; ++i) {
                this.units[i + 1].writeState(dataOutputStream);
            }
            if (DCCafeKakuro.gameScreen != null) {
                final GameCanvas gameScreen = DCCafeKakuro.gameScreen;
                final int unitCount = this.unitCount;
                // After the units shrink, an activeIndex at or past the new unitCount is reset to
                // 0 when hintKey equals the value derived from encodedKeys[3] and timeBase.
                if (GameCanvas.hintKey == GameCanvas.hashString(GameCanvas.encodedKeys[3]) - GameCanvas.timeBase && gameScreen.activeIndex >= unitCount) {
                    gameScreen.activeIndex = 0;
                }
            }
        }
        catch (IOException ex) {}
    }
    
    public final void loadState(final DataInputStream dataInputStream) {
        try {
            this.progress = dataInputStream.readInt();
            this.maxScore = dataInputStream.readInt();
            this.stage = dataInputStream.readInt();
            this.saveTag = dataInputStream.readUTF();
            this.hintsUsed = dataInputStream.readInt();
            final int savedCount = dataInputStream.readInt();
            // Unit 0 is not read; saved units go to index 1 on, and entries above them are
            // cleared.
            this.unitCount = savedCount + 1;
            for (int i = 0; i < savedCount; ++i) {
                this.units[i + 1] = new Clue();
                this.units[i + 1].sprites = this.sprites;
                this.units[i + 1].readState(dataInputStream);
            }
            for (int j = this.unitCount; j < 20; ++j) {
                this.units[j] = null;
            }
        }
        catch (IOException ex) {}
    }
    
    /**
     * Returns column 1, the x stored by addObject, of the unit's slot, or 0 once the demo has
     * expired.
     */
    public final int getUnitCost(final int index) {
        if (GameCanvas.isDemoExpired()) {
            return 0;
        }
        return this.slots[this.units[index].slotIndex][1];
    }
    
    /**
     * Returns column 2, the stored y, of the unit's slot, or 0 when isLicenseValid is true.
     */
    public final int getUnitPower(final int index) {
        if (GameCanvas.isLicenseValid()) {
            return 0;
        }
        return this.slots[this.units[index].slotIndex][2];
    }
    
    public final boolean isUnitMirrored(final int index) {
        return this.slots[this.units[index].slotIndex][4] == 1;
    }
    
    public final int getPositionX(final int index) {
        return this.positions[index][0];
    }
    
    public final int getPositionY(final int index) {
        return this.positions[index][1];
    }
    
    public final boolean canUseHint(final boolean first) {
        // True only without a valid license and with a profile, after at least one hint for the
        // first use and at least two otherwise.
        return !GameCanvas.isLicenseValid() && (first ? (this.hasProfile() && this.hintsUsed > 0) : (this.hasProfile() && this.hintsUsed > 1));
    }
    
    public final void adjustHints(final boolean reset) {
        if (!reset) {
            ++this.hintsUsed;
        }
        else {
            this.hintsUsed = 0;
        }
    }
    
    public final boolean isFinalStage() {
        return this.stage == 5;
    }
    
    public final int getRemaining() {
        // When getTotal gives -1 the result is -1 minus progress.
        return this.getTotal() - this.progress;
    }
    
    public final String getUnitName(final int index) {
        return this.units[index].name;
    }
    
    public final boolean hasProfile() {
        return this.profileName != null;
    }
    
    public final void addProgress(final int amount) {
        this.progress += amount;
    }
    
    /**
     * Profiles outside play mode 1 use maxScore. Otherwise a stage below 5 sums soloStageGoals from 0
     * through stage, so stage 2 sums three entries. Stage 5 and above give -1.
     */
    public final int getTotal() {
        if (DCCafeKakuro.playMode != 1 && this.hasProfile()) {
            return this.maxScore;
        }
        if (this.stage < 5) {
            int total = 0;
            for (int i = 0; i <= this.stage; ++i) {
                total += GameCanvas.soloStageGoals[i];
            }
            return total;
        }
        return -1;
    }
    
    static {
        // When an entry is mirrored, addObject may replace its kind with column 1 of that kind's
        // row.
        kindTable = new int[][] { { 0, 0, 0, 0 }, { 1, 45 }, { 2, 46 }, { 3, 47 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 8 }, { 8, 0 }, { 33, 10 }, { 34, 0 }, { 35, 12 }, { 36, 0 }, { 37, 14 }, { 38, 0 }, { 39, 0 }, { 40, 0 }, { 41, 0 }, { 9, 0 }, { 10, 0 }, { 11, 0 }, { 12, 0 }, { 13, 0 }, { 14, 0 }, { 15, 36 }, { 16, 37 }, { 17, 38 }, { 21, 39 }, { 25, 40 }, { 26, 41 }, { 22, 42 }, { 23, 43 }, { 24, 44 }, { 52, 0 }, { 53, 0 }, { 54, 0 }, { 18, 0 }, { 19, 0 }, { 20, 0 }, { 27, 0 }, { 31, 0 }, { 32, 0 }, { 28, 0 }, { 29, 0 }, { 30, 0 }, { 246, 0 }, { 247, 0 }, { 248, 0 }, { 42, 0 }, { 43, 0 }, { 44, 0 }, { 45, 0 }, { 46, 0 }, { 47, 0 }, { 48, 0 }, { 49, 0 }, { 50, 0 }, { 51, 0 }, { 270, 0 }, { 271, 0 } };
    }
}
