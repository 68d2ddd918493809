import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * J2 (choose the language) and J3 (sound on/off and level) from the café home's options, as a
 * player. The shipped build has one language; src/test/resources/393217 is a second, small pack.
 */
public class SettingsTest {

    @Test
    public void languageChosenInOptionsRebuildsTheTextsAndIsSaved() throws Exception {
        home();
        // a config without the server setting, as an offline phone has
        Strings.config[12] = null;
        assertEquals("Options", Strings.getString(110));
        open(78, 78);
        open(79, 79);
        select(1);
        assertTrue("back in the options", waitForPanel(78));
        assertEquals("Optionen", Strings.getString(110));
        assertTrue("the round-end dialogs built again", dialog("summaryPanel") != null && dialog("newStagePanel") != null);
        assertEquals("select command relabelled", "Auswählen", ((Object[]) Strings.commands.get(new Integer(0)))[0]);
        Strings.keyEvent(-7, 0);
        assertTrue("main menu", waitForPanel(74));
        assertEquals("language saved", 1, readSet()[1]);
    }

    @Test
    public void soundLevelSetInOptionsIsStored() throws Exception {
        home();
        open(78, 78);
        Menu options = DCCafeKakuro.gameScreen.menu[78];
        select(102);
        int level = options.values[options.selected];
        Strings.keyEvent(54, 0);
        Strings.keyEvent(54, 0);
        long end = System.currentTimeMillis() + 10000;
        while (Strings.soundMode != level + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("sound on at the new level", level + 2, Strings.soundMode);
        Strings.keyEvent(-7, 0);
        assertTrue("main menu", waitForPanel(74));
        assertEquals("sound saved", level + 2, readSet()[0]);
    }

    private static void home() throws Exception {
        if (Phone.state() != 3 || DCCafeKakuro.gameScreen.currentScreen != 74) {
            Phone.home();
        }
    }

    /** Moves the selection to the item with this value (or index, where all share one) and fires it. */
    private static void select(int value) throws Exception {
        Menu m = DCCafeKakuro.gameScreen.menu[DCCafeKakuro.gameScreen.currentScreen];
        for (int n = 0; n < 30 && m.itemIds[m.selected] != value && m.selected != value; n++) {
            Strings.keyEvent(56, 0);
        }
        if (m.itemIds[m.selected] != 102) {
            Strings.keyEvent(53, 0);
        }
    }

    private static void open(int value, int panel) throws Exception {
        select(value);
        assertTrue("panel " + panel, waitForPanel(panel));
    }

    private static boolean waitForPanel(int panel) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (DCCafeKakuro.gameScreen.currentScreen != panel && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return DCCafeKakuro.gameScreen.currentScreen == panel;
    }

    private static Object dialog(String name) throws Exception {
        Field f = DCCafeKakuro.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(GameMidlet.instance);
    }

    /** The "set" record: sound mode, then the language. */
    private static int[] readSet() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Strings.loadRecord("set")));
        return new int[] {in.readInt(), in.readInt()};
    }
}
