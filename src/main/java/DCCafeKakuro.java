/*
 * Runs the game as one state machine whose handlers share static state: player, puzzle,
 * gameScreen, boardView and the dialog menus. Server traffic uses one pattern in states 21 to 55.
 * An odd state starts a ServerRequest on a worker thread and polls it; success moves to a
 * follow-up state that reads the captured response, and failure goes to state 20, whose dialog
 * picks where to resume. Account, cafe, trophy and progress data persist through saveGame and
 * loadGame in the "data" record, and sound and language through "set". State 4 reloads everything
 * step by step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The midlet, run as one state machine on currentState. update advances startup, loading, the
 * board, dialogs and network requests. handleKey routes input by state, and paint draws by
 * state.
 */
public class DCCafeKakuro extends GameMidlet {
    /**
     * Holds -1 while no change is pending. As a static int it starts at 0, so a change to state 0
     * is pending until update first runs or requestState replaces it.
     */
    private static int nextState;
    private static int currentState;
    /**
     * Two full-screen menus used in state 0. Slot 0 is the language chooser, built in startup
     * phase 8 only when there are several languages. Slot 1 is the backdrop from buildBackdrop,
     * which load step 10 disposes and sets to null.
     */
    private static Menu[] panels;
    /**
     * Index into panels to show next. update applies it only in state 0, or while returnState is
     * not -1, and then sets it back to -1.
     */
    private static int pendingPanel;
    private static int panelIndex;
    private static Image logoImage;
    public static Image loadingImage;
    /**
     * Milliseconds spent in splash states 1 and 2. updateLoading ends each one at 5000, and a key
     * press there jumps it straight to 5000.
     */
    private static int frameTimer;
    private Thread worker;
    /**
     * The server call in progress, or null. Each request state starts a new one when this is null,
     * and success branches null it before the follow-up state runs. State 20 keeps it so it can
     * show its dialog.
     */
    private ServerRequest request;
    /**
     * Parallel to cafePasscodes: entry i of each describes the same joined cafe, and
     * applyCafeStatus appends to both together.
     */
    private String[] cafeNames;
    private String[] cafePasscodes;
    public static int playMode;
    public static boolean pendingLogin;
    private static GameScreen boardView;
    public static GameCanvas gameScreen;
    /**
     * Progress counter shared by states 4, 6, 7, 8, 10 and 58. Its meaning depends on the state,
     * as described where each state uses it.
     */
    private static int loadStep;
    static Image frameImage;
    private static Image borderImage;
    /**
     * Set once a "set" record has been read. After that, loadSettings no longer resets the
     * language defaults or applies the stored sound mode.
     */
    private static boolean settingsLoaded;
    private static Sprite digitSprite;
    public static Sprite gaugeTop;
    public static Sprite gaugeFill;
    private static Sprite gaugeBorder;
    public static Sprite gaugeBottom;
    public static Sprite gaugeCap;
    /**
     * Game-screen panel to open when the state 4 load ends; 0 means none, and it is cleared once
     * used.
     */
    private int pendingScreen;
    private static Menu messagePanel;
    private static Menu endPanel;
    private static Menu cafePanel;
    private static Menu alertPanel;
    private static Menu summaryPanel;
    private static Menu noticePanel;
    private static Menu newStagePanel;
    private static Menu tipPanel;
    /**
     * Whether the loading tip fits above the spinner. buildTipPanel computes it and drawProgress
     * reads it.
     */
    private static boolean tipVisible;
    public static Clue player;
    public static GameState puzzle;
    /**
     * When set, load step 11 erases the saved records and account fields before loading, so the
     * game starts as on a first run.
     */
    private boolean resetPending;
    private static boolean languageChosen;
    public static int selectedLanguage;
    public static boolean skipPrompt;
    /**
     * Set when a board load (state 10) completes. Afterwards game-screen code 1 enters the board
     * directly, and entering state 10 with the board in mode 2 skips the load.
     */
    private static boolean autoPlay;
    /**
     * Set only by paint on progress screens and cleared by states that begin a new load, so update
     * can wait until the screen has been drawn at least once.
     */
    private static boolean progressPainted;
    private static Sprite spinnerSprite;
    private static Sprite spinnerRing;
    private static String loadingText;
    /**
     * Points collected from the board with collectPoints(true). After a round it also drives the
     * state 16 countdown, one point per update.
     */
    private static int pendingCount;
    /**
     * Points collected with collectPoints(false). They are added to player, puzzle and earnedChips
     * when a registered round ends, then zeroed.
     */
    private static int pendingScore;
    /**
     * Result table of the last request that finished with status 0. startRequest clears it, and
     * updateNetwork captures it at most once per request.
     */
    private Hashtable response;
    /**
     * Vertical offset of the move gauge drawn in state 3. At 0 it shows fully, and values down to
     * minus the gauge height slide it off the top.
     */
    private int scrollOffset;
    private int summaryTop;
    private int summaryTextY;
    private String authToken;
    private int cafeId;
    static String userPin;
    static int loginStage;
    private static boolean prefChanged;
    /**
     * Sent as "ucnt" with the chip report. It rises by one on each report attempt and on success,
     * and goes back to 1 after a login or a reset.
     */
    private int attempts;
    private static boolean languageReload;
    private static String[][] languageTable;
    private static int languageIndex;
    private static boolean languageDirty;
    public static Sprite[] boardIcons;
    private int inviteCount;
    private boolean returnToGameScreen;
    public static boolean inviteSent;
    /**
     * Running total of points from registered rounds. Each time it passes 50000, that amount is
     * taken off and trophy 20000 is awarded.
     */
    private int earnedChips;
    private boolean isOnline;
    /**
     * Startup phase for state 5, advanced once per painted frame; paint shows it as loadPhase * 10
     * percent.
     */
    private int loadPhase;
    /**
     * Ranking boards keyed by upper-cased board name. Each value holds "nm", "tl" and "gid", plus
     * "td" once table cells are fetched or a placeholder is set.
     */
    private Hashtable cafeTables;
    /**
     * Maps a list position written as a string ("0", "1", ...) to the upper-cased board name;
     * gameScreen.inputs[0] is looked up in it.
     */
    private Hashtable tableNames;
    private boolean endPanelPending;
    public static String hotcLink;
    public static String hotcLabel;
    public static String hotcCode;
    public static boolean hotcChanged;
    public static boolean hasHotc;
    /**
     * One-shot load flags read at the end of the state 4 load. levelCleared sets puzzle.hasBonus,
     * newPuzzle sets puzzle.finished, and pendingRefresh makes the load end with adjustHints.
     */
    private boolean newPuzzle;
    private boolean levelCleared;
    private boolean pendingRefresh;
    public static boolean demoMode;
    public static boolean invitesEnabled;
    public static boolean moreGamesEnabled;
    public static boolean serverLinked;
    private static LinkPrompt tutorial;
    /**
     * Trophy tag (Integer) to a Vector of the trophy name and an Integer index into boardIcons.
     * Load step 10 builds defaults, loadGame replaces them from a save, and the trophy request
     * replaces them again.
     */
    public static Hashtable rewardTable;
    public static String pendingUser;
    /**
     * Chosen before entering state 45. After the trophies arrive, pushProfile continues to the
     * profile push (33) and fetchProfile to the profile fetch (29); with neither set, the merge
     * fetch (54) runs.
     */
    private boolean pushProfile;
    private boolean fetchProfile;
    /**
     * Makes the next state 4 load save the game, the settings and the board before rebuilding.
     */
    private boolean needSave;
    /**
     * Sum of deltas in states that skip short frames; update returns before the state step while
     * it is under 30.
     */
    private int frameAccum;
    /**
     * Delta of the current frame as passed to update, taken before the 125 ms clamp, so handlers
     * given frameDelta see the raw value.
     */
    public static int frameDelta;
    /**
     * Milliseconds during which further type 3 input is ignored. Each accepted soft key sets it to
     * 300, and update counts it down.
     */
    private static int cooldown;
    /**
     * Gauge values for the summary screen (16), captured when a round ends. totalTime and
     * totalMoves are the full spans; remainingTime and remainingMoves fall during the countdown.
     */
    private int remainingTime;
    private int totalTime;
    private int remainingMoves;
    private int totalMoves;
    private boolean hasMoveList;
    private int trophyTextId;
    /**
     * Trophy tag whose notice is still to be shown. It is set to -1 once shown, and any other
     * value must be a key of rewardTable.
     */
    int pendingTrophy;
    private int summaryHeight;
    private String[] stageProgressLines;
    private String[] cafeProgressLines;
    private int noticeY;
    /**
     * State to return to after a detour to the game screen: 12 for help, 5 for the board's mode 5
     * pages, -1 for none.
     */
    public static int returnState = -1;
    private static boolean skipViewReset = false;
    private static boolean reviewRequested;
    /**
     * Set once the stage alert (15) has been seen. checkEndGame then returns to the board instead
     * of reopening it, and a key in state 13 clears it.
     */
    private static boolean alertShown;
    private static boolean settingsDirty;
    public static int trophyCount;
    private boolean profileDirty;
    /**
     * Makes the first chip sync of an online session fetch the hotc data (state 43), once.
     */
    private boolean hotcFetchPending;
    /**
     * Set once the loader passes step 20, so the help pages are not set up again on later loads.
     */
    private static boolean mediaReady;
    private static boolean relayoutPending;
    /**
     * Tutorial routing for state 56. tutorialNext is the state to enter when the tutorial ends,
     * tutorialStep the panel shown when that state is 0, and tutorialFallback the game-screen
     * panel when it is 3.
     */
    private static int tutorialNext = -1;
    private static int tutorialStep = -1;
    private static int tutorialFallback = 106;
    /**
     * Suppresses the random message on the next entry to state 3, which clears it.
     */
    private static boolean skipRandomMessage;
    /**
     * Full pixel width of the gauge fill, used as the 100 percent width of the summary gauges.
     */
    public static int gaugeMax;
    /**
     * Asks paint in state 3 to redraw the game-screen backdrop once; paint clears it after
     * drawing.
     */
    public static boolean needsRepaint;
    public static boolean cafeLoaded;

    @Override
    public final Menu createScreen() {
        return new Menu();
    }

    /**
     * Routes one key event by currentState. Type 0 events are presses checked by key action, and
     * type 3 events are soft keys checked by command type. Action 53 and command 0 count as
     * select, and command 2 as back.
     */
    public final void handleKey(int key, int type) {
        // A key is dropped while a state change is pending, so it cannot act on a state whose
        // entry actions have not yet run.
        if (nextState != -1) {
            return;
        }
        int action = Strings.getKeyAction(key);
        boolean select = type == 0 && action == 53;
        // Soft keys are throttled. An accepted one sets cooldown to 300 ms, so a second soft key
        // 100 ms later is ignored.
        if (type == 3) {
            if (cooldown > 0) {
                return;
            }
            cooldown = 300;
        }
        boolean back = false;
        if (type == 3) {
            // If getCommandType throws for this key, the key is dropped.
            try {
                int softKey = Strings.getCommandType(key);
                select |= softKey == 0;
                back = softKey == 2;
            } catch (Exception e) {
                return;
            }
        }
        switch (currentState) {
            case 0:
            case 19:
                // States 0 and 19 hand the key to the visible startup panel first.
                panels[panelIndex].handleKey(key, type);
                // Moving the selection in the language chooser only sets languageDirty here. update
                // copies the new index and sets the header label from it on the next frame.
                if (panelIndex == 0 && languageIndex != panels[panelIndex].selected) {
                    languageDirty = true;
                    return;
                }
                break;
            case 1:
            case 2:
                // In the splash states any press sets frameTimer to 5000, so updateLoading ends
                // the splash at once: state 1 moves to 2, and state 2 to 4.
                if (type == 0) {
                    frameTimer = 5000;
                }
                updateLoading();
                return;
            case 3:
                if (gameScreen != null) {
                    GameCanvas screen = gameScreen;
                    // integrity check against the decoded key table
                    if (GameCanvas.checksumB == GameCanvas.hashString(GameCanvas.encodedKeys[9]) - GameCanvas.timeBase) {
                        // Recomputed for the game screen. confirm is a select press with no
                        // command bound at index 1 for this key, and back here also accepts
                        // command type 3.
                        int screenAction = Strings.getKeyAction(key);
                        boolean screenSelect = type == 0 && screenAction == 53;
                        boolean confirm = screenSelect && Strings.getCommand(key, 1) == null;
                        boolean screenBack = false;
                        if (type == 3) {
                            int softKey = Strings.getCommandType(key);
                            screenSelect |= softKey == 0;
                            screenBack = softKey == 2 || softKey == 3;
                        }
                        // Panels below 1000 are menus indexed into screen.menu; 1001 to 1005 are
                        // the game screen's own full screens.
                        if (screen.currentScreen < 1000) {
                            // Left and right on a picker panel slide to the neighbouring panel,
                            // wrapping within 11 to 15. Right from 15 goes to 11, and left from 11
                            // goes to 15. Left sets slideDirection 1 and right -1.
                            if (type == 0 && GameCanvas.isPickerScreen(screen.currentScreen)
                                    && (screenAction == 52 || screenAction == 54)) {
                                if (GameCanvas.checksumE == GameCanvas.hashString(GameCanvas.encodedKeys[13]) - GameCanvas.timeBase) {
                                    int panel = screen.currentScreen;
                                    screen.slideDirection = screenAction == 52 ? 1 : -1;
                                    screen.previousPanel = screen.currentScreen;
                                    // The slide starts with the incoming panel a full offset away
                                    // from its centred position: width minus the side margin. For
                                    // example, 240 - (240 - 170) / 2 = 205.
                                    screen.slideOffset = Strings.getWidth() - (Strings.getWidth() - GameCanvas.panelWidth >> 1);
                                    if (screenAction == 54) {
                                        if (++panel > 15) {
                                            panel = 11;
                                        }
                                    } else if (screenAction == 52 && --panel < 11) {
                                        panel = 15;
                                    }
                                    screen.nextScreen = panel;
                                }
                                return;
                            }
                            // The else branch is taken only for a confirm or soft key 1 on panel
                            // 90; every other key or panel takes this first branch.
                            if (!confirm && (type != 3 || key != 1) || screen.currentScreen != 90) {
                                // Confirm on panel 10 accepts the typed greeting if it has any
                                // character other than a space. A blank entry falls through to the
                                // panel's own key handling.
                                if ((confirm || type == 3 && key == 1) && screen.currentScreen == 10) {
                                    if (GameCanvas.checksumH == GameCanvas.hashString(GameCanvas.encodedKeys[18]) - GameCanvas.timeBase) {
                                        String text = screen.menu[10].getText(0);
                                        boolean hasText = false;
                                        if (GameCanvas.seedL == GameCanvas.hashString(GameCanvas.encodedKeys[12]) - GameCanvas.timeBase) {
                                            for (int i = 0; i < text.length(); i++) {
                                                if (text.charAt(i) != ' ') {
                                                    hasText = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (hasText) {
                                            player.greeting = text;
                                            String message = Strings.format(Strings.getString(233),
                                                    new String[]{player.getGreeting()});
                                            screen.menu[9].addItem(0, 1, message, (Image[]) null, 0);
                                            screen.menu[9].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
                                            screen.nextScreen = 9;
                                            // prefChanged makes the next profile upload include
                                            // the changed preferences, and it is saved with the
                                            // game.
                                            prefChanged = true;
                                            return;
                                        }
                                    }
                                }
                                // The panel gets the key unless event 19 is pending, event 21 was
                                // the last one, or there is no current panel.
                                if (screen.pendingEvent != 19 && screen.lastEvent != 21 && screen.currentScreen != -1) {
                                    screen.menu[screen.currentScreen].handleKey(key, type);
                                    return;
                                }
                            } else {
                                // Panel 90 creates the player from the typed code when it has at
                                // least three characters; a shorter code leaves the key unused.
                                String code;
                                if ((code = screen.menu[90].getText(0)).length() >= 3) {
                                    screen.createPlayer(code);
                                    return;
                                }
                            }
                        } else if (screen.currentScreen == 1001) {
                            if (screenSelect) {
                                GameCanvas.itemConfirmed = true;
                                return;
                            }
                            if (type == 0) {
                                if (screenAction == 50) {
                                    screen.selectedSlot = GameCanvas.slotUp[screen.selectedSlot];
                                    if (playMode == 1 && screen.selectedSlot == 1) {
                                        screen.selectedSlot = GameCanvas.slotUp[screen.selectedSlot];
                                    }
                                } else if (screenAction == 56) {
                                    screen.selectedSlot = GameCanvas.slotDown[screen.selectedSlot];
                                    if (playMode == 1 && screen.selectedSlot == 1) {
                                        screen.selectedSlot = GameCanvas.slotDown[screen.selectedSlot];
                                    }
                                } else if (screenAction == 52) {
                                    screen.selectedSlot = GameCanvas.slotLeft[screen.selectedSlot];
                                    if (playMode == 1 && screen.selectedSlot == 1) {
                                        screen.selectedSlot = GameCanvas.slotLeft[screen.selectedSlot];
                                    }
                                } else if (screenAction == 54) {
                                    screen.selectedSlot = GameCanvas.slotRight[screen.selectedSlot];
                                    if (playMode == 1 && screen.selectedSlot == 1) {
                                        screen.selectedSlot = GameCanvas.slotRight[screen.selectedSlot];
                                    }
                                }
                                // The camera moves from the current offset, converted with
                                // GameScreen.fixedToInt, to the newly selected slot's position,
                                // and that slot's panel is then activated.
                                screen.startTransition(GameScreen.fixedToInt(screen.offsetX), GameScreen.fixedToInt(screen.offsetY),
                                        puzzle.getPositionX(screen.selectedSlot), puzzle.getPositionY(screen.selectedSlot));
                                screen.panels[screen.selectedSlot].activate();
                                return;
                            }
                            if (screenBack) {
                                screen.nextScreen = 74;
                                return;
                            }
                        } else if (screen.currentScreen == 1002) {
                            if (screenSelect) {
                                if (GameCanvas.mainScreenId == GameCanvas.hashString(GameCanvas.encodedKeys[6]) - GameCanvas.timeBase) {
                                    Clue unit = puzzle.units[screen.activeIndex];
                                    String message = Strings.format(Strings.getString(316), new String[]{unit.getGreeting()});
                                    screen.menu[0].setTitle(unit.name);
                                    screen.menu[0].addItem(0, 1, message, (Image[]) null, 0);
                                    screen.menu[0].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
                                    screen.showHint();
                                    screen.combo = 0;
                                }
                                return;
                            }
                            if (screenBack) {
                                screen.openMenuItem(1);
                                return;
                            }
                            // Left and right wrap activeIndex over unitCount: with 3 units, left
                            // from 0 gives 2 and right from 2 gives 0. They are ignored while the
                            // screen is busy.
                            if (type == 0 && !screen.busy && (screenAction == 52 || screenAction == 54)) {
                                if (screenAction == 52) {
                                    screen.activeIndex--;
                                    if (screen.activeIndex < 0) {
                                        screen.activeIndex = puzzle.unitCount - 1;
                                    }
                                    screen.updateSummary();
                                } else {
                                    screen.activeIndex++;
                                    if (screen.activeIndex >= puzzle.unitCount) {
                                        screen.activeIndex = 0;
                                    }
                                    screen.updateSummary();
                                }
                                screen.startTransition(GameScreen.fixedToInt(screen.offsetX), GameScreen.fixedToInt(screen.offsetY),
                                        puzzle.getUnitCost(screen.activeIndex), puzzle.getUnitPower(screen.activeIndex));
                                return;
                            }
                        } else if (screenSelect) {
                            // Select on the remaining full screens. 1003 opens panel 41. 1004
                            // opens 42 until it has loaded, then menu item 0. 1005 opens 46 when
                            // invites are on, and menu item 0 otherwise.
                            if (screen.currentScreen == 1003) {
                                screen.nextScreen = 41;
                                return;
                            }
                            if (screen.currentScreen == 1004) {
                                if (!screen.isLoaded) {
                                    screen.nextScreen = 42;
                                    return;
                                }
                                screen.openMenuItem(0);
                                return;
                            }
                            if (screen.currentScreen == 1005) {
                                if (invitesEnabled) {
                                    screen.nextScreen = 46;
                                    return;
                                }
                                screen.openMenuItem(0);
                            }
                        }
                    }
                    // Every key in state 3 ends here once a game screen exists, including keys
                    // stopped by a failed GameCanvas comparison.
                    return;
                }
                break;
            case 9:
                // Board keys go to the first that applies: the open board menu, play (mode 2),
                // result (mode 4), or the mode 5 pages.
                if (boardView != null) {
                    GameScreen view = boardView;
                    int viewAction = Strings.getKeyAction(key);
                    boolean viewSelect = type == 0 && viewAction == 53;
                    boolean viewBack = false;
                    if (type == 3) {
                        int softKey = Strings.getCommandType(key);
                        viewSelect |= softKey == 0;
                        viewBack = softKey == 2;
                    }
                    if (view.menuActive) {
                        view.menu.handleKey(key, type);
                        return;
                    }
                    if (view.mode == 2) {
                        view.handlePlayKey(type, key);
                        return;
                    }
                    if (view.mode == 4) {
                        view.handleResultKey(type, key);
                        return;
                    }
                    if (view.mode == 5) {
                        if (viewSelect) {
                            // Select cycles through the three mode 5 pages, so page 2 wraps to 0.
                            // Back sets reviewClosed, which update turns into a return to the game
                            // screen.
                            GameScreen.reviewPage = (GameScreen.reviewPage + 1) % 3;
                            view.showReviewPage(GameScreen.reviewPage, false);
                            return;
                        }
                        if (viewBack) {
                            view.reviewClosed = true;
                            return;
                        }
                        view.handleReviewKey(GameScreen.reviewPage, type, key);
                    }
                    return;
                }
                break;
            case 11:
                // Keys go to the active SmsScreen, if there is one.
                if (SmsScreen.currentScreen != null) {
                    SmsScreen.currentScreen.handleKey(key, type);
                }
                return;
            case 12:
                if (type == 0) {
                    int helpAction = Strings.getKeyAction(key);
                    // Help pages 0 to 3 are cycled with left and right, skipping null pages. Page
                    // 4 is a separate page that disables cycling. At least one of pages 0 to 3
                    // must be non-null, or the do-while loops never end.
                    if (StageController.currentIndex != 4) {
                        if (helpAction == 54) {
                            do {
                                if (++StageController.currentIndex > 3) {
                                    StageController.currentIndex = 0;
                                }
                            } while (StageController.panels[StageController.currentIndex] == null);
                            StageController.panels[StageController.currentIndex].show();
                        } else if (helpAction == 52) {
                            do {
                                if (--StageController.currentIndex < 0) {
                                    StageController.currentIndex = 3;
                                }
                            } while (StageController.panels[StageController.currentIndex] == null);
                            StageController.panels[StageController.currentIndex].show();
                        }
                    }
                    // Up and down (actions 56 and 50) scroll the current page.
                    if (helpAction == 56 || helpAction == 50) {
                        StageController.panels[StageController.currentIndex].handleKey(key, type);
                    }
                    if (helpAction == 53 && StageController.currentIndex != 4) {
                        StageController.linkRequested = true;
                        return;
                    }
                } else {
                    // Soft key 20 requests the link. Soft key 5 leaves page 4 for the saved page,
                    // and on pages 0 to 3 sets nextRequested.
                    if (type == 3 && key == 20) {
                        StageController.linkRequested = true;
                        return;
                    }
                    if (type == 3 && key == 5) {
                        if (StageController.currentIndex == 4) {
                            StageController.currentIndex = StageController.savedIndex;
                            StageController.panels[StageController.currentIndex].show();
                            return;
                        }
                        StageController.nextRequested = true;
                        return;
                    }
                    if (type == 1) {
                        StageController.panels[StageController.currentIndex].handleKey(key, type);
                    }
                }
                return;
            case 13:
                // A key here clears alertShown before the back check below, so back with the stage
                // unfinished always opens the alert.
                alertShown = false;
                if (select) {
                    // Select on the history message queues the stage panel for the player's level,
                    // or panel 16 for an unregistered player. needSave makes state 4 save before
                    // reloading. With endPanelPending set, the end panel (57) comes first and the
                    // reload follows from there.
                    if (!player.isRegistered()) {
                        this.pendingScreen = 16;
                    } else {
                        this.pendingScreen = 11 + player.getPanelOffset(player.getLevel());
                    }
                    needSave = true;
                    if (!endPanelPending) {
                        requestState(4);
                        return;
                    }
                    requestState(57);
                    return;
                }
                if (back) {
                    if (!puzzle.isFinalStage() && player.getNextItem() == -1) {
                        if (!alertShown) {
                            requestState(15);
                            return;
                        }
                        break;
                    }
                    if (!endPanelPending) {
                        requestState(10);
                        return;
                    }
                    // Back with endPanelPending set goes through the end panel without saving. Its
                    // select then returns to the board (10).
                    needSave = false;
                    requestState(57);
                    return;
                }
                messagePanel.handleKey(key, type);
                return;
            case 14:
                // Cafe panel: select saves, then uploads the profile (21), or fetches trophies
                // first (45) when the session is online. Back returns to the board.
                if (select) {
                    saveGame();
                    if (isOnline) {
                        requestState(45);
                        return;
                    }
                    requestState(21);
                    return;
                }
                if (back) {
                    requestState(10);
                    return;
                }
                cafePanel.handleKey(key, type);
                return;
            case 15:
                // Any key in the alert marks it as seen; select reloads the board (10).
                alertShown = true;
                if (select) {
                    requestState(10);
                    return;
                }
                alertPanel.handleKey(key, type);
                return;
            case 16:
            case 60:
            case 61:
                // Select in the summary runs three steps in turn: finish the countdown, show the
                // pending trophy, then close the round with checkEndGame.
                if (select) {
                    // Select during the countdown applies what is left at once. With pendingCount
                    // 40 and remainingMoves 100, remainingMoves becomes 60 and the count ends.
                    if (pendingCount != 0) {
                        remainingMoves -= pendingCount;
                        remainingTime -= pendingCount;
                        pendingCount = 0;
                        Strings.clearSoftKeys();
                        Strings.setSoftKey(1, 0);
                        return;
                    }
                    if (pendingTrophy != -1) {
                        // rewardTable maps a trophy tag to a Vector holding its name and an index
                        // into boardIcons. pendingTrophy must be a tag present in it.
                        int iconIndex = ((Integer) ((Vector) rewardTable.get(new Integer(pendingTrophy))).elementAt(1)).intValue();
                        showDialog(trophyTextId, iconIndex);
                        pendingTrophy = -1;
                        return;
                    }
                    checkEndGame();
                    return;
                }
                break;
            case 17:
                if (select) {
                    // After the notice, returnToGameScreen goes back to the game screen without the
                    // random message; otherwise the round is closed.
                    if (returnToGameScreen) {
                        returnToGameScreen = false;
                        skipRandomMessage = true;
                        requestState(3);
                        return;
                    }
                    checkEndGame();
                    return;
                }
                noticePanel.handleKey(key, type);
                return;
            case 18:
                if (select) {
                    // Select on the new-stage panel marks a new puzzle and saves through the state
                    // 4 reload; back returns to the board.
                    newPuzzle = true;
                    needSave = true;
                    requestState(4);
                    return;
                }
                if (back) {
                    requestState(10);
                    return;
                }
                newStagePanel.handleKey(key, type);
                break;
            case 20:
                // Result code 3 from any request wipes local data. The reload runs with
                // resetPending, and the puzzle and the one-shot flags are cleared.
                if (select) {
                    if (this.request.resultCode == 3) {
                        resetPending = true;
                        requestState(4);
                        pendingLogin = false;
                        puzzle = null;
                        newPuzzle = false;
                        levelCleared = false;
                    } else {
                        // Otherwise the follow-up depends on the request type. Known result codes
                        // return to a specific game-screen panel and usually clear pendingLogin;
                        // anything else reloads through state 4. A type 0 request with code 200
                        // carries the message prepared in state 23 and continues to the trophy
                        // fetch with pushProfile.
                        switch (this.request.requestType) {
                            case 0:
                                if (this.request.resultCode == 200) {
                                    pushProfile = true;
                                    pendingLogin = false;
                                    requestState(45);
                                    break;
                                }
                                if (playMode == 1) {
                                    this.pendingScreen = 100;
                                }
                                requestState(4);
                                break;
                            case 1:
                                if (this.request.resultCode != 100 && this.request.resultCode != 101
                                        && this.request.resultCode != 102) {
                                    if (playMode == 1) {
                                        this.pendingScreen = 74;
                                    }
                                    requestState(4);
                                    break;
                                }
                                requestState(3);
                                pendingLogin = false;
                                gameScreen.nextScreen = 83;
                                break;
                            case 10:
                                if (this.request.resultCode != 1200 && this.request.resultCode != 1201
                                        && this.request.resultCode != 1202 && this.request.resultCode != 1213
                                        && this.request.resultCode != 1214) {
                                    requestState(4);
                                    break;
                                }
                                pendingLogin = false;
                                requestState(3);
                                gameScreen.nextScreen = 68;
                                break;
                            case 11:
                                if (this.request.resultCode != 1204 && this.request.resultCode != 1205) {
                                    requestState(4);
                                    break;
                                }
                                pendingLogin = false;
                                requestState(3);
                                gameScreen.nextScreen = 89;
                                break;
                            case 14:
                                clearTableData(true);
                                requestState(3);
                                gameScreen.nextScreen = 1001;
                                if (this.request.resultCode > 0) {
                                    pendingLogin = false;
                                }
                                break;
                            case 15:
                                clearTableData(false);
                                requestState(3);
                                gameScreen.nextScreen = 91;
                                if (this.request.resultCode > 0 && this.request.getResult().containsKey("errors")) {
                                    pendingLogin = false;
                                }
                                break;
                            case 16:
                                pendingLogin = false;
                                requestState(3);
                                gameScreen.nextScreen = 96;
                                break;
                            case 19:
                            case 20:
                                break;
                            default:
                                puzzle = null;
                                newPuzzle = false;
                                levelCleared = false;
                                if (playMode == 1) {
                                    this.pendingScreen = 100;
                                }
                                requestState(4);
                                break;
                        }
                    }
                    // The request is dropped once its dialog has been answered, so the next
                    // request state starts a fresh one.
                    this.request = null;
                    return;
                }
                // Before status 3 the request shows a page view; from then on its dialog takes the
                // keys.
                if (this.request.status < 3) {
                    this.request.pageView.handleKey(key, type);
                    return;
                }
                this.request.dialog.handleKey(key, type);
                return;
            case 21:
            case 23:
            case 25:
            case 27:
            case 29:
            case 31:
            case 33:
            case 35:
            case 37:
            case 39:
            case 41:
            case 43:
            case 45:
            case 47:
            case 49:
            case 51:
            case 52:
            case 54:
                // Back during a request only sets skipPrompt. The request keeps running, and
                // finishNetworkFlow then skips its save and cleanup.
                if (back) {
                    skipPrompt = true;
                    return;
                }
                break;
            case 56:
                // Tutorial keys go to its current menu only while it has one and linking is
                // enabled.
                if (tutorial.linkEnabled && tutorial.currentMenu != null) {
                    tutorial.currentMenu.handleKey(key, type);
                }
                return;
            case 57:
                // End panel: select reloads with a save when needSave is set, and otherwise
                // returns to the board.
                if (select) {
                    endPanelPending = false;
                    if (needSave) {
                        requestState(4);
                        return;
                    }
                    requestState(10);
                    return;
                }
                endPanel.handleKey(key, type);
                return;
            default:
                break;
        }
    }

    /**
     * Builds the trophy notice afresh each time: an icon row from boardIcons[iconIndex] and a row
     * with string 312 filled with the text of textId. It then enters state 17, whose select
     * returns to the game screen or closes the round.
     */
    private static void showDialog(int textId, int iconIndex) {
        (noticePanel = new Menu()).init(1, 2, 3);
        noticePanel.setTitle(Strings.getString(311));
        String message = Strings.format(Strings.getString(312), new String[]{Strings.getString(textId)});
        noticePanel.addItem(0, 1, null, boardIcons[iconIndex], 0);
        noticePanel.addItem(1, 1, message, (Image[]) null, 0);
        noticePanel.setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);
        noticePanel.setFont(GameCanvas.fontLarge);
        noticePanel.setOption(1, 0);
        requestState(17);
    }

    /**
     * Reacts to platform events. Event 2 starts the startup load and marks the next sync as
     * online. Event 0 leaves help or the board's mode 5 pages for the game screen and records
     * where to return. Event 1 sets Menu.pendingClose, 5 shows the tutorial, and 4 sets
     * relayoutPending so a later update rebuilds the layout.
     */
    public final void handleEvent(int event) {
        // Event 2 starts the startup load in state 5. isOnline and hotcFetchPending make the next
        // sync an online one that also fetches the hotc data.
        if (event == 2) {
            requestState(5);
            isOnline = true;
            hotcFetchPending = true;
            return;
        }
        if (event == 0) {
            // Clearing progressPainted makes any progress screen redraw its background.
            progressPainted = false;
            if (currentState == 12) {
                gameScreen.nextScreen = -1;
                returnState = currentState;
                skipRandomMessage = true;
                requestState(3);
            }
            // On the board the menu is opened. From the mode 5 pages the game screen is shown
            // instead, with returnState 5 so state 9 can reopen the page that was left.
            if (currentState == 9) {
                boardView.setMenuActive(true);
                if (boardView.mode == 5) {
                    requestState(3);
                    gameScreen.resetView();
                    skipRandomMessage = true;
                    returnState = 5;
                }
            }
            // With no request running, the game screen, or help now returning to it, resets its
            // view.
            if (request == null && (currentState == 3 || currentState == 12)) {
                gameScreen.resetView();
                return;
            }
        } else {
            if (event == 1) {
                Menu.pendingClose = true;
                return;
            }
            if (event == 5) {
                requestState(56);
                return;
            }
            if (event == 4) {
                relayoutPending = true;
                progressPainted = false;
                // relayoutPending stays set through these states, and the rebuild runs once a
                // state outside them is reached. skipViewReset then stops that rebuild from
                // resetting the game-screen view, and is cleared there.
                if (currentState == 5 || currentState == 1 || currentState == 2 || currentState == 4
                        || currentState == 0 || currentState == 11 || currentState == 8 || currentState == 7
                        || currentState == 6 || currentState == 20 || currentState == -1) {
                    skipViewReset = true;
                }
            }
        }
    }

    /**
     * Runs one frame of the network states and returns false for any state it does not own, so
     * update can hand state 3 to the game screen. Odd states start and poll a request, and even
     * follow-up states read response. States 32, 36 and 42 can fall through to finishNetworkFlow.
     */
    private boolean updateNetwork(int delta) {
        // The result is captured once, when the request has finished with status 0. The follow-up
        // state reads it even after request is set to null.
        if (response == null && request != null && request.finished && request.status == 0) {
            response = request.getResult();
        }
        switch (currentState) {
            case 21:
                if (request == null) {
                    // Profile upload (type 8): props and inventory are nested under "change" in
                    // "prof". On a failed connect, startRequest has already moved to state 20.
                    if (startRequest(8)) {
                        Hashtable props = new Hashtable();
                        Vector inventory = new Vector();
                        Hashtable change = new Hashtable();
                        Hashtable profile = new Hashtable();
                        player.writeProps(props, prefChanged);
                        player.writeInventory(inventory);
                        change.put("props", props);
                        change.put("inv", inventory);
                        profile.put("change", change);
                        request.putParam("tok", authToken);
                        request.putParam("prof", profile);
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    // Status 0 continues to the follow-up state; any other status leaves the
                    // request in place for state 20 to show.
                    if (request.status == 0) {
                        request = null;
                        requestState(22);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 22:
                // After the upload the chip report runs (37), and pendingRefresh makes the next
                // load end with adjustHints.
                if (response != null) {
                    pendingRefresh = true;
                    requestState(37);
                }
                return true;
            case 23:
                // Account creation (type 0) sends the player name and the locale.
                if (request == null) {
                    if (startRequest(0)) {
                        request.putParam("accountName", player.name);
                        request.putParam("l", HttpExchange.language);
                        request.putParam("c", HttpExchange.countryCode);
                        request.putParam("var", new Boolean(true));
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        // A returned "un" replaces the name. The request is kept with status 8 and
                        // code 200, so state 20 shows message 330, and its select then continues
                        // to the trophy fetch with pushProfile.
                        String userName;
                        if ((userName = (String) getResponseValue("un")) != null) {
                            String message = Strings.format(Strings.getString(330), new String[]{userName});
                            request.setStatus(8, 200);
                            request.showError(322, message);
                        } else {
                            request = null;
                        }
                        requestState(24);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 24:
                // Stores the token. With a replaced name, the player is renamed and state 20 shows
                // the prepared message; otherwise the trophy fetch runs, then the profile push.
                // The game is saved either way.
                if (response != null) {
                    authToken = getResponseValue("tok").toString();
                    String userName;
                    if ((userName = (String) getResponseValue("un")) != null) {
                        player.name = userName;
                        requestState(20);
                    } else {
                        pushProfile = true;
                        requestState(45);
                    }
                    saveGame();
                }
                return true;
            case 25:
                // Login (type 1) with the user name and PIN typed into gameScreen.inputs 0 and 1.
                if (request == null) {
                    String userName = gameScreen.inputs[0];
                    String pin = gameScreen.inputs[1];
                    if (startRequest(1)) {
                        request.putParam("un", userName);
                        request.putParam("pin", pin);
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(26);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 26:
                // A successful login keeps the token, user and PIN for the profile fetch and marks
                // loginStage 3. attempts restarts at 1, and the flow goes through the trophy fetch
                // to the profile fetch (29).
                if (response != null) {
                    authToken = getResponseValue("tok").toString();
                    pendingUser = gameScreen.inputs[0];
                    userPin = gameScreen.inputs[1];
                    loginStage = 3;
                }
                attempts = 1;
                fetchProfile = true;
                requestState(45);
                return true;
            case 27:
                // Phone verification (type 2) with the number from gameScreen.inputs[0].
                if (request == null) {
                    String phone = gameScreen.inputs[0];
                    if (startRequest(2)) {
                        request.putParam("tok", authToken);
                        request.putParam("fph", phone);
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(28);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 28:
                // The "vm" value picks the verification path. "ingame" gives loginStage 2 and
                // panel 95, "outofband" gives 1 and panel 94, and other values change neither. The
                // game screen is shown in every case.
                if (response != null) {
                    String verifyMode;
                    if ((verifyMode = getResponseValue("vm").toString()).equals("ingame")) {
                        loginStage = 2;
                        gameScreen.nextScreen = 95;
                    } else if (verifyMode.equals("outofband")) {
                        loginStage = 1;
                        gameScreen.nextScreen = 94;
                    }
                    saveGame();
                }
                requestState(3);
                return true;
            case 29:
                // Profile fetch (type 3) with the token.
                if (request == null) {
                    sendRequest(3, true);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(30);
                        request = null;
                        return true;
                    }
                    // Result 1950 (status 8) is handled here rather than in state 20. A puzzle
                    // with a profile triggers a full reset; otherwise an unregistered player sees
                    // panel 16, and a registered one pushes the local profile (33) instead.
                    if (request.status == 8) {
                        if (request.resultCode == 1950) {
                            if (puzzle.hasProfile()) {
                                resetPending = true;
                                requestState(4);
                                puzzle = null;
                            } else if (!player.isRegistered()) {
                                requestState(3);
                                gameScreen.nextScreen = 16;
                            } else {
                                pendingUser = null;
                                requestState(33);
                            }
                            request = null;
                            return true;
                        }
                        requestState(20);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 30:
                // Replaces the local profile with the fetched props and inventory. A pending user
                // name from login overrides the stored name once.
                if (response != null) {
                    Hashtable profile = (Hashtable) getResponseValue("prof");
                    Hashtable props = (Hashtable) profile.get("props");
                    Vector inventory = (Vector) profile.get("inv");
                    player.readProfile(props, inventory, true);
                    player.resetState();
                    if (pendingUser != null) {
                        player.name = pendingUser;
                        pendingUser = null;
                    }
                }
                requestState(35);
                return true;
            case 31:
                // Cafe join or refresh (type 11). A passcode is sent only when
                // GameCanvas.pendingPasscode holds one, and it is cleared after success.
                if (request == null) {
                    if (GameCanvas.pendingPasscode != null) {
                        sendPasscodeRequest(GameCanvas.pendingPasscode);
                        return true;
                    }
                    sendPasscodeRequest(null);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        GameCanvas.pendingPasscode = null;
                        requestState(32);
                        request = null;
                        return true;
                    }
                    if (request.status == 8) {
                        // Results 1204 and 1205 on a passcode join clear the passcode and ask for
                        // setup again before the error dialog.
                        if (GameCanvas.pendingPasscode != null
                                && (request.resultCode == 1205 || request.resultCode == 1204)) {
                            GameCanvas.pendingPasscode = null;
                            GameCanvas.needsSetup = true;
                            pendingLogin = false;
                            requestState(20);
                            return true;
                        }
                        requestState(20);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 32:
            case 42:
                // Join results only update cafeId here. applyCafeStatus reads the full status, and
                // the break leads to finishNetworkFlow.
                if (response != null) {
                    getResponseValue("name").toString();
                    cafeId = ((Integer) getResponseValue("cafeid")).intValue();
                }
                applyCafeStatus();
                break;
            case 33:
                // Profile push (type 5) with the full props, "del" true and "rp" false. Success
                // refreshes the cafe membership through 34 and then 31.
                if (request == null) {
                    if (startRequest(5)) {
                        Hashtable props = new Hashtable();
                        Hashtable profile = new Hashtable();
                        Vector inventory = new Vector();
                        player.writeProps(props, true);
                        player.writeInventory(inventory);
                        profile.put("props", props);
                        profile.put("inv", inventory);
                        request.putParam("tok", authToken);
                        request.putParam("prof", profile);
                        request.putParam("del", new Boolean(true));
                        request.putParam("rp", new Boolean(false));
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(34);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 34:
                if (response != null) {
                    requestState(31);
                }
                return true;
            case 35:
                // Cafe status (type 6). "ia" is the inverse of isOnline, and only when it is true
                // is the member list requested.
                if (request == null) {
                    if (startRequest(6)) {
                        request.putParam("tok", authToken);
                        request.putParam("ia", new Boolean(!isOnline));
                        if (!isOnline) {
                            addMemberListParams();
                        }
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(36);
                        request = null;
                        return true;
                    }
                    // Result 1208 ends the online pass: the flow rejoins the cafe (31) as not
                    // online and not pending login.
                    if (request.resultCode == 1208) {
                        requestState(31);
                        pendingLogin = false;
                        isOnline = false;
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 36:
                // In an online session not waiting on login, the status is followed by the profile
                // upload (21). Clearing isOnline stops this from repeating after the next status.
                applyCafeStatus();
                if (isOnline && !pendingLogin) {
                    requestState(21);
                    isOnline = false;
                    return true;
                }
                break;
            case 37:
                if (request == null) {
                    if (startRequest(9)) {
                        // Chip report (type 9). The pending chips are sent as "chips", and also as
                        // a one-row, one-value table under both "PT" ("PT-SC") and "LT" ("LT-SC").
                        Integer chips = new Integer(player.getPendingChips());
                        request.putParam("tok", authToken);
                        request.putParam("ucnt", new Integer(attempts));
                        request.putParam("ngame", new Integer(0));
                        request.putParam("chips", chips);
                        request.putParam("cafeid", new Integer(cafeId));
                        Hashtable periodScores = new Hashtable();
                        Hashtable periodTable = new Hashtable();
                        periodScores.put("PT-SC", new Integer[]{chips});
                        Vector periodRows = new Vector();
                        periodRows.addElement(periodScores);
                        periodTable.put("table", periodRows);
                        Hashtable lifetimeScores = new Hashtable();
                        Hashtable lifetimeTable = new Hashtable();
                        Integer[] lifetimeValues = new Integer[1];
                        lifetimeValues[0] = chips;
                        lifetimeScores.put("LT-SC", lifetimeValues);
                        lifetimeScores.put("LT-SC", lifetimeValues);
                        Vector lifetimeRows = new Vector();
                        lifetimeRows.addElement(lifetimeScores);
                        lifetimeTable.put("table", lifetimeRows);
                        Hashtable data = new Hashtable();
                        data.put("PT", periodTable);
                        data.put("LT", lifetimeTable);
                        request.putParam("data", data);
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        request = null;
                        requestState(38);
                        return true;
                    }
                    // Result 11 marks login as pending and restarts attempts; any other failure
                    // raises attempts. Both save before showing the error.
                    if (request.resultCode == 11) {
                        attempts = 1;
                        pendingLogin = true;
                        saveGame();
                        requestState(20);
                        request = null;
                        return true;
                    }
                    attempts++;
                    saveGame();
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 38:
                if (response != null) {
                    // The reported chips move into the balance: chips 100 with 30 pending become
                    // 130, with 0 pending.
                    attempts++;
                    player.chips = player.chips + player.getPendingChips();
                    player.pendingChips = 0;
                    saveGame();
                    // The first online sync also fetches the hotc data (43) before the cafe
                    // status; hotcFetchPending makes this happen once.
                    if (hotcFetchPending) {
                        hotcFetchPending = false;
                        requestState(43);
                        return true;
                    }
                    requestState(35);
                }
                return true;
            case 39:
                // Cafe creation (type 10) with the typed name and the member list; the reply gives
                // the new cafeid and passcode.
                if (request == null) {
                    String cafeName = gameScreen.inputs[0];
                    if (startRequest(10)) {
                        request.putParam("name", cafeName);
                        request.putParam("tok", authToken);
                        request.putParam("ia", new Boolean(true));
                        addMemberListParams();
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(40);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 40:
                // The passcode is stored on the current puzzle before applyCafeStatus builds a new
                // GameState from the status.
                if (response != null) {
                    cafeId = ((Integer) getResponseValue("cafeid")).intValue();
                    puzzle.saveTag = getResponseValue("passcode").toString();
                }
                applyCafeStatus();
                finishNetworkFlow();
                cafeLoaded = true;
                return true;
            case 41:
                // Join by the passcode typed into gameScreen.inputs[0].
                if (request == null) {
                    sendPasscodeRequest(gameScreen.inputs[0]);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(42);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 43:
                // hotc fetch (type 12) with the token.
                if (request == null) {
                    sendRequest(12, true);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        request = null;
                        requestState(44);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 44:
                // hasHotc is cleared first, so a reply without "hotc" leaves hotcCode null and no
                // hotc data. hotcChanged is true when the code differs from the one before,
                // including when there was none.
                if (response != null) {
                    hasHotc = false;
                    String previousCode = hotcCode;
                    if ((hotcCode = (String) getResponseValue("hotc")) != null) {
                        hotcLabel = (String) getResponseValue("hclabel");
                        hotcLink = (String) getResponseValue("hclink");
                        hasHotc = true;
                        hotcChanged = !hotcCode.equals(previousCode);
                    }
                    requestState(35);
                }
                return true;
            case 45:
                // Trophy list (type 13), sent without the token.
                if (request == null) {
                    sendRequest(13, false);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        request = null;
                        requestState(46);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 46:
                if (response != null) {
                    // Each trophy's "desc" is parsed as the boardIcons index for its notice.
                    // rewardTable is replaced only when the reply has "tro".
                    Vector trophies;
                    if ((trophies = (Vector) getResponseValue("tro")) != null) {
                        rewardTable = new Hashtable();
                        for (int i = 0; i < trophies.size(); i++) {
                            Hashtable trophy = (Hashtable) trophies.elementAt(i);
                            Integer tag = (Integer) trophy.get("tag");
                            String name = (String) trophy.get("name");
                            Integer iconIndex = new Integer(Integer.parseInt((String) trophy.get("desc")));
                            Vector entry = new Vector();
                            entry.addElement(name);
                            entry.addElement(iconIndex);
                            rewardTable.put(tag, entry);
                        }
                    }
                    // Which flow continues after the trophies: pushProfile pushes the profile (33),
                    // fetchProfile fetches it (29), anything else fetches it to merge (54).
                    if (pushProfile) {
                        pushProfile = false;
                        requestState(33);
                        return true;
                    }
                    if (fetchProfile) {
                        fetchProfile = false;
                        requestState(29);
                        return true;
                    }
                    requestState(54);
                }
                return true;
            case 47:
                // Ranking list (type 14) with "max" 0.
                if (request == null) {
                    if (startRequest(14)) {
                        request.putParam("max", new Integer(0));
                        request.putParam("tok", authToken);
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(48);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 48:
                // Indexes boards by upper-cased name and by position. For boards "Alpha" and
                // "beta", tableNames maps "0" to "ALPHA" and "1" to "BETA". Two names equal apart
                // from case share one cafeTables entry, holding the later board.
                if (response != null) {
                    Vector boards = (Vector) getResponseValue("lb");
                    cafeTables = new Hashtable();
                    tableNames = new Hashtable();
                    if (boards != null) {
                        for (int i = 0; i < boards.size(); i++) {
                            Hashtable board = (Hashtable) boards.elementAt(i);
                            Hashtable entry = new Hashtable();
                            entry.put("nm", board.get("nm"));
                            entry.put("tl", board.get("tl"));
                            entry.put("gid", board.get("gid"));
                            String name = ((String) board.get("nm")).toUpperCase();
                            cafeTables.put(name, entry);
                            tableNames.put("" + i, name);
                        }
                    }
                }
                gameScreen.showRankings(cafeTables, tableNames);
                requestState(3);
                gameScreen.nextScreen = 91;
                return true;
            case 49:
                // Table fetch for the board picked in gameScreen.inputs[0], asking for every table
                // of its group.
                if (request == null) {
                    Hashtable entry = (Hashtable) cafeTables.get(tableNames.get(gameScreen.inputs[0]));
                    requestTable(((Integer) entry.get("gid")).intValue());
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(50);
                        request = null;
                        return true;
                    }
                    // Status 8 is accepted as a result here: the request is reset to status 0 and
                    // its table read anyway.
                    if (request.status == 8) {
                        request.setStatus(0, 0);
                        response = request.getResult();
                        requestState(50);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 50:
                // Each table arrives column by column; a column is a Hashtable from its header to
                // an array of row values. They are laid out as cells[rows + 1][cols] with headers
                // in row 0, so 2 columns and 3 rows make a 4 by 2 array.
                if (response != null) {
                    Hashtable tables;
                    if ((tables = (Hashtable) getResponseValue("tables")) != null) {
                        Enumeration keys = tables.keys();
                        while (keys.hasMoreElements()) {
                            String tableName = (String) keys.nextElement();
                            Hashtable entry = (Hashtable) cafeTables.get(tableName.toUpperCase());
                            Hashtable table = (Hashtable) tables.get(tableName);
                            int cols = ((Integer) table.get("cols")).intValue();
                            int rows = ((Integer) table.get("rows")).intValue();
                            Vector columns = (Vector) table.get("table");
                            String[][] cells = new String[rows + 1][cols];
                            for (int col = 0; col < cols; col++) {
                                Hashtable column = (Hashtable) columns.elementAt(col);
                                Enumeration headers = column.keys();
                                while (headers.hasMoreElements()) {
                                    String header = (String) headers.nextElement();
                                    cells[0][col] = header;
                                    Object values = column.get(header);
                                    byte valueType;
                                    // Type code 12 is a String[] and 8 an Integer[], whose values
                                    // are written as text. Other types leave that column's rows
                                    // null.
                                    if ((valueType = HttpExchange.typeCode(values)) == 12) {
                                        String[] texts = (String[]) values;
                                        for (int row = 0; row < rows; row++) {
                                            cells[row + 1][col] = texts[row];
                                        }
                                        continue;
                                    }
                                    if (valueType == 8) {
                                        Integer[] numbers = (Integer[]) values;
                                        for (int row = 0; row < rows; row++) {
                                            cells[row + 1][col] = "" + numbers[row];
                                        }
                                    }
                                }
                            }
                            // With "td" added the entry has four keys, which game-screen code 13
                            // takes as a cached table.
                            entry.put("td", cells);
                        }
                    }
                    gameScreen.showTable(cafeTables, (String) tableNames.get(gameScreen.inputs[0]));
                    requestState(3);
                    gameScreen.nextScreen = 92;
                }
                return true;
            case 51:
                // PIN login (type 16); success saves, shows the status and opens panel 82.
                if (request == null) {
                    String userName = gameScreen.inputs[0];
                    String pin = gameScreen.inputs[1];
                    if (startRequest(16)) {
                        request.putParam("un", userName);
                        request.putParam("pin", pin);
                        worker = new Thread(request);
                        worker.start();
                    }
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        loginStage = 3;
                        userPin = gameScreen.inputs[1];
                        saveGame();
                        requestState(3);
                        gameScreen.showStatus();
                        gameScreen.nextScreen = 82;
                        request = null;
                        return true;
                    }
                    // Results 100 and 102 are shown as message 388 under code 102.
                    if (request.resultCode == 100 || request.resultCode == 102) {
                        request.setStatus(8, 102);
                        request.showError(374, Strings.getString(388));
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 52:
                // PIN check (type 17) with the token.
                if (request == null) {
                    sendRequest(17, true);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(53);
                        request = null;
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 53:
                // Panel 82 is the default. A valid reply gives loginStage 3, panel 1001 and the
                // PIN from the server, and an invalid one gives panel 98.
                gameScreen.nextScreen = 82;
                if (response != null) {
                    Boolean valid = (Boolean) getResponseValue("val");
                    if (valid.booleanValue()) {
                        loginStage = 3;
                        gameScreen.nextScreen = 1001;
                        userPin = getResponseValue("pin").toString();
                        saveGame();
                    } else {
                        gameScreen.nextScreen = 98;
                    }
                }
                requestState(3);
                gameScreen.showStatus();
                return true;
            case 54:
                // Profile fetch for merging (type 18); result 1950 resets as in state 29.
                if (request == null) {
                    sendRequest(18, true);
                    return true;
                }
                if (request.finished) {
                    if (request.status == 0) {
                        requestState(55);
                        request = null;
                        return true;
                    }
                    if (request.status == 8) {
                        if (request.resultCode == 1950) {
                            resetPending = true;
                            requestState(4);
                            puzzle = null;
                            request = null;
                            return true;
                        }
                        requestState(20);
                        return true;
                    }
                    requestState(20);
                    return true;
                }
                request.update(delta);
                return true;
            case 55:
                if (response != null) {
                    Clue remote = new Clue(player.name, player.avatar, false);
                    Hashtable profile = (Hashtable) getResponseValue("prof");
                    remote.readProfile((Hashtable) profile.get("props"), (Vector) profile.get("inv"), true);
                    remote.cafe = puzzle;
                    Clue local = player;
                    // Builds the server's view of the player beside the local one and merges it.
                    // profileDirty then lets applyCafeStatus merge the member entry too.
                    if (!GameCanvas.isDemoExpired()) {
                        // Chips example: local chips 100 with 20 pending. A server balance of 130
                        // is 30 higher, at least 20, so the pending chips count as received. At
                        // 110 the gap is 10, so the 20 move to savedChips, which requestState(21)
                        // makes pending again before the next upload.
                        int chips = remote.getChips();
                        if (remote.chips - local.chips >= local.pendingChips) {
                            local.pendingChips = 0;
                        } else {
                            local.savedChips += local.pendingChips;
                            local.pendingChips = 0;
                        }
                        local.chips = chips;
                    }
                    player.mergeFrom(remote);
                    profileDirty = true;
                }
                requestState(35);
                return true;
            case 60:
            // No request here; returning true keeps the game screen from ticking in these states.
            case 61:
                return true;
            default:
                return false;
        }
        // Reached only from states 32, 36 and 42.
        finishNetworkFlow();
        return true;
    }

    /**
     * Returns null for an absent key. response must be non-null, so callers check it first.
     */
    private Object getResponseValue(String key) {
        if (response.containsKey(key)) {
            return response.get(key);
        }
        return null;
    }

    /**
     * Ends a flow by reloading through state 4. With skipPrompt set, the save, the login flag, the
     * response and the table cache are left as they are.
     */
    private void finishNetworkFlow() {
        if (!skipPrompt) {
            saveGame();
            pendingLogin = false;
            response = null;
            clearTableData(true);
        }
        requestState(4);
    }

    /**
     * Applies a cafe status reply: cafeid, passcode, name and progress ("pr": "sc" progress, "le"
     * stage, "nt" maxScore), a new GameState for the cafe, and the member list when not online. It
     * does nothing without a response.
     */
    private void applyCafeStatus() {
        if (response != null) {
            cafeId = ((Integer) getResponseValue("cafeid")).intValue();
            String passcode = getResponseValue("passcode").toString();
            String cafeName = getResponseValue("name").toString();
            int previousStage = puzzle.stage;
            // A cafe name other than the player's current one is added to cafeNames once and marks
            // a new puzzle, which the end of the next load turns into puzzle.finished.
            if (!cafeName.equals(player.getCafeName())) {
                // remember each joined cafe with its passcode
                rememberCafe: {
                    if (cafeNames != null) {
                        for (int i = 0; i < cafeNames.length; i++) {
                            if (cafeNames[i].equals(cafeName)) {
                                break rememberCafe;
                            }
                        }
                    }
                    // The arrays grow by copying into new ones one longer. With 2 cafes stored,
                    // both become length 3 and the new cafe is last.
                    int count = 1;
                    if (cafeNames != null) {
                        count = 1 + cafeNames.length;
                    }
                    String[] names = new String[count];
                    String[] passcodes = new String[count];
                    if (cafeNames != null) {
                        for (int i = 0; i < cafeNames.length; i++) {
                            names[i] = cafeNames[i];
                            passcodes[i] = cafePasscodes[i];
                        }
                    }
                    names[count - 1] = cafeName;
                    passcodes[count - 1] = passcode;
                    cafeNames = names;
                    cafePasscodes = passcodes;
                }
                puzzle = new GameState(cafeName);
                newPuzzle = true;
            } else {
                puzzle = new GameState(cafeName);
            }
            player.cafe = puzzle;
            if (GameCanvas.isLicenseValid()) {
                puzzle.unitCount = 1;
                puzzle.sprites = new Sprite[272];
                puzzle.saveTag = "";
            }
            puzzle.saveTag = passcode;
            // hasBonus is set when the reply's stage is above the previous puzzle's: stage 2
            // before and 3 now sets it, and an equal stage clears it.
            Hashtable progress = (Hashtable) getResponseValue("pr");
            puzzle.progress = ((Integer) progress.get("sc")).intValue();
            puzzle.stage = ((Integer) progress.get("le")).intValue();
            puzzle.maxScore = ((Integer) progress.get("nt")).intValue();
            if (puzzle.stage > previousStage) {
                puzzle.hasBonus = true;
            } else {
                puzzle.hasBonus = false;
            }
            player.cafe = puzzle;
            Vector avatars;
            // Members come only when the request asked for them ("ia" true). The player's own
            // entry is matched by name, ignoring case. Everyone else fills puzzle.units from slot
            // 1, so with three others unitCount ends at 4.
            if (!isOnline && (avatars = (Vector) getResponseValue("ava")) != null) {
                int slot = 1;
                for (int i = 0; i < avatars.size(); i++) {
                    Hashtable avatar = (Hashtable) avatars.elementAt(i);
                    String avatarName = (String) avatar.get("name");
                    Hashtable props = (Hashtable) avatar.get("props");
                    if (avatarName.toUpperCase().equals(player.name.toUpperCase())) {
                        Vector inventory = (Vector) avatar.get("inv");
                        // After a merge fetch (profileDirty), empty worn-item slots (0) are filled
                        // from the member entry, and the two profiles are merged once.
                        if (profileDirty) {
                            Clue remote = new Clue(player.name, player.avatar, false);
                            remote.readProfile(props, inventory, false);
                            remote.cafe = puzzle;
                            Clue local = player;
                            for (int j = 0; j < local.items.length; j++) {
                                if (local.items[j] == 0) {
                                    local.items[j] = remote.getWornItem(j);
                                }
                            }
                            if (prefChanged) {
                                local.greeting = remote.greeting;
                            }
                            local.mergeFrom(remote);
                            profileDirty = false;
                        } else if (prefChanged) {
                            player.greeting = (String) props.get("gr");
                            prefChanged = false;
                        }
                    } else {
                        Vector inventory = (Vector) avatar.get("inv");
                        if (slot != 0) {
                            puzzle.unitCount = slot + 1;
                        }
                        puzzle.units[slot] = new Clue(avatarName, 0, true);
                        puzzle.units[slot].sprites = puzzle.sprites;
                        puzzle.units[slot].readProfile(props, inventory, true);
                        slot++;
                    }
                }
            }
        }
    }

    /**
     * Per-frame step. It applies a pending transition's entry actions, rebuilds the layout when
     * relayoutPending is set, then runs the current state. States without a handler here go to
     * updateNetwork; state 3 finally goes to the game screen, whose return code picks the next
     * state.
     */
    public final void update(int delta) {
        // In demo mode GameMidlet.firstFrame is set on every frame except on the board (9) or a
        // board in mode 4.
        if (demoMode && currentState != 9 && (boardView == null || boardView.mode != 4)) {
            GameMidlet.firstFrame = true;
        }
        boolean handled = true;
        // Entering any network state stops the music.
        if (nextState >= 21 && nextState <= 55) {
            Strings.stopMusic();
        }
        if (nextState != -1) {
            switch (nextState) {
                // States 2 and 19 start the music and then share state 1's reset of the timer and
                // the soft keys.
                case 2:
                case 19:
                    Strings.playMusic(65555, 1);
                case 1:
                    frameTimer = 0;
                    GameMidlet.instance.resetTiming();
                    Strings.clearSoftKeys();
                    break;
                case 3: {
                    GameCanvas screen = gameScreen;
                    // On entry the game screen re-enters its current panel, if the GameCanvas
                    // comparison holds.
                    if (GameCanvas.checksumG == GameCanvas.hashString(GameCanvas.encodedKeys[15]) - GameCanvas.timeBase
                            && screen.currentScreen != -1) {
                        screen.enterScreen(screen.currentScreen);
                    }
                    // A return to the game screen shows a random message unless it comes from the
                    // trophy notice (17) or the caller set skipRandomMessage. The flag is used once
                    // and cleared.
                    if (currentState != 17 && !skipRandomMessage) {
                        GameCanvas.showRandomMessage();
                    }
                    if (skipRandomMessage) {
                        skipRandomMessage = false;
                    }
                    // the home repaints its backdrop on entry (paint draws it only when asked)
                    needsRepaint = true;
                    break;
                }
                // Entering state 4 restarts loading. progressPainted is cleared so loading waits
                // until the progress screen has been painted.
                case 4:
                    Strings.stopMusic();
                    Strings.stopEffect();
                    logoImage = null;
                    progressPainted = false;
                    loadStep = 0;
                    Strings.clearSoftKeys();
                    break;
                // Save states start at step 40, below the 50 that runs their save once. The save
                // then sets 100, so the bar shows 40 and then 100 percent.
                case 6:
                case 7:
                case 8:
                    Strings.clearSoftKeys();
                    progressPainted = false;
                    loadStep = 40;
                    break;
                case 9:
                    // reviewRequested (game-screen code 17) returns to the board's mode 5 pages.
                    // It goes to the page that was left when returnState is 5, otherwise to page
                    // 0.
                    if (reviewRequested) {
                        if (returnState == 5) {
                            boardView.showReviewPage(GameScreen.reviewPage, false);
                            returnState = -1;
                        } else {
                            boardView.showReviewPage(0, true);
                        }
                        reviewRequested = false;
                        break;
                    }
                    if (boardView.mode == 2) {
                        boardView.resume();
                        break;
                    }
                    if (boardView.mode == 4) {
                        Strings.setSoftKey(9, 0);
                    }
                    break;
                // With autoPlay on and the board still in play, nextState is overwritten with 9
                // before the copy below, so the board resumes without a load pass.
                case 10:
                    progressPainted = false;
                    Strings.stopMusic();
                    Strings.stopEffect();
                    loadStep = 0;
                    Strings.clearSoftKeys();
                    if (!GameCanvas.isDemoExpired() && boardView.mode == 2 && autoPlay) {
                        boardView.resume();
                        nextState = 9;
                    }
                    break;
                case 11:
                    Strings.clearSoftKeys();
                    Strings.stopMusic();
                    break;
                case 12:
                    Strings.clearSoftKeys();
                    Strings.stopMusic();
                    // A first entry shows the first non-null page. A return from the game screen
                    // keeps the page and points the game screen back at panel 70 or 74.
                    if (returnState != 12) {
                        StageController.currentIndex = 0;
                        while (StageController.panels[StageController.currentIndex] == null) {
                            StageController.currentIndex++;
                        }
                    } else {
                        returnState = -1;
                        if (gameScreen.currentScreen == 70) {
                            gameScreen.nextScreen = 70;
                        } else {
                            gameScreen.nextScreen = 74;
                        }
                    }
                    StageController.panels[StageController.currentIndex].show();
                    break;
                // Dialog states show their prepared menu on entry.
                case 13:
                    messagePanel.show();
                    break;
                case 14:
                    cafePanel.show();
                    break;
                case 15:
                    alertPanel.show();
                    break;
                case 16:
                    summaryPanel.show();
                    break;
                case 17:
                    noticePanel.show();
                    break;
                case 18:
                    newStagePanel.show();
                    break;
                case 57:
                    endPanel.show();
                    break;
                default:
                    break;
            }
            currentState = nextState;
            nextState = -1;
        }
        // A queued panel is shown only in state 0 or while a return is recorded.
        if (pendingPanel != -1 && (currentState == 0 || returnState != -1)) {
            panelIndex = pendingPanel;
            panels[panelIndex].show();
            pendingPanel = -1;
        }
        frameDelta = delta;
        // Outside the board, the loaders and in-game state 3, short frames are skipped until 30 ms
        // have accumulated, and long ones are clamped to 125 ms. The clamp reaches cooldown, state
        // 20 and the game-screen tick, but not handlers given frameDelta.
        if (currentState != 9 && currentState != 4 && currentState != 10
                && (currentState != 3 || gameScreen.currentScreen >= 1000)) {
            frameAccum += delta;
            if (frameAccum < 30) {
                return;
            }
            if (delta > 125) {
                delta = 125;
            }
        }
        if (cooldown > 0) {
            cooldown -= delta;
        }
        // the display was resized or the application returned from the background
        if (relayoutPending && currentState != 5 && currentState != 1 && currentState != 2 && currentState != 4
                && currentState != 0 && currentState != 11 && currentState != 8 && currentState != 7
                && currentState != 6 && currentState != 56 && currentState != 20 && currentState != -1) {
            buildBackdrop();
            buildTipPanel();
            if (gameScreen != null) {
                GameCanvas screen = gameScreen;
                // Five game-screen menus (8, 5, 0, 2, 46) are kept across the rebuild and put back
                // after buildMenus at the new size, so their content survives.
                if (GameCanvas.checksumD == GameCanvas.hashString(GameCanvas.encodedKeys[11]) - GameCanvas.timeBase) {
                    GameCanvas.panelBackup = new Menu[5];
                    if (screen.menu[8] != null) {
                        GameCanvas.panelBackup[0] = screen.menu[8];
                    }
                    if (screen.menu[5] != null) {
                        GameCanvas.panelBackup[1] = screen.menu[5];
                    }
                    if (screen.menu[0] != null) {
                        GameCanvas.panelBackup[2] = screen.menu[0];
                    }
                    if (screen.menu[2] != null) {
                        GameCanvas.panelBackup[3] = screen.menu[2];
                    }
                    if (screen.menu[46] != null) {
                        GameCanvas.panelBackup[4] = screen.menu[46];
                    }
                }
            }
            // Panels leave 25 px plus a frame edge on each side: width 240 with edge 10 gives 240
            // - 50 - 20 = 170. The height also leaves room for the soft keys and 100 px.
            GameCanvas.panelWidth = Strings.getWidth() - 50 - (GameScreen.getFrameEdgeWidth() << 1);
            GameCanvas.panelHeight = Strings.canvas.getHeight() - Strings.getSoftKeyHeight() - 100
                    - (GameScreen.getFrameEdgeWidth() << 1);
            puzzle.board.setViewSize(Strings.getWidth(), Strings.canvas.getHeight());
            // Clearing endPanel makes createDialogs rebuild every dialog at the new size.
            endPanel = null;
            createDialogs();
            if (gameScreen != null) {
                // Help pages are rebuilt only once they have first been set up (mediaReady).
                if (moreGamesEnabled && mediaReady) {
                    for (int i = 0; i < 7; i++) {
                        StageController.setupStage(i);
                    }
                }
                gameScreen.buildMenus(-1);
                gameScreen.buildMenu();
                if (gameScreen != null) {
                    GameCanvas screen = gameScreen;
                    if (GameCanvas.seedP == GameCanvas.hashString(GameCanvas.encodedKeys[16]) - GameCanvas.timeBase) {
                        if (GameCanvas.panelBackup[0] != null) {
                            screen.menu[8] = GameCanvas.panelBackup[0];
                            screen.menu[8].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
                        }
                        if (GameCanvas.panelBackup[1] != null) {
                            screen.menu[5] = GameCanvas.panelBackup[1];
                            screen.menu[5].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
                        }
                        if (GameCanvas.panelBackup[2] != null) {
                            screen.menu[0] = GameCanvas.panelBackup[2];
                            screen.menu[0].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
                        }
                        if (GameCanvas.panelBackup[3] != null) {
                            screen.menu[2] = GameCanvas.panelBackup[3];
                            screen.menu[2].setSize(GameCanvas.panelWidth, Strings.canvas.getHeight() >> 1);
                        }
                        if (GameCanvas.panelBackup[4] != null) {
                            screen.menu[46] = GameCanvas.panelBackup[4];
                            screen.menu[46].setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);
                        }
                        GameCanvas.panelBackup[0] = null;
                        GameCanvas.panelBackup[1] = null;
                        GameCanvas.panelBackup[2] = null;
                        GameCanvas.panelBackup[3] = null;
                        GameCanvas.panelBackup[4] = null;
                    }
                }
                // In help, the rebuild leaves for the game screen just as handleEvent(0)
                // does.
                if (currentState == 3 || currentState == 12) {
                    if (currentState == 12) {
                        gameScreen.nextScreen = -1;
                        returnState = currentState;
                        skipRandomMessage = true;
                        requestState(3);
                    }
                    if (!skipViewReset) {
                        gameScreen.resetView();
                    }
                    skipViewReset = false;
                }
            }
            // The board adapts its own layout to the new size.
            if (boardView != null && currentState == 9) {
                boardView.onResize();
            }
            // SMS screens and tutorial menus are rebuilt when current. On the board the menu
            // opens, and the mode 5 pages leave for the game screen with returnState 5, as in
            // handleEvent(0).
            if (currentState == 11 && invitesEnabled) {
                SmsScreen.buildScreens();
            } else if (currentState == 56) {
                tutorial.buildMenus();
            } else if (currentState == 9) {
                boardView.setMenuActive(true);
                if (boardView.mode == 5) {
                    requestState(3);
                    gameScreen.resetView();
                    skipRandomMessage = true;
                    returnState = 5;
                }
            }
            needsRepaint = true;
            relayoutPending = false;
        }
        switch (currentState) {
            case 0: {
                if (panelIndex == 0 && languageDirty) {
                    languageIndex = panels[panelIndex].selected;
                    Strings.setLabel(0, languageTable[languageIndex][1]);
                    languageDirty = false;
                }
                int[] result;
                // A result of 1 with item 100 is a language choice; a result of 0 on panel 1 is a
                // sound choice.
                if ((result = panels[panelIndex].update(GameMidlet.instance.getLastFrameTime())) != null) {
                    if (result[0] == 1) {
                        int item = result[1];
                        // Choosing a language (item 100) applies it and reloads the
                        // language-specific images and dialogs. It then shows tutorial 2 or, if
                        // that does not start, the start panel.
                        if (Strings.languageTable.length > 1 && item == 100) {
                            Strings.setLanguage(selectedLanguage = panels[0].selected);
                            settingsDirty = true;
                            buildTipPanel();
                            loadImages();
                            registerItems();
                            if (boardView != null) {
                                GameScreen.unload();
                            }
                            buildBackdrop();
                            if (tutorial.start(2)) {
                                tutorialStep = 1;
                                tutorialNext = 0;
                                requestState(56);
                            } else {
                                pendingPanel = 1;
                            }
                        }
                    }
                    if (result[0] == 0) {
                        int item = result[1];
                        // On panel 1, item 2 turns sound on at level 3 if it was off, and any
                        // other item turns it off. Both go on to the splash (1) and save the
                        // settings at the next load.
                        if (panelIndex == 1) {
                            if (item == 2) {
                                if (Strings.soundMode == 0) {
                                    Strings.setSoundMode(3);
                                    Strings.setVolume(3);
                                }
                            } else if (Strings.soundMode != 0) {
                                Strings.setSoundMode(0);
                                Strings.setVolume(0);
                            }
                            requestState(1);
                            settingsDirty = true;
                        }
                    }
                }
                break;
            }
            case 1:
            case 2:
                updateLoading();
                break;
            case 4:
                // progressPainted is set only by paint (the progress screens of states 4, 5, 6, 7,
                // 8, 10 and 58). Loading therefore begins only after the progress screen has been
                // drawn once, and it always restarts at step 10. Entering state 4 and handleEvent
                // clear the flag.
                if (!progressPainted) {
                    loadStep = 10;
                    return;
                }
                // After a language change (game-screen code 19), the reload takes one tick to save
                // and rebuild. It then loads the seven help pages one per tick (steps 100 to 106)
                // before returning to state 3.
                if (languageReload) {
                    if (loadStep < 100) {
                        saveSettings();
                        loadStep = 50;
                        registerItems();
                        gameScreen.buildMenus(-1);
                        gameScreen.buildMenu();
                        if (puzzle.hasProfile()) {
                            gameScreen.showStatusMessage();
                        }
                        endPanel = null;
                        messagePanel = null;
                        cafePanel = null;
                        alertPanel = null;
                        summaryPanel = null;
                        newStagePanel = null;
                        createDialogs();
                        loadStep = 100;
                        return;
                    }
                    if (loadStep >= 100 && loadStep < 107) {
                        if (moreGamesEnabled) {
                            StageController.setupStage(loadStep - 100);
                        }
                        loadStep++;
                        return;
                    }
                    languageReload = false;
                    requestState(3);
                    return;
                }
                // Load steps: 10 prepares and saves, 11 builds the player and reads the records,
                // 12 loads sprites and dialogs, 13 to 19 set up help pages, and from 20 each step
                // is a game-screen load step. One step runs per frame.
                if (loadStep == 10) {
                    if (panels[1] != null) {
                        panels[1].dispose();
                        panels[1] = null;
                    }
                    if (needSave) {
                        saveGame();
                        saveSettings();
                        if (boardView != null) {
                            boardView.save();
                        }
                        needSave = false;
                    }
                    if (settingsDirty) {
                        saveSettings();
                        settingsDirty = false;
                    }
                    if (gameScreen == null) {
                        gameScreen = new GameCanvas();
                    }
                    // A GameState built from nextRandom() % 5 + 2. loadGame loads saved state into
                    // it, or into a new one for a saved cafe.
                    puzzle = new GameState(GameScreen.nextRandom() % 5 + 2);
                    Font.getFont(32, 1, 0);
                    Font.getFont(32, 0, 8);
                    // Defaults for the five trophy tags awarded in this class, each with its name
                    // string and boardIcons index. loadGame replaces the table whenever a save
                    // exists.
                    if (rewardTable == null) {
                        rewardTable = new Hashtable();
                        Vector entry = new Vector();
                        entry.addElement(Strings.getString(6));
                        entry.addElement(new Integer(2));
                        rewardTable.put(new Integer(20002), entry);
                        Vector entry1 = new Vector();
                        entry1.addElement(Strings.getString(7));
                        entry1.addElement(new Integer(1));
                        rewardTable.put(new Integer(20001), entry1);
                        Vector entry2 = new Vector();
                        entry2.addElement(Strings.getString(8));
                        entry2.addElement(new Integer(0));
                        rewardTable.put(new Integer(20000), entry2);
                        Vector entry3 = new Vector();
                        entry3.addElement(Strings.getString(410));
                        entry3.addElement(new Integer(3));
                        rewardTable.put(new Integer(20203), entry3);
                        Vector entry4 = new Vector();
                        entry4.addElement(Strings.getString(409));
                        entry4.addElement(new Integer(4));
                        rewardTable.put(new Integer(20204), entry4);
                    }
                    loadStep++;
                } else if (loadStep == 11) {
                    // A blank player that loadGame replaces when a save exists.
                    player = new Clue("", 0, true);
                    // The reset runs before loadGame, so it finds no "data" record and sets
                    // GameCanvas.needsSetup. The "set" record is kept, so sound and language
                    // survive.
                    if (resetPending) {
                        resetPending = false;
                        puzzle = new GameState(5);
                        Strings.saveRecord("data", null);
                        (boardView = GameScreen.getInstance()).dataToSave = null;
                        boardView.settingsData = null;
                        boardView.clearSave();
                        Strings.saveRecord("GAME_SAVE", null);
                        Strings.saveRecord("GAME_SETS", null);
                        authToken = "";
                        attempts = 1;
                        cafeId = 0;
                        userPin = "";
                        isOnline = false;
                        loginStage = 0;
                        trophyCount = 0;
                        Clue.clearAll();
                        cafeNames = null;
                        pendingUser = null;
                    }
                    loadSettings();
                    loadGame();
                    player.cafe = puzzle;
                    loadStep++;
                } else if (loadStep == 12) {
                    // Gauge sprites load once; createDialogs needs gaugeTop and gaugeFill for its
                    // sizes.
                    if (digitSprite == null) {
                        digitSprite = new Sprite(Sprite.load(65608), false);
                        gaugeTop = new Sprite(Sprite.load(65612), false);
                        gaugeFill = new Sprite(Sprite.load(65614), false);
                        gaugeBorder = new Sprite(Sprite.load(65616), false);
                        gaugeBottom = new Sprite(Sprite.load(65620), false);
                        gaugeCap = new Sprite(Sprite.load(65622), false);
                    }
                    createDialogs();
                    if (boardIcons == null) {
                        (boardIcons = new Sprite[5])[0] = new Sprite(Sprite.load(65634), true);
                        boardIcons[1] = new Sprite(Sprite.load(65636), true);
                        boardIcons[2] = new Sprite(Sprite.load(65629), true);
                        boardIcons[3] = new Sprite(Sprite.load(65638), true);
                        boardIcons[4] = new Sprite(Sprite.load(65640), true);
                    }
                    // Without more games, steps 13 to 19 are skipped.
                    if (!moreGamesEnabled) {
                        loadStep = 20;
                    } else {
                        loadStep++;
                    }
                } else if (loadStep >= 13 && loadStep < 20) {
                    if (moreGamesEnabled && !mediaReady) {
                        StageController.setupStage(loadStep - 13);
                    }
                    loadStep++;
                } else {
                    mediaReady = true;
                    // On the last game-screen step one one-shot flag is applied, first match wins:
                    // levelCleared, then newPuzzle, then pendingScreen.
                    if (loadStep - 20 == GameCanvas.getStepCount() - 1) {
                        if (levelCleared) {
                            levelCleared = false;
                            puzzle.hasBonus = true;
                        } else if (newPuzzle) {
                            newPuzzle = false;
                            puzzle.finished = true;
                        } else if (pendingScreen != 0) {
                            // Opening a picker panel resets the player first.
                            if (GameCanvas.isPickerScreen(pendingScreen)) {
                                player.reset();
                            }
                            gameScreen.nextScreen = pendingScreen;
                            pendingScreen = 0;
                        }
                    }
                    // advanceLoading returns the next step index, so steps may be skipped.
                    loadStep = 20 + gameScreen.advanceLoading(loadStep - 20);
                }
                if (loadStep - 20 >= GameCanvas.getStepCount()) {
                    // When loading ends, the gauge starts hidden above the screen unless the
                    // player is registered with no popup open; paint then slides it in.
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        puzzle.adjustHints(true);
                    }
                    scrollOffset = -gaugeFill.getHeight();
                    if (player.isRegistered() && !gameScreen.isPopupOpen()) {
                        scrollOffset = 0;
                    }
                    resetTiming();
                    requestState(3);
                }
                break;
            case 5:
                // Startup runs one phase per frame once the progress bar has been drawn, from
                // phase 0 to 9; phase 10 moves to the splash (1).
                if (progressPainted) {
                    if (this.loadPhase == 0) {
                        authToken = "";
                        userPin = "";
                        attempts = 1;
                        // A config[12] link enables the server. An absent value or "nolink" clears
                        // the URL and forces playMode 1.
                        if (Strings.config[12] != null && !Strings.config[12].equals("nolink")) {
                            serverLinked = true;
                        } else {
                            ServerRequest.serverUrl = "";
                            playMode = 1;
                            serverLinked = false;
                        }
                        if (Strings.config[9] != null) {
                            demoMode = true;
                        }
                        moreGamesEnabled = Strings.config[4] != null;
                        invitesEnabled = Strings.config[5] != null;
                    } else if (this.loadPhase == 1) {
                        try {
                            byte[] png;
                            // A 1 by 1 placeholder image is built from generated PNG bytes.
                            // Palettes follow: a count, then per palette a length-prefixed run of
                            // RGB triples, each packed with 0xff in the low byte, so bytes 0x10
                            // 0x20 0x30 become 0x102030FF.
                            Sprite.blankImage = Image.createImage(
                                    png = Sprite.encodeImage(new int[]{0, 0}, new byte[1], 1, 1, -1, 0, 0, 1), 0,
                                    png.length);
                            if (Sprite.hasPalettes) {
                                DataInputStream in;
                                Sprite.palettes = new int[(in = Strings.openStream(327923)).readInt()][];
                                for (int i = 0; i < Sprite.palettes.length; i++) {
                                    byte[] bytes;
                                    int colors = (bytes = Strings.readBytes(in.readInt())).length / 3;
                                    Sprite.palettes[i] = new int[colors];
                                    for (int j = 0; j < colors; j++) {
                                        Sprite.palettes[i][j] = (bytes[j * 3] & 0xff) << 24
                                                | (bytes[j * 3 + 1] & 0xff) << 16 | (bytes[j * 3 + 2] & 0xff) << 8 | 0xff;
                                    }
                                }
                                in.close();
                            }
                        } catch (IOException e) {}
                        // The spinner is loaded once and reset to frame 0 on every startup. The
                        // ring is loaded once and doubles as ServerRequest.bgImage.
                        if (spinnerSprite == null) {
                            spinnerSprite = new Sprite(Sprite.load(65562), false);
                        }
                        spinnerSprite.setFrame(0);
                        if (spinnerRing == null) {
                            spinnerRing = new Sprite(Sprite.load(65567), true);
                            ServerRequest.bgImage = spinnerRing;
                        } else {
                            spinnerRing.setFrame(0);
                        }
                    } else if (this.loadPhase == 2) {
                        loadSettings();
                        loadImages();
                    } else if (this.loadPhase == 3) {
                        frameImage = Strings.loadImage(65548);
                        borderImage = Strings.loadImage(65549);
                        Font font = Font.getFont(32, 0, 8);
                        try {
                            // The streams are opened and closed again only as a presence check.
                            // If one is missing, the exception leaves that font and any after it
                            // unset. Both wrappers use the same system font.
                            Strings.openStream(65541).close();
                            GameCanvas.fontLarge = new FontWrapper(font);
                            Strings.openStream(65542).close();
                            GameCanvas.fontSmall = new FontWrapper(font);
                        } catch (Exception e) {}
                    } else if (this.loadPhase == 4) {
                        registerItems();
                    } else if (this.loadPhase == 5) {
                        // Menu fonts come from the wrappers set in phase 3, so phase 3 must have
                        // set fontSmall.
                        Menu.font = GameCanvas.fontSmall;
                        Menu.lineHeight = GameCanvas.fontSmall.font.getHeight();
                        Menu.titleFont = GameCanvas.fontLarge;
                    } else if (this.loadPhase == 6) {
                        boardView = GameScreen.getInstance();
                    } else if (this.loadPhase == 7) {
                        if (panels == null) {
                            panels = new Menu[2];
                        }
                        if (GameScreen.activeFrameSprites == null) {
                            GameScreen.activeFrameSprites = new Sprite[10];
                            GameScreen.frameSprites = new Sprite[8];
                            GameScreen.activeFrameSprites[0] = new Sprite(Sprite.load(65572), false);
                            GameScreen.activeFrameSprites[1] = new Sprite(Sprite.load(65574), false);
                            GameScreen.activeFrameSprites[2] = new Sprite(Sprite.load(65576), false);
                            GameScreen.activeFrameSprites[3] = new Sprite(Sprite.load(65578), false);
                            GameScreen.activeFrameSprites[4] = new Sprite(Sprite.load(65580), false);
                            GameScreen.activeFrameSprites[5] = new Sprite(Sprite.load(65582), false);
                            GameScreen.activeFrameSprites[6] = new Sprite(Sprite.load(65584), false);
                            GameScreen.activeFrameSprites[7] = new Sprite(Sprite.load(65586), false);
                            GameScreen.activeFrameSprites[8] = new Sprite(Sprite.load(65588), false);
                            GameScreen.activeFrameSprites[9] = new Sprite(Sprite.load(65590), false);
                            GameScreen.frameSprites[0] = new Sprite(Sprite.load(65592), false);
                            GameScreen.frameSprites[1] = new Sprite(Sprite.load(65594), false);
                            GameScreen.frameSprites[2] = new Sprite(Sprite.load(65596), false);
                            GameScreen.frameSprites[3] = new Sprite(Sprite.load(65598), false);
                            GameScreen.frameSprites[4] = new Sprite(Sprite.load(65600), false);
                            GameScreen.frameSprites[5] = new Sprite(Sprite.load(65602), false);
                            GameScreen.frameSprites[6] = new Sprite(Sprite.load(65604), false);
                            GameScreen.frameSprites[7] = new Sprite(Sprite.load(65606), false);
                        }
                    } else if (this.loadPhase == 8) {
                        // Each language becomes an item with result 100, the value state 0 checks
                        // for a language choice.
                        if (Strings.languageTable.length > 1) {
                            languageTable = Strings.languageTable;
                            panels[0] = new Menu();
                            panels[0].init(0, languageTable.length, 3);
                            panels[0].setOption(0, 0);
                            for (int i = 0; i < languageTable.length; i++) {
                                panels[0].addItem(i, 0, languageTable[i][0], (Image[]) null, 100);
                            }
                            panels[0].setSize(Strings.getWidth(), Strings.canvas.getHeight());
                        }
                        // The backdrop fills panels[1], which phase 7 allocated.
                        buildBackdrop();
                        tutorial = Strings.getLinkPrompt();
                    } else if (this.loadPhase == 9) {
                        buildTipPanel();
                        // The language chooser appears at startup only when there are several
                        // languages and neither the config nor saved settings pick one.
                        if (Strings.languageTable.length > 1 && !languageChosen && !settingsLoaded) {
                            requestState(0);
                            pendingPanel = 0;
                        } else if (tutorial.start(2)) {
                            tutorialStep = 1;
                            tutorialNext = 0;
                            requestState(56);
                        } else {
                            requestState(0);
                            pendingPanel = 1;
                        }
                    } else {
                        requestState(1);
                    }
                    this.loadPhase++;
                }
                break;
            // States 6, 7 and 8 save once (loadStep under 50), then act on the next painted frame.
            // State 6 saves settings and game, and state 7 saves settings and board.
            case 6:
                if (progressPainted) {
                    if (loadStep < 50) {
                        saveSettings();
                        saveGame();
                        loadStep = 100;
                        break;
                    }
                    requestState(3);
                }
                break;
            case 7:
                if (progressPainted) {
                    if (loadStep < 50) {
                        saveSettings();
                        if (boardView != null) {
                            boardView.save();
                        }
                        loadStep = 100;
                        break;
                    }
                    skipRandomMessage = true;
                    requestState(3);
                }
                break;
            case 8:
                if (progressPainted) {
                    if (loadStep < 50) {
                        saveSettings();
                        saveGame();
                        loadStep = 100;
                        break;
                    }
                    // State 8 continues with the summary countdown if points are pending (unless
                    // returnToGameScreen is set). Next come the trophy notice and the return to the
                    // game screen on inviteSent; otherwise the round is closed.
                    if (!returnToGameScreen && pendingCount > 0) {
                        requestState(16);
                        break;
                    }
                    if (pendingTrophy != -1) {
                        int iconIndex = ((Integer) ((Vector) rewardTable.get(new Integer(pendingTrophy))).elementAt(1)).intValue();
                        showDialog(trophyTextId, iconIndex);
                        pendingTrophy = -1;
                        break;
                    }
                    if (inviteSent) {
                        returnToGameScreen = false;
                        inviteSent = false;
                        skipRandomMessage = true;
                        requestState(3);
                        break;
                    }
                    checkEndGame();
                }
                break;
            case 9:
            case 58: {
                // Board step. The current mode yields a result code: 1 leaves for the game screen,
                // 2 leaves and releases the game screen, 3 goes back to board loading, 4 ends a
                // round, and 5 closes the mode 5 pages.
                GameScreen view = boardView;
                int result;
                if (view.menuActive) {
                    GameMidlet.firstFrame = true;
                    int[] selection;
                    if ((selection = view.menu.update(frameDelta)) != null) {
                        // Menu item 100 closes the menu, 102 applies the sound level in values[4]
                        // and plays a sample, and item 1, or item 13 in group 0, quits to the game
                        // screen.
                        if (selection[1] == 100) {
                            view.setMenuActive(false);
                            result = 0;
                        } else if (selection[1] == 102) {
                            Strings.setSoundMode(view.menu.values[4]);
                            Strings.setVolume(view.menu.values[4]);
                            Strings.playEffect(65559);
                            result = 0;
                        } else if (selection[1] == 1 || selection[0] == 0 && selection[1] == 13) {
                            view.menuActive = false;
                            view.mode = 2;
                            result = 1;
                        } else {
                            view.handleMenu(selection);
                            result = 0;
                        }
                    } else {
                        result = 0;
                    }
                } else if (view.mode == 2) {
                    if (view.exitCode == 1) {
                        view.exitCode = 0;
                        view.mode = 2;
                        result = 1;
                    } else if (view.exitCode == 2) {
                        view.exitCode = 0;
                        view.mode = 3;
                        result = 2;
                    } else {
                        view.updatePlay(frameDelta);
                        result = 0;
                    }
                } else if (view.mode == 4) {
                    if (view.exitCode == 1) {
                        view.exitCode = 0;
                        view.mode = 1;
                        result = 3;
                    } else if (view.exitCode == 2) {
                        view.exitCode = 0;
                        view.mode = 2;
                        result = 4;
                    } else {
                        view.updateResult(frameDelta);
                        result = 0;
                    }
                } else if (view.mode == 5) {
                    if (view.reviewClosed) {
                        view.reviewClosed = false;
                        view.mode = GameScreen.previousMode;
                        result = 5;
                    } else {
                        view.updateReview(frameDelta);
                        result = 0;
                    }
                } else {
                    result = 0;
                }
                // Points are collected on every board frame, whatever the result.
                pendingCount += boardView.collectPoints(true);
                pendingScore += boardView.collectPoints(false);
                if (result == 1) {
                    Strings.clearSoftKeys();
                    boardView.close();
                    if (gameScreen != null) {
                        requestState(3);
                        break;
                    }
                    needSave = true;
                    requestState(4);
                    break;
                }
                // Releasing the game screen frees its sprites flagged 2 and its images, drops
                // gameScreen, and reloads the board through state 10.
                if (result == 2) {
                    if (gameScreen != null) {
                        GameCanvas screen = gameScreen;
                        if (GameCanvas.seedB == GameCanvas.hashString(GameCanvas.encodedKeys[1]) - GameCanvas.timeBase) {
                            for (int i = 0; i < GameCanvas.sprites.length; i++) {
                                if (screen.spriteFlags[i] == 2 && GameCanvas.sprites[i] != null) {
                                    GameCanvas.sprites[i] = null;
                                    screen.spriteFlags[i] = 0;
                                }
                            }
                            GameCanvas.backgroundImage = null;
                            GameCanvas.overlayTile = null;
                            GameCanvas.aboutImage = null;
                        }
                        gameScreen = null;
                    }
                    if (player != null) {
                        player.historyCount = 0;
                        pendingScore = 0;
                        pendingCount = 0;
                    }
                    System.gc();
                    loadStep = 0;
                    requestState(10);
                    break;
                }
                // A registered, non-demo round adds pendingScore and pendingCount to player,
                // puzzle and earnedChips. The summary values are captured between the two
                // additions, so the countdown shows the points still to come.
                if (result == 4) {
                    loadStep = 0;
                    if (player.isRegistered() && !demoMode) {
                        player.addProgress(pendingScore);
                        puzzle.addProgress(pendingScore);
                        earnedChips += pendingScore;
                        pendingScore = 0;
                        hasMoveList = player.getNextItem() != -1;
                        totalMoves = player.getMoveCount();
                        remainingMoves = player.pointsToNext;
                        totalTime = puzzle.getTotal();
                        remainingTime = puzzle.getRemaining();
                        puzzle.addProgress(pendingCount);
                        player.addProgress(pendingCount);
                        earnedChips += pendingCount;
                        int medal;
                        // Medal 0 earns trophy 20002 and other medals 20001. Without a medal,
                        // earnedChips over 50000 earns 20000 and keeps the rest: 50300 leaves 300.
                        if ((medal = boardView.getMedal()) != -1) {
                            pendingTrophy = 20001;
                            trophyTextId = 7;
                            if (medal == 0) {
                                pendingTrophy = 20002;
                                trophyTextId = 6;
                            }
                            player.addTrophy(pendingTrophy);
                        } else if (earnedChips > 50000) {
                            earnedChips -= 50000;
                            player.addTrophy(20000);
                            pendingTrophy = 20000;
                            trophyTextId = 8;
                        }
                        // With no points and no trophy the round closes at once; otherwise state 8
                        // saves and then shows the summary or the notice.
                        if (pendingCount <= 0 && pendingTrophy <= -1) {
                            checkEndGame();
                            break;
                        }
                        requestState(8);
                        break;
                    }
                    // Unregistered players are offered the new-stage panel instead.
                    if (!player.isRegistered()) {
                        requestState(18);
                        break;
                    }
                    requestState(10);
                    break;
                }
                if (result == 3) {
                    requestState(10);
                    break;
                }
                if (result == 5) {
                    skipRandomMessage = true;
                    requestState(3);
                }
                break;
            }
            case 10:
                // Board load: step 0 saves first, then one step runs per frame. On the last step
                // mode 1 becomes play (2) and mode 3 becomes result (4), and the board state
                // starts.
                if (progressPainted) {
                    if (loadStep == 0) {
                        boardView.save();
                        saveGame();
                    }
                    GameScreen view = boardView;
                    int step = loadStep;
                    if (view.mode == 1) {
                        view.loadPlayStep(step);
                        if (step == view.getLoadSteps() - 1) {
                            view.mode = 2;
                        }
                    } else if (view.mode == 3) {
                        view.loadResultStep(step);
                        if (step == view.getLoadSteps() - 1) {
                            view.mode = 4;
                        }
                    }
                    if (++loadStep >= boardView.getLoadSteps()) {
                        autoPlay = true;
                        resetTiming();
                        requestState(9);
                    }
                }
                break;
            case 11: {
                int outcome;
                if ((outcome = SmsScreen.handleInput(frameDelta)) != 0) {
                    if (outcome == 1) {
                        // Outcome 1 counts toward inviteCount. With linking on, the fifth one
                        // awards trophy 20204 and resets the count. Either way state 8 then
                        // returns to the game screen.
                        inviteCount++;
                        if (serverLinked && inviteCount >= 5) {
                            player.addTrophy(20204);
                            gameScreen.buildTrophyMenus();
                            returnToGameScreen = true;
                            inviteCount = 0;
                            pendingTrophy = 20204;
                            trophyTextId = 409;
                            requestState(8);
                            break;
                        }
                        returnToGameScreen = true;
                        inviteSent = true;
                        requestState(8);
                        break;
                    }
                    requestState(3);
                }
                break;
            }
            case 12: {
                int outcome;
                // Help outcome 1 or 2 returns to the game screen; outcome 3 sets the inherited
                // finished flag.
                if ((outcome = StageController.updateStage(frameDelta)) != 0) {
                    if (outcome != 1 && outcome != 2) {
                        if (outcome == 3) {
                            finished = true;
                        }
                        break;
                    }
                    requestState(3);
                }
                break;
            }
            case 13:
                messagePanel.update(frameDelta);
                break;
            case 14:
                cafePanel.update(frameDelta);
                break;
            case 15:
                alertPanel.update(frameDelta);
                break;
            case 16:
                summaryPanel.update(frameDelta);
                // Countdown: one point per update, with remainingMoves and remainingTime stepping
                // down alongside and stopping at 0. pendingCount 3 takes three updates, after
                // which only soft key 1 is shown.
                if (pendingCount > 0) {
                    if (remainingMoves > 0) {
                        remainingMoves--;
                    }
                    if (remainingTime > 0) {
                        remainingTime--;
                    }
                    if (--pendingCount == 0) {
                        Strings.clearSoftKeys();
                        Strings.setSoftKey(1, 0);
                    }
                }
                break;
            case 17:
                noticePanel.update(frameDelta);
                break;
            case 18:
                newStagePanel.update(frameDelta);
                break;
            case 19:
            case 59:
                break;
            case 20:
                request.update(delta);
                break;
            case 56:
                // A finished tutorial goes to tutorialNext. State 0 then shows panel tutorialStep,
                // and state 3 opens tutorialFallback with a random message.
                if (tutorial.handleInput(frameDelta) != 0) {
                    requestState(tutorialNext);
                    if (tutorialNext == 0) {
                        pendingPanel = tutorialStep;
                        break;
                    }
                    if (tutorialNext == 3) {
                        gameScreen.nextScreen = tutorialFallback;
                        GameCanvas.showRandomMessage();
                    }
                }
                break;
            case 57:
                endPanel.update(frameDelta);
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            handled = updateNetwork(frameDelta);
        }
        if (!handled && currentState == 3) {
            // Game-screen result codes pick the next flow: 1 board, 2 SMS, 3 help, 4 reset, 5 to
            // 11 account and cafe flows, 12 and 13 rankings, 19 language, 20 and 21 saves, and 26
            // to 31 tutorial 4.
            switch (gameScreen.tick(delta)) {
                case 1:
                    boardView = GameScreen.getInstance();
                    pendingCount = 0;
                    // Tutorial 3 runs first if it starts, and then goes on to the board (9) or its
                    // load (10).
                    if (tutorial.start(3)) {
                        requestState(56);
                        if (autoPlay) {
                            Strings.stopMusic();
                            tutorialNext = 9;
                            tutorialFallback = 106;
                            break;
                        }
                        tutorialNext = 10;
                        tutorialFallback = 106;
                        break;
                    }
                    if (autoPlay) {
                        Strings.stopMusic();
                        requestState(9);
                        break;
                    }
                    requestState(10);
                    break;
                case 2:
                    requestState(11);
                    break;
                case 3:
                    requestState(12);
                    break;
                case 4: {
                    resetPending = true;
                    GameCanvas screen = gameScreen;
                    // The game-screen menus are dropped so the reset load rebuilds them.
                    if (GameCanvas.checksumA == GameCanvas.hashString(GameCanvas.encodedKeys[8]) - GameCanvas.timeBase) {
                        screen.slotItems = null;
                        screen.panels = null;
                        screen.menu = new Menu[107];
                    }
                    earnedChips = 0;
                    requestState(4);
                    break;
                }
                // Sync: offline and not pending login uploads the profile (21); otherwise the
                // trophy fetch (45) leads on to the merge fetch (54).
                case 5:
                    pushProfile = false;
                    fetchProfile = false;
                    if (!isOnline && !pendingLogin) {
                        requestState(21);
                    } else {
                        requestState(45);
                    }
                    saveGame();
                    break;
                // Without a token an account is created (23); with one, the profile is fetched
                // after the trophies.
                case 6:
                    saveGame();
                    if (authToken.length() == 0) {
                        isOnline = false;
                        GameCanvas.needsSetup = false;
                        requestState(23);
                        break;
                    }
                    pushProfile = false;
                    fetchProfile = true;
                    isOnline = false;
                    requestState(45);
                    break;
                case 7:
                    isOnline = false;
                    requestState(25);
                    break;
                // Codes 8, 9 and 10 create a cafe (39), join by passcode (41) or refresh
                // membership (31). A pending login first goes through the trophy fetch.
                case 8:
                    saveGame();
                    pushProfile = false;
                    fetchProfile = false;
                    if (pendingLogin) {
                        requestState(45);
                        break;
                    }
                    isOnline = false;
                    requestState(39);
                    break;
                case 9:
                    saveGame();
                    pushProfile = false;
                    fetchProfile = false;
                    if (pendingLogin) {
                        requestState(45);
                        break;
                    }
                    isOnline = false;
                    requestState(41);
                    break;
                case 10:
                    saveGame();
                    pushProfile = false;
                    fetchProfile = false;
                    if (pendingLogin) {
                        requestState(45);
                        break;
                    }
                    isOnline = false;
                    requestState(31);
                    break;
                case 11:
                    requestState(27);
                    break;
                // Rankings are fetched only when not cached; clearTableData(true) drops the cache.
                case 12:
                    if (pendingLogin) {
                        requestState(45);
                        break;
                    }
                    if (cafeTables == null) {
                        requestState(47);
                        break;
                    }
                    gameScreen.showRankings(cafeTables, tableNames);
                    requestState(3);
                    gameScreen.nextScreen = 91;
                    break;
                case 13: {
                    // A board's table is fetched only when its entry has no "td", that is only
                    // three keys.
                    if (pendingLogin) {
                        requestState(45);
                        break;
                    }
                    String tableName = (String) tableNames.get(gameScreen.inputs[0]);
                    if (((Hashtable) cafeTables.get(tableName)).size() > 3) {
                        gameScreen.showTable(cafeTables, tableName);
                        requestState(3);
                        gameScreen.nextScreen = 92;
                        gameScreen.showRankings(cafeTables, tableNames);
                        break;
                    }
                    requestState(49);
                    break;
                }
                case 14:
                    requestState(51);
                    break;
                case 15:
                    clearTableData(false);
                    break;
                case 16:
                    requestState(52);
                    break;
                case 17:
                    requestState(9);
                    reviewRequested = true;
                    break;
                case 18:
                    requestState(33);
                    break;
                case 19:
                    // Code 19 (a language change) returns to the game screen through the state 4
                    // rebuild and marks the next sync as online.
                    languageReload = true;
                    autoPlay = false;
                    if (boardView != null) {
                        loadImages();
                        boardView.release();
                    }
                    isOnline = true;
                    hotcFetchPending = true;
                    hasHotc = false;
                    hotcChanged = false;
                    clearTableData(true);
                    loadingText = Strings.getString(121);
                    buildTipPanel();
                    skipRandomMessage = true;
                    requestState(4);
                    break;
                case 20:
                    requestState(6);
                    break;
                case 21:
                    requestState(7);
                    break;
                case 22:
                    pushProfile = false;
                    fetchProfile = false;
                    requestState(45);
                    break;
                // State 58 is updated like the board but painted as a progress bar from loadStep.
                case 23:
                    clearTableData(false);
                    loadStep = 0;
                    progressPainted = false;
                    requestState(58);
                    break;
                // These codes play tutorial 4 and then return to the game screen at panel 74.
                case 26:
                case 27:
                case 30:
                case 31:
                    Strings.stopMusic();
                    tutorial.start(4);
                    tutorialNext = 3;
                    tutorialFallback = 74;
                    requestState(56);
                    break;
                default:
                    break;
            }
            // Checked on every game-screen tick: 30 plays award trophy 20203 and restart the
            // count. Otherwise a sent invite returns through state 8.
            if (player.playCount >= 30) {
                player.playCount = 0;
                player.addTrophy(20203);
                gameScreen.buildTrophyMenus();
                returnToGameScreen = true;
                pendingTrophy = 20203;
                trophyTextId = 410;
                requestState(8);
                return;
            }
            if (player.playCount < 30 && inviteSent) {
                returnToGameScreen = true;
                requestState(8);
            }
        }
    }

    /**
     * Builds the shared dialogs once; endPanel doubles as the "built" flag, so clearing it
     * rebuilds them all. An exception abandons the build and clears endPanel, so the next call
     * builds them again.
     */
    private void createDialogs() {
        try {
            if (endPanel == null) {
                endPanel = GameCanvas.createDialog(235, 408, null, 1, 0);
                (messagePanel = new Menu()).init(2, 2, 3);
                messagePanel.setTitle(Strings.getString(235));
                Sprite icon = new Sprite(Sprite.load(65624), true);
                messagePanel.addItem(0, 1, null, icon, 0);
                messagePanel.setOption(2, 0);
                messagePanel.setOption(7, 1);
                cafePanel = GameCanvas.createDialog(244, 243, null, 2, 7);
                // The stage alert text depends on whether the server link is configured.
                if (Strings.config[12] == null || Strings.config[12].equals("nolink")) {
                    alertPanel = GameCanvas.createDialog(244, 242, null, 1, 0);
                } else {
                    alertPanel = GameCanvas.createDialog(244, 241, null, 1, 0);
                }
                summaryPanel = GameCanvas.createDialog(310, -1, null, 14, 0);
                summaryHeight = GameCanvas.panelHeight;
                // Summary sizing: header plus three wrapped texts, two gauge heights and 40 px,
                // with "1000" filled in as the point count.
                int textHeight = summaryPanel.headerHeight
                        + measureText(Strings.format(Strings.getString(337), new String[]{"1000"}))
                        + measureText(Strings.getString(338)) + measureText(Strings.getString(339));
                stageProgressLines = Menu.wrapText(Strings.getString(338), GameCanvas.fontLarge, GameCanvas.panelWidth - 40);
                cafeProgressLines = Menu.wrapText(Strings.getString(339), GameCanvas.fontLarge, GameCanvas.panelWidth - 40);
                int contentHeight = textHeight + (gaugeTop.getHeight() << 1);
                contentHeight += 40;
                // The summary is at least panelHeight tall and grows to fit. With canvas height
                // 320 and summaryHeight 200, summaryTop is 60; header 30, body 150 and available
                // 170 give summaryTextY = 60 + 30 + 10 = 100.
                if (contentHeight > summaryHeight) {
                    summaryHeight = contentHeight;
                }
                int bodyHeight = contentHeight - summaryPanel.headerHeight;
                int availableHeight = summaryHeight - summaryPanel.headerHeight;
                summaryTop = Strings.canvas.getHeight() - summaryHeight >> 1;
                noticeY = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                summaryTextY = summaryTop + summaryPanel.headerHeight + (availableHeight - bodyHeight >> 1);
                gaugeMax = gaugeFill.getWidth();
                (newStagePanel = new Menu()).init(1, 2, 3);
                newStagePanel.setTitle(Strings.getString(313));
                newStagePanel.addItem(0, 1, null, new Sprite(Sprite.load(65629), true), 0);
                newStagePanel.addItem(1, 1, Strings.getString(314), (Image[]) null, 0);
                newStagePanel.setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);
                newStagePanel.setFont(GameCanvas.fontLarge);
                newStagePanel.setOption(7, 1);
                newStagePanel.setOption(2, 0);
            }
            return;
        } catch (Exception e) {
            endPanel = null;
            return;
        }
    }

    /**
     * Must wrap at the same width (panelWidth - 40) as stageProgressLines, or the measured height
     * and the drawn lines disagree.
     */
    private static int measureText(String text) {
        return Menu.wrapText(text, GameCanvas.fontLarge, GameCanvas.panelWidth - 40).length
                * GameCanvas.fontLarge.font.getHeight();
    }

    /**
     * Clears the previous response and creates the request. On a failed connect it moves to state
     * 20 and returns false, leaving request set for the error dialog.
     */
    private boolean startRequest(int requestType) {
        response = null;
        request = new ServerRequest(requestType);
        if (request.connect() != 0) {
            requestState(20);
            return false;
        }
        return true;
    }

    /**
     * Join request (type 11) with the member list; a null passcode sends no "passcode" parameter.
     */
    private void sendPasscodeRequest(String passcode) {
        if (startRequest(11)) {
            request.putParam("tok", authToken);
            if (passcode != null) {
                request.putParam("passcode", passcode);
            }
            request.putParam("ia", new Boolean(true));
            addMemberListParams();
            worker = new Thread(request);
            worker.start();
        }
    }

    /**
     * Fetches every table in the group. Each matching entry gets a placeholder "td" at once, and
     * its name is added to a comma list such as "A,B,", whose last comma is cut. groupId must
     * belong to an entry in cafeTables.
     */
    private void requestTable(int groupId) {
        if (startRequest(15)) {
            request.putParam("tok", authToken);
            request.putParam("md", new Boolean(false));
            request.putParam("maxtop", new Integer(5));
            request.putParam("maxadj", new Integer(3));
            // The placeholder is one "empty" header with string 400 as its only row, shared by
            // every matching entry.
            String[][] placeholder = {{"empty"}, {Strings.getString(400)}};
            String names = "";
            Enumeration keys = cafeTables.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable table;
                if (((Integer) (table = (Hashtable) cafeTables.get(key)).get("gid")).intValue() == groupId) {
                    table.put("td", placeholder);
                    names = names + table.get("nm") + ",";
                }
            }
            request.putParam("table", names.substring(0, names.length() - 1));
            worker = new Thread(request);
            worker.start();
        }
    }

    /**
     * Adds the member-list options shared by the join, status and create requests.
     */
    private void addMemberListParams() {
        request.putParam("max", new Integer(0));
        request.putParam("sf", new Boolean(true));
        request.putParam("inv", new Boolean(true));
        request.putParam("inad", new Boolean(false));
    }

    /**
     * Starts a request whose only parameter is the optional token.
     */
    private void sendRequest(int requestType, boolean withToken) {
        if (startRequest(requestType)) {
            if (withToken) {
                request.putParam("tok", authToken);
            }
            worker = new Thread(request);
            worker.start();
        }
    }

    /**
     * State changes are deferred. Only nextState is set here; update runs the entry actions on its
     * next call and then copies nextState into currentState. Until then, handleKey ignores
     * input and paint draws nothing. Entering state 21 first moves savedChips back into
     * pendingChips, so chips held back by the merge in state 55 become pending again before the
     * profile upload.
     */
    private static void requestState(int state) {
        if (state == 21) {
            player.pendingChips = player.savedChips;
            player.savedChips = 0;
        }
        nextState = state;
    }

    /**
     * Advances the splash timing by the last frame time. State 1 ends after 5000 ms into state 2
     * with the loading text set, and state 2 after 5000 ms starts the state 4 load.
     */
    private static final void updateLoading() {
        frameTimer += GameMidlet.instance.getLastFrameTime();
        if (currentState == 1) {
            if (frameTimer >= 5000) {
                loadingText = Strings.getString(121);
                requestState(2);
                frameTimer = 0;
                return;
            }
        } else if (frameTimer >= 5000) {
            requestState(4);
        }
    }

    /**
     * Layout of the "set" record: the sound mode, then the selected language only when there
     * are several languages. loadSettings reads the same layout.
     */
    private static final void saveSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(Strings.soundMode);
            if (Strings.languageTable.length > 1) {
                out.writeInt(selectedLanguage);
            }
            Strings.saveRecord("set", bytes.toByteArray());
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads the layout saveSettings writes. The first call sets the language defaults from
     * config[6] and Strings.defaultLanguage. The stored sound mode is applied only the first time
     * a record is read, while a stored language is applied every time.
     */
    private static final void loadSettings() {
        if (!settingsLoaded) {
            languageChosen = Strings.config[6] != null;
            selectedLanguage = Strings.defaultLanguage;
        }
        try {
            byte[] data;
            if ((data = Strings.loadRecord("set")) != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int sound = in.readInt();
                if (!settingsLoaded) {
                    Strings.setSoundMode(sound);
                    Strings.setVolume(sound);
                }
                // The language index is read only when several languages exist, matching the
                // write, and the record then marks the language as chosen.
                if (Strings.languageTable.length > 1) {
                    languageChosen = true;
                    Strings.setLanguage(selectedLanguage = in.readInt());
                }
                settingsLoaded = true;
            }
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Draws the current state; nothing is drawn while a state change is pending.
     */
    public final void paint(Graphics g) {
        if (nextState != -1) {
            return;
        }
        switch (currentState) {
            case 0:
                fillWhite(g);
                if (panels[panelIndex] != null) {
                    panels[panelIndex].paint(g, 0, 0);
                    return;
                }
                break;
            case 1:
            case 2: {
                int width = Strings.getWidth();
                int height = Strings.canvas.getHeight();
                int centerX = width >> 1;
                if (currentState == 1) {
                    // Splash 1 is a plain fill with the logo centred; anchor 3 is HCENTER |
                    // VCENTER.
                    g.setColor(16777215);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(logoImage, centerX, height >> 1, 3);
                    return;
                }
                Menu.fillGradient(g, 0, 0, width, height, 12285730, 10699793, 4);
                g.getFont().getHeight();
                // Anchor 17 (HCENTER | TOP) puts the loading image's top at (height - imageHeight)
                // / 2, centring it vertically.
                int imageY = height - loadingImage.getHeight() >> 1;
                g.drawImage(loadingImage, centerX, imageY, 17);
                break;
            }
            case 3: {
                GameCanvas screen = gameScreen;
                // The game screen is drawn only when no panel change is pending. Panels up to 1000
                // draw as menus, and others as background with the bottom panel.
                if (GameCanvas.checksumD == GameCanvas.hashString(GameCanvas.encodedKeys[11]) - GameCanvas.timeBase
                        && screen.nextScreen == -1) {
                    if (screen.currentScreen <= 1000 && !screen.busy) {
                        // Menu-key panels sit at y 10, with the frame style chosen by
                        // bubbleOnLeft.
                        if (GameCanvas.isMenuKey(screen.currentScreen)) {
                            if (GameCanvas.seedL == GameCanvas.hashString(GameCanvas.encodedKeys[12]) - GameCanvas.timeBase) {
                                screen.paintBackground(g, false);
                                int width = screen.menu[screen.currentScreen].width;
                                int height = screen.menu[screen.currentScreen].height;
                                int x = Strings.getWidth() - width >> 1;
                                screen.paintPanel(g, x, 10, width, height, screen.bubbleOnLeft ? 8 : 4);
                                screen.menu[screen.currentScreen].paint(g, x, 10);
                                // Once answerTimer reaches 300, an answer box appears from the
                                // screen centre: half the width minus 20 wide, a quarter of the
                                // height tall. A mirrored unit moves it to x 20 with frame style
                                // 4, and answerChoice 2 picks its fill colour.
                                if (screen.answerTimer >= 300) {
                                    int boxX = Strings.getWidth() >> 1;
                                    int boxY = Strings.canvas.getHeight() >> 1;
                                    int boxWidth = (Strings.getWidth() >> 1) - 20;
                                    int boxHeight = Strings.canvas.getHeight() >> 2;
                                    int frameStyle = 8;
                                    if (puzzle.isUnitMirrored(screen.activeIndex)) {
                                        boxX = 20;
                                        frameStyle = 4;
                                    }
                                    if (screen.answerChoice == 2) {
                                        g.setColor(13591605);
                                    } else {
                                        g.setColor(8507189);
                                    }
                                    g.fillRect(boxX, boxY, boxWidth, boxHeight);
                                    GameScreen.drawFrame(g, boxX, boxY, boxWidth, boxHeight, frameStyle);
                                    g.setColor(0);
                                    // The answer text is centred: textX = boxX + (boxWidth -
                                    // textWidth) / 2, and likewise for y.
                                    int textX = boxX + (boxWidth - GameCanvas.fontSmall.stringWidth(screen.answerText) >> 1);
                                    int textY = boxY + (boxHeight - GameCanvas.fontSmall.font.getHeight() >> 1);
                                    GameCanvas.fontSmall.drawString(g, screen.answerText, textX, textY, 20);
                                }
                            }
                        } else if (!GameCanvas.isPickerScreen(screen.currentScreen) && screen.currentScreen != 16) {
                            if (screen.currentScreen == 104) {
                                Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 12285730,
                                        10699793, 4);
                            } else {
                                if (needsRepaint) {
                                    needsRepaint = false;
                                    screen.paintBackground(g, true);
                                }
                                if (screen.panelSlide < GameCanvas.panelSlideMax) {
                                    screen.paintBottomPanel(g);
                                }
                            }
                            if (GameCanvas.hintKey == GameCanvas.hashString(GameCanvas.encodedKeys[3]) - GameCanvas.timeBase) {
                                int width = screen.menu[screen.currentScreen].width;
                                int height = screen.menu[screen.currentScreen].height;
                                int x = Strings.getWidth() - width >> 1;
                                int y = Strings.canvas.getHeight() - height >> 1;
                                // Panel 74 sits below the loading image, at y = image height + 20.
                                if (screen.currentScreen == 74) {
                                    g.drawImage(loadingImage, Strings.getWidth() >> 1, 4, 17);
                                    y = loadingImage.getHeight() + 10 + 10;
                                }
                                // Shrink reduces both sides around the panel centre, never below
                                // 5: height 100 with shrink 30 becomes 70, and y moves down 15.
                                // The contents draw only at shrink 0.
                                if (screen.shrink != 0) {
                                    int centerX = Strings.getWidth() >> 1;
                                    int centerY = y + (height >> 1);
                                    height = Math.max(height - screen.shrink, 5);
                                    y = centerY - (height >> 1);
                                    width = Math.max(width - screen.shrink, 5);
                                    x = centerX - (width >> 1);
                                }
                                screen.paintPanel(g, x, y, width, height, 0);
                                if (screen.shrink == 0) {
                                    screen.menu[screen.currentScreen].paint(g, x, y);
                                }
                            }
                        } else {
                            // Pickers and panel 16 sit 5 px above the soft keys; shrinking keeps
                            // that bottom edge by moving y down by the height lost.
                            if (GameCanvas.mainScreenId == GameCanvas.hashString(GameCanvas.encodedKeys[6]) - GameCanvas.timeBase) {
                                int width = screen.menu[screen.currentScreen].width;
                                int height = screen.menu[screen.currentScreen].height;
                                int x = Strings.getWidth() - width >> 1;
                                int y = Strings.canvas.getHeight() - Strings.getSoftKeyHeight() - height - 5;
                                if (screen.shrink != 0) {
                                    int fullHeight = height;
                                    height = Math.max(height - screen.shrink, 5);
                                    y = y + fullHeight - height;
                                    width = Math.max(width - screen.shrink, 5);
                                }
                                if (GameCanvas.frameTime == GameCanvas.hashString(GameCanvas.encodedKeys[7]) - GameCanvas.timeBase) {
                                    boolean stagePanel = screen.currentScreen >= 11 && screen.currentScreen <= 15;
                                    int avatarX = Strings.getWidth() / 5 - screen.shrink;
                                    // floorY is (height - softKeyHeight + 2 * padding) / 4, since
                                    // >> binds after +: 320 - 20 + 0 gives 75.
                                    int floorY = Strings.canvas.getHeight() - Strings.getSoftKeyHeight()
                                            + (player.getPadding() << 1) >> 2;
                                    int barY = floorY - screen.barHeight - 5;
                                    // The full panel frame is drawn once when shrinking starts;
                                    // frameDirty is set again once shrink is back at 0.
                                    if (screen.shrink > 0 && GameCanvas.frameDirty) {
                                        if (GameCanvas.checksumH == GameCanvas.hashString(GameCanvas.encodedKeys[18]) - GameCanvas.timeBase) {
                                            screen.paintBackground(g, true);
                                            int frameX = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                                            int frameY = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                                            Menu.fillGradient(g, frameX, frameY, GameCanvas.panelWidth, GameCanvas.panelHeight,
                                                    10397814, 12632627, 4);
                                            GameScreen.drawFrame(g, frameX, frameY, GameCanvas.panelWidth,
                                                    GameCanvas.panelHeight, 0);
                                        }
                                        GameCanvas.frameDirty = false;
                                    }
                                    if (screen.shrink <= 0 && !GameCanvas.frameDirty) {
                                        GameCanvas.frameDirty = true;
                                    }
                                    Menu.fillGradient(g, 0, 0, Strings.getWidth(),
                                            Strings.canvas.getHeight() - (screen.shrink << 1), 12285730, 10699793, 4);
                                    g.setColor(196, 119, 35);
                                    g.fillRect(0, floorY - screen.barHeight, Strings.getWidth(), 3);
                                    g.fillRect(0, barY, Strings.getWidth(), screen.barHeight - 5);
                                    if (stagePanel || screen.currentScreen == 16) {
                                        GameCanvas.sprites[3].draw(g, avatarX, floorY);
                                        player.paintAvatar(g, avatarX, floorY, false, false, true);
                                    }
                                }
                                // Stage pickers show marker frame stage (0 to 4 for panels 11 to
                                // 15) at the panel's right edge, with arrows 251 and 252 on either
                                // side.
                                if (screen.currentScreen >= 11 && screen.currentScreen <= 15) {
                                    int stage = screen.currentScreen - 11;
                                    int markerX = x + width;
                                    GameCanvas.sprites[239].setFrame(stage);
                                    GameCanvas.sprites[239].draw(g, markerX, y - 3);
                                    int arrowX = markerX - GameCanvas.sprites[239].getAnchorX();
                                    int arrowY = y - 3 - GameCanvas.sprites[239].getAnchorY()
                                            + (GameCanvas.sprites[239].getHeight() >> 1);
                                    GameCanvas.sprites[251].draw(g, arrowX, arrowY);
                                    int rightArrowX = arrowX + GameCanvas.sprites[239].getWidth();
                                    GameCanvas.sprites[252].draw(g, rightArrowX, arrowY);
                                }
                                // During a slide both panels are drawn. For direction -1 with
                                // width 240, x 35 and slideOffset 205, the previous panel is at 35
                                // and the new one at 240, just off the right; at slideOffset 0 the
                                // new one is at x and the old at x - (240 - x).
                                if (screen.slideDirection == -1) {
                                    screen.paintPanel(g, x - (Strings.getWidth() - x - screen.slideOffset), y, width, height, 0);
                                    screen.menu[screen.previousPanel].paint(g,
                                            x - (Strings.getWidth() - x - screen.slideOffset), y);
                                    screen.paintPanel(g, x + screen.slideOffset, y, width, height, 0);
                                    screen.menu[screen.currentScreen].paint(g, x + screen.slideOffset, y);
                                } else if (screen.slideDirection == 1) {
                                    // Direction 1 mirrors this: the previous panel leaves to the
                                    // right and the new one comes in from the left.
                                    screen.paintPanel(g, x + (Strings.getWidth() - x - screen.slideOffset), y, width, height, 0);
                                    screen.menu[screen.previousPanel].paint(g,
                                            x + (Strings.getWidth() - x - screen.slideOffset), y);
                                    screen.paintPanel(g, x - screen.slideOffset, y, width, height, 0);
                                    screen.menu[screen.currentScreen].paint(g, x - screen.slideOffset, y);
                                } else {
                                    screen.paintPanel(g, x, y, width, height, 0);
                                    if (screen.shrink == 0) {
                                        screen.menu[screen.currentScreen].paint(g, x, y);
                                    }
                                }
                            }
                        }
                    } else {
                        screen.paintBackground(g, false);
                        if (screen.currentScreen != 1003 && screen.currentScreen != 1004 && screen.currentScreen != 1005
                                && !screen.busy) {
                            screen.paintBottomPanel(g);
                        }
                    }
                    // An open popup draws on top with a frame behind its header; otherwise the
                    // hint icon appears while a hint can be used.
                    if (screen.isPopupOpen()) {
                        GameScreen.drawFrame(g, 0, 0, Strings.getWidth(), screen.activePanel.headerHeight, 0);
                        screen.activePanel.paint(g, 0, 0);
                    } else if (puzzle.canUseHint(false)) {
                        GameCanvas.sprites[261].draw(g, GameCanvas.sprites[261].getAnchorX(),
                                GameCanvas.sprites[261].getAnchorY());
                    }
                }
                // the move gauge slides in from the top while it is shown
                if (gameScreen.isLoaded && !gameScreen.isInGame() && !gameScreen.isPopupOpen()
                        || scrollOffset > -gaugeTop.getHeight() || gameScreen.currentScreen == 42) {
                    // Outside play and popups, or on panel 42, the offset climbs one pixel per
                    // paint to 0; otherwise it falls. Each step asks for a backdrop repaint.
                    if (!gameScreen.isInGame() && !gameScreen.isPopupOpen() || gameScreen.currentScreen == 42
                            || scrollOffset < -gaugeTop.getHeight()) {
                        if (scrollOffset < 0) {
                            needsRepaint = true;
                            scrollOffset++;
                        }
                    } else {
                        needsRepaint = true;
                        scrollOffset--;
                    }
                    if (player.getNextItem() != -1 && !gameScreen.isPopupOpen()) {
                        int centerX = Strings.getWidth() >> 1;
                        digitSprite.draw(g, centerX, scrollOffset);
                        gaugeTop.draw(g, centerX, scrollOffset);
                        int moves = player.pointsToNext;
                        int moveCount = player.getMoveCount();
                        // Fill width = full width * (moveCount - pointsToNext) / moveCount: width
                        // 100, 50 moves and 20 to go give 60. The clip limits the fill to that
                        // width, and moveCount must not be 0.
                        int fillWidth = gaugeFill.getWidth() * (moveCount - moves) / moveCount;
                        g.setClip(centerX - gaugeFill.getAnchorX(), 0, fillWidth, digitSprite.getHeight());
                        gaugeFill.draw(g, centerX, scrollOffset);
                        g.setClip(0, 0, Strings.getWidth(), Strings.canvas.getHeight());
                        gaugeBorder.draw(g, centerX, scrollOffset);
                    }
                    return;
                }
                break;
            }
            case 4:
                // Percent = loadStep * 100 / (stepCount + 20): 30 steps at loadStep 35 give 70.
                // progressPainted is set even when nothing is drawn.
                if (GameCanvas.getStepCount() > 0) {
                    drawProgress(g, loadStep * 100 / (GameCanvas.getStepCount() + 20), false);
                }
                progressPainted = true;
                return;
            case 5:
                // Startup shows loadPhase * 10 percent on the plain bar.
                drawProgress(g, loadPhase * 10, true);
                return;
            case 6:
            case 7:
            case 8:
                // Save states show loadStep as the percent, 40 and then 100.
                drawProgress(g, loadStep, false);
                return;
            case 9:
            case 60:
            case 61:
                if (boardView != null) {
                    // The mode 5 pages draw over the game-screen backdrop.
                    if (gameScreen != null && boardView.mode == 5) {
                        gameScreen.paintBackground(g, true);
                    }
                    GameScreen view = boardView;
                    if (view.menuActive) {
                        view.paintBackground(g);
                        int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                        int y = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                        g.setColor(11712334);
                        Menu.fillGradient(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 10397814, 12632627, 4);
                        GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                        view.menu.paint(g, x, y);
                        return;
                    }
                    if (view.mode == 2) {
                        view.paintPlay(g);
                        return;
                    }
                    if (view.mode == 4) {
                        view.paintResult(g);
                        return;
                    }
                    if (view.mode == 5) {
                        view.paintReview(g, GameScreen.reviewPage);
                    }
                    return;
                }
                break;
            case 10:
                // Board loading shows loadStep as a share of the board's load steps.
                if (boardView.getLoadSteps() > 0) {
                    drawProgress(g, loadStep * 100 / boardView.getLoadSteps(), false);
                }
                progressPainted = true;
                return;
            case 11:
                Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 12285730, 10699793, 4);
                if (SmsScreen.currentScreen != null) {
                    SmsScreen.currentScreen.paint(g, 0, 0);
                }
                return;
            case 12:
            case 19: {
                gameScreen.paintBackground(g, true);
                // Help pages are centred and sit at StageController.panelY + 10, unless the
                // tallest page would reach the soft keys; then they sit panelHeight above them.
                // Page 4 shows the title of savedIndex.
                int x = (Strings.getWidth() - StageController.panels[StageController.currentIndex].width) / 2;
                int y;
                if ((y = StageController.panelY + 10) + StageController.maxPanelHeight > Strings.canvas.getHeight()
                        - Strings.getSoftKeyHeight()) {
                    y = Strings.canvas.getHeight() - Strings.getSoftKeyHeight() - GameCanvas.panelHeight - 2;
                }
                int height = StageController.panels[StageController.currentIndex].height;
                int width = StageController.panels[StageController.currentIndex].width;
                g.setColor(11712334);
                g.fillRect(x, y, width, height);
                GameScreen.drawFrame(g, x, y, width, height, 0);
                StageController.panels[StageController.currentIndex].paint(g, x, y);
                if (StageController.currentIndex < 4) {
                    int titleX = (Strings.getWidth() - StageController.images[StageController.currentIndex].getWidth()) / 2;
                    g.drawImage(StageController.images[StageController.currentIndex], titleX, 4, 20);
                } else {
                    int titleX = (Strings.getWidth() - StageController.images[StageController.savedIndex].getWidth()) / 2;
                    g.drawImage(StageController.images[StageController.savedIndex], titleX, 4, 20);
                }
                // Arrows mark that other pages can be reached, except on page 4.
                if (StageController.currentIndex != 4 && StageController.panelCount > 0) {
                    int arrowX = Strings.getWidth() - StageController.panels[StageController.currentIndex].width >> 1;
                    int arrowY = y + (StageController.panels[StageController.currentIndex].height >> 1);
                    StageController.leftArrow.draw(g, arrowX, arrowY);
                    StageController.rightArrow.draw(g, arrowX + StageController.panels[StageController.currentIndex].width, arrowY);
                }
                return;
            }
            case 13: {
                // The dialog states draw their menu centred over the board backdrop.
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int y = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                boardView.paintBackground(g);
                Menu.fillGradient(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 10397814, 12632627, 4);
                GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                messagePanel.paint(g, x, y);
                return;
            }
            case 14: {
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int y = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                boardView.paintBackground(g);
                Menu.fillGradient(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 10397814, 12632627, 4);
                GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                cafePanel.paint(g, x, y);
                return;
            }
            case 15: {
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int y = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                boardView.paintBackground(g);
                Menu.fillGradient(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 10397814, 12632627, 4);
                GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                alertPanel.paint(g, x, y);
                return;
            }
            case 16: {
                // Summary: the point line, a double rule, the stage gauge when the player has a
                // move list, and the cafe gauge before the final stage.
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int top = summaryTop;
                boardView.paintBackground(g);
                g.setColor(11712334);
                g.fillRect(x, top, GameCanvas.panelWidth, summaryHeight);
                GameScreen.drawFrame(g, x, top, GameCanvas.panelWidth, summaryHeight, 0);
                summaryPanel.paint(g, x, top);
                int textY = summaryTextY;
                x += 10;
                g.setColor(0);
                String points = Strings.format(Strings.getString(337), new String[]{"" + pendingCount});
                GameCanvas.fontLarge.drawString(g, points, x, textY, 20);
                g.setColor(9997644);
                int lineY = textY + (GameCanvas.fontLarge.font.getHeight() + 2);
                g.drawLine(x, lineY, x + summaryPanel.width - 30, lineY);
                g.drawLine(x, lineY + 1, x + summaryPanel.width - 30, lineY + 1);
                lineY += 12;
                int capX = x + gaugeTop.getWidth() - gaugeTop.getAnchorX() + 15;
                if (hasMoveList) {
                    g.setColor(0);
                    for (int i = 0; i < stageProgressLines.length; i++) {
                        GameCanvas.fontLarge.drawString(g, stageProgressLines[i], x, lineY, 20);
                        lineY += GameCanvas.fontLarge.font.getHeight() + 2;
                    }
                    // Stage fill = gaugeMax * (totalMoves - remainingMoves) / totalMoves.
                    int fill = gaugeMax * (totalMoves - remainingMoves) / totalMoves;
                    gaugeTop.draw(g, x + gaugeTop.getAnchorX(), lineY);
                    g.setClip(x, lineY, fill, gaugeTop.getHeight());
                    gaugeFill.draw(g, x + gaugeTop.getAnchorX(), lineY);
                    g.setClip(0, 0, Strings.getWidth(), Strings.canvas.getHeight());
                    gaugeBorder.draw(g, capX, lineY);
                    lineY += gaugeTop.getHeight() + 10;
                }
                if (!puzzle.isFinalStage()) {
                    g.setColor(0);
                    for (int i = 0; i < cafeProgressLines.length; i++) {
                        GameCanvas.fontLarge.drawString(g, cafeProgressLines[i], x, lineY, 20);
                        lineY += GameCanvas.fontLarge.font.getHeight() + 2;
                    }
                    GameState state = puzzle;
                    // The cafe gauge starts from the previous goal: for stages 1 to 5, maxScore
                    // minus the cafe goal in cafe play, or getTotal() minus the solo goal;
                    // otherwise -1. Fill = gaugeMax * (totalTime - remainingTime - base) /
                    // (totalTime - base): gaugeMax 100, total 500, base 300 and remaining 100 give
                    // 50.
                    int base = state.stage <= 5 && state.stage > 0
                            ? playMode != 1 && state.hasProfile() ? state.maxScore - GameCanvas.cafeStageGoals[state.stage]
                            : state.getTotal() - GameCanvas.soloStageGoals[state.stage] : -1;
                    int fill = gaugeMax * (totalTime - remainingTime - base) / (totalTime - base);
                    gaugeTop.draw(g, x + gaugeTop.getAnchorX(), lineY);
                    g.setClip(x, lineY, fill, gaugeTop.getHeight());
                    gaugeFill.draw(g, x + gaugeTop.getAnchorX(), lineY);
                    g.setClip(0, 0, Strings.getWidth(), Strings.canvas.getHeight());
                    gaugeBottom.draw(g, capX, lineY);
                }
                return;
            }
            case 17: {
                // The trophy notice replaces the board backdrop with a full gradient.
                Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 11890982, 9913351, 4);
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int y = noticeY;
                g.setColor(11712334);
                g.fillRect(x, y, GameCanvas.panelWidth, GameCanvas.panelHeight);
                GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                noticePanel.paint(g, x, y);
                return;
            }
            case 18: {
                boardView.paintBackground(g);
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int y = noticeY;
                g.setColor(11712334);
                g.fillRect(x, y, GameCanvas.panelWidth, GameCanvas.panelHeight);
                GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                newStagePanel.paint(g, x, y);
                return;
            }
            case 20:
                // The error dialog and the request states draw the request over a gradient.
                if (request != null) {
                    Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 12285730, 10699793, 4);
                    request.paint(g);
                    return;
                }
                break;
            case 21:
            case 23:
            case 25:
            case 27:
            case 29:
            case 31:
            case 33:
            case 35:
            case 37:
            case 39:
            case 41:
            case 43:
            case 45:
            case 47:
            case 49:
            case 51:
            case 52:
            case 54:
                if (request != null) {
                    Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 12285730, 10699793, 4);
                    request.paint(g);
                    return;
                }
                break;
            case 56:
                fillWhite(g);
                if (tutorial.linkEnabled && tutorial.currentMenu != null) {
                    tutorial.currentMenu.paint(g, 0, 0);
                }
                return;
            case 57: {
                int x = Strings.getWidth() - GameCanvas.panelWidth >> 1;
                int y = Strings.canvas.getHeight() - GameCanvas.panelHeight >> 1;
                boardView.paintBackground(g);
                Menu.fillGradient(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 10397814, 12632627, 4);
                GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
                endPanel.paint(g, x, y);
                return;
            }
            case 58:
                drawProgress(g, loadStep, false);
                return;
            default:
                break;
        }
    }

    private static void fillWhite(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, Strings.getWidth(), Strings.canvas.getHeight());
    }

    /**
     * Registers items 0 to 30 and 102 with label string ids 70 to 90; item 20 only with more games
     * or demo mode. It runs again after a language change so the labels follow it.
     */
    private static final void registerItems() {
        Strings.registerItem(0, 70, null, 0);
        Strings.registerItem(1, 71, null, 0);
        Strings.registerItem(2, 72, null, 0);
        Strings.registerItem(3, 73, null, 1);
        Strings.registerItem(4, 74, null, 1);
        Strings.registerItem(5, 75, null, 2);
        Strings.registerItem(6, 76, null, 3);
        Strings.registerItem(7, 77, null, 2);
        Strings.registerItem(8, 78, null, 4);
        Strings.registerItem(9, 79, Strings.loadImage(65550), 2);
        Strings.registerItem(10, 80, null, 2);
        Strings.registerItem(11, 81, null, 2);
        Strings.registerItem(12, 82, null, 0);
        Strings.registerItem(13, 83, null, 2);
        Strings.registerItem(15, 84, null, 0);
        Strings.registerItem(14, 85, null, 0);
        Strings.registerItem(28, 86, null, 2);
        Strings.registerItem(102, 71, null, 0);
        Strings.registerItem(29, 87, null, 0);
        Strings.registerItem(30, 88, null, 0);
        if (moreGamesEnabled || demoMode) {
            Strings.registerItem(20, 90, null, 0);
        }
    }

    /**
     * Reloads the logo and loading images, at startup and after a language change.
     */
    private static final void loadImages() {
        logoImage = Strings.loadImage(65544);
        loadingImage = Strings.loadImage(65545);
    }

    /**
     * Puts a full-screen menu of two rows, an image and string 119, into panels[1]; panels must
     * already exist.
     */
    private static final void buildBackdrop() {
        Menu menu = new Menu();
        menu.init(1, 2, 3);
        menu.setOption(2, 0);
        menu.setOption(7, 1);
        menu.addItem(0, 1, null, new Image[]{Strings.loadImage(65552)}, -1);
        menu.addItem(1, 1, Strings.getString(119), (Image[]) null, -1);
        menu.setSize(Strings.getWidth(), Strings.canvas.getHeight());
        panels[1] = menu;
    }

    /**
     * Decides what follows a round: the history message (13) when there is history text, otherwise
     * the cafe panel, a stage advance, the alert or the board.
     */
    private void checkEndGame() {
        boolean shown = false;
        if (player.canShowHistory()) {
            String[] entries = new String[player.historyCount];
            int remaining = player.historyCount;
            int count = 0;
            // Entries are gathered walking down from historyLimit, or the number of item kinds,
            // until historyCount are found. With a count of 2, start 5 and entries at 4 and 2:
            // index 4 is taken, 3 is skipped, and 2 is taken.
            int index = player.historyLimit != -1 ? player.historyLimit : Clue.itemKinds.length;
            while (remaining > 0) {
                if (!player.isHistoryEntry(index - 1) && index > 0) {
                    index--;
                    continue;
                }
                entries[count] = player.getHistory(index - 1);
                count++;
                remaining--;
                index--;
            }
            String text = new String();
            boolean hasEntries = false;
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null && entries[i].length() > 0) {
                    // Lines are joined with a backslash followed by n, not a newline character.
                    text = text + "\\n- " + entries[i];
                    hasEntries = true;
                }
            }
            if (hasEntries) {
                String body = text + "\\n";
                // Unregistered and registered players get different message strings, 290 and 291.
                if (!player.isRegistered()) {
                    messagePanel.addItem(1, 1, Strings.format(Strings.getString(290), new String[]{body}),
                            (Image[]) null, 0);
                } else {
                    messagePanel.addItem(1, 1, Strings.format(Strings.getString(291), new String[]{body}),
                            (Image[]) null, 0);
                }
                messagePanel.setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);
                requestState(13);
                shown = true;
            }
            // A finished final stage with no active item sets endPanelPending, so the history
            // message leads to the end panel.
            if (player.getNextItem() == -1 && puzzle.isFinalStage()) {
                endPanelPending = true;
            }
        }
        // Registered players' history is cleared whether or not it was shown.
        if (player.isRegistered()) {
            player.clearHistory();
        }
        if (!shown) {
            // With no message shown, an unfinished stage with no active item is either completed,
            // once progress reaches the total, or answered with the remaining count.
            if (!puzzle.isFinalStage() && player.getNextItem() == -1) {
                GameState state = puzzle;
                if (!GameCanvas.isDemoExpired() && state.progress >= state.getTotal()) {
                    // Linked non-solo play hands the completed stage to the cafe panel, or to the
                    // board without a profile; otherwise the stage advances locally through a
                    // reload.
                    if (serverLinked && playMode != 1) {
                        if (puzzle.hasProfile()) {
                            requestState(14);
                            return;
                        }
                        requestState(10);
                        return;
                    }
                    puzzle.stage = puzzle.stage + 1;
                    levelCleared = true;
                    needSave = true;
                    requestState(4);
                    return;
                }
                // The alert text differs with the server link and shows puzzle.getRemaining().
                if (serverLinked) {
                    alertPanel.addItem(0, 1,
                            Strings.format(Strings.getString(241), new String[]{"" + puzzle.getRemaining()}),
                            (Image[]) null, 0);
                } else {
                    alertPanel.addItem(0, 1,
                            Strings.format(Strings.getString(242), new String[]{"" + puzzle.getRemaining()}),
                            (Image[]) null, 0);
                }
                alertPanel.setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);
                // alertShown is set while the alert is open; it then sends later round ends
                // straight back to the board.
                if (!alertShown) {
                    requestState(15);
                    return;
                }
                requestState(10);
                return;
            }
            requestState(10);
        }
    }

    /**
     * Reads the "data" record in exactly the order saveGame writes it. Without a record it sets
     * GameCanvas.needsSetup and returns false; a read error returns false with the fields read so
     * far already changed.
     */
    private boolean loadGame() {
        byte[] data;
        if ((data = Strings.loadRecord("data")) != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                String cafeName;
                // An empty cafe name is read as no cafe.
                if ((cafeName = in.readUTF()).length() == 0) {
                    cafeName = null;
                }
                (player = new Clue()).readState(in);
                authToken = in.readUTF();
                cafeId = in.readInt();
                userPin = in.readUTF();
                loginStage = in.readInt();
                attempts = in.readInt();
                int savedMode = in.readInt();
                trophyCount = in.readInt();
                prefChanged = in.readBoolean();
                // playMode rule: a saved 0 keeps a current 1, a current 2 is never replaced, and
                // anything else takes the saved mode, so saved 2 with current 0 gives 2.
                if (savedMode == 0 && playMode == 1) {
                    playMode = 1;
                } else if (playMode != 2) {
                    playMode = savedMode;
                }
                hasHotc = in.readBoolean();
                hotcChanged = in.readBoolean();
                if (hasHotc) {
                    hotcCode = in.readUTF();
                    if (in.readBoolean()) {
                        hotcLink = in.readUTF();
                        hotcLabel = in.readUTF();
                    }
                }
                player.streak = in.readInt();
                player.playCount = in.readInt();
                player.welcomed = in.readBoolean();
                inviteCount = in.readInt();
                earnedChips = in.readInt();
                int rewardCount = in.readInt();
                rewardTable = new Hashtable();
                for (int i = 0; i < rewardCount; i++) {
                    Integer tag = new Integer(in.readInt());
                    String name = in.readUTF();
                    Integer iconIndex = new Integer(in.readInt());
                    Vector entry = new Vector();
                    entry.addElement(name);
                    entry.addElement(iconIndex);
                    rewardTable.put(tag, entry);
                }
                player.cafe = new GameState(cafeName);
                int cafeCount = in.readInt();
                cafeNames = new String[cafeCount];
                cafePasscodes = new String[cafeCount];
                for (int i = 0; i < cafeCount; i++) {
                    cafeNames[i] = in.readUTF();
                    cafePasscodes[i] = in.readUTF();
                }
                // The game screen is given the same arrays. applyCafeStatus later builds new
                // arrays when a cafe is added, so the game screen sees that cafe only after the
                // next load.
                gameScreen.cafeNames = cafeNames;
                gameScreen.cafePasscodes = cafePasscodes;
                // A saved cafe name gives a fresh GameState for it; otherwise the saved state
                // loads into the current puzzle. gameScreen must already exist, as load step 10
                // ensures.
                if (player.getCafeName() != null) {
                    puzzle = new GameState(player.getCafeName());
                }
                puzzle.loadState(in);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        GameCanvas.needsSetup = true;
        return false;
    }

    /**
     * Writes the record loadGame reads; with puzzle null an empty record is stored.
     */
    private void saveGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        try {
            if (puzzle != null) {
                if (puzzle.hasProfile()) {
                    // An empty name marks a puzzle without a cafe profile.
                    stream.writeUTF(puzzle.profileName);
                } else {
                    stream.writeUTF("");
                }
                player.writeState(stream);
                stream.writeUTF(authToken);
                stream.writeInt(cafeId);
                stream.writeUTF(userPin);
                stream.writeInt(loginStage);
                stream.writeInt(attempts);
                stream.writeInt(playMode);
                stream.writeInt(trophyCount);
                stream.writeBoolean(prefChanged);
                stream.writeBoolean(hasHotc);
                stream.writeBoolean(hotcChanged);
                if (hasHotc) {
                    stream.writeUTF(hotcCode);
                    stream.writeBoolean(hotcLink != null);
                    if (hotcLink != null) {
                        stream.writeUTF(hotcLink);
                        stream.writeUTF(hotcLabel);
                    }
                }
                stream.writeInt(player.streak);
                stream.writeInt(player.playCount);
                stream.writeBoolean(player.welcomed);
                stream.writeInt(inviteCount);
                stream.writeInt(earnedChips);
                // Trophies are written as a count, then tag, name and icon index for each, in
                // Hashtable order.
                if (rewardTable != null) {
                    stream.writeInt(rewardTable.size());
                    Enumeration keys = rewardTable.keys();
                    while (keys.hasMoreElements()) {
                        Integer tag = (Integer) keys.nextElement();
                        Vector entry = (Vector) rewardTable.get(tag);
                        String name = (String) entry.elementAt(0);
                        Integer iconIndex = (Integer) entry.elementAt(1);
                        stream.writeInt(tag.intValue());
                        stream.writeUTF(name);
                        stream.writeInt(iconIndex.intValue());
                    }
                } else {
                    stream.writeInt(0);
                }
                if (cafeNames != null && cafeNames.length > 0 && cafePasscodes != null) {
                    stream.writeInt(cafeNames.length);
                    for (int i = 0; i < cafeNames.length; i++) {
                        if (cafePasscodes[i] != null) {
                            stream.writeUTF(cafeNames[i]);
                            stream.writeUTF(cafePasscodes[i]);
                        }
                    }
                } else {
                    stream.writeInt(0);
                }
                puzzle.saveState(stream);
            }
            Strings.saveRecord("data", bytes.toByteArray());
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Clamps percent to 100 and marks the screen as painted (progressPainted) for update. The
     * background is drawn only while progressPainted is still false, on the first frame of a phase;
     * later frames draw over it.
     */
    private static void drawProgress(Graphics g, int percent, boolean plain) {
        Strings.clearSoftKeys();
        if (percent > 100) {
            percent = 100;
        }
        if (!plain) {
            if (!progressPainted) {
                Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 12285730, 10699793, 4);
            }
            if (tipVisible) {
                int x = Strings.getWidth() - tipPanel.width >> 1;
                int y = Strings.canvas.getHeight() - (GameCanvas.fontSmall.font.getHeight() << 1) - 2 - tipPanel.height >> 1;
                g.setColor(12285730);
                g.fillRect(x, y, tipPanel.width, tipPanel.height);
                GameScreen.drawFrame(g, x, y, tipPanel.width, tipPanel.height, 0);
                tipPanel.paint(g, x, y);
            }
            if (spinnerSprite != null) {
                short frames;
                int frame;
                // Spinner frame = frames * percent / 100, capped at the last frame: 12 frames at
                // 100 percent give 12, drawn as 11.
                if ((frame = (frames = spinnerSprite.getInfo()[4]) * percent / 100) >= frames) {
                    frame = frames - 1;
                }
                spinnerSprite.setFrame(frame);
                if (tipVisible) {
                    spinnerSprite.draw(g, Strings.getWidth() >> 1,
                            Strings.canvas.getHeight() - (GameCanvas.fontSmall.font.getHeight() << 1) - 2);
                } else {
                    spinnerSprite.draw(g, Strings.getWidth() >> 1, Strings.canvas.getHeight() >> 1);
                }
                if (!progressPainted) {
                    g.setColor(16777215);
                    int textY = (Strings.canvas.getHeight() + spinnerSprite.getHeight() >> 1)
                            + GameCanvas.fontSmall.font.getHeight();
                    if (tipVisible) {
                        textY = Strings.canvas.getHeight() - GameCanvas.fontSmall.font.getHeight() - 2;
                    }
                    GameCanvas.fontSmall.drawString(g, loadingText, Strings.getWidth() >> 1, textY, 17);
                }
            }
        } else {
            // Plain bar: 3/5 of the width, centred, 8 px tall, with fill = barWidth * percent /
            // 100 - 4. Width 240 gives a 144 px bar at x 48 and a 68 px fill at 50 percent.
            int barWidth = Strings.getWidth() * 3 / 5;
            int barX = Strings.getWidth() - barWidth >> 1;
            if (!progressPainted) {
                if (plain) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, Strings.getWidth(), Strings.canvas.getHeight());
                    g.setColor(0);
                } else {
                    Menu.fillGradient(g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 12285730, 10699793, 4);
                    g.setColor(5578241);
                }
                g.drawRect(barX, Strings.canvas.getHeight() - 8 >> 1, barWidth, 8);
            }
            g.fillRect(barX + 2, (Strings.canvas.getHeight() - 8 >> 1) + 2, barWidth * percent / 100 - 4, 5);
        }
        progressPainted = true;
    }

    /**
     * Drops every cached "td", so tables are fetched again. With discard the board list itself
     * goes too, so the next rankings request fetches it.
     */
    private void clearTableData(boolean discard) {
        if (cafeTables != null) {
            Enumeration tables = cafeTables.elements();
            while (tables.hasMoreElements()) {
                Hashtable table;
                if ((table = (Hashtable) tables.nextElement()).containsKey("td")) {
                    table.remove("td");
                }
            }
            if (discard) {
                cafeTables = null;
            }
        }
    }

    /**
     * Rebuilds the loading tip (string 124) at the screen width minus a sixteenth: 240 gives 225.
     * tipVisible keeps its old value until the spinner is loaded.
     */
    private static void buildTipPanel() {
        (tipPanel = new Menu()).init(1, 1, 3);
        tipPanel.setFont(GameCanvas.fontSmall);
        tipPanel.addItem(0, 1, Strings.getString(124), (Image[]) null, 0);
        tipPanel.setSize(Strings.getWidth() - (Strings.getWidth() >> 4), Strings.canvas.getHeight());
        tipPanel.layout();
        if (spinnerSprite != null) {
            // the tip is only shown when it fits above the spinner
            tipVisible = tipPanel.height <= Strings.canvas.getHeight() - (GameCanvas.fontSmall.font.getHeight() << 1) - 2
                    - spinnerSprite.getHeight();
        }
    }
}
