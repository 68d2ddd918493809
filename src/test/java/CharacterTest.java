import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** J9 (create a character) and J10 (avatar items), played from the café home with the keys. */
public class CharacterTest {

    private static boolean home;

    private static GameCanvas screen() {
        return DCCafeKakuro.gameScreen;
    }

    /** Presses key every half second until panel is the active one. */
    private static boolean key(int key, int panel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (screen().currentScreen != panel && System.currentTimeMillis() < end) {
            Strings.keyEvent(key, 0);
            Thread.sleep(500);
        }
        return screen().currentScreen == panel;
    }

    private static boolean waitPanel(int panel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (screen().currentScreen != panel && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return screen().currentScreen == panel;
    }

    /** Moves the selection of the active panel down to the item with id, then fires it. */
    private static void choose(int id, int panel) throws Exception {
        Menu menu = screen().menu[screen().currentScreen];
        for (int n = 0; n < 30 && menu.itemIds[menu.selected] != id; n++) {
            Strings.keyEvent(56, 0);
            Thread.sleep(200);
        }
        assertEquals("item " + id + " selected", id, menu.itemIds[menu.selected]);
        Strings.keyEvent(53, 0);
        assertTrue("item " + id + " opens panel " + panel, waitPanel(panel));
        Thread.sleep(500);
    }

    private static int row(int item) {
        Menu menu = screen().menu[11];
        for (int i = 0; i < menu.itemCount; i++) {
            if (menu.itemIds[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the name input of panel 90 (left soft key), types name into the
     * phone's text box, confirms it and submits it with fire.
     */
    private static void typeName(String name) throws Exception {
        Menu menu = screen().menu[90];
        Field editor = Menu.class.getDeclaredField("editor");
        editor.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (editor.get(menu) == null && System.currentTimeMillis() < end) {
            Strings.keyEvent(-6, 0);
            Thread.sleep(500);
        }
        TextBox box = (TextBox) editor.get(menu);
        box.setString(name);
        menu.commandAction(null, box);
        assertEquals(name, menu.getText(0));
        Strings.keyEvent(53, 0);
        Thread.sleep(1500);
    }

    /** J9 as a player: main menu café (1001) -> intro 1003 -> 41 -> 80 -> 16 -> 90, named. */
    private static void createCharacter() throws Exception {
        if (!home) {
            Phone.home();
            home = true;
        }
        if (DCCafeKakuro.player.isRegistered()) {
            return;
        }
        choose(1001, 1003);
        assertTrue("the intro ends at 41", waitPanel(41));
        assertTrue("new or login, 80", key(-6, 80));
        choose(16, 16);
        assertTrue("name, 90", key(-7, 90));
        typeName("Al");
        assertEquals("a two-letter name is refused", 90, screen().currentScreen);
        assertFalse(DCCafeKakuro.player.isRegistered());
        typeName("Alice");
        assertEquals("Alice", DCCafeKakuro.player.name);
        assertTrue("café tour 1004", screen().currentScreen != 90);
    }

    @Test
    public void createsANamedCharacter() throws Exception {
        createCharacter();
        assertTrue(DCCafeKakuro.player.isRegistered());
        // the main menu's café now opens the café map, not the character intro
        screen().nextScreen = 74;
        assertTrue(waitPanel(74));
        choose(1001, 1001);
    }

    @Test
    public void wearsUnlockedItemsAndRefusesLockedOnes() throws Exception {
        createCharacter();
        screen().nextScreen = 74;
        assertTrue(waitPanel(74));
        choose(1001, 1001);
        // home spot 2 (the wardrobe) opens the first item kind, panel 11
        for (int n = 0; n < 8 && screen().selectedSlot != 2; n++) {
            Strings.keyEvent(n < 4 ? 54 : 56, 0);
            Thread.sleep(800);
        }
        assertEquals("spot 2", 2, screen().selectedSlot);
        assertTrue("panel 11", key(53, 11));
        Clue player = DCCafeKakuro.player;
        int worn = player.getWornItem(0);
        int locked = 10;
        assertTrue("item 10 is past level " + player.getLevel(), locked > player.getLimit());
        assertEquals("shown locked", 1, screen().menu[11].slotFlags[row(locked)]);
        choose(locked, 104);
        assertEquals("a locked item changes nothing", worn, player.getWornItem(0));
        assertTrue("back to 11", key(-7, 11));
        // a level that unlocks item 10 lets it be worn
        player.addScore(1500);
        assertTrue(player.checkLevelUp());
        Method rebuild = GameCanvas.class.getDeclaredMethod("rebuildLayout");
        rebuild.setAccessible(true);
        rebuild.invoke(screen());
        assertEquals("unlocked", 0, screen().menu[11].slotFlags[row(locked)]);
        choose(locked, 11);
        assertEquals("item 10 worn at level " + player.getLevel(), locked, player.getWornItem(0));
    }
}
