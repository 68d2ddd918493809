/*
 * Checks a Kakuro board taken from GameScreen.getInstance() as a Board, along with the solver
 * types built on it. board() sets a level and resets before each test, and run() recomputes a
 * run's sum from the stored solution so clues can be compared against it. The tests cover the
 * generated solutions, solve detection through onSetTile, a save and load round trip through
 * getData and loadGame, and the sharing of HintSolver cells between BitmaskGroup runs. cross()
 * builds a small hand-made layout so the solver classes can be tested without a board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 8: the Kakuro board as the program makes it (GameScreen.getInstance()) and its solver. */
public class BoardTest {

    /**
     * The difficulty is assigned before reset is called, so the board the caller gets back is made
     * at that level.
     */
    private static Board board(int difficulty) {
        Board board = (Board) GameScreen.getInstance();
        board.difficulty = difficulty;
        board.reset();
        return board;
    }

    /** Sum of the run from (x, y) in direction (dx, dy), failing on a digit outside 1-9 or twice. */
    private static int run(Board b, int x, int y, int dx, int dy) {
        // seen has bit d set for each digit met so far: digits 3 and then 5 give 0x28, and a
        // second 3 finds bit 3 already set and fails. The loop stops at the grid's edge or at the
        // first non-white cell, so a call starting next to a clue covers exactly that clue's run.
        int sum = 0;
        int seen = 0;
        for (; x < b.width && y < b.height && b.grid[x][y] == Board.WHITE; x += dx, y += dy) {
            int d = b.values[x][y];
            assertTrue("digit " + d + " at " + x + "," + y, d >= 1 && d <= 9 && (seen & 1 << d) == 0);
            seen |= 1 << d;
            sum += d;
        }
        return sum;
    }

    @Test
    public void generatedSolutionFillsEveryRunWithDifferentDigitsAddingToItsClue() {
        // Each level from 0 up to Board.LEVELS - 1 is generated and checked.
        for (int level = 0; level < Board.LEVELS; level++) {
            Board b = board(level);
            int white = 0;
            for (int y = 0; y < b.height; y++) {
                for (int x = 0; x < b.width; x++) {
                    if (b.grid[x][y] == Board.WHITE) {
                        white++;
                        // every white cell lies in an across run and a down run of two or more
                        assertTrue("across run at " + x + "," + y, b.runRight(x, y) + (x > 0 && b.grid[x - 1][y] == Board.WHITE ? 1 : 0) >= 2);
                        assertTrue("down run at " + x + "," + y, b.runDown(x, y) + (y > 0 && b.grid[x][y - 1] == Board.WHITE ? 1 : 0) >= 2);
                        continue;
                    }
                    // A non-white cell with no white cell beside it gets a run sum of 0, so its
                    // clue must be 0 too.
                    assertEquals("across clue at " + x + "," + y, run(b, x + 1, y, 1, 0), b.sumRight[x][y]);
                    assertEquals("down clue at " + x + "," + y, run(b, x, y + 1, 0, 1), b.sumDown[x][y]);
                }
            }
            assertTrue("white cells on level " + level, white > 0);
        }
    }

    @Test
    public void theSolutionSolvesTheBoardAndAWrongDigitDoesNot() {
        Board b = board(0);
        int last = -1;
        // pos is y * width + x: with width 10, pos 23 is cell (3, 2). Each free white cell is
        // filled with its solution digit only when the next free one is found, so the last free
        // cell stays empty.
        for (int pos = 0; pos < b.width * b.height; pos++) {
            if (b.grid[pos % b.width][pos / b.width] == Board.WHITE && b.hints[pos % b.width][pos / b.width] == 0) {
                if (last >= 0) {
                    b.onSetTile(last, b.values[last % b.width][last / b.width], 0);
                }
                last = pos;
            }
        }
        assertTrue("a cell for the player", last >= 0);
        int right = b.values[last % b.width][last / b.width];
        // right % 9 + 1 always differs from right and stays in 1-9: 9 becomes 1, and 4 becomes 5.
        b.onSetTile(last, right % 9 + 1, 0);
        assertEquals(right % 9 + 1, b.getUserTile(last));
        assertFalse("solved with a wrong digit", b.solved);
        // Digit 0 empties the cell.
        b.onSetTile(last, 0, 0);
        assertFalse("solved with an empty cell", b.solved);
        b.onSetTile(last, right, 0);
        assertTrue("solved with the solution", b.solved);
        // a solved board takes no more digits
        b.onSetTile(last, right % 9 + 1, 0);
        assertEquals(right, b.getUserTile(last));
    }

    @Test
    public void givenDigitsStayAndABoardSavedWithGetDataComesBackWithLoadGame() {
        Board b = board(1);
        int pos = b.cursorY * b.width + b.cursorX;
        // A third argument of 1 places the digit as given, and the next line shows that a player's
        // digit cannot overwrite it.
        b.onSetTile(pos, 7, 1);
        b.onSetTile(pos, 3, 0);
        assertEquals("a given digit does not change", 7, b.getUserTile(pos));
        int other = pos + 1;
        while (b.getStaticTile(other) != Board.WHITE) {
            other++;
        }
        b.onSetTile(other, 4, 0);
        // Both grid and digits are captured before the board is replaced, so the comparisons below
        // can only pass if loadGame restores them.
        int[] data = new int[Board.DATA_SIZE];
        b.getData(data);
        int[] grid = new int[b.width * b.height];
        int[] digits = new int[grid.length];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = b.getStaticTile(i);
            digits[i] = b.getUserTile(i);
        }

        // The board is reset at level 2, so a boardLevel of 1 after loading shows the level comes
        // from the saved data.
        b.difficulty = 2;
        b.reset();
        b.loadGame(data);
        assertTrue(b.hasBoard);
        assertEquals(1, b.boardLevel);
        assertEquals(grid.length, b.getTileStaticW() * b.getTileStaticH());
        for (int i = 0; i < grid.length; i++) {
            assertEquals("grid " + i, grid[i], b.getStaticTile(i));
            assertEquals("digit " + i, digits[i], b.getUserTile(i));
        }
        b.onSetTile(pos, 1, 0);
        assertEquals("still given after loading", 7, b.getUserTile(pos));

        // data that is not a board leaves no board
        data[0]++;
        b.loadGame(data);
        assertFalse(b.hasBoard);
    }

    @Test
    public void kakuroSolverSharesEachCellBetweenItsAcrossAndDownRun() {
        Board b = board(2);
        KakuroSolver solver = new KakuroSolver(b);
        int runs = 0;
        for (int y = 0; y < b.height; y++) {
            for (int x = 0; x < b.width; x++) {
                // Non-white cells have no HintSolver. A white cell's single HintSolver sits in
                // both its across group (rows) and its down group (columns).
                HintSolver cell = solver.cells[x][y];
                if (b.grid[x][y] != Board.WHITE) {
                    assertEquals(null, cell);
                    runs += (b.sumRight[x][y] > 0 ? 1 : 0) + (b.sumDown[x][y] > 0 ? 1 : 0);
                    continue;
                }
                // Walking back to the run's first white cell makes x - sx the cell's index within
                // its across group.
                int sx = x;
                while (b.grid[sx - 1][y] == Board.WHITE) {
                    sx--;
                }
                int sy = y;
                while (b.grid[x][sy - 1] == Board.WHITE) {
                    sy--;
                }
                assertEquals(b.runRight(sx, y), cell.rows.cells.length);
                assertSame(cell, cell.rows.cells[x - sx]);
                assertEquals(b.runDown(x, sy), cell.columns.cells.length);
                assertSame(cell, cell.columns.cells[y - sy]);
            }
        }
        assertEquals("one group per run", runs, solver.runs.length);
        // solving again gives digits the player's board keeps as given only where the solver marks them
        solver.solve(b);
        for (int y = 0; y < b.height; y++) {
            for (int x = 0; x < b.width; x++) {
                // && binds tighter than ||, so a cell may either have no hint, or hold a hint
                // equal to its solution that the solver marked.
                assertTrue(b.hints[x][y] == 0 || b.hints[x][y] == b.values[x][y] && solver.cells[x][y].hasHint);
            }
        }
    }

    /** Two runs of two cells crossing at corner: row {corner, right}, column {corner, below}. */
    private static HintSolver[] cross() {
        HintSolver corner = new HintSolver();
        HintSolver right = new HintSolver();
        HintSolver below = new HintSolver();
        HintSolver[] cells = {corner, right, below};
        for (int i = 0; i < 3; i++) {
            // -1 sets every bit, so each digit starts as a candidate.
            cells[i].candidates = -1;
        }
        // The boolean sets the direction; true makes the group the cells' rows, as c[0].rows
        // shows. The one-cell groups give right and below a group in the other direction.
        new BitmaskGroup(new HintSolver[] {corner, right}, true);
        new BitmaskGroup(new HintSolver[] {corner, below}, false);
        new BitmaskGroup(new HintSolver[] {right}, false);
        new BitmaskGroup(new HintSolver[] {below}, true);
        return cells;
    }

    @Test
    public void hintSolverForcesTheOtherCellsOfBothRuns() {
        for (int round = 0; round < 20; round++) {
            HintSolver[] c = cross();
            c[0].findHint();
            int d = c[0].value;
            assertTrue("digit " + d, d >= 1 && d <= 9);
            // each partner is left with exactly one digit, never the corner's
            for (int i = 1; i < 3; i++) {
                // Masking with 511 keeps the nine digit bits, where bit d - 1 stands for digit d.
                assertEquals(1, Board.countBits(c[i].candidates & 511));
                assertEquals(0, c[i].candidates & 1 << d - 1);
            }
            // placing a digit takes it from every cell of both runs
            c[1].placeDigit((byte) 9);
            // Placing 9 clears bit 8 from the corner, which shares the row.
            assertEquals(0, c[0].candidates & 1 << 8);
            assertEquals(9, c[1].value);
        }
    }

    @Test
    public void bitmaskGroupNarrowsOnlyEmptyCellsToARunsCandidateMasks() {
        HintSolver[] c = cross();
        BitmaskGroup row = c[0].rows;
        assertSame(Board.combinations[2], row.combinations);
        // two different digits adding up to 3 or 17: only {1, 2} and {8, 9}
        assertEquals(1, Board.combinations[2][3].length);
        // Bitmask 3 holds digits 1 and 2, and 0x180 holds 8 and 9. These are the smallest and
        // largest sums for two cells, which mins and maxes confirm.
        assertEquals(3, Board.combinations[2][3][0]);
        assertEquals(0x180, Board.combinations[2][17][0]);
        assertEquals(Board.mins[2], 3);
        assertEquals(Board.maxes[2], 17);
        // A value with no candidates marks the corner as filled, so collectBits returns its digit
        // bit, 1 << 4 for 5.
        c[0].value = 5;
        c[0].candidates = 0;
        assertEquals(1 << 4, row.collectBits());
        // Only the empty cell is narrowed: -1 & 0x180 gives 0x180, while the filled corner stays
        // at 0.
        row.clearBits(0x180);
        assertEquals(0, c[0].candidates);
        assertEquals(0x180, c[1].candidates);
        assertTrue(row.allMatch(0x100));
        assertFalse(row.allMatch(0x3));
        // With 8 and 9 open the row counts as clear of 9. Once only 9 is left, it does not.
        assertTrue(row.allClearOf(9));
        c[1].candidates = 0x100;
        assertFalse("only 9 left", row.allClearOf(9));
    }
}
