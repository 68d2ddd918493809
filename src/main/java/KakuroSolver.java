/**
 * Builds one HintSolver for every white grid cell. It also builds one BitmaskGroup for every run
 * of such cells that starts right of or below a cell that is not white. Any exception leaves the
 * solver partly built.
 */
public final class KakuroSolver
{

	public KakuroSolver(final Board board)
	{
		try
		{

			this.width = board.width;
			this.height = board.height;

			// Indexed [x][y]. Cells that are not white stay null, and every later loop checks
			// for that.
			this.cells = new HintSolver[this.width][this.height];

			for (int y = 0; y < this.height; y++)
			{
				for (int x = 0; x < this.width; x++)
				{
					if (board.grid[x][y] == Board.WHITE)
					{
						this.cells[x][y] = new HintSolver();
					}
				}
			}

			// This counting pass uses the same conditions as the filling pass below, so runs gets
			// exactly one slot per run. Change both passes together.
			int count = 0;

			// Every cell may start a run, the last row and column too; the x + 1 and y + 1 checks
			// keep the look-ahead inside the grid.
			for (int y = 0; y < this.height; y++)
			{
				for (int x = 0; x < this.width; x++)
				{
					if (board.grid[x][y] != Board.WHITE)
					{
						if (x + 1 < this.width && board.grid[x + 1][y] == Board.WHITE)
						{
							count++;
						}
						if (y + 1 < this.height && board.grid[x][y + 1] == Board.WHITE)
						{
							count++;
						}
					}
				}
			}

			this.runs = new BitmaskGroup[count];

			int i = 0;
			for (int y = 0; y < this.height; y++)
			{
				for (int x = 0; x < this.width; x++)
				{
					if (board.grid[x][y] != Board.WHITE)
					{
						if (x + 1 < this.width && board.grid[x + 1][y] == Board.WHITE)
						{
							final int n = board.runRight(x + 1, y);
							// The group holds the same HintSolver objects as cells, so a cell in
							// both an across run and a down run is shared by both.
							final HintSolver[] group = new HintSolver[n];
							for (int j = 0; j < n; j++)
							{
								group[j] = this.cells[x + 1 + j][y];
							}
							// true marks a horizontal run and false a vertical one.
							this.runs[i++] = new BitmaskGroup(group, true);
						}
						if (y + 1 < this.height && board.grid[x][y + 1] == Board.WHITE)
						{
							final int n = board.runDown(x, y + 1);
							final HintSolver[] group = new HintSolver[n];
							for (int j = 0; j < n; j++)
							{
								group[j] = this.cells[x][y + 1 + j];
							}
							this.runs[i++] = new BitmaskGroup(group, false);
						}
					}
				}
			}
		}
		catch (final Exception e)
		{
		}

	}

	/**
	 * Resets every cell, seeds hints, narrows candidates, then copies the results into board. It
	 * always returns true, because every exception is swallowed.
	 */
	public boolean solve(final Board board)
	{

		try
		{

			for (int y = 0; y < this.height; y++)
			{
				for (int x = 0; x < this.width; x++)
				{
					if (this.cells[x][y] != null)
					{
						// value 0 means unsolved. candidates -1 sets every candidate bit.
						this.cells[x][y].value = 0;
						this.cells[x][y].candidates = -1;
						this.cells[x][y].hasHint = false;
					}
				}
			}

			// Seed hints at random cells first.
			int x;
			int y;
			// Fifty random picks may repeat or miss cells. The full sweep that follows reaches
			// every cell anyway.
			for (int i = 0; i < 50; i++)
			{
				x = board.randomInt(this.width);
				y = board.randomInt(this.height);
				if (this.cells[x][y] != null)
				{
					this.cells[x][y].findHint();
				}
			}

			for (y = 0; y < this.height; y++)
			{
				for (x = 0; x < this.width; x++)
				{
					if (this.cells[x][y] != null)
					{
						this.cells[x][y].findHint();
					}
				}
			}

			// Repeats until a full pass finds no unsolved cell with exactly one candidate bit.
			boolean eliminated = true;
			while (eliminated)
			{
				eliminated = false;
				for (y = 0; y < this.height; y++)
				{
					for (x = 0; x < this.width; x++)
					{
						if (this.cells[x][y] != null)
						{
							if (this.cells[x][y].value == 0)
							{
								if (board.countBits(this.cells[x][y].candidates) == 1)
								{
									// Candidate number is not yet eliminated,
									// soo lets eliminate that one.
									eliminated = true;

									// Bit j stands for digit j + 1. For example, candidates 0b100
									// yields digit 3.
									for (int j = 0; j < 9; j++)
									{
										if ((this.cells[x][y].candidates & (1 << j)) != 0)
										{
											this.cells[x][y].placeDigit((byte) (j + 1));
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			for (y = 0; y < this.height; y++)
			{
				for (x = 0; x < this.width; x++)
				{

					if (this.cells[x][y] != null)
					{
						// If it is already solved, go immediatly to the next
						// cell.
						if (this.cells[x][y].value == 0)
						{
							// If there is only one possibility left, solve.
							if (board.countBits(this.cells[x][y].candidates) == 1)
							{
								// Candidate number is not yet eliminated, soo
								// lets eliminate that one.
								for (int j = 0; j < 9; j++)
								{
									if ((this.cells[x][y].candidates & (1 << j)) != 0)
									{
										this.cells[x][y].placeDigit((byte) (j + 1));
										break;
									}
								}
							}
							else
							{
								// Find the one with the least number of matching
								// partners.
								try
								{
									final HintSolver s = this.cells[x][y];
									// The start value is larger than any possible sum. val stays 0
									// when no candidate qualifies, and then the cell is left
									// alone.
									int count = 1000000;
									byte val = 0;
									int temp;
									for (int i = 0; i < 9; i++)
									{
										if ((s.candidates & (1 << i)) != 0)
										{
											// countMatches takes the bit index i, while allClearOf
											// takes the digit i + 1.
											temp = s.rows.countMatches(i) + s.columns.countMatches(i);
											if ((temp < count) && s.rows.allClearOf(i + 1) && s.columns.allClearOf(i + 1))
											{
												count = temp;
												val = (byte) (i + 1);
											}
										}
									}

									if (val > 0)
									{
										s.placeDigit(val);
									}

								}
								catch (final Exception e)
								{
								}
							}
						}
					}
				}
			}

			for (y = 0; y < this.height; y++)
			{
				for (x = 0; x < this.width; x++)
				{

					if (this.cells[x][y] != null)
					{
						// If it is already solved, go immediatly to the next
						// cell.
						if (this.cells[x][y].value == 0)
						{
							// If there is only one possibility left, solve.
							if (board.countBits(this.cells[x][y].candidates) == 1)
							{
								// Candidate number is not yet eliminated, soo
								// lets eliminate that one.
								for (int j = 0; j < 9; j++)
								{
									if ((this.cells[x][y].candidates & (1 << j)) != 0)
									{
										this.cells[x][y].placeDigit((byte) (j + 1));
										break;
									}
								}
							}
							else
							{
								boolean found = false;
								try
								{
									final HintSolver s = this.cells[x][y];
									int digits = s.rows.collectBits() | s.columns.collectBits();
									// After inversion, a set bit means that digit appears in
									// neither run. Only bits 0 to 8 are examined.
									digits = ~digits;

									// Look for a candidate that is not found
									// elsewhere.
									for (int i = 0; i < 9; i++)
									{

										if ((digits & (1 << i)) != 0)
										{
											found = true;
											s.placeDigit((byte) (i + 1));
											// Hint is done.
											s.hasHint = found;
											break;
										}
									}

								}
								catch (final Exception e)
								{
								}
							}
						}
					}
				}
			}

			// Copies every cell back into board. hints keeps only the values of cells marked
			// hasHint.
			for (y = 0; y < this.height; y++)
			{
				for (x = 0; x < this.width; x++)
				{
					if (this.cells[x][y] != null)
					{
						board.values[x][y] = this.cells[x][y].value;
						board.candidates[x][y] = this.cells[x][y].candidates;
						if (this.cells[x][y].hasHint)
						{
							board.hints[x][y] = this.cells[x][y].value;
						}
						else
						{
							board.hints[x][y] = 0;
						}
					}
				}
			}
		}
		catch (final Exception e)
		{
		}

		return true;
	}

	private int width;
	private int height;
	HintSolver[][] cells;
	BitmaskGroup[] runs;
};
