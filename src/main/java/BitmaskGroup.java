/**
 * Treats one line of cells as digit bitmasks, where digit d is bit d-1 and a cell with value 0 is
 * empty. The constructor links every cell back to this group as its row or column group.
 * collectBits gathers placed digits, and the other methods test or narrow the candidate masks of
 * empty cells or count table combinations that fit them. The methods swallow exceptions;
 * collectBits then gives 0 and the two tests give true.
 */
public final class BitmaskGroup
{
    public HintSolver[] cells;
    public int[][] combinations;
    
    public BitmaskGroup(final HintSolver[] cells, final boolean isRow) {
        try {
            this.cells = cells;
            // Picks Board's table for this group length; countMatches reads its rows from
            // Board.mins to Board.maxes for the same length.
            this.combinations = Board.combinations[this.cells.length];
            for (int i = 0; i < this.cells.length; ++i) {
                if (isRow) {
                    this.cells[i].rows = this;
                }
                else {
                    this.cells[i].columns = this;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final int collectBits() {
        try {
            int bits = 0;
            for (int i = 0; i < this.cells.length; ++i) {
                if (this.cells[i].value > 0) {
                    // A value of 3 sets bit 2, giving 0b100.
                    bits |= 1 << this.cells[i].value - 1;
                }
            }
            return bits;
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public final void clearBits(final int mask) {
        try {
            for (int i = 0; i < this.cells.length; ++i) {
                if (this.cells[i].value == 0) {
                    // Keeps only candidates that are also in mask; filled cells keep their masks.
                    this.cells[i].candidates &= mask;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final boolean allMatch(final int mask) {
        try {
            for (int i = 0; i < this.cells.length; ++i) {
                // Fails as soon as an empty cell has no candidate inside mask.
                if (this.cells[i].value == 0 && (this.cells[i].candidates & mask) == 0x0) {
                    return false;
                }
            }
            return true;
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    public final boolean allClearOf(final int digit) {
        try {
            for (int i = 0; i < this.cells.length; ++i) {
                // Fails when an empty cell has no candidate besides digit; for digit 4, a cell
                // holding only 0b1000 fails.
                if (this.cells[i].value == 0 && (this.cells[i].candidates & ~(1 << digit - 1)) == 0x0) {
                    return false;
                }
            }
            return true;
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    public final int combinedFlags() {
        int flags = 0;
        try {
            for (int i = 0; i < this.cells.length; ++i) {
                flags |= this.cells[i].candidates;
            }
        }
        catch (Exception ex) {}
        return flags;
    }
    
    public final int countMatches(final int mask) {
        // Candidate bits of all cells plus the placed digits form the digits this group can still
        // use.
        final int available = this.combinedFlags() | this.collectBits();
        int count = 0;
        try {
            for (int i = Board.mins[this.cells.length]; i <= Board.maxes[this.cells.length]; ++i) {
                for (int j = 0; j < this.combinations[i].length; ++j) {
                    // A combination counts when each of its bits is available and it shares at
                    // least one bit with mask.
                    if ((this.combinations[i][j] & available) == this.combinations[i][j] && (this.combinations[i][j] & mask) != 0x0) {
                        ++count;
                    }
                }
            }
        }
        catch (Exception ex) {}
        return count;
    }
}
