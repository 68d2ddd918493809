import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int focusIndex;
    public int state;
    public int subState;
    static Sprite[]  sprites;
    byte[]         cellFlags;
    String[]       labels;
    static final byte[] colourTable;
    static final byte[] dataBlockC;
    static final byte[] dataBlockD;
    static final byte[] dataBlockE;
    int selectedIndex;
    static int frameCounter;
    private int animStep;
    int offsetX;
    int offsetY;
    private int targetX;
    private int targetY;
    private int delay;
    private int lastY;
    Menu[]       widgets;
    int bulletCount;
    int counter2;
    int collectCount;
    int activeIndex;
    private int cursorIndex;
    public static int screenWidth;
    public static int screenHeight;
    public String[]       labels2;
    public String[]       helpItems;
    boolean loaded;
    int messageTimer;
    private static final int[][] collisionGrid;
    Menu[]       panels;
    Menu activePanel;
    private int combo;
    int maxScroll;
    static String[] encodedKeys;
    static long timeBase;
    // Guard values: a method only runs when its value equals hashString(encodedKeys[k]) - timeBase
    private static int seedC = -1757983097;
    static long hintKey = -1484669029L;
    private static long actionKey = -2127538284L;
    static long checksumD = 466154309L;
    private static int checksumF = -270746416;
    static int seedP = -1620181059;
    static int checksumH = 2012448541;
    private static long checksumI = -808682139L;

    public final void showStatusMessage() {
        if (checksumD != GameCanvas.hashString(encodedKeys[11]) - timeBase) {
            return;
        }
        if (DCCafeKakuro.puzzle.hasProfile()) {
            this.activePanel = null;
            this.activePanel = new Menu();
            this.activePanel.setStyle(1, 1, 1);
            this.activePanel.setTitle(Strings.format(Strings.getText(355), new String[]{DCCafeKakuro.puzzle.profileName, new StringBuffer().append("").append(DCCafeKakuro.puzzle.stage).toString()}));
            this.activePanel.setSize(Strings.getWidth(), Strings.font.getHeight());
        }
    }

    public final void buildMenu() {
        int n3;
        if (checksumI != GameCanvas.hashString(encodedKeys[19]) - timeBase) {
            return;
        }
        this.labels = new String[14];
        String[] arrstring = this.labels;
        arrstring[0] = Strings.getText(209);
        arrstring = this.labels;
        arrstring[2] = Strings.getText(211);
        this.labels[3] = Strings.getText(212);
        this.labels[4] = Strings.getText(213);
        this.labels[1] = Strings.getText(210);

        // Division runs before the shift, so a width of 240 gives 160. With a 20-wide sprite 251
        // the other limit is 200 and 160 wins. Without the sprite the width is 240 - 15 = 225.
        int nMaxWidth = Strings.getWidth() / 3 << 1;
        if (sprites[251] != null) {
            n3 = nMaxWidth;
            nMaxWidth = Strings.getWidth() - (sprites[251].getWidth() << 1);
            n3 = Math.min(n3, nMaxWidth);
        } else {
            n3 = Strings.getWidth() - (Strings.getWidth() >> 4);
        }

        // Slot 14 stays null. Titles past index 4 are null until set.
        this.panels = new Menu[15];
        int n4 = 0;
        while (n4 < 14) {
            this.panels[n4] = new Menu();
            this.panels[n4].setStyle(2, 1, 1);
            this.panels[n4].setTitle(this.labels[n4]);
            this.panels[n4].setSize(n3, 100);
            ++n4;
        }
        // Slot 11 is rebuilt with an empty title and is later filled by updateSummary.
        this.panels[11] = new Menu();
        this.panels[11].setStyle(2, 1, 1);
        this.panels[11].setTitle("");
        this.panels[11].setSize(n3, 100);
        frameCounter = 2 * this.panels[0].lineHeight;
        this.maxScroll = frameCounter;
    }

    private void markCell(int n) {
        if (hintKey != GameCanvas.hashString(encodedKeys[3]) - timeBase) {
            return;
        }
        // Index 0 and indices of 272 and above are ignored. A cell is only marked while all its
        // flags are clear.
        if (n > 0 && n < 272 && this.cellFlags[n] == 0) {
            this.cellFlags[n] = (byte)(this.cellFlags[n] | 1);
        }
    }

    final void startTransition(int n, int n2, int n3, int n4) {
        if (seedC != GameCanvas.hashString(encodedKeys[2]) - timeBase) {
            return;
        }
        this.offsetX = GameScreen.intToFixed(n);
        this.offsetY = GameScreen.intToFixed(n2);
        // The fixed-point start point is kept here so the move can be measured against where it
        // began.
        this.delay = this.offsetX;
        this.lastY = this.offsetY;
        this.targetX = GameScreen.intToFixed(n3);
        this.targetY = GameScreen.intToFixed(n4);
        this.animStep = 0;
    }

    final void openMenuItem(int n) {
        if (actionKey != GameCanvas.hashString(encodedKeys[5]) - timeBase) {
            return;
        }
        // Moves from the current fixed-point offset towards the chosen unit's position.
        this.startTransition(GameScreen.fixedToInt(this.offsetX), GameScreen.fixedToInt(this.offsetY), DCCafeKakuro.puzzle.getPositionX(n), DCCafeKakuro.puzzle.getPositionY(n));
        this.state = 1001;
        if (seedP == GameCanvas.hashString(encodedKeys[16]) - timeBase) {
            String string;
            int n2;
            if (DCCafeKakuro.player.currentState == 0) {
                DCCafeKakuro.player.currentState = daysElapsed();
            }
            // A stored day of 0 means unset. When the day changes, the popup replaces state 1001.
            // The stored day only advances if a board text id exists, so otherwise the check
            // repeats on the next call.
            if (DCCafeKakuro.player.currentState != daysElapsed()) {
                daysElapsed();
                if ((n2 = GameScreen.instance.getBoardHeight()) != -1) {
                    string = Strings.format(Strings.getText(354), new String[]{Strings.getText(n2)});
                    this.widgets[67].setContent(0, 1, string, (Image[]) null, 0);
                    this.widgets[67].setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.state = 67;
                    DCCafeKakuro.player.currentState = daysElapsed();
                }
            }
        }
        // This runs even when the day popup took over the state.
        this.selectedIndex = n;
        this.panels[this.selectedIndex].activate();
    }

    final void updateSummary() {
        if (checksumF != GameCanvas.hashString(encodedKeys[14]) - timeBase) {
            return;
        }
        this.panels[11].setTitle(DCCafeKakuro.puzzle.units[this.activeIndex].name);
        this.panels[11].setSize(Strings.getWidth() >> 1, 100);
        sprites[253].setFrame(0);
    }

    private void showHintCount() {
        if (seedP != GameCanvas.hashString(encodedKeys[16]) - timeBase) {
            return;
        }
        Clue clue2 = DCCafeKakuro.puzzle.units[this.activeIndex];
        // Picks one of four texts by whether the count is exactly one and whether the clue is
        // complete.
        String string = this.collectCount == 1 ? (clue2.isComplete() ? Strings.format(Strings.getText(320), new String[]{"" + this.collectCount}) : Strings.format(Strings.getText(318), new String[]{"" + this.collectCount})) : (clue2.isComplete() ? Strings.format(Strings.getText(319), new String[]{"" + this.collectCount}) : Strings.format(Strings.getText(317), new String[]{"" + this.collectCount}));
        this.widgets[2].setTitle(clue2.name);
        this.widgets[2].setContent(0, 1, string, (Image[]) null, 0);
        this.widgets[2].setSize(GameCanvas.screenWidth, Strings.font.getHeight() >> 1);
        this.state = 2;
    }

    public static boolean isSpecialTile(int n) {
        if (checksumI != GameCanvas.hashString(encodedKeys[19]) - timeBase) {
            return false;
        }
        // The bounds 11 to 15 are inclusive. A failed guard also yields false.
        if (n >= 11 && n <= 15) {
            return true;
        }
        return false;
    }

    private void showHint2() {
        if (checksumH != GameCanvas.hashString(encodedKeys[18]) - timeBase) {
            return;
        }
        Clue clue2 = DCCafeKakuro.puzzle.units[this.activeIndex];
        int n = -1;
        if (!clue2.isComplete()) {
            int n2;
            // This loop only ends if an incomplete clue still has a hint in 0..24 that exists and
            // has not been shown.
            do {
                n2 = GameScreen.nextRandom() % 25;
            } while (!clue2.hasHint(n2) || clue2.hintShown[n2]);
            n = n2;
            clue2.hintShown[n] = true;
        }
        this.cursorIndex = n;
        ++this.combo;
        // A complete clue, or a sixth hint request in a row, resets the run and shows the count
        // message instead.
        if (this.cursorIndex == -1 || this.combo > 5) {
            this.combo = 0;
            this.showHintCount();
            return;
        }
        String string = DCCafeKakuro.puzzle.getClueTitle(this.activeIndex);
        this.widgets[5].setTitle(string);
        string = Strings.getText(Clue.hintTextIds[this.cursorIndex]);
        if (this.cursorIndex == 3) {
            string = clue2.hintMode(this.cursorIndex) == 1 ? Strings.format(string, new String[]{clue2.getPositiveText(4)}) : Strings.format(string, new String[]{clue2.getNegativeText(4)});
        } else if (this.cursorIndex == 0) {
            boolean bl = clue2.hintMode(this.cursorIndex) == 1;
            String string2;
            // random entry from the clue's own table, or one of the entries it does not hold
            lookup: {
                if (isDemoExpired()) {
                    string2 = null;
                } else {
                    if (bl) {
                        // The clue's item table must not be empty here, or the modulo divides by
                        // zero.
                        int n3 = GameScreen.nextRandom() % clue2.items.size();
                        Enumeration enumeration = clue2.items.keys();
                        int n4 = 0;
                        while (enumeration.hasMoreElements() && n4 <= n3) {
                            Integer n5 = (Integer)enumeration.nextElement();
                            if (n4 == n3) {
                                // Each reward table value is expected to be a Vector whose first
                                // element is the display text.
                                string2 = (String)((Vector)DCCafeKakuro.rewardTable.get(n5)).elementAt(0);
                                break lookup;
                            }
                            ++n4;
                        }
                    } else if (DCCafeKakuro.rewardTable.size() != clue2.items.size()) {
                        // Only entries the clue does not hold are counted. Subtracting the two
                        // sizes gives that count, so with 5 table entries and 2 held, the pick is
                        // 0, 1 or 2. The size check above keeps the modulus from being zero.
                        int n6 = GameScreen.nextRandom() % (DCCafeKakuro.rewardTable.size() - clue2.items.size());
                        Enumeration enumeration = DCCafeKakuro.rewardTable.keys();
                        int n7 = 0;
                        while (enumeration.hasMoreElements() && n7 <= n6) {
                            Integer n8 = (Integer)enumeration.nextElement();
                            // Each held entry pushes both the target and the position forward, so
                            // the target stays the n6-th entry the clue lacks. With held keys at
                            // positions 0 and 2 and a pick of 1, the entry chosen is at position
                            // 3.
                            if (clue2.countOf(n8) > 0) {
                                ++n6;
                                ++n7;
                            } else {
                                if (n7 == n6) {
                                    string2 = (String)((Vector)DCCafeKakuro.rewardTable.get(n8)).elementAt(0);
                                    break lookup;
                                }
                                ++n7;
                            }
                        }
                    }
                    // Reached when no entry was chosen, for example when the clue holds every
                    // table entry. An expired demo yields null instead.
                    string2 = "";
                }
            }
            string = Strings.format(string, new String[]{string2});
        } else if (this.cursorIndex == 1) {
            string = clue2.hintMode(this.cursorIndex) == 1 ? Strings.format(string, new String[]{clue2.getPositiveText(2)}) : Strings.format(string, new String[]{clue2.getNegativeText(2)});
        }
        this.widgets[5].setContent(0, 1, string, (Image[]) null, 0);
        this.widgets[5].setSize(GameCanvas.screenWidth, Strings.font.getHeight() >> 1);
        this.state = 5;
    }

}
