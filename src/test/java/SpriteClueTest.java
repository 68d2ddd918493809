/*
 * Checks, through the game once it has reached the café home, what the start loaded (café level,
 * sprites, image encoding) and how the player's profile, a Clue, moves through the "data" record,
 * the server's table format, quiz scoring and chip banking. Private members of DCCafeKakuro are
 * reached by reflection: call invokes a no-argument method and set writes a field, both on
 * GameMidlet.instance. The tests share the running game and DCCafeKakuro.player, which some of
 * them change or replace, so names fix the run order and uploadBanksPendingChips, last by name,
 * leaves the game in a sync.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issues 6 and 7: the sprites, images and café level the start loads (Sprite, resources), and the
 * player's profile (Clue) as the game saves, uploads, scores and banks it. The upload test leaves
 * the game in a sync, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpriteClueTest {

    /**
     * Set once Phone.home has run, so later tests in the class go straight on.
     */
    private static boolean home;

    private static void home() throws Exception {
        if (!home) {
            Phone.home();
            home = true;
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on DCCafeKakuro itself, not those inherited
     * from GameMidlet; the same holds for fields in set.
     */
    private static Object call(String name) throws Exception {
        Method m = DCCafeKakuro.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(GameMidlet.instance);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = DCCafeKakuro.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(GameMidlet.instance, value);
    }

    @Test
    public void cafeLevelLoadsWholeThroughAdvanceLoading() throws Exception {
        home();
        GameState cafe = DCCafeKakuro.puzzle;
        // A column counts 24 pixels and a row 12, so, for example, 10 columns span 240 pixels and
        // cover a 240-wide view.
        assertTrue("map covers the width", cafe.gridCols * 24 >= cafe.viewWidth);
        assertTrue("map covers the height", cafe.gridRows * 12 >= cafe.viewHeight);
        // One cell is read for each tile of the map, columns times rows.
        assertEquals("tiles read", cafe.gridCols * cafe.gridRows, cafe.board.cells.length);
        // the targets are matched to their seats only after the last object was read
        assertTrue("members' seats", cafe.targetCount > 0);
        for (int k = 0; k < cafe.targetCount; k++) {
            // The kind is the first entry of the target's slot; slashes round it keep, say, kind 4
            // from matching inside "/45/".
            int kind = cafe.slots[cafe.targetSlots[k]][0];
            assertTrue("seat " + k + " is a chair, kind " + kind, "/1/45/2/46/3/47/".indexOf("/" + kind + "/") >= 0);
        }
        // the café's four home spots are set by the level, apart from each other
        for (int i = 1; i < 4; i++) {
            // Spots 1 to 3 must each differ from spot 0 in x or in y.
            assertTrue("spot " + i, cafe.getPositionX(i) != cafe.getPositionX(0) || cafe.getPositionY(i) != cafe.getPositionY(0));
        }
    }

    @Test
    public void encodeImageMakesImagesThePhoneAccepts() throws Exception {
        home();
        // The shared blank image is one pixel wide.
        assertEquals(1, Sprite.blankImage.getWidth());
        // two rows of 3 pixels at 2 bits, 1 byte a row, read from offset 1 with a stride of 2
        byte[] png = Sprite.encodeImage(new int[] {0x000000ff, 0xff000080, 0x00ff00ff}, new byte[] {9, 0x24, 9, 0x60},
                3, 2, 0, 1, 2, 2);
        // Decoding with the phone's own Image.createImage proves the bytes form an image it
        // accepts.
        Image image = Image.createImage(png, 0, png.length);
        int[] argb = new int[6];
        // Scan length 3 fills argb row by row, so pixel (x, y) lands at y * 3 + x.
        image.getRGB(argb, 0, 3, 0, 0, 3, 2);
        assertEquals("transparent colour", 0, argb[0] >>> 24);
        assertEquals(0xff00ff00, argb[1]);
        assertEquals("alpha from the low byte", 0x80ff0000, argb[2]);
        assertEquals(0x80ff0000, argb[3]);
        assertEquals(0xff00ff00, argb[4]);
        assertEquals(0, argb[5] >>> 24);
    }

    @Test
    public void profileSavedInDataRecordReadsBackEqual() throws Exception {
        home();
        Clue player = DCCafeKakuro.player;
        player.name = "Bea";
        player.greeting = "hi all";
        player.setWornItem(2, 3);
        player.addTrophy(20204);
        player.addProgress(130);
        player.savedChips = 7;
        player.quizAnswers[7] = 2;
        // saveGame writes the "data" record; an empty Clue put in place before loadGame makes
        // every value below come from the record, not the old object.
        call("saveGame");
        DCCafeKakuro.player = new Clue();
        assertEquals(Boolean.TRUE, call("loadGame"));
        Clue read = DCCafeKakuro.player;
        assertEquals("Bea", read.name);
        assertEquals("hi all", read.greeting);
        assertEquals(3, read.getWornItem(2));
        assertEquals(1, read.countFor(20204));
        assertEquals(130, read.getScore());
        // The 130 of progress comes back both as the score and as chips waiting to be banked.
        assertEquals(130, read.pendingChips);
        assertEquals(7, read.savedChips);
        assertEquals(2, read.quizAnswers[7]);
        assertEquals(player.getLevel(), read.getLevel());
        assertEquals("a read level is not handed out again", false, read.checkLevelUp());
    }

    @Test
    public void profileKeepsGreetingAndItemsAcrossTheServerForm() throws Exception {
        home();
        Clue player = DCCafeKakuro.player;
        player.greeting = "hello";
        player.setWornItem(4, 5);
        player.setWornItem(0, 1);
        // DCCafeKakuro sends {"props", "inv"} (state 21) and reads it back from an answer (30, 55)
        Hashtable props = new Hashtable();
        Vector inventory = new Vector();
        // true puts the greeting into the props; the call with false further down leaves it out.
        player.writeProps(props, true);
        player.writeInventory(inventory);
        Hashtable profile = new Hashtable();
        profile.put("props", props);
        profile.put("inv", inventory);
        Hashtable request = new Hashtable();
        request.put("prof", profile);
        // through the table format the game talks to the server in
        if (HttpExchange.cookieKey == null) {
            HttpExchange.cookieKey = "none";
        }
        // Only serialize and deserialize are used, so the constructor's arguments are null.
        HttpExchange exchange = new HttpExchange(null, null, null);
        Method write = HttpExchange.class.getDeclaredMethod("serialize", Hashtable.class);
        Method read = HttpExchange.class.getDeclaredMethod("deserialize", DataInputStream.class);
        write.setAccessible(true);
        read.setAccessible(true);
        // A full round trip: the table becomes bytes and is read back from them as the game reads
        // a server answer.
        byte[] bytes = (byte[]) write.invoke(exchange, request);
        profile = (Hashtable) ((Hashtable) read.invoke(exchange, new DataInputStream(new ByteArrayInputStream(bytes)))).get("prof");
        // A second Clue for the same name and avatar, so the items read can be compared with the
        // player's own.
        Clue remote = new Clue(player.name, player.avatar, false);
        remote.readProfile((Hashtable) profile.get("props"), (Vector) profile.get("inv"), true);
        assertEquals("hello", remote.greeting);
        assertEquals(5, remote.getWornItem(4));
        assertEquals(1, remote.getWornItem(0));
        // An item not set in this test still matches, so every slot travels in the inventory.
        assertEquals(player.getWornItem(2), remote.getWornItem(2));
        // without the greeting flag the greeting stays as it was
        props = new Hashtable();
        player.writeProps(props, false);
        remote.greeting = "old";
        // A null inventory leaves the worn items as they were.
        remote.readProfile(props, null, false);
        assertEquals("old", remote.greeting);
        assertEquals("items kept without an inventory", 5, remote.getWornItem(4));
    }

    @Test
    public void rightQuizAnswerAddsPointsAndRaisesTheLevel() throws Exception {
        home();
        // A new player whose score is forced to 80, so the points and the level step below are
        // known.
        Clue player = new Clue("Cy", 0, true);
        DCCafeKakuro.player = player;
        GameCanvas screen = DCCafeKakuro.gameScreen;
        player.score = 80;
        int level = player.getLevel();
        // Setting nextScreen asks the canvas to switch; the loop waits until it has.
        screen.nextScreen = 2;
        long end = System.currentTimeMillis() + 30000;
        while (screen.currentScreen != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("quiz result panel", 2, screen.currentScreen);
        // One collected answer; the left soft key then confirms the quiz result panel.
        screen.collectCount = 1;
        Strings.keyEvent(-6, 0);
        end = System.currentTimeMillis() + 30000;
        while (screen.currentScreen == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // 80 plus 25 for the one right answer gives 105.
        assertEquals(105, player.getScore());
        assertEquals(1, player.solvedCount);
        assertEquals(level + 1, player.getLevel());
        assertTrue("new items", player.historyCount > 0);
        end = System.currentTimeMillis() + 30000;
        while (screen.currentScreen != 1002 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("back to the members", 1002, screen.currentScreen);
    }

    @Test
    public void spriteFromShippedDefinitionDrawsEveryStageFrame() throws Exception {
        home();
        // Sprite 239 must have at least five frames, one for each stage drawn below.
        Sprite marker = GameCanvas.sprites[239];
        assertNotNull(marker);
        assertTrue("five stage frames", marker.getInfo()[4] >= 5);
        Image screen = Image.createImage(240, 320);
        for (int stage = 0; stage < 5; stage++) {
            marker.setFrame(stage);
            marker.draw(screen.getGraphics(), 120, 100);
            assertEquals(stage, marker.frameIndex);
        }
        // an animation moves on but never past its last frame
        Sprite arrow = GameCanvas.sprites[251];
        for (int t = 0; t < 50; t++) {
            // Fifty updates of 97 each move the animation on; frameIndex must stay inside frames
            // after every step.
            arrow.update(97);
            assertTrue(arrow.frameIndex >= 0 && arrow.frameIndex < arrow.frames.length);
            arrow.draw(screen.getGraphics(), 10, 10);
        }
    }

    @Test
    public void uploadBanksPendingChips() throws Exception {
        home();
        Clue player = DCCafeKakuro.player;
        // 100 banked and 20 pending should give 120 banked and none pending.
        player.chips = 100;
        player.pendingChips = 20;
        // the server confirmed the upload (state 38)
        set("response", new Hashtable());
        Method state = DCCafeKakuro.class.getDeclaredMethod("requestState", int.class);
        state.setAccessible(true);
        // requestState is static, so invoke takes null as its target.
        state.invoke(null, 38);
        long end = System.currentTimeMillis() + 30000;
        while (player.pendingChips != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(120, player.chips);
        assertEquals(0, player.pendingChips);
        // The record starts with a UTF string, then the player state that readState reads; the
        // banked 120 must be there.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Strings.loadRecord("data")));
        in.readUTF();
        Clue saved = new Clue();
        saved.readState(in);
        assertEquals("saved banked", 120, saved.chips);
    }
}
