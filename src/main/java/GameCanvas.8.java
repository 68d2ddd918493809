import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: renders the Kakuro board, its overlay panels and drives the
 * state transitions between screens.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** Menu/state identifier. */
    public int state;
    public int subState;
    public int stateTick;
    private boolean busy;
    static Sprite[] sprites;
    byte[] titleBuffer;
    public static int[] globalValues;
    String[] labels;
    static final byte[] byteTable;
    static final byte[] offsetTable;
    static final byte[] lookupTable;
    /** Index of the panel shown at the bottom of the screen. */
    int focusIndex;
    /** Upper bound of the bottom panel slide offset. */
    static int overlaySlideMax;
    /** Camera transition progress, 0..1024. */
    private int transitionProgress;
    /** Camera position in fixed point. */
    int cameraX;
    int cameraY;
    /** Camera transition target. */
    private int toX;
    private int toY;
    /** Camera transition start. */
    private int fromX;
    private int fromY;
    int currentColor;
    /** One menu per state. */
    Menu[] menus;
    int slideOffset;
    private boolean effectTick;
    static Image eventBackImage;
    /** Tile drawn over the whole board when requested. */
    static Image overlayTile;
    /** Index of the selected clue. */
    int clueIndex;
    public static int screenWidth;
    public String[] lines;
    public String[] altLines;
    /** Whether the hint bubble is placed left of the clue. */
    boolean actionActive;
    String message;
    /** Camera waypoints in board cells. */
    private static final int[][] waypoints;
    private int layoutIndex;
    private int holdTime;
    Menu[] panels;
    Menu activeMenu;
    private boolean actionPending;
    /** Two bubble states per board cell. */
    private byte[] bubbleStates;
    static Image resultTileImage;
    private boolean trophyAwarded;
    static Menu[] sharedMenus;
    private int slideTimer;
    /** Set once the hint was shown; doubles the camera speed. */
    boolean restoreLevel;
    /** Current slide offset of the bottom panel. */
    int maxScroll;
    static String[] checkKeys;
    static long checkBase;
    // Tamper-check constants, each compared against checkHash(key) - checkBase.
    static int stateCheck = 466154309;
    static long menuKeyCheck = 1402502940;
    private static int boardCheck = 551661998;
    static long hintCheck = 466154309;
    static long panelCheck = -1056868481;
    private static int gameCheck = -270746416;
    static long pendingCheck = 1779230842;
    static int scrollCheck = 2012448541;
    private static long spareCheck = -808682139;

    /** Moves the camera toward the active clue and shows the hint. */
    final void showHint() {
        // When the check fails the hint is skipped, leaving the camera and restoreLevel unchanged.
        if (hintCheck != checkHash(checkKeys[11]) - checkBase) {
            return;
        }
        int right = 0;
        int down = 0;
        if (state == 8) {
            // In state 8 a second unit must exist before its position is read, so one is created
            // with fixed fields and cells are reassigned.
            if (DCCafeKakuro.puzzle.unitCount < 2) {
                DCCafeKakuro.puzzle.setUnitCount(2);
                DCCafeKakuro.puzzle.units[1].sum = 0;
                DCCafeKakuro.puzzle.units[1].label = Strings.getText(258);
                DCCafeKakuro.puzzle.units[1].setField(0, 10);
                DCCafeKakuro.puzzle.units[1].setField(1, 0);
                DCCafeKakuro.puzzle.units[1].setField(2, 3);
                DCCafeKakuro.puzzle.units[1].setField(3, 4);
                DCCafeKakuro.puzzle.units[1].setField(4, 5);
                DCCafeKakuro.puzzle.assignCells();
            }
            right = DCCafeKakuro.puzzle.getUnitCost(1);
            down = DCCafeKakuro.puzzle.getUnitPower(1);
            actionActive = DCCafeKakuro.puzzle.isUnitActive(1);
        } else if (focusIndex == 11) {
            right = DCCafeKakuro.puzzle.getUnitCost(clueIndex);
            down = DCCafeKakuro.puzzle.getUnitPower(clueIndex);
            actionActive = DCCafeKakuro.puzzle.isUnitActive(clueIndex);
        }
        // The bubble sits a third of the screen width to the right of the clue, or to the left
        // when actionActive is set.
        int right2 = right + Strings.getWidth() / 3;
        if (actionActive) {
            right2 = right - (Strings.getWidth() / 3);
        }
        // The shift binds after the addition: (rowHeight + panelHeight/2) / 2. Example: row height
        // 12 and panel height 200 give 56 pixels above the clue.
        int down2 = down - (DCCafeKakuro.player.getRowHeight() + (Strings.panelImage.getHeight() >> 1) >> 1);
        // The start Y is clamped at 0 so the transition never begins above the board.
        startTransition(GameScreen.toFixed(cameraX), Math.max(GameScreen.toFixed(cameraY), 0), right2, down2);
        restoreLevel = true;
        Strings.clear();
    }

    /** Switches to a new state and sets up its panels and camera. */
    final void handleKeyEvent(int keyCode) {
        // On a failed check the state is not changed at all.
        if (stateCheck != checkHash(checkKeys[8]) - checkBase) {
            return;
        }
        // Only states that are neither special tiles nor menu keys slide their panel in.
        boolean digit = !isSpecialTile(keyCode) && !isMenuKey(keyCode);
        int oldKey = state;
        state = keyCode;
        // Leaving a special-tile state, except toward 104 or 99, unlinks every linked clue whose
        // cell value equals oldKey - 11 and removes its icon from that state's menu.
        if (isSpecialTile(oldKey) && keyCode != 104 && keyCode != 99) {
            for (int idx = 0; idx < Clue.links.length; idx++) {
                if (DCCafeKakuro.player.getCellValue(idx) == oldKey - 11 && Clue.isLinked(idx)) {
                    Menu menu = menus[oldKey];
                    for (int item = 0; item < menu.itemCount; item++) {
                        if (menu.itemIds[item] == idx) {
                            menu.itemIcons[item] = null;
                        }
                    }
                    Clue.setLinked(idx, false);
                }
            }
        }
        if (keyCode == 1001) {
            // The trophy is counted at most once per canvas, and this path never raises the count
            // past 5.
            if (DCCafeKakuro.puzzle.hasProfile() && !trophyAwarded) {
                trophyAwarded = true;
                if (DCCafeKakuro.trophyCount < 5) {
                    DCCafeKakuro.trophyCount++;
                }
            }
            if (DCCafeKakuro.puzzle.hasBonus) {
                DCCafeKakuro.puzzle.hasBonus = false;
                // A pending bonus takes priority and is consumed here; digit is cleared so no
                // slide-in starts.
                state = 20;
                digit = false;
            } else if (DCCafeKakuro.trophyCount == 5 && DCCafeKakuro.cafeLoaded == 0) {
                state = 102;
                // Raising the count to 6 makes this branch run only once.
                DCCafeKakuro.trophyCount++;
            } else {
                panels[focusIndex].show();
                Strings.clear();
                Strings.show(0, 0);
                Strings.show(13, 0);
            }
        } else if (keyCode == 1003) {
            Strings.clear();
            Strings.show(14, 0);
            layoutIndex = 1;
            holdTime = 0;
            // Waypoints are in board cells; a cell is 24 pixels wide and 12 high.
            startTransition(waypoints[0][0] * 24, waypoints[0][1] * 12, waypoints[layoutIndex][0] * 24, waypoints[layoutIndex][1] * 12);
        } else if (keyCode == 1004) {
            Strings.clear();
            Strings.show(14, 0);
            // Coming from state 90 the camera moves at once; otherwise it holds for 4000 first.
            if (oldKey == 90) {
                holdTime = 0;
            } else {
                holdTime = 4000;
            }
            // The target is unit 0, raised by one row height.
            startTransition(GameScreen.toFixed(cameraX), GameScreen.toFixed(cameraY), DCCafeKakuro.puzzle.getUnitCost(0), DCCafeKakuro.puzzle.getUnitPower(0) - DCCafeKakuro.player.getRowHeight());
        } else if (keyCode == 1005) {
            Strings.clear();
            Strings.show(14, 0);
            int y = DCCafeKakuro.altText ? 352 : 351;
            menus[46] = createPanel(350, y, new String[]{DCCafeKakuro.puzzle.profileName}, 2, 7);
            layoutIndex = 1;
            holdTime = 0;
            startTransition(waypoints[0][0] * 24, waypoints[0][1] * 12, waypoints[layoutIndex][0] * 24, waypoints[layoutIndex][1] * 12);
        } else if (keyCode == 1002) {
            // State 1002 moves the camera to the selected clue and hides the bottom panel.
            startTransition(GameScreen.toFixed(cameraX), GameScreen.toFixed(cameraY), DCCafeKakuro.puzzle.getUnitCost(clueIndex), DCCafeKakuro.puzzle.getUnitPower(clueIndex));
            Strings.clear();
            Strings.show(0, 0);
            Strings.show(5, 0);
            updateSummary();
            focusIndex = 11;
            panels[focusIndex].hide();
        } else if (keyCode != oldKey && (keyCode == 78 || keyCode == 36 || keyCode == 79)) {
            Strings.flush();
        }

        // State 8 shows the hint only until restoreLevel is set; on that call its menu is not
        // shown.
        if (state == 8 && !restoreLevel) {
            showHint();
        } else if (state < 1000) {
            if (digit) {
                // The slide starts at two thirds of the screen width, e.g. 160 for a width of 240.
                slideOffset = (screenWidth << 1) / 3;
                slideTimer = 0;
                effectTick = true;
            } else {
                slideOffset = 0;
                effectTick = false;
            }

            // While busy the menu is shown without a prior hide; busy clears unless the state is
            // 78 or the color is 2.
            if (busy) {
                if (state != 78 && currentColor != 2) {
                    busy = false;
                }
            } else {
                menus[state].hide();
            }
            menus[state].show();

            // States 10 and 90 always restart their menu; a looping menu restarts only on a frame
            // whose value is 3.
            if (keyCode == 10 || keyCode == 90) {
                menus[state].reset(true);
            } else if (menus[state].looping) {
                if (menus[state].frames[menus[state].frameIndex] == 3) {
                    menus[state].reset(true);
                }
            }
        }
    }

    /** Advances the camera transition; twice as fast once the hint was shown. */
    private void stepScroll(int delta) {
        if (scrollCheck != checkHash(checkKeys[18]) - checkBase) {
            return;
        }
        if (restoreLevel) {
            // After the hint was shown each step counts double, halving the transition time.
            transitionProgress += delta << 1;
        } else {
            transitionProgress += delta;
        }
        // Once progress reaches 1024 the camera snaps exactly to the target and progress is
        // clamped, so later steps leave it there.
        if (transitionProgress < 1024) {
            // Linear blend with progress in 0..1024: each term is shifted by 8 and the sum by 2,
            // dividing by 1024 overall. Example: from 0, to 4096, progress 512 gives
            // (512*4096>>8)>>2 = 2048, halfway. The 1024*from product must fit in an int.
            cameraX = ((1024 - transitionProgress) * fromX >> 8) + (transitionProgress * toX >> 8) >> 2;
            cameraY = ((1024 - transitionProgress) * fromY >> 8) + (transitionProgress * toY >> 8) >> 2;
        } else {
            cameraX = toX;
            cameraY = toY;
            transitionProgress = 1024;
        }
    }

    public final boolean isActionPending() {
        if (pendingCheck != checkHash(checkKeys[15]) - checkBase) {
            return false;
        }
        // False on a failed check or while in game.
        return actionPending && !isInGame();
    }

    /** Returns true for the states 0 to 8. */
    static boolean isMenuKey(int key) {
        // A failed check makes every key count as a non-menu key.
        if (menuKeyCheck != checkHash(checkKeys[9]) - checkBase) {
            return false;
        }
        return key >= 0 && key <= 8;
    }

    /** Draws the scrolled board, its cells and clues, and optionally the overlay tile. */
    public final void paintBoard(Graphics g, boolean showBoard) {
        if (boardCheck != checkHash(checkKeys[10]) - checkBase) {
            return;
        }

        int panelW = Strings.getWidth();
        int panelH = Strings.panelImage.getHeight();

        // Centres the panel on the camera, then clamps it to the board, which is 24 by 12 pixels
        // per cell.
        int camX = GameScreen.toFixed(cameraX) - (panelW >> 1);
        int camY = GameScreen.toFixed(cameraY) - (panelH >> 1);
        camX = Math.min(Math.max(camX, 0), DCCafeKakuro.puzzle.gridCols * 24 - panelW);
        camY = Math.min(Math.max(camY, 0), DCCafeKakuro.puzzle.gridRows * 12 - panelH);

        TileMap map = DCCafeKakuro.puzzle.board;
        int panelXFixed = camX;
        int panelYFixed = camY;
        int panelWFixed = panelW;
        int panelHFixed = panelH;
        int panelX2 = 0;
        int panelY2 = 0;

        // The earlier clamp can still go negative when the board is smaller than the panel; this
        // brings it back to 0.
        if (panelXFixed < 0) panelXFixed = 0;
        if (panelYFixed < 0) panelYFixed = 0;
        // Keeps the view inside the tile map so no tiles beyond its edge are requested.
        if (panelXFixed + map.mapWidth >= map.stride * map.tileWidth) {
            panelXFixed = map.stride * map.tileWidth - map.mapWidth;
        }
        if (panelYFixed + map.mapHeight >= map.viewRows * map.tileHeight) {
            panelYFixed = map.viewRows * map.tileHeight - map.mapHeight;
        }

        int newOffsetX = panelXFixed / map.tileWidth;
        int newOffsetY = panelYFixed / map.tileHeight;
        int diffX = newOffsetX - map.offsetX;
        int diffY = newOffsetY - map.offsetY;

        // A clean buffer is scrolled by single tiles; a diagonal move steps both axes in the same
        // iteration.
        if (!map.dirty) {
            // Scroll one tile at a time, redrawing the uncovered strips of the wrapped buffer.
            while (diffX != 0 || diffY != 0) {
                int dirX = map.offsetX;
                int dirY = map.offsetY;
                if (diffX > 0) dirX += 1;
                else if (diffX < 0) dirX -= 1;
                if (diffY > 0) dirY += 1;
                else if (diffY < 0) dirY -= 1;

                if (diffX > 0) {
                    diffX -= 1;
                    map.drawRegion(
                        (dirX - 1) % map.columns * map.tileWidth,
                        dirY % map.rows * map.tileHeight,
                        map.offsetX + map.columns,
                        dirY,
                        dirX - map.offsetX,
                        map.offsetY + map.rows - dirY
                    );
                } else if (diffX < 0) {
                    diffX += 1;
                    map.drawRegion(
                        dirX % map.columns * map.tileWidth,
                        dirY % map.rows * map.tileHeight,
                        dirX,
                        dirY,
                        map.offsetX - dirX,
                        map.offsetY + map.rows - dirY
                    );
                }

                if (diffY > 0) {
                    diffY -= 1;
                    map.drawRegion(
                        dirX % map.columns * map.tileWidth,
                        (dirY - 1) % map.rows * map.tileHeight,
                        dirX,
                        map.offsetY + map.rows,
                        map.columns,
                        dirY - map.offsetY
                    );
                } else if (diffY < 0) {
                    diffY += 1;
                    map.drawRegion(
                        dirX % map.columns * map.tileWidth,
                        dirY % map.rows * map.tileHeight,
                        dirX,
                        dirY,
                        map.columns,
                        map.offsetY - dirY
                    );
                }

                map.offsetX = dirX;
                map.offsetY = dirY;
            }
        } else {
            // A dirty buffer is redrawn whole as four wrapped quadrants around the new offset.
            map.dirty = false;
            int x0 = newOffsetX;
            int y0 = newOffsetY;
            int bottomWidth = map.columns - x0;
            int bottomHeight = map.rows - y0;
            int startX = x0 * map.tileWidth;
            int startY = y0 * map.tileHeight;

            map.drawRegion(startX, startY, x0, y0, bottomWidth, bottomHeight);
            map.drawRegion(startX, startY - y0 * map.tileHeight, x0, y0 + bottomHeight, bottomWidth, y0);
            map.drawRegion(startX - x0 * map.tileWidth, startY, x0 + bottomWidth, y0, x0, bottomHeight);
            map.drawRegion(
                startX - x0 * map.tileWidth,
                startY - y0 * map.tileHeight,
                x0 + bottomWidth,
                y0 + bottomHeight,
                x0,
                y0
            );
        }

        map.offsetX = newOffsetX;
        map.offsetY = newOffsetY;
        int bufWidth = map.columns * map.tileWidth;
        int bufHeight = map.rows * map.tileHeight;
        // The buffer wraps around, so four copies cover the seam. Example: buffer width 264 and
        // view x 300 give copies at -36 and 228.
        int viewportX = panelXFixed % bufWidth;
        int viewportY = panelYFixed % bufHeight;
        int leftX = -viewportX;
        int topY = -viewportY;
        int rightX = bufWidth - viewportX;
        int bottomY = bufHeight - viewportY;

        // The clip keeps the extra buffer copies and sprites inside the panel.
        g.setClip(0, 0, panelWFixed, panelHFixed);
        g.drawImage(map.buffer, panelX2 + leftX, panelY2 + topY, 20);
        g.drawImage(map.buffer, panelX2 + rightX, panelY2 + topY, 20);
        g.drawImage(map.buffer, panelX2 + leftX, panelY2 + bottomY, 20);
        g.drawImage(map.buffer, panelX2 + rightX, panelY2 + bottomY, 20);

        int[][] renderCells = DCCafeKakuro.puzzle.slots;

        // The board always has 110 slots.
        for (int cellIdx = 0; cellIdx < 110; cellIdx++) {
            int cellType;
            if ((cellType = renderCells[cellIdx][0]) != 0) {
                int spriteIndex = GameState.kindTable[cellType][0];
                Sprite sprite;
                if ((sprite = sprites[spriteIndex]) != null) {
                    // sx holds the screen Y and sy the screen X; draw takes them as (sy, sx).
                    int sx = renderCells[cellIdx][2] - camY;
                    int sy;
                    // Culls sprites whose anchored bounds lie fully outside the panel.
                    if (((sy = renderCells[cellIdx][1] - camX) - sprite.getAnchorX() < panelW)
                            && (sx - sprite.getAnchorY() < panelH)
                            && (sy - sprite.getAnchorX() > -sprite.getWidth())
                            && (sx - sprite.getAnchorY() > -sprite.getHeight())) {
                        sprite.draw(g, sy, sx);
                    }

                    // Clue cells draw every unit on that cell; types 45 to 47 pass true. They then
                    // fall through to default.
                    switch (renderCells[cellIdx][0]) {
                        case 1:
                        case 2:
                        case 3:
                        case 45:
                        case 46:
                        case 47: {
                            Clue clue;
                            for (int unitIdx = 0; unitIdx < DCCafeKakuro.puzzle.unitCount; unitIdx++) {
                                if ((clue = DCCafeKakuro.puzzle.units[unitIdx]).cellIndex == cellIdx) {
                                    clue.draw(
                                        g,
                                        sy,
                                        sx,
                                        renderCells[cellIdx][0] == 45
                                            || renderCells[cellIdx][0] == 46
                                            || renderCells[cellIdx][0] == 47,
                                        state == 1002 && unitIdx == clueIndex,
                                        false
                                    );
                                }
                            }
                        }
                        default:
                            break;
                        case 18:
                        case 19:
                        case 20: {
                            short[] points = sprite.getPoints();
                            // The point base is 0 after demo expiry, -1 for a missing frame,
                            // otherwise the sprite's offset.
                            int pointStart = isDemoExpired() ? 0
                                    : sprite.frames[sprite.frameIndex] == null ? -1
                                    : sprite.pointOffset;

                            int ptIdx = pointStart + 2;
                            // Each cell owns two consecutive bubble states.
                            int bubbleBase = cellIdx << 1;
                            for (int bubble = 0; bubble < 2; bubble++) {
                                if (bubbleStates[bubbleBase] != 0) {
                                    // State 1 uses sprite 243, 2 uses 244, any other nonzero value
                                    // 245.
                                    Sprite tileType = sprites[245];
                                    switch (bubbleStates[bubbleBase]) {
                                        case 1:
                                            tileType = sprites[243];
                                            break;
                                        case 2:
                                            tileType = sprites[244];
                                            break;
                                        default:
                                            break;
                                    }
                                    int by = sx + points[ptIdx + 1];
                                    int bx;
                                    if (((bx = sy + points[ptIdx]) - tileType.getAnchorX() < panelW)
                                            && (by - tileType.getAnchorY() < panelH)
                                            && (bx - tileType.getAnchorX() > -tileType.getWidth())
                                            && (by - tileType.getAnchorY() > -tileType.getHeight())) {
                                        tileType.draw(g, bx, by);
                                    }
                                }
                                bubbleBase++;
                                // Each bubble uses five shorts from points. Example: base 10 reads
                                // x,y at 12,13 and 17,18.
                                ptIdx += 5;
                            }
                        }
                    }
                }
            }
        }

        if (showBoard) {
            // The overlay is tiled across the panel; tiles crossing the edge are cut by the clip.
            for (int drawX = 0; drawX < Strings.getWidth(); drawX += overlayTile.getWidth()) {
                for (int drawY = 0; drawY < Strings.panelImage.getHeight(); drawY += overlayTile.getHeight()) {
                    g.drawImage(overlayTile, drawX, drawY, 20);
                }
            }
        }
    }

    /** Draws a panel background in the colors of the current state, then its frame. */
    final void paintPanel(Graphics g, int x, int y, int w, int h, int flags) {
        if (panelCheck != checkHash(checkKeys[13]) - checkBase) {
            return;
        }
        // Menu states 0 to 8, states below 72 and all others each get their own colors.
        if (isMenuKey(state)) {
            Menu.drawBox(g, x, y, w, h, 16043373, 16051417, 4);
        } else if (state < 72) {
            g.setColor(11712334);
            g.fillRect(x, y, w, h);
        } else {
            Menu.drawBox(g, x, y, w, h, 10397814, 12632627, 4);
        }
        GameScreen.drawFrame(g, x, y, w, h, flags);
    }

    /** Slides the bottom panel in or out and draws it with its arrows. */
    final void paintOverlay(Graphics g) {
        if (panelCheck != checkHash(checkKeys[13]) - checkBase) {
            return;
        }
        // Requesting a repaint every frame keeps the slide animating.
        DCCafeKakuro.needsRepaint = true;
        // The offset moves 10 pixels per frame: toward 0 (resting 25 above the bottom) outside the
        // game, toward overlaySlideMax (lower) in game.
        if (state >= 1000 && this.maxScroll > 0) {
            this.maxScroll -= 10;
        } else if (state < 1000 && this.maxScroll < overlaySlideMax) {
            this.maxScroll += 10;
        }

        int w = panels[focusIndex].width;
        int h = panels[focusIndex].height;
        int x = (Strings.getWidth() - w) >> 1;
        int y = Strings.panelImage.getHeight() - 25 - h + this.maxScroll;

        GameScreen.drawFrame(g, x, y, w, panels[focusIndex].height, 0);
        panels[focusIndex].draw(g, x, y);
        sprites[251].draw(g, x - 2, y + (h >> 1));
        sprites[252].draw(g, x + w + 2, y + (h >> 1));
        if (state != 1002) {
            sprites[250].draw(g, x + (w >> 1), y - 2);
            sprites[249].draw(g, x + (w >> 1), y + h + 2);
        }
        if (state == 1002) {
            return;
        }
        sprites[250].draw(g, x + (w >> 1), y - 2);
        sprites[249].draw(g, x + (w >> 1), y + h + 2);
    }

    /** Returns true while the state is below 1000. */
    public final boolean isInGame() {
        if (gameCheck != checkHash(checkKeys[14]) - checkBase) {
            return false;
        }
        return state < 1000;
    }

    /** Shows one of three messages at random. */
    public static void showRandomMessage() {
        if (gameCheck != checkHash(checkKeys[14]) - checkBase) {
            return;
        }
        // In Java a negative value gives a negative remainder, which matches no case and shows
        // nothing.
        switch (GameScreen.nextRandom() % 3) {
            case 0:
                Strings.pressKey(65556, -1);
                break;
            case 1:
                Strings.pressKey(65557, -1);
                break;
            case 2:
                Strings.pressKey(65558, -1);
                break;
            default:
                break;
        }
    }
}
