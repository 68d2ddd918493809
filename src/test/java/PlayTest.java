import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs J4-J7: a Kakuro board played from the café home as a player plays it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    private static boolean home;

    private static void key(int key) throws Exception {
        Strings.keyEvent(key, 0);
        Thread.sleep(350);
    }

    /** The phone's arrow keys (the digit keys 2, 4, 6 and 8 enter digits on the board). */
    private static int arrow(int action) {
        return Strings.canvas.getKeyCode(action);
    }

    /** Soft keys are taken at most once in 300 ms. */
    private static void soft(int key) throws Exception {
        Thread.sleep(350);
        Strings.keyEvent(key, 0);
        Thread.sleep(100);
    }

    private static void waitUntil(String what, Board b, int mode, boolean menu) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while ((b.mode != mode || b.menuActive != menu) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(what, mode, b.mode);
        assertEquals(what + ": menu", menu, b.menuActive);
    }

    /** Moves the selection of a shown menu down to the item with id and selects it. */
    private static void choose(Menu menu, int id) throws Exception {
        for (int i = 0; i < 20 && menu.itemIds[menu.selected] != id; i++) {
            key(56);
        }
        assertEquals("menu item", id, menu.itemIds[menu.selected]);
        key(53);
    }

    /** Opens panel of the café home and selects its item id. */
    private static void choose(int panel, int id) throws Exception {
        GameCanvas screen = DCCafeKakuro.gameScreen;
        screen.nextScreen = panel;
        for (int i = 0; i < 100 && screen.currentScreen != panel; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        choose(screen.menu[panel], id);
    }

    private static void paints() {
        GameMidlet.instance.paint(Image.createImage(240, 320).getGraphics());
    }

    /** From the café home's main menu, Play (item 508) to a board in play. */
    private static Board play() throws Exception {
        if (!home) {
            Phone.home();
            home = true;
        }
        Board b = (Board) GameScreen.getInstance();
        if (Phone.state() == 9 && b.mode == 2) {
            soft(-6);
            waitUntil("pause menu", b, 2, true);
            choose(b.menu, 1);
        }
        if (Phone.state() == 9 && b.mode == 4) {
            key(53);
            assertTrue(Phone.waitFor(18, 60000));
            key(53);
        }
        assertTrue("café home", Phone.waitFor(3, 90000));
        choose(74, 508);
        assertTrue("board, in state " + Phone.state(), Phone.waitFor(9, 60000));
        waitUntil("play", b, 2, false);
        return b;
    }

    /** Enters the solution with the digit keys, cell by cell, moving right; the last cell is left. */
    private static int fillAllButOne(Board b) throws Exception {
        for (int i = 0; i < b.width * b.height; i++) {
            key(arrow(Canvas.LEFT));
        }
        int last = -1;
        for (int pos = 0; pos < b.width * b.height; pos++) {
            if (b.getStaticTile(pos) != Board.WHITE) {
                continue;
            }
            if (last >= 0) {
                key('0' + b.values[last % b.width][last / b.width]);
                key(arrow(Canvas.RIGHT));
                if (b.cursorY * b.width + b.cursorX == last) {
                    // a key the game drops while it changes state: the player presses again
                    key(arrow(Canvas.RIGHT));
                }
            }
            assertEquals("cursor", pos, b.cursorY * b.width + b.cursorX);
            last = pos;
        }
        return last;
    }

    @Test
    public void j4PlayABoardFromTheMainMenu() throws Exception {
        Board b = play();
        assertTrue(b.hasBoard);
        paints();
        int last = fillAllButOne(b);
        assertEquals(last, b.cursorY * b.width + b.cursorX);
        int right = b.values[last % b.width][last / b.width];
        key('0' + right % 9 + 1);
        assertFalse("a wrong digit does not solve", b.solved);
        key('0' + right);
        assertTrue("the solution solves", b.solved);
        waitUntil("result", b, 4, false);
        assertTrue(Phone.waitFor(9, 60000));
        assertTrue(b.lastPoints > 0);
        paints();
    }

    @Test
    public void j5HintFromTheBoardMenu() throws Exception {
        Board b = play();
        soft(-6);
        waitUntil("pause menu", b, 2, true);
        paints();
        choose(b.menu, Board.ITEM_HINT);
        waitUntil("back to the board", b, 2, false);
        assertEquals(1, b.hintsUsed);
        int x = b.cursorX;
        int y = b.cursorY;
        assertTrue("a white cell", b.grid[x][y] == Board.WHITE);
        assertEquals("the hint is the solution", b.values[x][y], b.getUserTile(y * b.width + x));
        key('0' + b.values[x][y] % 9 + 1);
        assertEquals("a hinted cell stays", b.values[x][y], b.getUserTile(y * b.width + x));
    }

    @Test
    public void j6PauseResumeLeaveAndReviewPages() throws Exception {
        Board b = play();
        GameMidlet.instance.pauseApp();
        waitUntil("paused", b, 2, true);
        GameMidlet.instance.startApp();
        choose(b.menu, 100);
        waitUntil("resumed", b, 2, false);
        int pos = b.cursorY * b.width + b.cursorX;
        key('0' + b.values[b.cursorX][b.cursorY]);
        int digit = b.getUserTile(pos);
        soft(-6);
        waitUntil("pause menu", b, 2, true);
        choose(b.menu, 1);
        assertTrue("left for the café", Phone.waitFor(3, 60000));
        assertTrue("kept for later", b.hasData());
        assertEquals(digit, play().getUserTile(pos));

        soft(-6);
        waitUntil("pause menu", b, 2, true);
        choose(b.menu, 1);
        assertTrue(Phone.waitFor(3, 60000));
        // the trophies panel's Board statistics (516) shows the board's review pages
        choose(85, 516);
        assertTrue(Phone.waitFor(9, 60000));
        waitUntil("review", b, 5, false);
        assertEquals(0, GameScreen.reviewPage);
        paints();
        key(53);
        assertEquals("next page", 1, GameScreen.reviewPage);
        soft(-7);
        assertTrue("back to the café", Phone.waitFor(3, 60000));
        assertEquals(2, b.mode);
    }

    @Test
    public void j7ScoreTheRound() throws Exception {
        Board b = play();
        int solved = b.solvedCount[0];
        int points = b.totalPoints[0];
        int progress = DCCafeKakuro.puzzle.progress;
        int white = 0;
        for (int pos = 0; pos < b.width * b.height; pos++) {
            if (b.getStaticTile(pos) == Board.WHITE) {
                white++;
                b.onSetTile(pos, b.values[pos % b.width][pos / b.width], 0);
            }
        }
        waitUntil("result", b, 4, false);
        // the white cells, the level bonus and the time bonus, less 5 a hint; a medal only without
        // hints (this board had the hint of j5 when the tests run in order)
        assertEquals(white + Math.max(0, 10 - 5 * b.hintsUsed + (180 - b.lastSeconds) / 10), b.lastPoints);
        assertEquals(b.hintsUsed == 0 ? 0 : -1, b.getMedal());
        assertEquals(solved + 1, b.solvedCount[0]);
        assertEquals(points + b.lastPoints, b.totalPoints[0]);
        paints();
        // the trial scores no round (DCCafeKakuro scores only registered, non-trial play):
        // an unregistered player is offered the new-stage panel, which goes back to the café
        assertTrue("round end, in state " + Phone.state(), Phone.press(53, 18, 60000));
        paints();
        assertTrue("café home", Phone.press(53, 3, 90000));
        assertEquals(progress, DCCafeKakuro.puzzle.progress);
        assertEquals("the next board is ready", 2, b.mode);
        assertFalse(b.solved);
    }
}
