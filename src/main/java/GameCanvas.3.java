import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game Canvas
public final class GameCanvas extends Canvas implements Runnable {
    public int state;
    public int cursorX;
    public int focusIndex;
    static Sprite[] sprites;
    byte[] puzzleValues;
    public static int[] frameBuffer;
    String[] texts;
    static final byte[] colourTable;
    int health;
    int ammo;
    // screen objects
    Menu[] menu;
    int frameCount;
    static Image backgroundImage;
    public static int screenWidth;
    public static int screenHeight;
    boolean running;
    int lastKey;
    String message;
    int messageTimer;
    public String[] argStrings;
    private boolean actionPending;
    private byte[] specialCells;
    static Image aboutImage;
    public static String lastResult; // result string from ion
    private boolean smsReceived;
    private boolean keyHeld;
    public boolean isLoaded;
    public static FontWrapper fontLarge;
    public static FontWrapper fontSmall;
    static String[] checkKeys;
    static long timeBase;
    private final byte[] lookupTable = new byte[256];
    // expected key hashes; each guarded block only runs when its hash matches
    private static int seedC = -1757983097;
    static int mainScreenId = 1699289242;
    static int seedP = -1620181059;
    /**
     * timeBase is long, so every check subtracts in long arithmetic. The int seeds are widened and
     * must equal that long difference exactly.
     */
    private static long introScreenId = -779149751;
    static int checksumH = 2012448541;

    public GameCanvas() {
        state = -1;
        cursorX = -1;
        health = 0;
        ammo = 0;
        lastKey = -1;
        argStrings = new String[3];
        isLoaded = true;
        // Static, so every construction overwrites the width shared by all instances. For example,
        // a width of 240 with a title width of 10 gives 240 - 50 - 20 = 170.
        screenWidth = Strings.getScreenWidth() - 50 - (GameScreen.getTitleWidth() << 1);
        // For example, a height of 320, a footer of 20 and a title width of 10 give 320 - 20 - 100
        // - 20 = 180.
        screenHeight = Strings.fullImage.getHeight() - Strings.getFooterHeight() - 100 - (GameScreen.getTitleWidth() << 1);
    }

    /**
     * Replaces menu with a fresh 107-slot array and fills slots group by group. A group whose hash
     * check fails leaves its slots null, so code that reads a slot must cope with null.
     */
    public final void buildMenus(int mode) {
        // If this first check fails, nothing is built and menu keeps whatever array it held
        // before, including null on a first call.
        if (introScreenId != hashString(checkKeys[17]) - timeBase) {
            return;
        }
        // The highest slot filled below is 103, so 107 covers every index used here.
        menu = new Menu[107];
        initScreens();
        reset();
        if (mainScreenId == hashString(checkKeys[6]) - timeBase) {
            menu[21] = buildItem(210, 253, null, 12, 5);
            menu[0] = buildItem(210, -1, null, 2, 7);
            menu[0].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[1] = createPanel(2, 1, 255);
            menu[1].addItem(0, 1,
                    Strings.format(Strings.getString(256),
                            new String[]{new StringBuffer().append("").append(DCCafeKakuro.session.userId).toString(),
                                    new StringBuffer().append("").append(DCCafeKakuro.session.getUserName()).toString()}), (Image[]) null, 0);
            menu[1].setPadding(1, 0);
            menu[1].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[5] = buildItem(257, -1, null, 2, 7);
            menu[5].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[6] = buildItem(259, -1, null, 2, 7);
            menu[6].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[3] = buildItem(260, 261, null, 12, 28);
            menu[3].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[4] = buildItem(262, 263, null, 12, 28);
            menu[4].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            // Slot 2 is filled after slots 3 to 6, since slots are independent and order does not
            // matter here.
            menu[2] = buildItem(266, -1, null, 1, 0);
            menu[2].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[10] = createPanel(0, 2, 219);
            menu[10].addInput(0, 1, DCCafeKakuro.session.getUserName(), Strings.getString(231), 255, 1);
            menu[10].setPosition(screenWidth, Strings.fullImage.getHeight() >> 1);
            menu[10].setPadding(1, 0);
            menu[9] = buildItem(230, 233, null, 1, 0);
        }
        if (seedC == hashString(checkKeys[2]) - timeBase) {
            menu[44] = buildItem(212, 254, null, 12, 5);
            menu[70] = createPanel(0, 8, 277);
            if (DCCafeKakuro.hintMode) {
                if (DCCafeKakuro.vibrateEnabled && DCCafeKakuro.playerId != 1 && DCCafeKakuro.puzzle.isComplete()) {
                    menu[70].addItem(0, 0, Strings.getString(220), (Image[]) null, 502);
                }
                if (DCCafeKakuro.playerId == 1) {
                    // True when serverUrl is null or non-empty, so only an empty string skips this
                    // item.
                    if (ServerConfig.serverUrl != null && ServerConfig.serverUrl.length() > 0 || ServerConfig.serverUrl == null) {
                        menu[70].addItem(1, 0, Strings.getString(358), (Image[]) null, 40);
                    }
                } else {
                    menu[70].addItem(1, 0, Strings.getString(224), (Image[]) null, 10);
                    menu[70].addItem(2, 0, Strings.getString(373), (Image[]) null, 513);
                    // Add "Score" panel
                    menu[98] = buildItem(374, 389, null, 2, 7);
                    menu[94] = buildItem(374, 383, null, 1, 0);
                    menu[95] = buildItem(374, 384, null, 1, 0);
                    menu[97] = new Menu();
                    menu[97].setLayout(0, 2, 0);
                    menu[97].setTitle(Strings.getString(374));
                    menu[97].addItem(0, 0, Strings.getString(385), (Image[]) null, 93);
                    menu[97].addItem(1, 0, Strings.getString(386), (Image[]) null, 96);
                    menu[97].setPadding(0, 0);
                    menu[97].setPadding(5, 1);
                    menu[97].setPosition(screenWidth, screenHeight);
                    menu[93] = new Menu();
                    menu[93].setLayout(0, 3, 0);
                    menu[93].setTitle(Strings.getString(374));
                    menu[93].addInput(0, 2, Strings.links[7], Strings.getString(332), 12, 0);
                    menu[93].addItem(1, 0, Strings.getString(331), (Image[]) null, 510);
                    menu[93].setPadding(0, 0);
                    menu[93].setPadding(5, 1);
                    menu[93].setPosition(screenWidth, screenHeight);
                    menu[96] = new Menu();
                    menu[96].setLayout(0, 3, 0);
                    menu[96].setTitle(Strings.getString(374));
                    menu[96].addInput(0, 3, "", Strings.getString(334), 4, 0);
                    menu[96].addItem(1, 0, Strings.getString(331), (Image[]) null, 514);
                    menu[96].setPadding(0, 0);
                    menu[96].setPadding(5, 1);
                    menu[96].setPosition(screenWidth, screenHeight);
                    menu[70].addItem(4, 0, Strings.getString(222), (Image[]) null, 504);
                    menu[70].addItem(5, 0, Strings.getString(221), (Image[]) null, 68);
                    // add menu with input text
                    menu[68] = createPanel(0, 2, 221);
                    menu[68].addInput(0, 1, "", Strings.getString(226), 24, 0);
                    menu[68].setPadding(1, 0);
                    menu[68].setPadding(5, 1);
                    menu[68].addItem(1, 0, Strings.getString(221), (Image[]) null, 503);
                    menu[68].setPosition(screenWidth, screenHeight);
                    menu[37] = buildItem(228, 229, null, 2, 7);
                    addScoreItems();
                }
            }
            // Added whether or not hintMode is set, after any hint-only entries at positions 0 to
            // 2.
            menu[70].addItem(3, 0, Strings.getString(223), (Image[]) null, 71);
            addHintItems();
            // The same bonusAwarded flag also controls the matching entry in slot 74, so the two
            // lists agree.
            if (DCCafeKakuro.bonusAwarded) {
                menu[70].addItem(6, 0, Strings.getString(95), (Image[]) null, 507);
            }
            menu[70].setPadding(0, 0);
            menu[70].setPadding(5, 1);
            menu[70].setPosition(screenWidth, screenHeight);
        }
        // The help list in slot 75 must be created before the addHelpItem calls that add to it.
        if (seedP == hashString(checkKeys[16]) - timeBase) {
            menu[75] = createPanel(0, 10, 267);
            addHelpItem(0, 10, 9);
            addHelpItem(1, 12, 11);
            addHelpItem(2, 14, 13);
            addHelpItem(3, 16, 15);
            addHelpItem(4, 18, 17);
            menu[75].addItem(5, 0, Strings.getString(268), sprites[263], 22);
            if (DCCafeKakuro.hintMode) {
                menu[22] = buildItem(268, 269, null, 0, 5);
            } else {
                menu[22] = buildItem(268, 270, null, 0, 5);
            }
            if (DCCafeKakuro.vibrateEnabled && DCCafeKakuro.hintMode) {
                menu[75].addItem(7, 0, Strings.getString(271), sprites[263], 23);
                menu[23] = buildItem(271, 272, null, 0, 5);
            }
            if (DCCafeKakuro.hintMode) {
                menu[75].addItem(8, 0, Strings.getString(273), sprites[263], 24);
                menu[24] = buildItem(273, 274, null, 0, 5);
            }
            menu[75].setPosition(screenWidth, screenHeight);
            menu[75].setPadding(0, 0);
            menu[75].setPadding(5, 1);
        }
        // Runs its own hash check and fills slots 36, 78 and 79 only when it passes.
        buildOptionsMenu();
        if (mainScreenId == hashString(checkKeys[6]) - timeBase) {
            Menu about = new Menu();
            about.setLayout(1, 3, 1);
            about.setTitle(Strings.getString(214));
            String text;
            // "\\n" in source is a backslash followed by n, two characters, not a newline
            // character.
            if (DCCafeKakuro.hasMoreGames) {
                text = Strings.format(Strings.getString(215), new String[]{new StringBuffer().append("\\n").append(Strings.getString(461)).toString()});
            } else {
                text = Strings.format(Strings.getString(215), new String[]{""});
            }
            about.addItem(0, 1, text, (Image[]) null, 0);
            // aboutImage is static, so it is loaded on the first build and reused on every
            // rebuild.
            if (aboutImage == null) {
                aboutImage = Strings.loadImage(65554);
            }
            about.addItem(1, 1, null, new Image[]{aboutImage}, 0);
            about.addItem(2, 1, Strings.getString(216), (Image[]) null, 0);
            about.setFont(fontSmall);
            about.setPadding(5, 1);
            about.setPosition(screenWidth, screenHeight);
            menu[17] = about;
        }
        // Login panels are built only while logged out and only if slot 35 is still empty, which
        // stops them being rebuilt over an existing entry.
        if (!DCCafeKakuro.session.isLoggedIn() && menu[35] == null) {
            if (checksumH == hashString(checkKeys[18]) - timeBase) {
                menu[35] = buildItem(248, 249, null, 1, 5);
                menu[16] = createPanel(0, 3, 201);
                menu[16].addChoice(0, Strings.getString(205), null, new String[]{Strings.getString(206), Strings.getString(207)}, 501);
                String[] options = {Strings.getString(203), Strings.getString(204)};
                // Shift binds looser than minus, so this halves the difference. A height of 320
                // with a footer of 20 gives (320 - 20) >> 1 = 150.
                int centerY = Strings.fullImage.getHeight() - Strings.getFooterHeight() >> 1;
                menu[16].addChoice(1, Strings.getString(202), null, options, 500);
                menu[16].setPosition(screenWidth, centerY);
                menu[16].setPadding(4, 0);
                menu[16].setPadding(10, 1);
                if (DCCafeKakuro.hintMode) {
                    menu[90] = createPanel(0, 1, 315);
                    menu[90].addInput(0, 0, null, Strings.getString(295), 12, 0);
                    menu[90].setPosition(screenWidth, screenHeight);
                    menu[90].setPadding(3, 0);
                    menu[90].setPadding(5, 1);
                    menu[80] = createPanel(0, 2, 301);
                    menu[80].addItem(0, 0, Strings.getString(308), (Image[]) null, 16);
                    menu[80].addItem(1, 0, Strings.getString(309), (Image[]) null, 83);
                    menu[80].setPosition(screenWidth, screenHeight);
                    menu[80].setPadding(0, 0);
                    menu[80].setPadding(5, 1);
                    menu[83] = new Menu();
                    menu[83].setLayout(0, 3, 0);
                    menu[83].setTitle(Strings.getString(333));
                    menu[83].addInput(0, 0, "", Strings.getString(295), 12, 0);
                    menu[83].addInput(1, 3, "", Strings.getString(334), 4, 0);
                    menu[83].addItem(2, 0, Strings.getString(333), (Image[]) null, 509);
                    menu[83].setPadding(0, 0);
                    menu[83].setPadding(5, 1);
                    // Parsed as (footer + 10) << 1. A footer of 20 gives 60, so a height of 320
                    // places this panel at 260.
                    menu[83].setPosition(screenWidth, Strings.fullImage.getHeight() - (Strings.getFooterHeight() + 10 << 1));
                    menu[83].apply();
                }
            }
        }
        menu[45] = buildItem(112, 113, null, 2, 7);
        if (DCCafeKakuro.hintMode) {
            menu[20] = buildItem(246, 245, null, 1, 0);
            // The two score prompts exist only while the puzzle is unfinished, or always for
            // player 1.
            if (!DCCafeKakuro.puzzle.isComplete() || DCCafeKakuro.playerId == 1) {
                menu[39] = buildItem(250, 251, null, 2, 7);
                menu[40] = buildItem(250, 252, null, 2, 7);
            }
        }
        menu[67] = buildItem(353, -1, null, 1, 0);
        // Increments only when an item is added, so optional entries leave no gaps. With all three
        // flags false the items take indices 0 to 4.
        int itemIndex = 0;
        if (DCCafeKakuro.hasMoreGames) {
            menu[74] = createPanel(0, 8, 371);
        } else {
            menu[74] = createPanel(0, 8, -1);
        }
        if (DCCafeKakuro.hasMoreGames) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(96), sprites[266], 72);
        }
        if (DCCafeKakuro.hasMoreGames) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(372), sprites[260], 508);
        } else {
            menu[74].addItem(itemIndex++, 0, Strings.getString(209), sprites[260], 508);
        }
        menu[74].addItem(itemIndex++, 0, Strings.getString(217), sprites[258], 1001);
        if (DCCafeKakuro.bonusAwarded) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(95), sprites[266], 507);
        }
        if (DCCafeKakuro.vibrateEnabled) {
            menu[74].addItem(itemIndex++, 0, Strings.getString(100), sprites[265], 502);
        }
        menu[74].addItem(itemIndex++, 0, Strings.getString(110), sprites[256], 78);
        menu[74].addItem(itemIndex++, 0, Strings.getString(267), sprites[263], 75);
        // The last add does not increment, because nothing follows it.
        menu[74].addItem(itemIndex, 0, Strings.getString(214), sprites[259], 17);
        // For example, a height of 320, a menu bar of 30 and a footer of 20 give 320 - 30 - 10 -
        // 20 - 20 = 240.
        menu[74].setPosition(screenWidth - 30, Strings.fullImage.getHeight() - DCCafeKakuro.menuBarImage.getHeight() - 10 - 20 - Strings.getFooterHeight());
        menu[74].setPadding(0, 0);
        menu[74].setPadding(6, 1);
        if (DCCafeKakuro.hintMode) {
            menu[41] = buildItem(301, 302, null, 12, 13);
        } else {
            menu[41] = buildItem(301, 303, null, 12, 13);
        }
        menu[42] = buildItem(304, 305, null, 12, 0);
        menu[43] = buildItem(306, 307, null, 1, 0);
        if (DCCafeKakuro.hintMode) {
            menu[76] = buildItem(293, 294, null, 2, 7);
            menu[77] = createPanel(0, 2, 296);
            menu[77].addInput(0, 0, "", Strings.getString(342), 20, 0);
            menu[77].addItem(1, 0, Strings.getString(341), (Image[]) null, 504);
            menu[77].setPadding(1, 0);
            menu[77].setPadding(5, 1);
            menu[77].setPosition(screenWidth, screenHeight);
        }
        if (DCCafeKakuro.hintMode) {
            menu[19] = buildItem(292, 239, null, 2, 7);
            menu[100] = buildItem(402, 403, null, 1, 0);
            menu[101] = buildItem(292, 405, null, 1, 5);
            menu[102] = buildItem(374, 407, null, 2, 7);
            menu[103] = buildItem(374, 123, null, 1, 0);
        }
        menu[99] = new Menu();
        menu[99].setLayout(1, 1, 3);
        menu[99].addItem(0, 1, Strings.getString(120), (Image[]) null, 0);
        menu[99].setPosition(screenWidth, screenHeight);
        menu[99].setPadding(15, 0);
        menu[99].setPadding(-1, 1);
        menu[99].setFont(fontSmall);
        if (DCCafeKakuro.hasMoreGames) {
            String link;
            // The assignment and test run in one step. A null link or the literal "nolink" selects
            // the variant with text 109 and style 0.
            if ((link = Strings.links[9]) != null && !link.equals("nolink")) {
                menu[72] = buildItem(96, 97, null, 20, 5);
            } else {
                menu[72] = buildItem(96, 109, null, 0, 5);
            }
        }
        // Runs only after every slot has been assigned, so it sees the full set for this build.
        updateMenus();
    }

    /**
     * Builds the options list in slot 78, plus the language list in slot 79 when more than one
     * language exists.
     */
    private void buildOptionsMenu() {
        if (seedC != hashString(checkKeys[2]) - timeBase) {
            return;
        }
        Menu options;
        initMenu(options = createPanel(0, 20, 110));
        // The language entry and its list in slot 79 both depend on the same count, so the entry
        // never points at an unbuilt slot.
        if (Strings.languages.length > 1) {
            options.addItem(7, 0, Strings.getString(114), sprites[262], 79);
        }
        options.addItem(8, 0, Strings.getString(247), sprites[268], 36);
        if (DCCafeKakuro.hintMode) {
            menu[36] = buildItem(285, 286, null, 2, 7);
        } else {
            menu[36] = buildItem(285, 287, null, 2, 7);
        }
        // Fixed entries take positions 7 and 8, and GameScreen adds its own entries starting at 9.
        GameScreen.getInstance().addOptionItems(options, 9);
        options.setPosition(screenWidth, screenHeight);
        options.setPadding(0, 0);
        options.setPadding(5, 1);
        menu[78] = options;
        // language selection list
        if (Strings.languages.length > 1) {
            String[][] languages = Strings.languages;
            menu[79] = createPanel(0, languages.length, 114);
            menu[79].setPadding(0, 0);
            menu[79].setPadding(5, 1);
            // One entry per language, labelled with the first column of its row; every entry
            // carries the same value, 101.
            for (int index = 0; index < languages.length; index++) {
                menu[79].addItem(index, 0, languages[index][0], (Image[]) null, 101);
            }
            menu[79].setPosition(screenWidth, screenHeight);
        }
    }

    /**
     * Requires menu[75] to exist already. Each call fills slot 25 + index, so indices 0 to 4 use
     * slots 25 to 29, just below slots 22 to 24 that buildMenus fills next.
     */
    private void addHelpItem(int index, int titleId, int textId) {
        // If this check fails, neither the entry nor its target slot is created.
        if (mainScreenId != hashString(checkKeys[6]) - timeBase) {
            return;
        }
        String text = Strings.getString(textId);
        // Only the fifth help page gets extra text, appended in a fixed order: string 276, then
        // string 275.
        if (index == 4) {
            if (DCCafeKakuro.hintMode) {
                text = new StringBuffer().append(text).append(Strings.getString(276)).toString();
            }
            if (DCCafeKakuro.hintMode && DCCafeKakuro.vibrateEnabled) {
                text = new StringBuffer().append(text).append(Strings.getString(275)).toString();
            }
        }
        // The entry's last argument is the slot filled on the next line, so the entry and its page
        // stay paired.
        menu[75].addItem(index, 0, Strings.getString(titleId), sprites[263], 25 + index);
        menu[25 + index] = buildItem(titleId, -1, null, 0, 5);
        menu[25 + index].addItem(0, 1, text, (Image[]) null, 0);
        menu[25 + index].setPosition(screenWidth, screenHeight);
    }
}
