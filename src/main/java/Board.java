import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Kakuro board, the one GameScreen the program makes (GameScreen.getInstance()). The grid is
 * indexed [x][y]; row 0, column 0 and every other block are dark, white cells (grid value 3) take
 * the digits. KakuroSolver fills a random layout with digits, the sums of its runs become the
 * clues and the cells it marks hasHint are given to the player. A filled board whose runs all hold
 * different digits adding up to their clues is solved. DCCafeKakuro drives it by mode: 1 loading
 * play, 2 play, 3 loading result, 4 result, 5 review pages.
 */
public final class Board extends GameScreen
{
    // Grid values: a dark cell, a dark cell with a clue, a white cell.
    static final int BLOCK = 0;
    static final int CLUE = 1;
    static final int WHITE = 3;

    /**
     * Every set of n different digits, as digit masks (bit d-1 = digit d), indexed [n][sum]; mins
     * and maxes are the smallest and largest sum of n different digits.
     */
    public static int[][][] combinations;
    public static int[] mins;
    public static int[] maxes;

    // Difficulties 0-2: the grid size (with its clue row and column), the longest run, the share of
    // dark cells in percent and the time in seconds that still earns the gold medal.
    static final int LEVELS = 3;
    private static final int[] SIZES = { 7, 8, 10 };
    private static final int[] MAX_RUN = { 4, 5, 6 };
    private static final int[] DARK = { 6, 6, 8 };
    private static final int[] PAR = { 180, 480, 900 };

    // getData layout: HEADER ints, then one int per cell (y * width + x): grid | solution << 2 |
    // entry << 6 | 1 << 10 for a given cell.
    static final int HEADER = 8;
    public static final int DATA_SIZE = HEADER + 10 * 10;
    private static final int DATA_VERSION = 0x4b31;
    private static final int SETS_VERSION = 1;

    // Item values of the board's menu items (the pause menu and the options menu).
    static final int ITEM_HINT = 603;
    static final int ITEM_CLEAR = 604;
    static final int ITEM_DIGIT = 605;
    static final int ITEM_LEVEL = 601;

    // Language text ids of the board's labels.
    static final int TEXT_HINT = 411;       // "Hint"
    static final int TEXT_CLEAR = 412;      // "Clear cell"
    static final int TEXT_DIGIT = 413;      // "Digit"
    static final int TEXT_SOUND = 414;      // "Sound"
    static final int TEXT_OFF = 415;        // "Off"
    static final int TEXT_LEAVE = 416;      // "Leave board"
    static final int TEXT_DIFFICULTY = 417; // "Difficulty"
    static final int TEXT_LEVEL = 418;      // 418-420: "Easy", "Medium", "Hard"
    static final int TEXT_TIME = 421;       // "Time"
    static final int TEXT_HINTS = 422;      // "Hints"
    static final int TEXT_SOLVED = 423;     // "Board solved!"
    static final int TEXT_POINTS = 424;     // "Points"
    static final int TEXT_COUNT = 425;      // "Boards solved"
    static final int TEXT_BEST = 426;       // "Best time"
    static final int TEXT_LAST = 427;       // "Last time"

    private static final int BACKGROUND = 0xf2e6cc;
    private static final int DARK_FILL = 0x5a3a22;
    private static final int DIAGONAL = 0xc8a878;
    private static final int CLUE_TEXT = 0xffffff;
    private static final int WHITE_FILL = 0xffffff;
    private static final int GIVEN_FILL = 0xe4e4e4;
    private static final int GIVEN_TEXT = 0x1f3f8f;
    private static final int ENTRY_TEXT = 0x000000;
    private static final int PANEL_FILL = 0xfff4d8;

    public int width;
    public int height;
    public int[][] grid;
    // The solver's digits (the solution), its candidate masks and the digits it gives.
    public byte[][] values;
    public int[][] candidates;
    public byte[][] hints;
    // The digits on the board (given or entered), 0 for an empty cell.
    byte[][] entries;
    // Clues of the dark cells: the sum of the run right of and below the cell, 0 for none.
    int[][] sumRight;
    int[][] sumDown;

    boolean hasBoard;
    boolean solved;
    // The difficulty chosen for new boards, and the one of the board on the grid.
    int difficulty;
    int boardLevel;
    int elapsed;
    int hintsUsed;
    int cursorX;
    int cursorY;
    private int tickDelta;
    private int solvedDelay;
    private int pointerCell = -1;

    // The last result: its time in seconds, its points and medal.
    int lastSeconds;
    int lastPoints;
    int medal = -1;

    // Per difficulty, kept in GAME_SETS and shown on the review pages.
    int[] solvedCount = new int[ LEVELS ];
    int[] bestTime = new int[ LEVELS ];
    int[] lastTime = new int[ LEVELS ];
    int[] totalPoints = new int[ LEVELS ];

    private Menu optionsMenu;
    private int optionsIndex;

    private int cellSize;
    private int boardX;
    private int boardY;
    private int hudHeight;

    static
    {
        mins = new int[ 10 ];
        maxes = new int[ 10 ];
        for( int n = 0; n < 10; n++ )
        {
            mins[ n ] = n * ( n + 1 ) / 2;
            maxes[ n ] = n * ( 19 - n ) / 2;
        }
        int[][] count = new int[ 10 ][ 46 ];
        for( int mask = 0; mask < 512; mask++ )
            count[ countBits( mask ) ][ digitSum( mask ) ]++;
        combinations = new int[ 10 ][ 46 ][];
        for( int n = 0; n < 10; n++ )
            for( int sum = 0; sum < 46; sum++ )
                combinations[ n ][ sum ] = new int[ count[ n ][ sum ] ];
        for( int mask = 511; mask >= 0; mask-- )
        {
            int n = countBits( mask );
            int sum = digitSum( mask );
            combinations[ n ][ sum ][ --count[ n ][ sum ] ] = mask;
        }
    }

    public Board()
    {
        readSettings();
    }

    public static int countBits( int n )
    {
        int bits = 0;
        while( n != 0 )
        {
            n &= n - 1;
            bits++;
        }
        return bits;
    }

    // 0 to n-1
    public static int randomInt( int n )
    {
        return nextRandom() % n;
    }

    private static int digitSum( int mask )
    {
        int sum = 0;
        for( int d = 1; d <= 9; d++ )
        {
            if( ( mask & 1 << d - 1 ) != 0 )
                sum += d;
        }
        return sum;
    }

    // Length of the white run from (x, y) to the right
    public int runRight( int x, int y )
    {
        int n = 0;
        while( x + n < width && grid[ x + n ][ y ] == WHITE )
            n++;
        return n;
    }

    // Length of the white run from (x, y) down
    public int runDown( int x, int y )
    {
        int n = 0;
        while( y + n < height && grid[ x ][ y + n ] == WHITE )
            n++;
        return n;
    }

    /**
     * Makes a new board of the current difficulty: a layout, the solver's digits, the clues and the
     * given cells, and clears the time and hints.
     */
    public void reset()
    {
        boardLevel = difficulty;
        int size = SIZES[ boardLevel ];
        int minWhite = ( size - 1 ) * ( size - 1 ) / 2;
        for( int attempt = 1; ; attempt++ )
        {
            // A thin layout is made again; after many tries any filled one is kept.
            makeLayout( size, MAX_RUN[ boardLevel ], DARK[ boardLevel ] );
            if( countWhite() >= minWhite || attempt >= 100 )
            {
                new KakuroSolver( this ).solve( this );
                if( countWhite() > 0 && isFilled() )
                    break;
            }
        }
        entries = new byte[ width ][ height ];
        for( int y = 0; y < height; y++ )
            for( int x = 0; x < width; x++ )
                entries[ x ][ y ] = hints[ x ][ y ];
        makeClues();
        elapsed = 0;
        hintsUsed = 0;
        solved = false;
        exitCode = 0;
        hasBoard = true;
        cursorX = 0;
        cursorY = 0;
        moveCursor( 1, 0 );
        cellSize = 0;
    }

    /**
     * A random layout, symmetric about the centre, in which every white cell lies in an across run
     * and a down run of 2 to maxRun cells: a few random dark cells, then runs that are too long are
     * split, where possible at a place that leaves no run of one cell, and only the largest area of
     * white cells is kept.
     */
    private void makeLayout( int size, int maxRun, int dark )
    {
        width = size;
        height = size;
        grid = new int[ width ][ height ];
        values = new byte[ width ][ height ];
        candidates = new int[ width ][ height ];
        hints = new byte[ width ][ height ];
        for( int y = 1; y < height; y++ )
            for( int x = 1; x < width; x++ )
                grid[ x ][ y ] = WHITE;

        for( int y = 1; y < height; y++ )
        {
            for( int x = 1; x < width; x++ )
            {
                if( randomInt( 100 ) < dark )
                    setDark( x, y );
            }
        }
        darkenShortRuns();

        int[] run;
        while( ( run = findLongRun( maxRun ) ) != null )
        {
            // run is { x, y, dx, dy, length }; one clean place is picked at random.
            int pick = -1;
            int count = 0;
            for( int i = 2; i <= run[ 4 ] - 3; i++ )
            {
                if( splitsCleanly( run[ 0 ] + i * run[ 2 ], run[ 1 ] + i * run[ 3 ] ) && randomInt( ++count ) == 0 )
                    pick = i;
            }
            if( pick < 0 )
                pick = 2 + randomInt( run[ 4 ] - 4 );
            setDark( run[ 0 ] + pick * run[ 2 ], run[ 1 ] + pick * run[ 3 ] );
            darkenShortRuns();
        }
        keepLargestArea();

        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                if( grid[ x ][ y ] != WHITE
                && ( x + 1 < width && grid[ x + 1 ][ y ] == WHITE || y + 1 < height && grid[ x ][ y + 1 ] == WHITE ) )
                    grid[ x ][ y ] = CLUE;
            }
        }
    }

    // Darkens the cells of runs of one cell until there are none.
    private void darkenShortRuns()
    {
        boolean changed = true;
        while( changed )
        {
            changed = false;
            for( int y = 0; y < height; y++ )
            {
                for( int x = 0; x < width; x++ )
                {
                    if( grid[ x ][ y ] == WHITE )
                        continue;
                    if( x + 1 < width && runRight( x + 1, y ) == 1 )
                    {
                        setDark( x + 1, y );
                        changed = true;
                    }
                    if( y + 1 < height && runDown( x, y + 1 ) == 1 )
                    {
                        setDark( x, y + 1 );
                        changed = true;
                    }
                }
            }
        }
    }

    // The first run longer than maxRun as { x, y, dx, dy, length }, or null when there is none.
    private int[] findLongRun( int maxRun )
    {
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                if( grid[ x ][ y ] == WHITE )
                    continue;
                if( x + 1 < width && runRight( x + 1, y ) > maxRun )
                    return new int[] { x + 1, y, 1, 0, runRight( x + 1, y ) };
                if( y + 1 < height && runDown( x, y + 1 ) > maxRun )
                    return new int[] { x, y + 1, 0, 1, runDown( x, y + 1 ) };
            }
        }
        return null;
    }

    // True when darkening (x, y) and its opposite cell leaves no run of one cell.
    private boolean splitsCleanly( int x, int y )
    {
        int old = grid[ x ][ y ];
        int oldOpposite = grid[ width - x ][ height - y ];
        setDark( x, y );
        boolean clean = true;
        for( int cy = 0; cy < height && clean; cy++ )
        {
            for( int cx = 0; cx < width && clean; cx++ )
            {
                if( grid[ cx ][ cy ] != WHITE
                && ( cx + 1 < width && runRight( cx + 1, cy ) == 1 || cy + 1 < height && runDown( cx, cy + 1 ) == 1 ) )
                    clean = false;
            }
        }
        grid[ width - x ][ height - y ] = oldOpposite;
        grid[ x ][ y ] = old;
        return clean;
    }

    // Keeps the largest area of white cells that touch each other and darkens the others.
    private void keepLargestArea()
    {
        int[] area = new int[ width * height ];
        int[] stack = new int[ width * height ];
        int areas = 0;
        int largest = 0;
        int largestSize = 0;
        for( int start = 0; start < width * height; start++ )
        {
            if( grid[ start % width ][ start / width ] != WHITE || area[ start ] != 0 )
                continue;
            areas++;
            int size = 0;
            int top = 0;
            stack[ top++ ] = start;
            area[ start ] = areas;
            while( top > 0 )
            {
                int pos = stack[ --top ];
                size++;
                for( int i = 0; i < 4; i++ )
                {
                    int nx = pos % width + ( i == 0 ? 1 : i == 1 ? -1 : 0 );
                    int ny = pos / width + ( i == 2 ? 1 : i == 3 ? -1 : 0 );
                    if( nx >= 0 && ny >= 0 && nx < width && ny < height && grid[ nx ][ ny ] == WHITE
                    && area[ ny * width + nx ] == 0 )
                    {
                        area[ ny * width + nx ] = areas;
                        stack[ top++ ] = ny * width + nx;
                    }
                }
            }
            if( size > largestSize )
            {
                largestSize = size;
                largest = areas;
            }
        }
        for( int pos = 0; pos < width * height; pos++ )
        {
            if( area[ pos ] != 0 && area[ pos ] != largest )
                grid[ pos % width ][ pos / width ] = BLOCK;
        }
    }

    // Darkens (x, y) and the cell opposite it, so the layout is symmetric about the centre.
    private void setDark( int x, int y )
    {
        grid[ x ][ y ] = BLOCK;
        grid[ width - x ][ height - y ] = BLOCK;
    }

    private int countWhite()
    {
        int n = 0;
        for( int y = 0; y < height; y++ )
            for( int x = 0; x < width; x++ )
                if( grid[ x ][ y ] == WHITE )
                    n++;
        return n;
    }

    // True when the solver put a digit 1-9 in every white cell and no run holds a digit twice.
    private boolean isFilled()
    {
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                if( grid[ x ][ y ] == WHITE && ( values[ x ][ y ] < 1 || values[ x ][ y ] > 9 ) )
                    return false;
            }
        }
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                if( grid[ x ][ y ] == WHITE )
                    continue;
                if( runSum( values, x + 1, y, 1, 0 ) < 0 || runSum( values, x, y + 1, 0, 1 ) < 0 )
                    return false;
            }
        }
        return true;
    }

    /**
     * Sum of the digits of the run from (x, y) in direction (dx, dy); 0 for no run, -1 when a cell
     * is empty or a digit comes twice.
     */
    private int runSum( byte[][] digits, int x, int y, int dx, int dy )
    {
        int sum = 0;
        int seen = 0;
        while( x < width && y < height && grid[ x ][ y ] == WHITE )
        {
            int d = digits[ x ][ y ];
            if( d < 1 || d > 9 || ( seen & 1 << d ) != 0 )
                return -1;
            seen |= 1 << d;
            sum += d;
            x += dx;
            y += dy;
        }
        return sum;
    }

    private void makeClues()
    {
        sumRight = new int[ width ][ height ];
        sumDown = new int[ width ][ height ];
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                if( grid[ x ][ y ] != WHITE )
                {
                    sumRight[ x ][ y ] = Math.max( 0, runSum( values, x + 1, y, 1, 0 ) );
                    sumDown[ x ][ y ] = Math.max( 0, runSum( values, x, y + 1, 0, 1 ) );
                }
            }
        }
    }

    // True when every run holds different digits adding up to its clue.
    private boolean checkSolved()
    {
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                if( grid[ x ][ y ] == WHITE )
                    continue;
                if( runSum( entries, x + 1, y, 1, 0 ) != sumRight[ x ][ y ]
                ||  runSum( entries, x, y + 1, 0, 1 ) != sumDown[ x ][ y ] )
                    return false;
            }
        }
        return true;
    }

    // Moves the cursor to the next white cell in direction (dx, dy); it stays put if there is none.
    private void moveCursor( int dx, int dy )
    {
        int x = cursorX;
        int y = cursorY;
        while( true )
        {
            x += dx;
            y += dy;
            if( dy == 0 && x >= width )
            {
                x = 0;
                y++;
            }
            else if( dy == 0 && x < 0 )
            {
                x = width - 1;
                y--;
            }
            if( y >= height || x < 0 || y < 0 || x >= width )
                return;
            if( grid[ x ][ y ] == WHITE )
            {
                cursorX = x;
                cursorY = y;
                return;
            }
        }
    }

    public int getTileStaticW()
    {
        return width;
    }

    public int getTileStaticH()
    {
        return height;
    }

    // The grid value of cell pos (y * width + x)
    public int getStaticTile( final int pos )
    {
        return grid[ pos % width ][ pos / width ];
    }

    // The digit on cell pos, 0 when it is empty or dark
    public int getUserTile( final int pos )
    {
        return entries[ pos % width ][ pos / width ];
    }

    /**
     * Puts digit (0 clears) on white cell pos. A nonzero given makes it a given digit that the
     * player can no longer change; given cells ignore everything else.
     */
    public void onSetTile( final int pos, final int digit, final int given )
    {
        int x = pos % width;
        int y = pos / width;
        if( grid[ x ][ y ] != WHITE || digit < 0 || digit > 9 || solved )
            return;
        if( given != 0 )
            hints[ x ][ y ] = (byte) digit;
        else if( hints[ x ][ y ] != 0 )
            return;
        entries[ x ][ y ] = (byte) digit;
        if( checkSolved() )
        {
            solved = true;
            solvedDelay = 800;
        }
        storeBoard();
    }

    // Fills in the solution of the cursor cell, or of the first cell that is empty or wrong.
    private void giveHint()
    {
        int x = cursorX;
        int y = cursorY;
        if( hints[ x ][ y ] != 0 || entries[ x ][ y ] == values[ x ][ y ] )
        {
            int pos = 0;
            while( pos < width * height
            && ( grid[ pos % width ][ pos / width ] != WHITE || hints[ pos % width ][ pos / width ] != 0
              || entries[ pos % width ][ pos / width ] == values[ pos % width ][ pos / width ] ) )
                pos++;
            if( pos == width * height )
                return;
            x = pos % width;
            y = pos / width;
        }
        cursorX = x;
        cursorY = y;
        hintsUsed++;
        onSetTile( y * width + x, values[ x ][ y ], 1 );
    }

    public void getData( final int[] data )
    {
        data[ 0 ] = DATA_VERSION;
        data[ 1 ] = width;
        data[ 2 ] = height;
        data[ 3 ] = boardLevel;
        data[ 4 ] = elapsed;
        data[ 5 ] = hintsUsed;
        data[ 6 ] = cursorX;
        data[ 7 ] = cursorY;
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                data[ HEADER + y * width + x ] = grid[ x ][ y ] | values[ x ][ y ] << 2 | entries[ x ][ y ] << 6
                                               | ( hints[ x ][ y ] != 0 ? 1 << 10 : 0 );
            }
        }
    }

    /**
     * Reads a board written by getData; hasBoard stays false when data holds no whole board.
     */
    public void loadGame( final int[] data )
    {
        hasBoard = false;
        if( data == null || data.length < HEADER || data[ 0 ] != DATA_VERSION )
            return;
        int w = data[ 1 ];
        int h = data[ 2 ];
        if( w < 3 || h < 3 || w > 10 || h > 10 || data.length < HEADER + w * h )
            return;
        width = w;
        height = h;
        grid = new int[ w ][ h ];
        values = new byte[ w ][ h ];
        candidates = new int[ w ][ h ];
        hints = new byte[ w ][ h ];
        entries = new byte[ w ][ h ];
        for( int y = 0; y < h; y++ )
        {
            for( int x = 0; x < w; x++ )
            {
                int cell = data[ HEADER + y * w + x ];
                grid[ x ][ y ] = cell & 3;
                values[ x ][ y ] = (byte) ( cell >> 2 & 15 );
                entries[ x ][ y ] = (byte) ( cell >> 6 & 15 );
                if( ( cell & 1 << 10 ) != 0 )
                    hints[ x ][ y ] = entries[ x ][ y ];
            }
        }
        if( !isFilled() )
            return;
        makeClues();
        boardLevel = data[ 3 ] >= 0 && data[ 3 ] < LEVELS ? data[ 3 ] : 0;
        elapsed = data[ 4 ];
        hintsUsed = data[ 5 ];
        cursorX = data[ 6 ];
        cursorY = data[ 7 ];
        if( cursorX < 0 || cursorX >= w || cursorY < 0 || cursorY >= h || grid[ cursorX ][ cursorY ] != WHITE )
        {
            cursorX = 0;
            cursorY = 0;
            moveCursor( 1, 0 );
        }
        solved = checkSolved();
        solvedDelay = 800;
        exitCode = 0;
        hasBoard = true;
        cellSize = 0;
    }

    // Keeps dataToSave (GAME_SAVE) up to date with the board in progress (not yet solved); null when
    // there is none.
    private void storeBoard()
    {
        if( !hasBoard || solved )
        {
            dataToSave = null;
            return;
        }
        int[] data = new int[ HEADER + width * height ];
        getData( data );
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( bytes );
            out.writeShort( data.length );
            for( int i = 0; i < data.length; i++ )
                out.writeInt( data[ i ] );
            dataToSave = bytes.toByteArray();
        }
        catch( Exception e )
        {
        }
    }

    // Reads the board in dataToSave; false when there is none.
    private boolean restoreBoard()
    {
        if( !hasData() )
            return false;
        try
        {
            DataInputStream in = new DataInputStream( new ByteArrayInputStream( dataToSave ) );
            int[] data = new int[ in.readShort() ];
            for( int i = 0; i < data.length; i++ )
                data[ i ] = in.readInt();
            loadGame( data );
        }
        catch( Exception e )
        {
            hasBoard = false;
        }
        return hasBoard && !solved;
    }

    // GAME_SETS: version, difficulty, then per difficulty boards solved, best time, last time and
    // points.
    private void readSettings()
    {
        difficulty = 0;
        for( int i = 0; i < LEVELS; i++ )
        {
            solvedCount[ i ] = 0;
            bestTime[ i ] = 0;
            lastTime[ i ] = 0;
            totalPoints[ i ] = 0;
        }
        if( settingsData == null )
            return;
        try
        {
            DataInputStream in = new DataInputStream( new ByteArrayInputStream( settingsData ) );
            if( in.readByte() != SETS_VERSION )
                return;
            int d = in.readByte();
            if( d >= 0 && d < LEVELS )
                difficulty = d;
            for( int i = 0; i < LEVELS; i++ )
            {
                solvedCount[ i ] = in.readInt();
                bestTime[ i ] = in.readInt();
                lastTime[ i ] = in.readInt();
                totalPoints[ i ] = in.readInt();
            }
        }
        catch( Exception e )
        {
        }
    }

    private void writeSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( bytes );
            out.writeByte( SETS_VERSION );
            out.writeByte( difficulty );
            for( int i = 0; i < LEVELS; i++ )
            {
                out.writeInt( solvedCount[ i ] );
                out.writeInt( bestTime[ i ] );
                out.writeInt( lastTime[ i ] );
                out.writeInt( totalPoints[ i ] );
            }
            settingsData = bytes.toByteArray();
        }
        catch( Exception e )
        {
        }
    }

    // Load steps of mode 1: the menu, the board (saved or new), the layout, the save.
    public int computeProgress()
    {
        return 4;
    }

    public void loadPlayStep( int step )
    {
        if( step == 0 )
        {
            initMenu();
        }
        else if( step == 1 )
        {
            if( ( !hasBoard || solved ) && !restoreBoard() )
                reset();
        }
        else if( step == 2 )
        {
            onResize();
        }
        else if( step == 3 )
        {
            storeBoard();
            save();
        }
    }

    /**
     * Step 0 scores the solved board: the white cells as points, a time bonus as count (less 5 per
     * hint), the medal and the review figures; the last step puts OK on the left soft key.
     */
    public void loadResultStep( int step )
    {
        if( step == 0 )
        {
            int seconds = elapsed / 1000;
            int cells = countWhite();
            int bonus = ( boardLevel + 1 ) * 10 - hintsUsed * 5;
            if( seconds < PAR[ boardLevel ] )
                bonus += ( PAR[ boardLevel ] - seconds ) / 10;
            if( bonus < 0 )
                bonus = 0;
            lastSeconds = seconds;
            lastPoints = cells + bonus;
            medal = -1;
            if( hintsUsed == 0 )
                medal = seconds <= PAR[ boardLevel ] ? 0 : 1;
            addPoints( cells, false );
            setScore( bonus );

            solvedCount[ boardLevel ]++;
            if( bestTime[ boardLevel ] == 0 || seconds < bestTime[ boardLevel ] )
                bestTime[ boardLevel ] = seconds;
            lastTime[ boardLevel ] = seconds;
            totalPoints[ boardLevel ] += lastPoints;
            storeBoard();
            writeSettings();
            save();
        }
        if( step == getLoadSteps() - 1 )
        {
            Strings.clearSoftKeys();
            Strings.setSoftKey( 0, 0 );
        }
    }

    public void onScoreChanged( int level, int delta )
    {
        addPoints( delta, true );
    }

    public int getMedal()
    {
        return medal;
    }

    // The name of the difficulty of the board in progress, -1 when there is none.
    public int getStatusTextId()
    {
        if( !hasBoard || solved )
            return -1;
        return TEXT_LEVEL + boardLevel;
    }

    public void updatePlay( int delta )
    {
        tickDelta = delta;
        update();
    }

    // One play tick: the clock runs until the board is solved, which leads to the result shortly
    // after.
    public void update()
    {
        frameCount++;
        int delta = Math.min( Math.max( tickDelta, 0 ), 1000 );
        if( solved )
        {
            solvedDelay -= delta;
            if( solvedDelay <= 0 && exitCode == 0 )
                exitCode = 2;
            return;
        }
        if( elapsed < 5999000 )
            elapsed += delta;
    }

    public void updateResult( int delta )
    {
        frameCount++;
    }

    public void updateReview( int delta )
    {
        frameCount++;
    }

    public void resume()
    {
        if( menu == null )
            initMenu();
        if( !menuActive )
        {
            Strings.clearSoftKeys();
            Strings.setSoftKey( 9, 0 );
        }
    }

    // Leaving the board: the board in progress goes to GAME_SAVE.
    public void close()
    {
        storeBoard();
        save();
    }

    // Leaving for the game screen's rebuild: the board is saved and read back when play loads.
    public void release()
    {
        close();
        if( mode == 2 && hasData() )
        {
            mode = 1;
            hasBoard = false;
        }
    }

    // All data was reset: the next board is a new one at the first difficulty.
    public void clearSave()
    {
        hasBoard = false;
        solved = false;
        medal = -1;
        mode = 1;
        readSettings();
    }

    public void onResize()
    {
        if( !hasBoard )
            return;
        int w = Strings.getWidth();
        int h = Strings.canvas.getHeight() - Strings.getSoftKeyHeight();
        hudHeight = textFont().getHeight() + 4;
        int size = Math.min( ( w - 4 ) / width, ( h - hudHeight - 4 ) / height );
        cellSize = Math.max( size, 8 );
        boardX = w - cellSize * width >> 1;
        boardY = hudHeight + ( h - hudHeight - cellSize * height >> 1 );
    }

    public void onKeyPressed( final int key )
    {
        if( !hasBoard || solved )
            return;
        int pos = cursorY * width + cursorX;
        if( key >= '1' && key <= '9' )
        {
            onSetTile( pos, key - '0', 0 );
            save();
            return;
        }
        if( key == '0' || key == '*' || key == '#' )
        {
            onSetTile( pos, 0, 0 );
            save();
            return;
        }
        switch( Strings.getKeyAction( key ) )
        {
            case Canvas.KEY_NUM2:
                moveCursor( 0, -1 );
                break;
            case Canvas.KEY_NUM8:
                moveCursor( 0, 1 );
                break;
            case Canvas.KEY_NUM4:
                moveCursor( -1, 0 );
                break;
            case Canvas.KEY_NUM6:
                moveCursor( 1, 0 );
                break;
            case Canvas.KEY_NUM5:
                // Fire steps the digit: empty, 1, 2 ... 9, empty.
                onSetTile( pos, ( entries[ cursorX ][ cursorY ] + 1 ) % 10, 0 );
                save();
                break;
        }
    }

    // Nothing happens on a release: keys act when pressed.
    public void onKeyReleased( final int key )
    {
    }

    // A tap on a white cell moves the cursor there.
    public void onPointerPressed( final int x, final int y )
    {
        pointerCell = cellAt( x, y );
        if( pointerCell >= 0 && grid[ pointerCell % width ][ pointerCell / width ] == WHITE )
        {
            if( pointerCell % width == cursorX && pointerCell / width == cursorY )
                return;
            cursorX = pointerCell % width;
            cursorY = pointerCell / width;
            pointerCell = -1;
        }
    }

    // Releasing on the cell that already had the cursor steps its digit, as fire does.
    public void onPointerReleased( final int x, final int y )
    {
        if( pointerCell >= 0 && pointerCell == cellAt( x, y ) && !solved )
        {
            onSetTile( pointerCell, ( entries[ cursorX ][ cursorY ] + 1 ) % 10, 0 );
            save();
        }
        pointerCell = -1;
    }

    private int cellAt( int x, int y )
    {
        if( !hasBoard || cellSize == 0 || x < boardX || y < boardY )
            return -1;
        int cx = ( x - boardX ) / cellSize;
        int cy = ( y - boardY ) / cellSize;
        if( cx >= width || cy >= height )
            return -1;
        return cy * width + cx;
    }

    public void handlePlayKey( int type, int key )
    {
        if( type == 0 )
        {
            onKeyPressed( key );
        }
        else if( type == 1 )
        {
            // A held arrow keeps moving the cursor; digits are not repeated.
            int action = Strings.getKeyAction( key );
            if( action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8 || action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6 )
                onKeyPressed( key );
        }
        else if( type == 3 && key == 9 )
        {
            // The pause menu; its digit item starts at the cursor cell's digit.
            if( menu == null )
                initMenu();
            menu.values[ 3 ] = Math.max( entries[ cursorX ][ cursorY ] - 1, 0 );
            storeBoard();
            setMenuActive( true );
        }
    }

    public void handleResultKey( int type, int key )
    {
        if( type == 0 && Strings.getKeyAction( key ) == Canvas.KEY_NUM5 || type == 3 && Strings.getCommandType( key ) == 0 )
        {
            // The next board is ready when DCCafeKakuro returns to play after scoring.
            reset();
            storeBoard();
            exitCode = 2;
        }
    }

    public void handleReviewKey( int page, int type, int key )
    {
        if( type != 0 )
            return;
        int action = Strings.getKeyAction( key );
        if( action == Canvas.KEY_NUM4 )
            reviewPage = ( page + LEVELS - 1 ) % LEVELS;
        else if( action == Canvas.KEY_NUM6 )
            reviewPage = ( page + 1 ) % LEVELS;
    }

    /**
     * The board's pause menu items after resume (item 0): hint, clear, a digit to enter, sound
     * (item 4, as DCCafeKakuro reads values[4]) and leave (value 1).
     */
    public void addMenuItems( Menu pauseMenu, int i )
    {
        pauseMenu.addItem( 1, 0, text( TEXT_HINT ), (Image[]) null, ITEM_HINT );
        pauseMenu.addItem( 2, 0, text( TEXT_CLEAR ), (Image[]) null, ITEM_CLEAR );
        pauseMenu.addChoice( 3, text( TEXT_DIGIT ), null,
                             new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, ITEM_DIGIT );
        pauseMenu.addChoice( 4, text( TEXT_SOUND ), null,
                             new String[] { text( TEXT_OFF ), "1", "2", "3" }, 102 );
        pauseMenu.values[ 4 ] = Math.min( Math.max( Strings.soundMode, 0 ), 3 );
        pauseMenu.addItem( 5, 0, text( TEXT_LEAVE ), (Image[]) null, 1 );
    }

    public void handleMenu( int[] selection )
    {
        if( selection[ 0 ] != 1 || !hasBoard )
            return;
        if( selection[ 1 ] == ITEM_DIGIT )
        {
            // The digit item goes in as it is stepped; the menu stays open.
            onSetTile( cursorY * width + cursorX, menu.values[ 3 ] + 1, 0 );
            save();
            return;
        }
        if( selection[ 1 ] == ITEM_HINT )
            giveHint();
        else if( selection[ 1 ] == ITEM_CLEAR )
            onSetTile( cursorY * width + cursorX, 0, 0 );
        else
            return;
        save();
        setMenuActive( false );
    }

    // The difficulty choice in the options menu, at item index.
    public void addOptionItems( Menu options, int index )
    {
        optionsMenu = options;
        optionsIndex = index;
        options.addChoice( index, text( TEXT_DIFFICULTY ), null,
                           new String[] { text( TEXT_LEVEL ), text( TEXT_LEVEL + 1 ), text( TEXT_LEVEL + 2 ) }, ITEM_LEVEL );
        options.values[ index ] = difficulty;
    }

    // A new difficulty is kept in GAME_SETS and used from the next new board on.
    public void saveBoard( int[] selection )
    {
        if( selection[ 0 ] != 1 || selection[ 1 ] != ITEM_LEVEL || optionsMenu == null )
            return;
        int d = optionsMenu.values[ optionsIndex ];
        if( d < 0 || d >= LEVELS )
            return;
        difficulty = d;
        writeSettings();
        save();
    }

    private static String text( int id )
    {
        String s = Strings.getString( id );
        return s == null ? "" : s;
    }

    // The game's font for text; a system font of the same kind until the fonts are loaded.
    private static Font textFont()
    {
        if( GameCanvas.fontLarge != null )
            return GameCanvas.fontLarge.font;
        return Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    }

    private Font digitFont()
    {
        Font font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        if( font.getHeight() > cellSize - 2 )
            font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
        return font;
    }

    private static String formatTime( int seconds )
    {
        int m = seconds / 60;
        int s = seconds % 60;
        return ( m < 10 ? "0" : "" ) + m + ( s < 10 ? ":0" : ":" ) + s;
    }

    public void paintPlay( Graphics g )
    {
        draw( g );
        drawHUD( g );
    }

    // The background, the dark cells with their clues and the white cells.
    public void draw( Graphics g )
    {
        int w = Strings.getWidth();
        int h = Strings.canvas.getHeight();
        g.setClip( 0, 0, w, h );
        g.setColor( BACKGROUND );
        g.fillRect( 0, 0, w, h );
        if( !hasBoard )
            return;
        if( cellSize == 0 )
            onResize();
        int cs = cellSize;
        g.setFont( textFont() );
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                int px = boardX + x * cs;
                int py = boardY + y * cs;
                if( grid[ x ][ y ] == WHITE )
                {
                    g.setColor( hints[ x ][ y ] != 0 ? GIVEN_FILL : WHITE_FILL );
                    g.fillRect( px, py, cs, cs );
                }
                else
                {
                    g.setColor( DARK_FILL );
                    g.fillRect( px, py, cs, cs );
                    if( grid[ x ][ y ] == CLUE )
                    {
                        // The diagonal splits the across clue (upper right) from the down clue
                        // (lower left).
                        g.setColor( DIAGONAL );
                        g.drawLine( px, py, px + cs - 1, py + cs - 1 );
                        g.setColor( CLUE_TEXT );
                        if( sumRight[ x ][ y ] > 0 )
                            g.drawString( "" + sumRight[ x ][ y ], px + cs - 2, py + 1, Graphics.TOP | Graphics.RIGHT );
                        if( sumDown[ x ][ y ] > 0 )
                            g.drawString( "" + sumDown[ x ][ y ], px + 2, py + cs, Graphics.BOTTOM | Graphics.LEFT );
                    }
                }
                g.setColor( 0 );
                g.drawRect( px, py, cs, cs );
            }
        }
        drawUser( g, boardX );
    }

    // The digits on the board and the cursor; x is the board's left edge.
    public void drawUser( Graphics g, int x )
    {
        int cs = cellSize;
        Font font = digitFont();
        g.setFont( font );
        int dy = cs - font.getHeight() + 1 >> 1;
        for( int cy = 0; cy < height; cy++ )
        {
            for( int cx = 0; cx < width; cx++ )
            {
                if( grid[ cx ][ cy ] != WHITE || entries[ cx ][ cy ] == 0 )
                    continue;
                g.setColor( hints[ cx ][ cy ] != 0 ? GIVEN_TEXT : ENTRY_TEXT );
                g.drawString( "" + entries[ cx ][ cy ], x + cx * cs + ( cs >> 1 ), boardY + cy * cs + dy,
                              Graphics.TOP | Graphics.HCENTER );
            }
        }
        if( mode == 2 && !solved )
        {
            g.setColor( COLORS[ 2 ] );
            int px = x + cursorX * cs;
            int py = boardY + cursorY * cs;
            g.drawRect( px + 1, py + 1, cs - 2, cs - 2 );
            g.drawRect( px + 2, py + 2, cs - 4, cs - 4 );
        }
    }

    // The line above the board: difficulty, time and hints used.
    public void drawHUD( Graphics g )
    {
        int w = Strings.getWidth();
        g.setFont( textFont() );
        g.setColor( DARK_FILL );
        g.fillRect( 0, 0, w, hudHeight );
        g.setColor( CLUE_TEXT );
        g.drawString( text( TEXT_LEVEL + boardLevel ), 3, 2, Graphics.TOP | Graphics.LEFT );
        g.drawString( formatTime( elapsed / 1000 ), w >> 1, 2, Graphics.TOP | Graphics.HCENTER );
        g.drawString( text( TEXT_HINTS ) + " " + hintsUsed, w - 3, 2, Graphics.TOP | Graphics.RIGHT );
    }

    public void paintResult( Graphics g )
    {
        draw( g );
        drawHUD( g );
        String[] lines = new String[ medal >= 0 ? 5 : 4 ];
        lines[ 0 ] = text( TEXT_SOLVED );
        lines[ 1 ] = text( TEXT_TIME ) + " " + formatTime( lastSeconds );
        lines[ 2 ] = text( TEXT_HINTS ) + " " + hintsUsed;
        lines[ 3 ] = text( TEXT_POINTS ) + " " + lastPoints;
        if( medal >= 0 )
            lines[ 4 ] = text( medal == 0 ? 6 : 7 );
        drawPanel( g, lines );
    }

    // Review page p: the figures of difficulty p.
    public void paintReview( Graphics g, int page )
    {
        int p = page < 0 || page >= LEVELS ? 0 : page;
        if( DCCafeKakuro.gameScreen == null )
        {
            g.setColor( BACKGROUND );
            g.fillRect( 0, 0, Strings.getWidth(), Strings.canvas.getHeight() );
        }
        String[] lines = new String[ 6 ];
        lines[ 0 ] = text( TEXT_LEVEL + p );
        lines[ 1 ] = text( TEXT_COUNT ) + " " + solvedCount[ p ];
        lines[ 2 ] = text( TEXT_BEST ) + " " + ( bestTime[ p ] > 0 ? formatTime( bestTime[ p ] ) : "-" );
        lines[ 3 ] = text( TEXT_LAST ) + " " + ( solvedCount[ p ] > 0 ? formatTime( lastTime[ p ] ) : "-" );
        lines[ 4 ] = text( TEXT_POINTS ) + " " + totalPoints[ p ];
        lines[ 5 ] = "< " + ( p + 1 ) + "/" + LEVELS + " >";
        drawPanel( g, lines );
    }

    // A centred box with one line of text per entry, the first as its title.
    private void drawPanel( Graphics g, String[] lines )
    {
        int w = Strings.getWidth();
        int h = Strings.canvas.getHeight();
        g.setClip( 0, 0, w, h );
        Font font = textFont();
        int lineHeight = font.getHeight() + 4;
        int pw = 0;
        for( int i = 0; i < lines.length; i++ )
            pw = Math.max( pw, font.stringWidth( lines[ i ] ) );
        pw = Math.min( pw + 24, w - 8 );
        int ph = lines.length * lineHeight + 16;
        if( yesBtnSpr != null && noBtnSpr != null )
            ph += Math.max( yesBtnSpr.getHeight(), noBtnSpr.getHeight() ) + 4;
        int px = w - pw >> 1;
        int py = h - ph >> 1;
        g.setColor( PANEL_FILL );
        g.fillRect( px, py, pw, ph );
        g.setColor( DARK_FILL );
        g.drawRect( px, py, pw - 1, ph - 1 );
        g.drawRect( px + 1, py + 1, pw - 3, ph - 3 );
        g.setFont( font );
        int y = py + 8;
        for( int i = 0; i < lines.length; i++ )
        {
            g.setColor( i == 0 ? GIVEN_TEXT : ENTRY_TEXT );
            g.drawString( lines[ i ], w >> 1, y, Graphics.TOP | Graphics.HCENTER );
            y += lineHeight;
        }
        if( mode == 5 && yesBtnSpr != null && noBtnSpr != null )
        {
            yesBtnSpr.draw( g, px + 6, y );
            noBtnSpr.draw( g, px + pw - 6 - noBtnSpr.getWidth(), y );
        }
    }
}
