import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public int cursorX;
    public int state;
    public int returnScreen;
    private boolean busy;
    static Sprite[] sprites;
    byte[] cellFlags;
    public static int[] paletteData;
    public static int[] tileValues;
    String[] labels;
    static final byte[] colourTable;
    static final byte[] dataBlockC;
    static final byte[] dataBlockD;
    static final byte[] dataBlockE;
    int selectedIndex;
    static int tickCount;
    private int animStep;
    int offsetX;
    int offsetY;
    int health;
    int ammo;
    Menu[] widgets;
    int bulletCount;
    private boolean gaugeActive;
    int flashTimer;
    int flashLevel;
    int counter;
    static Image canvasImage;
    static Image backgroundImage;
    int collectCount;
    int activeIndex;
    private int cursorIndex;
    public static int frame;
    public String[] helpItems;
    boolean gridValid;
    int lastKey;
    String message;
    int messageTimer;
    public String[] argStrings;
    private int[] slotItems;
    private static final int[][] collisionGrid;
    private int layoutIndex;
    private int elapsedTime;
    Menu[] menuPanels;
    Menu activePanel;
    private boolean actionPending;
    private int overlayTimer;
    private byte[] buffer;
    public static String lastResult;
    private int altScreen;
    private boolean hintMode;
    private boolean pendingRestore;
    private int lastTick;
    private String languageCode;
    private int difficulty;
    static Menu[] buttons;
    private int bonus;
    boolean hasSave;
    static boolean isPaused;
    public boolean isLoaded;
    public static boolean polygonMode;
    private static boolean active;
    public static FontWrapper audioPlayer;
    static String[] checkKeys;
    static long timeBase;
    private Image offscreenImage;
    private static int checkpointKey = -1919310907;
    static long checksumA = -1484669029;
    private static long actionKey = -2127538284;
    static int checksumG = 1699289242;
    static long checksumD = 1841584988;
    static long checksumB = 1402502940;
    private static int checksumC = 551661998;
    static long checksumE = 466154309;
    static long checksumF = -1056868481;

    /**
     * Advances one frame: timers, the active screen's widget, and scripted scrolls. dt is the
     * elapsed time and is subtracted from countdowns. Returns the event code applied this call
     * (see the end), or 0 when the key-table comparison above fails, in which case nothing else
     * runs.
     */
    public final int tick(int dt) {
        // Validate the embedded key table as a tamper check.
        if (checksumLookup(checkKeys[10]) - timeBase != checksumC)
            return 0;

        // Process pending input.
        if (state != -1) {
            // The requested screen is handled once, then state returns to -1 so the same request
            // is not processed on the next tick.
            handleKeyEvent(state);
            state = -1;
        }

        int key = dt;

        GameCanvas _this = this;
        if (checksumG == checksumLookup(checkKeys[6]) - timeBase) {
            // Gauge drain.
            if (_this.gaugeActive) {
                // scaled maps bonus 0..512 linearly onto 0..frame, using >> 9 as a divide by 512.
                // For example, frame 240 and bonus 256 give scaled 120 and bulletCount = min(120,
                // 230) = 120. bonus then grows by dt, so the gauge shrinks over time.
                int budget = frame;
                int scaled = Math.min(_this.bonus, 512) * budget >> 9;
                _this.bonus += key;
                _this.bulletCount = Math.min(budget - scaled, budget - 10);
                // The clamp keeps bulletCount at or above 0. gaugeActive is cleared only when the
                // computed value drops below zero.
                if (_this.bulletCount < 0) {
                    _this.bulletCount = 0;
                    _this.gaugeActive = false;
                }
            }
            // Border flash fade.
            if (_this.flashTimer != 0) {
                // The fade is 35 per tick and does not depend on dt. A level of 140 reaches 0
                // after 4 ticks, and then both fields are zeroed together.
                _this.flashLevel -= 35;
                if (_this.flashLevel <= 0) {
                    _this.flashTimer = 0;
                    _this.flashLevel = 0;
                }
            }
        }

        // "break update" jumps straight to the overlay, sprite and event-code steps at the end, so
        // those run on every path that passes the first comparison.
        update: {
            if (hasSave) {
                // animStep below 1024 means a scroll is still running. stepScroll is called until
                // it reaches 1024.
                if (animStep < 1024) {
                    stepScroll(dt);
                } else {
                    if (cursorX == 8)
                        handleKeyEvent(8);
                    else if (activeIndex == 0)
                        state = 1;
                    else
                        state = 0;
                    // Cleared so the post-scroll routing above runs only once per save scroll.
                    hasSave = false;
                }
            } else if (cursorX < 1000) {
                int elapsed = key;
                GameCanvas sub = this;
                if (checksumG == checksumLookup(checkKeys[6]) - timeBase) {
                    // Answer timer.
                    if (sub.lastKey >= 0) {
                        if (sub.cursorX != 99)
                            sub.lastKey -= elapsed;
                        if (sub.lastKey < 0) {
                            // On screen 5, the chosen answer is compared with the unit's stored
                            // answer. Each match increments collectCount, which is later scored on
                            // screen 2.
                            if (sub.cursorX == 5) {
                                if (DCCafeKakuro.puzzle.units[sub.activeIndex].getAnswer(sub.cursorIndex) == sub.messageTimer) {
                                    sub.collectCount++;
                                    sub.state = 3;
                                } else {
                                    sub.state = 4;
                                }
                            } else {
                                Clue playerBoard = DCCafeKakuro.player;
                                int slot = sub.cursorIndex;
                                // Only slots 5 and up are written, and only while not locked and
                                // within the values array. Slots 0 to 4 are never set here.
                                if (!isLocked() && slot >= 5 && slot < playerBoard.values.length) {
                                    playerBoard.values[slot] = sub.messageTimer;
                                }
                                sub.showHint2();
                            }
                        }
                    }
                    // Tour screen 41 advances one layout row per finished scroll and stops at the
                    // last row. Targets are grid cells scaled to pixels: an entry of {3, 5}
                    // scrolls to (72, 60).
                    if (sub.cursorX == 41) {
                        // Advance the tour step once the scroll has finished.
                        if (sub.animStep < 1024) {
                            sub.stepScroll(elapsed);
                        } else if (sub.layoutIndex < collisionGrid.length - 1) {
                            sub.layoutIndex++;
                            sub.startTransition(
                                    GameScreen.fixedToInt(sub.offsetX),
                                    GameScreen.fixedToInt(sub.offsetY),
                                    collisionGrid[sub.layoutIndex][0] * 24,
                                    collisionGrid[sub.layoutIndex][1] * 12);
                        }
                    }
                    int[] btn = sub.widgets[sub.cursorX].update(DCCafeKakuro.frameTime);
                    if (btn != null) {
                        // Any widget event clears busy. Commands 5 and 15 set it again below.
                        sub.busy = false;
                    }
                    // "break dispatch" leaves the command switch and skips the screen-16 and
                    // special-tile checks below it. Only a plain "break" reaches those checks:
                    // command 10, and command 28 (or 30 falling into it) when the screen is not 3
                    // or 4.
                    dispatch: {
                        // btn[0] == 0 marks a command whose id is in btn[1]. btn[0] == 1, handled
                        // further down, marks a list or item choice whose value is in btn[1]. A
                        // null btn means the widget produced no event this frame.
                        if (btn != null && btn[0] == 0) {
                            switch (btn[1]) {
                            case 1:
                                if (sub.cursorX == 43) {
                                    sub.isLoaded = true;
                                    sub.openMenuItem(0);
                                    sub.health = 20;
                                    break dispatch;
                                }
                                if (sub.cursorX == 7) {
                                    sub.state = 70;
                                    break dispatch;
                                }
                                if (sub.cursorX == 9) {
                                    sub.state = 70;
                                    break dispatch;
                                }
                                if (sub.cursorX == 105) {
                                    sub.state = 78;
                                    break dispatch;
                                }
                                if (sub.cursorX == 35) {
                                    if (DCCafeKakuro.hintMode) {
                                        sub.state = 80;
                                        break dispatch;
                                    }
                                    sub.state = 16;
                                    break dispatch;
                                }
                                if (sub.cursorX == 1) {
                                    sub.state = 1002;
                                    break dispatch;
                                }
                                if (sub.cursorX == 2) {
                                    // progressMade is set only when at least one answer was
                                    // correct.
                                    if (sub.collectCount > 0) {
                                        DCCafeKakuro.progressMade = true;
                                    }
                                    Clue scorer = DCCafeKakuro.player;
                                    int correct = sub.collectCount;
                                    // Each correct answer is worth 25 points, so 4 correct add 100
                                    // to the score and 4 to solvedCount.
                                    scorer.addScore(correct * 25);
                                    scorer.solvedCount += correct;
                                    scorer.changed = true;
                                    // A level-up rebuilds the layout before returning to screen
                                    // 1002.
                                    if (DCCafeKakuro.player.checkLevelUp()) {
                                        sub.rebuildLayout();
                                    }
                                    sub.state = 1002;
                                    break dispatch;
                                }
                                if (sub.cursorX == 101) {
                                    sub.health = 22;
                                    break dispatch;
                                }
                                if (sub.cursorX == 67) {
                                    sub.state = 1001;
                                    break dispatch;
                                }
                                // Screens 83, 16, 82, 68, 89 and 47 to 63 open nothing on command
                                // 1. Every other unmatched screen opens the currently selected
                                // menu item.
                                if (sub.cursorX != 83 && sub.cursorX != 16 && sub.cursorX != 82
                                        && sub.cursorX != 68 && sub.cursorX != 89
                                        && (sub.cursorX < 47 || sub.cursorX > 63)) {
                                    sub.openMenuItem(sub.selectedIndex);
                                }
                                break dispatch;
                            case 2:
                                if (sub.cursorX == 45) {
                                    GameMidlet.instance.finished = true;
                                    break dispatch;
                                }
                                if (sub.cursorX == 19) {
                                    sub.handleKey(5);
                                    break update;
                                }
                                if (sub.cursorX == 18) {
                                    sub.handleKey(5);
                                    break dispatch;
                                }
                                if (sub.cursorX == 46) {
                                    String bn = Strings.format(
                                            Strings.getString(321),
                                            new String[]{DCCafeKakuro.puzzle.saveTag});
                                    SmsScreen.menuTitle = bn;
                                    SmsScreen.smsText = Strings.format(
                                            Strings.getString(347),
                                            new String[]{DCCafeKakuro.puzzle.saveTag});
                                    sub.openMenuItem(0);
                                    sub.health = 2;
                                    break dispatch;
                                }
                                if (sub.cursorX == 39 || sub.cursorX == 40) {
                                    DCCafeKakuro.playMode = 0;
                                    DCCafeKakuro.pendingLogin = false;
                                    sub.health = 6;
                                    break dispatch;
                                }
                                // A new answer starts only when no countdown is running (lastKey
                                // <= 0). 1500 is counted down by dt at the answer-timer step
                                // above. Command 7 does the same with answer 2.
                                if ((sub.cursorX == 5 || sub.cursorX == 6) && sub.lastKey <= 0) {
                                    sub.lastKey = 1500;
                                    sub.messageTimer = 1;
                                    sub.message = Strings.getString(72);
                                    Strings.reset();
                                    break dispatch;
                                }
                                if (sub.cursorX == 0) {
                                    int hintScore = 0;
                                    Clue hPuzzle = DCCafeKakuro.puzzle.units[sub.activeIndex];
                                    Clue hPlayer = DCCafeKakuro.player;
                                    // Clear cell pencil marks.
                                    hPuzzle.marks = new boolean[25];
                                    // Hint 0: random, only while entries remain.
                                    if (hPuzzle.getLength() > 0
                                            && hPuzzle.entries.size() < DCCafeKakuro.rewardTable.size()) {
                                        boolean more = (GameScreen.nextRandom() & 1) == 1;
                                        hintScore = more ? 1 : 2;
                                    } else {
                                        hintScore = 2;
                                    }
                                    if (DCCafeKakuro.rewardTable.size() == hPuzzle.entries.size()) {
                                        hintScore = 1;
                                    }
                                    hPuzzle.values[0] = hintScore;

                                    // Hint 1: random coin flip.
                                    hintScore = (GameScreen.nextRandom() & 1) == 1 ? 1 : 2;
                                    hPuzzle.values[1] = hintScore;

                                    // Hint 2: sum comparison.
                                    hintScore = hPuzzle.getSum() > hPlayer.getSum() ? 1 : 2;
                                    hPuzzle.values[2] = hintScore;

                                    // Hint 3: random coin flip.
                                    hintScore = (GameScreen.nextRandom() & 1) == 1 ? 1 : 2;
                                    hPuzzle.values[3] = hintScore;

                                    // Hint 4: length comparison.
                                    hintScore = hPuzzle.getLength() > hPlayer.getLength() ? 1 : 2;
                                    hPuzzle.values[4] = hintScore;

                                    sub.showHint2();
                                    break dispatch;
                                }
                                if (sub.cursorX == 36) {
                                    sub.activePanel = null;
                                    sub.actionPending = false;
                                    sub.health = 4;
                                    break dispatch;
                                }
                                if (sub.cursorX == 76) {
                                    sub.state = 77;
                                    break dispatch;
                                }
                                if (sub.cursorX == 102) {
                                    sub.showStatus();
                                    sub.pendingRestore = true;
                                    sub.state = 93;
                                }
                                break dispatch;
                            case 5:
                                // busy is set before routing; the next widget event clears it.
                                sub.busy = true;
                                if (sub.cursorX == 79) {
                                    sub.state = 78;
                                } else if (sub.cursorX == 90) {
                                    sub.state = 16;
                                } else if (sub.cursorX == 80) {
                                    sub.state = 41;
                                } else if (sub.cursorX == 78) {
                                    sub.state = 74;
                                    resetScreens();
                                    sub.health = 21;
                                } else if (sub.cursorX == 17 || sub.cursorX == 75 || sub.cursorX == 72) {
                                    sub.state = 74;
                                } else if (sub.cursorX == 89) {
                                    sub.state = 69;
                                } else if (DCCafeKakuro.hintMode
                                        && (sub.cursorX == 69 || sub.cursorX == 82
                                            || sub.cursorX == 71 || sub.cursorX == 68)) {
                                    sub.state = 70;
                                } else if (!DCCafeKakuro.hintMode && sub.cursorX == 71) {
                                    if (!DCCafeKakuro.bonusAwarded) {
                                        sub.openMenuItem(sub.selectedIndex);
                                    } else {
                                        sub.state = 70;
                                    }
                                } else if (sub.cursorX == 97 || sub.cursorX == 98) {
                                    sub.state = 82;
                                } else if (sub.cursorX == 96) {
                                    sub.state = 97;
                                } else if (sub.cursorX == 93) {
                                    if (DCCafeKakuro.loginStage == 0) {
                                        if (sub.pendingRestore) {
                                            sub.pendingRestore = false;
                                            sub.state = 102;
                                        } else {
                                            sub.state = 82;
                                        }
                                    } else {
                                        sub.state = 97;
                                    }
                                } else if (sub.cursorX == 22 || sub.cursorX == 23 || sub.cursorX == 24
                                        || (sub.cursorX >= 25 && sub.cursorX <= 34)) {
                                    sub.state = 75;
                                } else if (sub.cursorX == 86) {
                                    sub.state = 85;
                                } else if (sub.cursorX >= 47 && sub.cursorX <= 63) {
                                    if (DCCafeKakuro.hintMode && DCCafeKakuro.playMode != 1) {
                                        sub.state = 86;
                                    } else {
                                        sub.state = 85;
                                    }
                                } else if (sub.cursorX == 35) {
                                    sub.state = 41;
                                } else if (sub.cursorX == 104) {
                                    // Screen 104 returns to the picker screen saved in lastTick
                                    // when an over-limit value was chosen.
                                    sub.state = sub.lastTick;
                                } else if (sub.cursorX == 83) {
                                    sub.state = 80;
                                } else if (sub.cursorX == 92) {
                                    sub.state = 91;
                                } else if (sub.cursorX == 101) {
                                    // Returns to the screen saved in altScreen before the login
                                    // detour to screen 101.
                                    sub.state = sub.altScreen;
                                } else if (sub.cursorX == 91) {
                                    sub.health = 15;
                                    sub.state = 85;
                                } else {
                                    sub.openMenuItem(sub.selectedIndex);
                                }
                                break dispatch;
                            case 6:
                                sub.state = 45;
                                break dispatch;
                            case 7:
                                if (sub.cursorX == 45) {
                                    sub.state = 74;
                                } else if (sub.cursorX == 36) {
                                    sub.state = 78;
                                } else if (sub.cursorX == 19) {
                                    sub.state = 1004;
                                    sub.health = 20;
                                } else if ((sub.cursorX == 5 || sub.cursorX == 6) && sub.lastKey <= 0) {
                                    sub.lastKey = 1500;
                                    sub.message = Strings.getString(77);
                                    sub.messageTimer = 2;
                                    Strings.reset();
                                } else if (sub.cursorX == 76) {
                                    if (!DCCafeKakuro.player.isReady()) {
                                        sub.state = 35;
                                    } else if (!DCCafeKakuro.puzzle.hasProfile()) {
                                        sub.state = 40;
                                    }
                                } else if (sub.cursorX == 0) {
                                    sub.state = 1002;
                                } else if (sub.cursorX == 102) {
                                    sub.state = 103;
                                } else {
                                    if (sub.cursorX == 40) {
                                        sub.health = 20;
                                    }
                                    sub.openMenuItem(sub.selectedIndex);
                                    break update;
                                }
                                break dispatch;
                            case 10:
                                break;
                            case 12:
                                if (sub.cursorX == 21) {
                                    sub.state = 39;
                                } else if (sub.cursorX == 44) {
                                    sub.state = 40;
                                } else if (sub.cursorX == 41) {
                                    if (DCCafeKakuro.hintMode) {
                                        sub.state = 80;
                                    } else {
                                        sub.state = 16;
                                    }
                                } else if (sub.cursorX == 42) {
                                    sub.state = 43;
                                } else if (sub.cursorX == 3 || sub.cursorX == 4) {
                                    // Cell indices below 5 do not name a slot, so a random slot is
                                    // drawn instead. The draw repeats nextRandom() % 20 + 5 until
                                    // isFilled is false, and it is attempted only after some slot
                                    // from 5 up was seen holding 0. A cursorIndex of -1 means no
                                    // blank was found.
                                    int cellIdx = sub.cursorIndex;
                                    if (cellIdx < 5) {
                                        // Pick a random empty slot, if any.
                                        Clue enPuzzle = DCCafeKakuro.player;
                                        int hasBlank = 0;
                                        for (int i = 5; i < enPuzzle.values.length; i++) {
                                            if (enPuzzle.values[i] == 0)
                                                hasBlank = 1;
                                        }

                                        int random = -1;
                                        if (hasBlank != 0) {
                                            do {
                                                random = (GameScreen.nextRandom() % 20) + 5;
                                            } while (enPuzzle.isFilled(random));
                                        }

                                        sub.cursorIndex = random;
                                        if (sub.cursorIndex != -1) {
                                            // The label string id is the slot's labelIds entry
                                            // plus 1.
                                            sub.widgets[6].setItem(0, 1,
                                                    Strings.getString(Clue.labelIds[sub.cursorIndex] + 1),
                                                    null, 0);
                                            sub.widgets[6].setPosition(frame,
                                                    Strings.fontImage.getHeight() >> 1);
                                            sub.state = 6;
                                        } else {
                                            sub.showHint2();
                                        }
                                        break dispatch;
                                    }
                                    // For a real slot, the entry prompt is shown only if that slot
                                    // is still empty; a filled slot goes straight to the hint
                                    // screen.
                                    if (!DCCafeKakuro.player.isFilled(cellIdx)) {
                                        sub.widgets[6].setItem(0, 1,
                                                Strings.getString(Clue.labelIds[sub.cursorIndex] + 1),
                                                null, 0);
                                        sub.widgets[6].setPosition(frame,
                                                Strings.fontImage.getHeight() >> 1);
                                        sub.state = 6;
                                    } else {
                                        sub.showHint2();
                                    }
                                } else if (sub.cursorX == 82) {
                                    sub.state = 97;
                                }
                                break dispatch;
                            case 13:
                                sub.state = 74;
                                break dispatch;
                            case 14:
                                if (sub.cursorX == 8) {
                                    sub.openMenuItem(0);
                                }
                                break dispatch;
                            case 15:
                                sub.busy = true;
                                if (sub.cursorX == 99) {
                                    // pendingRequest selects the return path from screen 99: 12
                                    // returns with event 3, and 5 jumps directly to screen 85 with
                                    // event 17. Otherwise returnScreen is used, and most targets
                                    // also reset the screens.
                                    if (DCCafeKakuro.pendingRequest == 12) {
                                        sub.health = 3;
                                        sub.state = sub.returnScreen;
                                    } else if (DCCafeKakuro.pendingRequest == 5) {
                                        sub.health = 17;
                                        sub.cursorX = 85;
                                    } else if (sub.returnScreen != 91 && sub.returnScreen != 92) {
                                        sub.state = sub.returnScreen;
                                        if (sub.returnScreen != 78 && sub.returnScreen != 36
                                                && sub.returnScreen != 79 && sub.returnScreen != 105) {
                                            resetScreens();
                                        }
                                    } else {
                                        if (sub.returnScreen == 91) {
                                            sub.health = 12;
                                        }
                                        if (sub.returnScreen == 92) {
                                            sub.health = 13;
                                        }
                                        sub.state = sub.returnScreen;
                                    }
                                }
                                break dispatch;
                            case 20:
                                if (sub.cursorX == 72) {
                                    String link = Strings.config[9];
                                    // The configured value "nolink" means no link is opened.
                                    if (!link.equals("nolink")) {
                                        DCCafeKakuro.openLink(link);
                                    }
                                }
                                break dispatch;
                            case 30:
                                // Command 30 on screen 82 goes to 93. On any other screen it falls
                                // through into the command 28 handling.
                                if (sub.cursorX == 82) {
                                    sub.state = 93;
                                    break dispatch;
                                }
                                // fall through
                            case 28:
                                if (sub.cursorX == 3 || sub.cursorX == 4) {
                                    sub.applySelection();
                                    break dispatch;
                                }
                                break;
                            case 29:
                                sub.handleKey(5);
                                break dispatch;
                            case 102:
                                // difficulty was set when the popup was built at screen 1000: 5
                                // marks the hint popup and 25 marks the hotc popup.
                                if (sub.difficulty == 5) {
                                    sub.handleKey(5);
                                    break dispatch;
                                }
                                if (sub.difficulty == 25) {
                                    try {
                                        DCCafeKakuro.openLink(DCCafeKakuro.hotcUrl);
                                    } catch (Exception e1) {
                                        DCCafeKakuro.hasHotc = false;
                                        DCCafeKakuro.hotcPending = false;
                                    }
                                }
                                break dispatch;
                            default:
                                break dispatch;
                            }

                            // Reached only through a plain "break" out of the switch. Screen 16
                            // either pushes the pending menu (hint mode) or clears the player and
                            // restarts the layout scroll through 1004.
                            if (sub.cursorX == 16) {
                                if (DCCafeKakuro.hintMode) {
                                    if (DCCafeKakuro.pendingMenu == null) {
                                        sub.state = 90;
                                        break update;
                                    }
                                    pushMenu(DCCafeKakuro.pendingMenu);
                                    DCCafeKakuro.pendingMenu = null;
                                    sub.health = 18;
                                    break update;
                                }
                                DCCafeKakuro.player.clearAll();
                                sub.rebuildLayout();
                                sub.state = 1004;
                                break update;
                            }
                            // With player data present, a profile and playMode other than 1, this
                            // goes to screen 19. Otherwise the scroll screen 1004 runs, and health
                            // 20 is requested only if player data exists.
                            if (isSpecialTile(sub.cursorX)) {
                                if (DCCafeKakuro.player.hasAny() && DCCafeKakuro.puzzle.hasProfile()
                                        && DCCafeKakuro.playMode != 1) {
                                    sub.state = 19;
                                    break update;
                                }
                                if (DCCafeKakuro.player.hasAny()) {
                                    sub.health = 20;
                                }
                                sub.state = 1004;
                                break update;
                            }
                        }
                    }
                    if (btn != null && btn[0] == 1) {
                        // Screens 11 to 15 are five value pickers mapped to player indices 0 to 4.
                        // A value above getMax sends the user to screen 104, and lastTick records
                        // which picker to return to.
                        if (sub.cursorX >= 11 && sub.cursorX <= 15) {
                            int letterIdx = sub.cursorX - 11;
                            if (btn[1] > DCCafeKakuro.player.getMax()) {
                                sub.lastTick = sub.cursorX;
                                sub.state = 104;
                            } else if (btn[1] != DCCafeKakuro.player.getValue(letterIdx)) {
                                DCCafeKakuro.player.setValue(letterIdx, btn[1]);
                                // prev is read before slotItems is updated below, so the marker
                                // sprite can be moved from the previous item to the newly selected
                                // one.
                                int prev = sub.slotItems[sub.cursorX - 11];
                                int curr = sub.widgets[sub.cursorX].selected;
                                sub.widgets[sub.cursorX].itemSprites[curr] = sprites[240];
                                sub.widgets[sub.cursorX].itemSprites[prev] = null;
                                Clue.onPuzzleComplete(btn[1], false);
                                // slotItems remembers which item in this picker carries the marker
                                // sprite.
                                sub.slotItems[sub.cursorX - 11] = curr;
                                sub.widgets[sub.cursorX].setIndex(curr);
                                sub.widgets[sub.cursorX].setPosition(
                                        sub.widgets[sub.cursorX].posX,
                                        sub.widgets[sub.cursorX].posY);
                                sub.widgets[sub.cursorX].refresh();
                            }
                        } else {
                            switch (sub.cursorX) {
                            case 16:
                                if (btn[1] == 500) {
                                    int idx = sub.widgets[16].values[1];
                                    DCCafeKakuro.player.current = idx;
                                } else if (btn[1] == 501) {
                                    int idx = sub.widgets[16].values[0];
                                    DCCafeKakuro.player.selected = idx;
                                }
                                break;
                            case 68:
                                if (btn[1] == 503) {
                                    sub.handleKey(8);
                                    sub.argStrings[0] = sub.widgets[68].getText(0);
                                }
                                break;
                            case 69:
                                if (btn[1] == 89) {
                                    sub.state = btn[1];
                                } else if (btn[1] == 505) {
                                    sub.handleKey(10);
                                } else {
                                    sub.handleKey(9);
                                    sub.argStrings[0] = sub.helpItems[btn[1]];
                                }
                                break;
                            case 70:
                                if (btn[1] == 504) {
                                    // While pendingLogin is set, these commands detour to login
                                    // screen 101, and altScreen records where to return.
                                    if (DCCafeKakuro.pendingLogin) {
                                        sub.altScreen = sub.cursorX;
                                        sub.state = 101;
                                    } else {
                                        sub.restoreDefaults();
                                        sub.state = 69;
                                    }
                                } else if (DCCafeKakuro.vibrateEnabled && btn[1] == 502) {
                                    SmsScreen.menuTitle = Strings.format(
                                        Strings.getString(321),
                                        new String[]{DCCafeKakuro.puzzle.saveTag});
                                    SmsScreen.smsText = Strings.format(
                                        Strings.getString(347),
                                        new String[]{DCCafeKakuro.puzzle.saveTag});
                                    sub.state = 70;
                                    sub.health = 2;
                                } else if (DCCafeKakuro.bonusAwarded && btn[1] == 507) {
                                    sub.state = 70;
                                    sub.health = 3;
                                } else if (btn[1] == 513) {
                                    sub.showStatus();
                                    sub.state = 82;
                                } else if (btn[1] == 68) {
                                    if (DCCafeKakuro.pendingLogin) {
                                        sub.altScreen = sub.cursorX;
                                        sub.state = 101;
                                    } else {
                                        sub.state = btn[1];
                                    }
                                } else {
                                    sub.state = btn[1];
                                }
                                break;
                            case 74:
                                if (btn[1] == 506) {
                                    sub.handleKey(5);
                                } else if (DCCafeKakuro.bonusAwarded && btn[1] == 507) {
                                    sub.state = 74;
                                    sub.health = 3;
                                } else if (DCCafeKakuro.vibrateEnabled && btn[1] == 502) {
                                    SmsScreen.menuTitle = Strings.getString(98);
                                    SmsScreen.smsText = Strings.getString(348);
                                    sub.state = 74;
                                    sub.health = 2;
                                    sub.busy = true;
                                } else if (btn[1] == 508) {
                                    sub.state = 74;
                                    sub.health = 1;
                                } else if (btn[1] == 518) {
                                    sub.health = 31;
                                } else if (btn[1] == 1001
                                        && !DCCafeKakuro.player.isReady()) {
                                    sub.state = 1003;
                                } else {
                                    sub.state = btn[1];
                                }
                                break;
                            case 75:
                                sub.state = btn[1];
                                break;
                            case 77:
                                if (btn[1] == 504
                                        && sub.widgets[77].getText(0).length() > 0) {
                                    sub.handleKey(6);
                                    lastResult = sub.widgets[77].getText(0);
                                }
                                break;
                            case 78:
                                if (btn[1] == 102) {
                                    Strings.storeName(sub.widgets[78].values[4]);
                                    Strings.storeValue(sub.widgets[78].values[4]);
                                    Strings.setFlags(65559);
                                } else if (btn[1] == 79) {
                                    sub.state = 79;
                                } else if (btn[1] == 36) {
                                    sub.state = 36;
                                } else {
                                    GameScreen.getInstance().saveBoard(btn);
                                }
                                break;
                            case 79:
                                // The chosen board index is stored before the string slot is reset
                                // and switched to it.
                                DCCafeKakuro.selectedBoard = sub.widgets[79].selected;
                                Strings.reset();
                                Strings.setSlot(DCCafeKakuro.selectedBoard);
                                DCCafeKakuro.hasHotc = false;
                                sub.state = 78;
                                sub.health = 19;
                                break;
                            case 83:
                                if (btn[1] == 509) {
                                    sub.argStrings[0] = sub.widgets[83].getText(0);
                                    sub.argStrings[1] = sub.widgets[83].getText(1);
                                    sub.health = 7;
                                    DCCafeKakuro.pendingLogin = false;
                                    polygonMode = false;
                                }
                                break;
                            case 85:
                                if (btn[1] == 511) {
                                    GameCanvas self = sub;
                                    if (checkpointKey == checksumLookup(checkKeys[0]) - timeBase) {
                                        if (!DCCafeKakuro.player.isReady()) {
                                            self.state = 35;
                                        } else if (!DCCafeKakuro.puzzle.hasProfile()) {
                                            self.state = 39;
                                        } else {
                                            self.handleKey(12);
                                        }
                                    }
                                } else if (btn[1] == 516) {
                                    sub.state = 85;
                                    sub.health = 17;
                                } else {
                                    sub.state = btn[1];
                                }
                                break;
                            case 89:
                                if (btn[1] == 504
                                        && sub.widgets[89].getText(0).length() > 0) {
                                    sub.handleKey(9);
                                    sub.argStrings[0] = sub.widgets[89].getText(0);
                                }
                                break;
                            case 91:
                                if (btn[1] == 512) {
                                    sub.handleKey(13);
                                    // The selected index is passed on as its decimal string.
                                    sub.argStrings[0] = "" + sub.widgets[91].selected;
                                }
                                break;
                            case 93:
                                if (btn[1] == 510) {
                                    sub.argStrings[0] = sub.widgets[93].getText(0);
                                    sub.health = 11;
                                }
                                break;
                            case 96:
                                if (btn[1] == 514) {
                                    sub.argStrings[0] = DCCafeKakuro.player.name;
                                    sub.argStrings[1] = sub.widgets[96].getText(0);
                                    sub.health = 14;
                                }
                                break;
                            case 97:
                                if (btn[1] == 515) {
                                    if (DCCafeKakuro.loginStage == 2) {
                                        sub.state = 96;
                                    } else {
                                        sub.handleKey(16);
                                    }
                                } else {
                                    sub.state = btn[1];
                                }
                                break;
                            default:
                                if (btn[1] > 0)
                                    sub.state = btn[1];
                                break;
                            }
                        }
                    }
                }
            } else {
                int elapsed = key;
                GameCanvas sub = this;
                // The whole scripted-screen block is skipped when this key-table comparison fails.
                if (checksumF == checksumLookup(checkKeys[13]) - timeBase) {
                    switch (sub.cursorX) {
                    // Popup priority is: the hint popup first, then a pending hotc popup, then a
                    // random pick from nextRandom() % 9. A value of 8, or any value whose
                    // conditions fail, shows no popup and opens menu item 0.
                    case 1000: {
                        // Pick an optional popup to show before the menu.
                        GameCanvas popupSource = sub;
                        if (checksumB == checksumLookup(checkKeys[9]) - timeBase) {
                            String showpopup = null;
                            popupSource.languageCode = null;
                            popupSource.difficulty = -1;
                            // In hint mode the hint popup is considered at most once per
                            // activation: active is cleared, and puzzle.locked is set whether or
                            // not the popup is shown.
                            if (DCCafeKakuro.hintMode
                                    && DCCafeKakuro.playMode != 1) {
                                if (active && !DCCafeKakuro.puzzle.locked) {
                                    if (DCCafeKakuro.puzzle.canUseHint(true)) {
                                        showpopup = Strings.getString(240);
                                        popupSource.languageCode = Strings.getString(87);
                                        popupSource.difficulty = 5;
                                    } else {
                                        DCCafeKakuro.puzzle.adjustHints(false);
                                    }
                                    DCCafeKakuro.puzzle.locked = true;
                                }
                                active = false;
                            }
                            if (showpopup == null && DCCafeKakuro.hotcPending) {
                                DCCafeKakuro.hotcPending = false;
                                showpopup = DCCafeKakuro.hotcCode;
                                if (DCCafeKakuro.hotcLabel != null) {
                                    popupSource.languageCode = DCCafeKakuro.hotcLabel;
                                    popupSource.difficulty = 25;
                                }
                            }
                            if (showpopup == null) {
                                int rand = GameScreen.nextRandom() % 9;
                                if (DCCafeKakuro.bonusAwarded && rand == 0) {
                                    showpopup = Strings.getString(362);
                                } else if (DCCafeKakuro.hintMode
                                        && DCCafeKakuro.puzzle.hasProfile()
                                        && DCCafeKakuro.vibrateEnabled
                                        && rand == 1) {
                                    if (DCCafeKakuro.puzzle.hiddenCount > 0) {
                                        showpopup = Strings.getString(363);
                                    } else {
                                        showpopup = Strings.getString(364);
                                    }
                                } else if (DCCafeKakuro.hasHotc && rand >= 2 && rand <= 4) {
                                    showpopup = DCCafeKakuro.hotcCode;
                                    if (DCCafeKakuro.hotcLabel != null)
                                        popupSource.languageCode = DCCafeKakuro.hotcLabel;
                                } else if (DCCafeKakuro.hintMode
                                        && DCCafeKakuro.puzzle.hasProfile()
                                        && rand == 5) {
                                    showpopup = Strings.getString(368);
                                } else if (rand == 6) {
                                    showpopup = Strings.getString(367);
                                } else if (rand == 7) {
                                    showpopup = Strings.getString(366);
                                }
                            }
                            if (showpopup != null) {
                                String fmt = Strings.format(showpopup,
                                        new String[]{DCCafeKakuro.player.name});
                                // widgets[8] is rebuilt on every use. String slot 102 carries the
                                // optional extra button label, and the choice between difficulty 5
                                // and 25 decides what command 102 does.
                                popupSource.widgets[8] = createPanel(2, 1, -1);
                                popupSource.widgets[8].setItem(0, 1, fmt, null, 0);
                                popupSource.widgets[8].setFlag(14, 0);
                                if (popupSource.languageCode != null) {
                                    Strings.put(102, popupSource.languageCode);
                                    popupSource.widgets[8].setFlag(102, 0);
                                    if (popupSource.difficulty == 5)
                                        popupSource.widgets[8].setFlag(14, 1);
                                }
                                popupSource.widgets[8].setPosition(
                                        frame, Strings.fontImage.getHeight() >> 1);
                                popupSource.state = 8;
                            } else {
                                popupSource.openMenuItem(0);
                            }
                        }
                        break;
                    }

                    case 1001:
                        // Main menu.
                        DCCafeKakuro.puzzle.advanceTimers(DCCafeKakuro.frameTime);
                        sprites[251].update(DCCafeKakuro.frameTime);
                        sprites[252].update(DCCafeKakuro.frameTime);
                        sprites[250].update(DCCafeKakuro.frameTime);
                        sprites[249].update(DCCafeKakuro.frameTime);
                        sub.menuPanels[sub.selectedIndex].update(DCCafeKakuro.frameTime);
                        if (sub.animStep < 1024)
                            sub.stepScroll(elapsed);
                        // isPaused acts as a one-shot "item confirmed" flag. It is cleared after
                        // the selection is routed, even when the key comparison fails.
                        if (isPaused) {
                            GameCanvas chkSub = sub;
                            if (actionKey == checksumLookup(checkKeys[5]) - timeBase) {
                                chkSub.busy = false;
                                switch (chkSub.selectedIndex) {
                                case 0:
                                    chkSub.state = 1001;
                                    chkSub.health = 1;
                                    break;
                                case 1:
                                    // cursorIndex is reset to 0 before play starts from item 1.
                                    chkSub.cursorIndex = 0;
                                    if (!DCCafeKakuro.puzzle.hasProfile()) {
                                        chkSub.state = 21;
                                    } else {
                                        chkSub.state = 1002;
                                    }
                                    break;
                                case 2:
                                    if (!DCCafeKakuro.player.isReady()) {
                                        chkSub.state = 35;
                                    } else {
                                        DCCafeKakuro.player.reset();
                                        chkSub.state = 11;
                                    }
                                    break;
                                case 3:
                                    if (!DCCafeKakuro.player.isReady()) {
                                        chkSub.state = 35;
                                    } else if (DCCafeKakuro.bonusAwarded || DCCafeKakuro.hintMode) {
                                        if (DCCafeKakuro.playMode == 1) {
                                            chkSub.state = 70;
                                        } else if (polygonMode) {
                                            chkSub.state = 76;
                                            polygonMode = false;
                                        } else if (!DCCafeKakuro.puzzle.hasProfile()) {
                                            chkSub.state = 44;
                                        } else {
                                            chkSub.state = 70;
                                        }
                                    } else {
                                        chkSub.state = 71;
                                    }
                                    break;
                                case 4:
                                    if (!DCCafeKakuro.player.isReady()) {
                                        chkSub.state = 35;
                                    } else {
                                        chkSub.state = 85;
                                    }
                                    break;
                                case 5:
                                    chkSub.state = 78;
                                    break;
                                case 6:
                                    chkSub.state = 75;
                                    break;
                                case 7:
                                    chkSub.state = 17;
                                    break;
                                case 8:
                                    chkSub.openMenuItem(8);
                                    chkSub.health = 3;
                                    break;
                                case 9:
                                    chkSub.state = 72;
                                    break;
                                case 10:
                                    SmsScreen.menuTitle = Strings.getString(98);
                                    SmsScreen.smsText = Strings.getString(348);
                                    chkSub.openMenuItem(10);
                                    chkSub.health = 2;
                                    break;
                                default:
                                    break;
                                }
                            }
                            isPaused = false;
                        }
                        break;

                    case 1002:
                        DCCafeKakuro.puzzle.advanceTimers(DCCafeKakuro.frameTime);
                        sub.menuPanels[11].update(DCCafeKakuro.frameTime);
                        sub.stepScroll(elapsed);
                        break;

                    case 1003:
                    case 1005:
                        // Scripted scroll through the layout steps.
                        sub.elapsedTime += elapsed;
                        if (sub.animStep < 1024) {
                            sub.stepScroll(elapsed);
                        } else {
                            // layoutIndex advances before the check, so each finished scroll
                            // targets the next row.
                            sub.layoutIndex++;
                            // The scripted scroll continues while less than 4000 has elapsed and
                            // the view is not yet at row 3's target. After that, 1003 goes to
                            // screen 41, and 1005 goes to screen 46 or the menu.
                            if (sub.elapsedTime < 4000
                                && (collisionGrid[3][0] * 24
                                       != GameScreen.fixedToInt(sub.offsetX)
                                    || collisionGrid[3][1] * 12
                                       != GameScreen.fixedToInt(sub.offsetY))) {
                                sub.startTransition(
                                        GameScreen.fixedToInt(sub.offsetX),
                                        GameScreen.fixedToInt(sub.offsetY),
                                        collisionGrid[sub.layoutIndex][0]
                                            * 24,
                                        collisionGrid[sub.layoutIndex][1]
                                            * 12);
                            } else if (sub.cursorX == 1003) {
                                sub.state = 41;
                            } else if (DCCafeKakuro.vibrateEnabled) {
                                sub.state = 46;
                            } else {
                                sub.openMenuItem(0);
                            }
                        }
                        break;

                    case 1004:
                        if (sub.animStep < 1024) {
                            sub.stepScroll(elapsed);
                            break;
                        }
                        // Time is counted only after the scroll has finished, so the 4000 wait
                        // starts when the scroll ends.
                        sub.elapsedTime += elapsed;
                        if (sub.elapsedTime >= 4000) {
                            if (!sub.isLoaded) {
                                sub.state = 42;
                            } else {
                                sub.openMenuItem(0);
                            }
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        // While an overlay is pending, its panel animates and overlayTimer counts down by dt.
        // Sprite 261 animates only when there is no overlay and a hint is usable.
        if (isActionPending()) {
            activePanel.update(DCCafeKakuro.frameTime);
            overlayTimer -= dt;
            if (overlayTimer <= 0) actionPending = false;
        } else if (DCCafeKakuro.puzzle.canUseHint(false)) {
            sprites[261].update(DCCafeKakuro.frameTime);
        }
        sprites[254].update(DCCafeKakuro.frameTime);
        sprites[253].update(DCCafeKakuro.frameTime);
        sprites[243].update(DCCafeKakuro.frameTime);
        sprites[244].update(DCCafeKakuro.frameTime);
        sprites[245].update(DCCafeKakuro.frameTime);

        // Apply the pending event code.
        if (health != ammo) {
            ammo = health;
            health = 0;
            // Codes 0, 2, 3 and 17 leave cursorX alone. Every other new code sets cursorX to -1.
            if (ammo != 3 && ammo != 2 && ammo != 0 && ammo != 17) {
                cursorX = -1;
            }
        }
        return ammo;
    }

}
