import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

  private static final int NUM_SPRITES = 272;

  public int cursorX;

  public int state;

  public int focusIndex;

  static Sprite[] sprites;

  byte[] cellFlags;

  public static int[] frameBuffer;

  public static int[] paletteData;

  String[] labels;

  static final byte[] colourTable;

  static final byte[] dataBlockC;

  static final byte[] dataBlockD;

  static final byte[] dataBlockE;

  int selectedIndex;

  private int animStep;

  int offsetX;

  int offsetY;

  int ammo;

  Menu[] widgets;

  int flashTimer;

  static Image backgroundImage;

  static Image gridTile;

  boolean loaded;

  String message;

  private int[] tileCodes;

  private static final int[][] collisionGrid;

  Menu[] panels;

  private boolean actionPending;

  private int overlayTimer;

  private byte[] buffer;

  private boolean hintMode;

  int scrollY;

  public boolean isLoaded;

  static String[] encodedKeys;

  static long timeBase;

  private static long actionKey = -2127538284;

  static long checksumE = -1056868481;

  /**
   * Runs one loading step and returns the next step to run, or 0 when the key check fails. Steps 0
   * to 2 are fixed; each later step handles sprite index step - 3, and the last step finishes the
   * screen.
   */
  public final int advanceLoading(int step) {
	// a failed key check stops the loading
	if (checksumE != (hashString(encodedKeys[13]) - timeBase))
	  return 0;

	switch (step) {
	case 0:
	  // The sprite array is static and only created once, so sprites loaded earlier survive later
	  // calls.
	  if (sprites == null) {
		sprites = new Sprite[NUM_SPRITES];
	  }

	  DCCafeKakuro.player.spriteList = sprites;
	  DataInputStream is0 = Strings.openStream(327925);

	  try {
		tileCodes = new int[NUM_SPRITES];
		cellFlags = new byte[NUM_SPRITES];

		// Index 0 is never read, so tileCodes[0] stays 0 and sprite 0 is always skipped in the
		// later steps.
		for (int i = 1; i < NUM_SPRITES; i++)
		  tileCodes[i] = is0.readInt();
		is0.close();
	  } catch (IOException e) {
	  }

	  for (int i = 0; i < sprites.length; i++) {
		if (this.cellFlags[i] == 3) {
		  sprites[i] = null;
		  this.cellFlags[i] = 0;
		}
	  }

	  if (actionKey == (hashString(encodedKeys[5]) - timeBase)) {
		// Each clue marks two consecutive cells from each of its first two entries, e.g. entry 40
		// marks 40 and 41.
		for (int i = 0; i < Clue.clues.length; i++) {
		  for (int j = 0; j < Clue.clues[i].length; j++) {
			markCell(Clue.clues[i][j][1]);
			markCell(Clue.clues[i][j][1] + 1);
			markCell(Clue.clues[i][j][0]);
			markCell(Clue.clues[i][j][0] + 1);
		  }
		}

		for (int i = 0; i < Clue.markers.length; i++) {
		  // 0 and -1 both mean no marker here.
		  if (Clue.markers[i][3] != 0) {
			if (Clue.markers[i][3] != -1) {
			  markCell(Clue.markers[i][3]);
			  markCell(Clue.markers[i][3] + 1);
			}
		  }
		  if (Clue.markers[i][7] != 0) {
			if (Clue.markers[i][7] != -1) {
			  markCell(Clue.markers[i][7]);
			  markCell(Clue.markers[i][7] + 1);
			}
		  }
		}
		markCell(3);
		markCell(248);
		markCell(239);
		markCell(240);
		markCell(241);
		markCell(242);
		markCell(243);
		markCell(244);
		markCell(245);
		markCell(251);
		markCell(252);
		markCell(249);
		markCell(250);
		markCell(253);
		markCell(254);
		markCell(259);
		markCell(258);
		markCell(267);
		markCell(257);
		markCell(266);
		markCell(263);
		markCell(262);

		if (actionKey == (hashString(encodedKeys[5]) - timeBase)) {
		  // Flag 4 is set only on an untouched cell, so an earlier flag on 264 is kept.
		  if (this.cellFlags[264] == 0) {
			this.cellFlags[264] = 4;
		  }
		}

		markCell(260);
		markCell(256);
		markCell(255);
		markCell(261);
		markCell(265);
		markCell(268);
		markCell(269);
	  }
	  break;

	case 1:
	  // The images are static and loaded once, then reused on every later load.
	  if (backgroundImage == null)
		backgroundImage = Sprite.loadImage(196610, 0, 1);
	  if (gridTile == null)
		gridTile = Sprite.loadImage(196612, 0, 1);
	  break;

	case 2: {
	  GameState puzzle = DCCafeKakuro.puzzle;
	  if (!isLevelLoadBlocked()) {
		puzzle.spriteSet = sprites;
		puzzle.actors[0] = DCCafeKakuro.player;
		// Actor 0 is replaced by the player first, so the player gets the shared sprite list too.
		for (int i = 0; i < puzzle.actorCount; i++) {
		  puzzle.actors[i].spriteList = sprites;
		}

		if (puzzle.layerCounts == null) {
		  puzzle.layerCounts = new int[4];
		}
		// The counts array is reused, so it is zeroed before counting. Each actor adds four
		// counts, one for each layer it reports.
		puzzle.layerCounts[0] = 0;
		puzzle.layerCounts[1] = 0;
		puzzle.layerCounts[2] = 0;
		puzzle.layerCounts[3] = 0;
		for (int i = 0; i < puzzle.actorCount; i++) {
		  puzzle.layerCounts[puzzle.actors[i].getLayer(3)]++;
		  puzzle.layerCounts[puzzle.actors[i].getLayer(4)]++;
		  puzzle.layerCounts[puzzle.actors[i].getLayer(2)]++;
		  puzzle.layerCounts[puzzle.actors[i].getLayer(0)]++;
		}
		puzzle.tileImage = backgroundImage;

		try {
		  DataInputStream is2 = Strings.openStream(65543);
		  // skip to the record of the current level
		  is2.read();
		  is2.skip((puzzle.levelIndex - 1) << 2);
		  is2.skip(is2.readInt());
		  int columns = is2.read();
		  int rows = is2.read();
		  puzzle.mapWidth = columns;
		  puzzle.mapHeight = rows;
		  puzzle.rawData = new byte[220];
		  if (puzzle.slots != null) {
			puzzle.slots = null;
			puzzle.slots = new int[110][7];
		  }

		  byte[] cells = new byte[columns * rows];
		  for (int k = 0; k < columns * rows; k++) {
			cells[k] = is2.readByte();
		  }
		  puzzle.viewWidth = Strings.getAreaWidth();
		  puzzle.viewHeight = Strings.area.getHeight();

		  TileMap map = puzzle.tileMap;
		  map.columns = puzzle.mapWidth;
		  map.rows = puzzle.mapHeight;
		  map.visible = true;
		  map.image = puzzle.tileImage;
		  map.tileWidth = 24;
		  map.tileHeight = 12;
		  map.setViewSize(puzzle.viewWidth, puzzle.viewHeight);
		  map.cells = new byte[map.columns * map.rows];
		  if (cells.length == map.cells.length) {
			for (int k = 0; k < map.cells.length; k++) {
			  map.cells[k] = cells[k];
			}
		  }
		  // One state per tile in the image, e.g. a 240x120 image gives 10 * 10 = 100 states.
		  map.tileStates = new byte[map.image.getWidth() / map.tileWidth * (map.image.getHeight() / map.tileHeight)];
		  for (int k = 0; k < map.tileStates.length; k++) {
			map.tileStates[k] = 0;
		  }

		  puzzle.targetCount = is2.read();
		  puzzle.targetsFound = 0;
		  puzzle.targetSlots = new int[puzzle.targetCount];
		  int[] targetX = new int[puzzle.targetCount];
		  int[] targetY = new int[puzzle.targetCount];
		  short objectCount = is2.readShort();

		  // non-zero offsets are reduced to half a tile in their direction
		  for (int k = 0; k < objectCount; k++) {
			is2.read();
			int objectType = is2.read();
			switch (objectType) {
			case 0:
			  is2.readInt();
			  is2.readInt();
			  break;
			case 1: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int flag = is2.read();
			  int variant = is2.read();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  if (variant == 0) {
				puzzle.addObject(9, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, flag == 1);
				break;
			  }
			  puzzle.addObject(11, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, flag == 1);
			  break;
			}
			case 2:
			  // Java evaluates arguments left to right, so column, row and flag are read in that
			  // order.
			  puzzle.addObject(13, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, is2.read() == 1);
			  break;
			case 3: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int param1 = is2.readInt();
			  int param2 = is2.readInt();
			  int param3 = is2.read();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(4, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, false);
			  break;
			}
			case 4: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int flag = is2.read();
			  int param1 = is2.readInt();
			  int param2 = is2.readInt();
			  int target = is2.readInt();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  // The target index must be below targetCount; a larger one throws, and the catch
			  // below ends the parsing.
			  targetX[target] = col * 24 + 12 + dx;
			  targetY[target] = row * 12 + 6 + dy;
			  puzzle.addObject(1, targetX[target], targetY[target], param1, 7, param2, flag == 1);
			  break;
			}
			case 5: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int param1 = is2.readInt();
			  int param2 = is2.readInt();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(18, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, 7, param2, false);
			  break;
			}
			case 6: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int flag = is2.read();
			  int param1 = is2.readInt();
			  int param2 = is2.readInt();
			  int kind = is2.read();
			  int param3 = is2.read();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(27 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, flag == 1);
			  break;
			}
			case 7: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int param1 = is2.readInt();
			  int param2 = is2.readInt();
			  int kind = is2.read();
			  int param3 = is2.read();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(21 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, false);
			  break;
			}
			case 8: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int flag = is2.read();
			  int param1 = is2.readInt();
			  int param2 = is2.readInt();
			  int kind = is2.read();
			  int param3 = is2.read();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(24 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, param1, param3, param2, flag == 1);
			  break;
			}
			case 9: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  int kind = is2.read();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(15 + kind, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, false);
			  break;
			}
			case 10: {
			  int col = is2.read();
			  int row = is2.read();
			  // This type stores its flag before the offsets, unlike the others.
			  int flag = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(7, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, flag == 1);
			  break;
			}
			case 11: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(58, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, false);
			  break;
			}
			case 12: {
			  int col = is2.read();
			  int row = is2.read();
			  int dx = is2.readInt();
			  int dy = is2.readInt();
			  if (dx != 0) {
				dx = dx > 0 ? 12 : -12;
			  }
			  if (dy != 0) {
				dy = dy > 0 ? 6 : -6;
			  }
			  puzzle.addObject(59, col * 24 + 12 + dx, row * 12 + 6 + dy, 0, 7, 0, false);
			  break;
			}
			case 13: {
			  int col = is2.read();
			  int row = is2.read();
			  puzzle.addObject(48 + is2.read(), col * 24 + 12, row * 12 + 6, 0, 7, 0, false);
			  break;
			}
			case 14:
			  puzzle.addObject(33, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, false);
			  break;
			case 15:
			  puzzle.addObject(34, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, false);
			  break;
			case 16:
			  puzzle.addObject(35, is2.read() * 24 + 12, is2.read() * 12 + 6, 0, 7, 0, false);
			  break;
			case 17: {
			  int col = is2.read();
			  int row = is2.read();
			  int index = is2.read();
			  puzzle.anchors[index][0] = col * 24;
			  puzzle.anchors[index][1] = row * 12;
			  break;
			}
			default:
			  // The catch below stops reading the record, but layout and start still run with the
			  // objects added so far.
			  throw new IllegalArgumentException("objectType == " + objectType + " not supported");
			}
		  }

		  // rawData holds two bytes per slot, 110 * 2 = 220; a slot of kind 18 gets two random 0/1
		  // values at 2k and 2k + 1.
		  for (int k = 0; k < puzzle.slots.length; k++) {
			if (puzzle.slots[k][0] == 18) {
			  int pos = k << 1;
			  for (int n = 0; n < 2; n++) {
				puzzle.rawData[pos] = (byte) (GameScreen.nextRandom() % 2);
				pos++;
			  }
			}
		  }

		  // A target takes the slot at its exact position; the last match wins and an unmatched
		  // target keeps slot 0.
		  for (int k = 0; k < puzzle.targetSlots.length; k++) {
			for (int m = 0; m < puzzle.slots.length; m++) {
			  if (puzzle.slots[m][1] == targetX[k] && puzzle.slots[m][2] == targetY[k]) {
				puzzle.targetSlots[k] = m;
			  }
			}
		  }
		} catch (Exception e) {
		}
		puzzle.layoutObjects(110);
		puzzle.start();
	  }

	  this.buffer = DCCafeKakuro.puzzle.rawData;
	  int[][] slots = DCCafeKakuro.puzzle.slots;

	  // This runs even when the level load is blocked, so every occupied slot's kind still marks
	  // its sprite cell.
	  for (int i2 = 0; i2 < 110; i2++) {
		if (slots[i2][0] != 0) {
		  int k2 = slots[i2][0];
		  markCell(GameState.kindTable[k2][0]);
		}
	  }

	  break;
	}

	default:
	  if (step < getStepCount() - 1) {
		while (true) {
		  int tcValue = tileCodes[step - 3];
		  // Entries of 0 or -1 load nothing. The sprite is cleared and the same call moves on to
		  // the next index, returning early on the last step.
		  if (tcValue != -1) {
			if (tcValue != 0) {
			  if (tcValue == -1) {
				this.sprites[step - 3] = null;
				break;
			  }

			  // Only these indices, and 261 below, build their sprite with the flag set to true.
			  boolean rotate = ((step - 3) == 254) || ((step - 3) == 253)
				  || ((step - 3) == 251) || ((step - 3) == 252)
				  || ((step - 3) == 250) || ((step - 3) == 249)
				  || ((step - 3) == 243) || ((step - 3) == 244)
				  || ((step - 3) == 245);

			  if ((step - 3) == 240) {
			  } else if ((step - 3) == 259) {
			  } else if ((step - 3) == 258) {
			  } else if ((step - 3) == 267) {
			  } else if ((step - 3) == 257) {
			  } else if ((step - 3) == 266) {
			  } else if ((step - 3) == 263) {
			  } else if ((step - 3) == 262) {
			  } else if ((step - 3) == 264) {
			  } else if ((step - 3) == 260) {
			  } else if ((step - 3) == 256) {
			  } else if ((step - 3) == 255) {
			  } else if ((step - 3) == 261) {
			  } else if ((step - 3) == 268) {
			  } else if ((step - 3) == 269) {
			  } else if ((step - 3) == 265) {
			  } else if ((step - 3) == 240) {
			  } else if ((step - 3) == 241) {
			  } else if ((step - 3) != 242) {
				// Flags 1 and 4 ask for a load; once done, 1 becomes 2 and 4 becomes 5. Any other
				// flag leaves the sprite as it is.
				if ((this.cellFlags[step - 3] == 1) || (this.cellFlags[step - 3] == 4)) {
				  if (rotate) {
					if (this.sprites[step - 3] == null)
					  this.sprites[step - 3] = new Sprite(Sprite.loadShapes(tileCodes[step - 3]), true);

					if (this.cellFlags[step - 3] == 1) {
					  this.cellFlags[step - 3] = 2;
					} else {
					  this.cellFlags[step - 3] = 5;
					}

				  } else {
					if (this.sprites[step - 3] == null)
					  this.sprites[step - 3] = new Sprite(Sprite.loadShapes(tileCodes[step - 3]), false);

					if (this.cellFlags[step - 3] == 1) {
					  this.cellFlags[step - 3] = 2;
					} else {
					  this.cellFlags[step - 3] = 5;
					}
				  }
				}
				break;
			  }

			  // these sprites use the same shapes for all three frames
			  if ((this.cellFlags[step - 3] == 1) || (this.cellFlags[step - 3] == 4)) {
				if (this.sprites[step - 3] == null) {
				  short[] cache = Sprite.loadShapes(tileCodes[step - 3]);
				  short[][] cached = new short[][] {cache, cache, cache};

				  this.sprites[step - 3] = new Sprite(cached, (step - 3) == 261);
				}

				if (this.cellFlags[step - 3] == 1) {
				  this.cellFlags[step - 3] = 2;
				} else {
				  this.cellFlags[step - 3] = 5;
				}
			  }
			  break;
			}
		  }
		  this.sprites[step - 3] = null;

		  ++step;

		  if (step == getStepCount() - 1)
			return step;
		}
		break;
	  }

	  DCCafeKakuro.player.getSize();
	  // Half the player size plus 5, e.g. size 20 gives 15.
	  this.scrollY = ((DCCafeKakuro.player.getSize() >> 1) + 5);
	  layoutScreen(-1);
	  buildMenu();
	  // -1 means no screen was chosen yet; the player's state picks 1000 or 74.
	  if (this.state == -1) {
		if (DCCafeKakuro.player.isAlive()) {
		  this.isLoaded = true;
		  this.state = 1000;
		} else {
		  this.isLoaded = false;
		  this.state = 74;
		}
	  }

	  // A finished puzzle goes straight to its end screen and skips the camera and profile setup
	  // below.
	  if (DCCafeKakuro.puzzle.finished) {
		if (DCCafeKakuro.linkEnabled && DCCafeKakuro.player.isAlive()) {
		  this.state = 1005;
		} else {
		  this.state = 1003;
		}

		this.overlayTimer = 0;
		break;
	  }

	  this.animStep = 1024;
	  this.selectedIndex = 0;
	  this.panels[this.selectedIndex].reset();
	  // The view starts at position 0 of the puzzle, kept in fixed point.
	  this.offsetX = GameScreen.intToFixed(DCCafeKakuro.puzzle.getPositionX(0));
	  this.offsetY = GameScreen.intToFixed(DCCafeKakuro.puzzle.getPositionY(0));
	  if (DCCafeKakuro.puzzle.hasProfile()) {
		showStatusMessage();
		this.actionPending = true;
		this.overlayTimer = 10000;
	  }
	  break;
	}

	return step + 1;
  }

}
