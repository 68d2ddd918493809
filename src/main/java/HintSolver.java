/**
 * Combinations are digit bitmasks: bit n stands for digit n+1, as candidateDigits = i2+1 and the
 * 1 << i-1 in placeDigit show.
 */
public final class HintSolver
{
    /**
     * These are the two groups the cell belongs to; findHint and placeDigit read their cells and
     * combinations, so both must be set before either is called.
     */
    public BitmaskGroup	rows;
    public BitmaskGroup	columns;

    /**
     * This is the cell's digit, left at 0 until placeDigit or a successful findHint sets it.
     */
    public byte			value = 0;
    public int			candidates = 0;
    public boolean		hasHint = false;

    // Searches for a digit that is forced by exactly one row and one column combination
    public final void findHint()
    {
        try
        {
	        // The static buffers are cleared first because every HintSolver shares them and they
	        // still hold the previous search's results.
	        for( int i = 0; i < 30; i++ )
	        {
	            candidateRows   [ i ] = 0;
	            candidateColumns[ i ] = 0;
	            candidateDigits [ i ] = 0;
	        }
	        candidateCount = 0;
	        int rowLength = rows   .cells.length;
	        int colLength = columns.cells.length;
	        // A combination is matched below only if it contains every bit of rowPlaced, and it is
	        // usable only if its digits lie within rowAvailable, the union with combinedFlags.
	        int rowPlaced = rows   .collectBits();
	        int colPlaced = columns.collectBits();
	        int rowAvailable = ( rows   .combinedFlags() | rowPlaced );
	        int colAvailable = ( columns.combinedFlags() | colPlaced );
	        
	        // i runs over the combination indexes that Board.mins and Board.maxes give for this
	        // row length; for each index, row becomes the union of the usable combinations there.
	        for( int i = Board.mins[ rowLength ]; i <= Board.maxes[ rowLength ]; i++ )
	        {
	            int row = 0;
	            for( int i2 = 0; i2 < rows.combinations[ i ].length; i2++ )
	            {
	                // Only combinations whose digits all lie within rowAvailable count toward the
	                // row's possible digits.
	                if( ( rows.combinations[ i ][ i2 ] & rowAvailable ) == rows.combinations[ i ][ i2 ] )
	                    row |= rows.combinations[ i ][ i2 ];
	            }
	
	            // The row > 0 condition skips every column index when no row combination at index
	            // i is usable.
	            for( int i1 = Board.mins[ colLength ]; i1 <= Board.maxes[ colLength ] && row > 0; i1++ )
	            {
	                int col = 0;
	                for( int i3 = 0; i3 < columns.combinations[ i1 ].length; i3++ )
	                {
	                    if( ( columns.combinations[ i1 ][ i3 ] & colAvailable ) == columns.combinations[ i1 ][ i3 ] )
	                        col |= columns.combinations[ i1 ][ i3 ];
	                }
	                int common = row & col;
	                // Needs exactly one digit shared by row and column that is not already in
	                // either placed mask.
	                if( Board.countBits( common ) == 1 && ( rowPlaced & common ) == 0 && ( colPlaced & common ) == 0 )
	                {
	                    // Only one bit of common is set, so this loop finds that digit: for common
	                    // = 0b100, i2 = 2 and the digit is 3.
	                    for( int i2 = 0; i2 < 9; i2++ )
	                    {
	                        if( ( common & 1 << i2 ) != 0 )
	                        {
	                            int rowMatches = 0;
	                            int colMatches = 0;
	                            int rowCombo = 0;
	                            int colCombo = 0;
	                            // Counts the row combinations at index i that hold every digit of
	                            // rowPlaced plus the found digit; the hint needs exactly one such
	                            // combination in the row and one in the column.
	                            for( int i5 = 0; i5 < rows.combinations[ i ].length; i5++ )
	                            {
	                                if( ( rows.combinations[ i ][ i5 ] & rowPlaced ) == rowPlaced && ( rows.combinations[ i ][ i5 ] & 1 << i2 ) != 0 )
	                                {
	                                    rowCombo = rows.combinations[ i ][ i5 ];
	                                    rowMatches++;
	                                }
	                            }
	
	                            for( int i5 = 0; i5 < columns.combinations[ i1 ].length; i5++ )
	                            {
	                                if( ( columns.combinations[ i1 ][ i5 ] & colPlaced ) == colPlaced && ( columns.combinations[ i1 ][ i5 ] & 1 << i2 ) != 0 )
	                                {
	                                    colCombo = columns.combinations[ i1 ][ i5 ];
	                                    colMatches++;
	                                }
	                            }
	
	                            if( rowMatches == 1 && colMatches == 1 && candidateCount < 30 )
	                            {
	                                // The forced digit is removed from each combination: rowCombo
	                                // 0b10110 (digits 2, 3, 5) with i2 = 2 gives r = 0b10010,
	                                // leaving digits 2 and 5 for the other cells.
	                                int r = rowCombo & ~( 1 << i2 );
	                                int c = colCombo & ~( 1 << i2 );
	                                candidateRows   [ candidateCount ] = r;
	                                candidateColumns[ candidateCount ] = c;
	                                candidateDigits [ candidateCount ] = (byte)( i2 + 1 );
	
	                                // The slot is kept only when allMatch accepts both remainders;
	                                // otherwise candidateCount stays the same and the next match
	                                // overwrites the slot. At most 30 candidates are kept.
	                                if( rows   .allMatch( r)
	                                &&  columns.allMatch( c) )
	                                    candidateCount++;
	                            }
	                        }
	                    }
	                }
	            }
	
	        }
	
	        if( candidateCount > 0 )
	        {
	            // One valid candidate is picked at random; with none, value is left unchanged.
	            int r = Board.randomInt( candidateCount );
	            // The chosen remainders are passed to clearBits on each group before value is set.
	            rows   .clearBits( candidateRows   [ r ] );
	            columns.clearBits( candidateColumns[ r ] );
	            value = candidateDigits[ r ];
	        }
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Sets value to i, zeroes candidates and removes digit i from every cell of both groups; i
     * is expected in 1..9.
     */
    public final void placeDigit( byte i)
    {
        try
        {
        value   =   i;
    	candidates   =   0;
    	// 1 << i - 1 shifts by i - 1, because subtraction binds tighter than the shift: for i = 4,
    	// the cleared bit is 0b1000.
    	for( int ro = 0; ro < rows.cells.length; ro++ )
            rows    .cells[ ro ].candidates &= ~( 1 << i - 1 );
        
    	for( int co = 0; co < columns.cells.length; co++ )
            columns .cells[ co ].candidates &= ~( 1 << i - 1 );
        }
        catch( Exception e )
        {
        }
    }
    
    /**
     * These arrays are static, so one 30-slot buffer serves every HintSolver; index k of the three
     * arrays describes the same candidate.
     */
    private static  int[] candidateRows  = new int[ 30 ];
    private	static  int[] candidateColumns  = new int[ 30 ];
    private	static  byte[] candidateDigits  = new byte[ 30 ];
    /**
     * Number of accepted slots, reset at the start of each findHint.
     */
    private static int   candidateCount;
}
