import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J28 protection splash, J25 help and about, J26 reset all data, J27 save, resume and quit: one
 * game from the start, driven as a player and as the phone drives the MIDlet. Quit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {

    /** J28: the splash ran its frames through the program's own decoder; its checks let the game run. */
    @Test
    public void t1SplashRanAndChecksHold() throws Exception {
        DCCafeKakuro game = home();
        assertEquals("splash finished", 1, field(GameCanvas.class, null, "splashTicks"));
        assertTrue("splash frames counted", GameCanvas.timeBase >= 2048);
        assertFalse("not locked", GameCanvas.isLicenseValid());
        assertFalse("trial not expired", GameCanvas.isDemoExpired());
        // the checked groups of the game screen were built
        GameCanvas screen = DCCafeKakuro.gameScreen;
        assertNotNull(screen.menu[75]);
        assertNotNull(screen.menu[17]);
        assertNotNull(screen.menu[36]);
        assertTrue(game == GameMidlet.instance);
    }

    /** J25: main menu 74 -> help 75 -> a topic -> back; 74 -> about 17 (the trial line) -> back. */
    @Test
    public void t2HelpTopicsAndAboutBox() throws Exception {
        home();
        GameCanvas screen = DCCafeKakuro.gameScreen;
        choose(screen.menu[74], 75);
        assertPanel(75);
        choose(screen.menu[75], 25);
        assertPanel(25);
        assertEquals(Strings.getString(9), text(screen.menu[25], 0));
        back(75);
        back(74);
        choose(screen.menu[74], 17);
        assertPanel(17);
        assertTrue(text(screen.menu[17], 0).endsWith(Strings.getString(461)));
        back(74);
    }

    /** J26: options 78 -> reset 36 -> yes (code 4): the records go and the player starts afresh. */
    @Test
    public void t3ResetWipesAllData() throws Exception {
        home();
        Strings.saveRecord("data", new byte[] {1});
        Strings.saveRecord("GAME_SAVE", new byte[] {1});
        Strings.saveRecord("GAME_SETS", new byte[] {1});
        DCCafeKakuro.player.addScore(500);
        GameCanvas screen = DCCafeKakuro.gameScreen;
        choose(screen.menu[74], 78);
        choose(screen.menu[78], 36);
        assertPanel(36);
        Strings.keyEvent(-6, 0);
        assertTrue("reload", Phone.waitFor(4, 10000));
        assertTrue(Phone.waitFor(3, 60000));
        assertNull(Strings.loadRecord("data"));
        assertNull(Strings.loadRecord("GAME_SAVE"));
        assertNull(Strings.loadRecord("GAME_SETS"));
        assertEquals(0, DCCafeKakuro.player.getScore());
        assertPanel(74);
    }

    /**
     * J27: playing a board saves on its own; the phone pauses and resumes the MIDlet; leaving
     * keeps the board's record; quit (panel 45) saves the settings and ends the game.
     */
    @Test
    public void t4SavesResumesAndQuits() throws Exception {
        DCCafeKakuro game = home();
        DCCafeKakuro.player.addScore(40);
        choose(DCCafeKakuro.gameScreen.menu[74], 508);
        assertTrue("board", Phone.waitFor(9, 60000));
        assertNotNull("data saved", Strings.loadRecord("data"));
        GameScreen board = GameScreen.getInstance();
        game.pauseApp();
        assertEquals(Boolean.TRUE, field(GameMidlet.class, game, "paused"));
        assertTrue("pause menu", board.menuActive);
        game.startApp();
        for (int i = 0; i < 50 && Boolean.TRUE.equals(field(GameMidlet.class, game, "paused")); i++) {
            Thread.sleep(100);
        }
        assertEquals(Boolean.FALSE, field(GameMidlet.class, game, "paused"));
        choose(board.menu, 1);
        assertTrue("left the board", Phone.waitFor(3, 30000));
        // the board in progress goes to GAME_SAVE only in the full version
        assertEquals(!DCCafeKakuro.demoMode, Strings.loadRecord("GAME_SAVE") != null);
        Strings.saveRecord("set", null);
        Strings.setSoundMode(0);
        soft(-7, 45);
        for (int i = 0; i < 20 && !game.finished; i++) {
            Strings.keyEvent(-6, 0);
            Thread.sleep(500);
        }
        Thread thread = (Thread) field(GameMidlet.class, null, "gameThread");
        thread.join(10000);
        assertTrue(game.finished);
        assertFalse("game loop ended", thread.isAlive());
        assertEquals("settings saved on quit", 0, Strings.loadRecord("set")[3]);
        // what the next start reads from "data": the player as saved
        Clue before = DCCafeKakuro.player;
        Method load = DCCafeKakuro.class.getDeclaredMethod("loadGame", new Class[0]);
        load.setAccessible(true);
        assertEquals(Boolean.TRUE, load.invoke(game, new Object[0]));
        assertTrue(before != DCCafeKakuro.player);
        assertEquals(40, DCCafeKakuro.player.getScore());
    }

    private static DCCafeKakuro game;

    /** The game at the café home; Phone.home takes it there on the first call only. */
    private static DCCafeKakuro home() throws Exception {
        if (game == null) {
            game = Phone.home();
        }
        return game;
    }

    private static void choose(Menu menu, int id) throws Exception {
        for (int i = 0; i < 20 && menu.itemIds[menu.selected] != id; i++) {
            key(56);
        }
        assertEquals(id, menu.itemIds[menu.selected]);
        key(53);
    }

    private static void back(int panel) throws Exception {
        soft(-7, panel);
    }

    /** Presses a soft key until the panel shows (a soft key within 300 ms of the last is dropped). */
    private static void soft(int key, int panel) throws Exception {
        for (int i = 0; i < 20 && DCCafeKakuro.gameScreen.currentScreen != panel; i++) {
            Strings.keyEvent(key, 0);
            Thread.sleep(500);
        }
        assertEquals(panel, DCCafeKakuro.gameScreen.currentScreen);
    }

    private static void key(int key) throws Exception {
        Strings.keyEvent(key, 0);
        Thread.sleep(150);
    }

    private static void assertPanel(int panel) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (DCCafeKakuro.gameScreen.currentScreen != panel && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(panel, DCCafeKakuro.gameScreen.currentScreen);
    }

    private static String text(Menu menu, int item) throws Exception {
        return ((String[]) field(Menu.class, menu, "itemTexts"))[item];
    }

    private static Object field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
