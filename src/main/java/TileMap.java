/*
 * Renders a tile map into an off-screen buffer image that wraps, so tiles land at buffer cells
 * modulo its columns and rows. setViewSize must run after tileWidth and tileHeight are set and
 * before drawRegion, since it creates the buffer and its Graphics with one spare tile each way
 * beyond the view. cells holds one tileset index per map cell, and tileStates maps a tile to an
 * animation sequence whose current frame replaces it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    boolean dirty;
    Image buffer;
    private Graphics bufferGraphics;
    int columns;
    int rows;
    int viewWidth;
    int viewHeight;
    byte[] cells;
    int mapColumns;
    int mapRows;
    int offsetX;
    int offsetY;
    Image tileset;
    int tileWidth;
    int tileHeight;
    byte[] tileStates;
    /**
     * Up to 32 animation sequences; a tileStates value n above 0 picks sequence n-1, and animPos
     * holds each sequence's current frame index.
     */
    private byte[][] animFrames = new byte[32][];
    private byte[] animPos = new byte[32];

    public final void setViewSize(final int viewWidth, final int viewHeight) {
        this.dirty = true;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        int columns = viewWidth / this.tileWidth;
        int rows = viewHeight / this.tileHeight;
        if (viewWidth % this.tileWidth != 0) {
            ++columns;
        }
        if (viewHeight % this.tileHeight != 0) {
            ++rows;
        }
        // Example: a 100-pixel view with 16-pixel tiles needs 7 columns, so the buffer gets 8.
        this.columns = columns + 1;
        this.rows = rows + 1;
        this.buffer = Image.createImage(this.columns * this.tileWidth, this.rows * this.tileHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }
    
    /**
     * Draws width by height map tiles from col,row into the buffer, starting at the buffer cell
     * under pixelX,pixelY. Counts are clipped to mapColumns and mapRows.
     */
    final void drawRegion(int pixelX, int pixelY, int col, int row, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        final int startCol = pixelX / this.tileWidth;
        final int startRow = pixelY / this.tileHeight;
        if (col < 0) {
            col = 0;
        }
        if (row < 0) {
            row = 0;
        }
        if (col + width > this.mapColumns) {
            width = this.mapColumns - col;
        }
        if (row + height > this.mapRows) {
            height = this.mapRows - row;
        }
        // cells is row-major, so this is the index of (col, row).
        int rowStart = col + row * this.mapColumns;
        final int tilesPerRow = this.tileset.getWidth() / this.tileWidth;
        int bufRow = startRow;
        for (int i = 0; i < height; ++i) {
            int bufCol = startCol;
            int index = rowStart;
            for (int j = 0; j < width; ++j) {
                // Buffer cells wrap: with 8 columns, buffer column 9 lands on column 1.
                final int destX = bufCol % this.columns * this.tileWidth;
                final int destY = bufRow % this.rows * this.tileHeight;
                int tile = this.cells[index] & 0xFF;
                final byte anim;
                // Animated tiles take their current frame instead
                if ((anim = this.tileStates[tile]) > 0) {
                    tile = (this.animFrames[anim - 1][this.animPos[anim - 1]] & 0xFF);
                }
                // Example: with 10 tiles per tileset row, tile 23 sits at column 3, row 2.
                final int srcX = tile % tilesPerRow * this.tileWidth;
                final int srcY = tile / tilesPerRow * this.tileHeight;
                // Clipping to one cell and shifting the whole tileset copies a single tile.
                this.bufferGraphics.setClip(destX, destY, this.tileWidth, this.tileHeight);
                this.bufferGraphics.drawImage(this.tileset, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
                ++index;
                ++bufCol;
            }
            ++bufRow;
            rowStart += this.mapColumns;
        }
    }
}
