/*
 * Models a grid of bubble slots: it lays out a draw rect and a collision rect for each slot, tests
 * flying projectiles against the roof, the side limits and occupied slots, and snaps a landed shot
 * into the nearest free slot. Landing a shot counts its same-coloured group, and three or more set
 * a pending pop. The next update call removes that group, sends off every bubble no longer linked
 * to row 0, and adds points that takeScore hands out once. A countdown of shots lowers the whole
 * grid one row at a time, and a bubble reaching the last screen row starts a timed, row-by-row
 * overflow that ends with isLost true. update returns true while falling bubbles, explosion
 * effects or the overflow are still running.
 */
package app.codec;

import app.ui.AnimatedSprite;
import app.ui.GameLoop;
import app.ui.ImageSprite;
import app.ui.Rect;
import app.ui.Sprite;
import app.widget.Projectile;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.GameConfig;

/**
 * A board of bubble slots in offset rows: even rows hold GameConfig.gridColumns slots, and odd
 * rows hold one fewer, shifted by oddRowOffset. In the default variant rows stack along y; otherwise
 * they stack along x from right to left.
 */
public class BubbleBoard
{
    /**
     * Indexed [row][column]; each slot holds a draw rect (first), a collision rect (second), the
     * bubble sprite (current) and whether it is occupied (active). Odd rows leave their last
     * column null, so every walk over a row stops one short on odd rows.
     */
    private SlotState[][] cells;
    /**
     * Bubbles cut loose by dropFloating; update advances each one until it stops moving, then
     * detaches it and removes it.
     */
    private Vector movingBubbles;
    private ImageSprite[] rowLabels; // once for each drop
    /**
     * Roof image; detached until the first drop, then moved one rowHeight further with each drop.
     */
    private ImageSprite statusLabel;
    /**
     * Pool of explosion animations shared by all pops; an entry whose attached flag is false is
     * free for acquireEffect to reuse.
     */
    private Vector effects;
    /**
     * True while any pop effect is still playing; set when a pop is resolved and kept true by
     * update until every effect has finished.
     */
    private boolean busy;
    /**
     * Set by markCluster when a landed shot completes a group of three or more; update resolves it
     * on its next call using pendingRow, pendingCol and pendingColor. While it is set, reaching
     * the last row does not start the overflow.
     */
    private boolean popPending;
    private int pendingRow;
    private int pendingCol;
    private int pendingColor;
    /**
     * Size of the group counted for the last landed shot, read by update to score the pop.
     */
    private int clusterSize;
    /**
     * Shots left before the next drop; refilled from computeShotsPerDrop each time it reaches
     * zero.
     */
    private int shotsUntilDrop;
    /**
     * Number of drops so far. Grid indices stay fixed while the rects move, so rowAt, hitTest and
     * the overflow tests add or subtract this value to translate between screen rows and grid
     * rows.
     */
    public int rowsDropped;

    /**
     * True from startOverflow until the overflow animation passes row 0 and sets lost.
     */
    private boolean overflowing;
    /**
     * Next grid row the overflow animation repaints; it counts down from gridRows - 1.
     */
    private int overflowRow;
    /**
     * Value of GameLoop.lastInputTime at the last overflow step, used to space the steps more than
     * 50 apart.
     */
    private long lastDropTime;
    public int getShotsUntilDrop(){return this.shotsUntilDrop;}
    private boolean lost;
    public boolean isLost(){return this.lost;}
    private boolean cleared;
    public boolean isCleared(){return this.cleared;}
    /**
     * Returns the points earned since the last call and resets them, so each point is reported
     * only once.
     */
    public int takeScore(){int s = pendingScore; pendingScore = 0; return s;}
    private GameScreen screen;
    /**
     * Selects the base used by computeShotsPerDrop: 1 when set, 3 otherwise.
     */
    public boolean firstRowShifted;
    private int pendingScore;

    /**
     * Order matters here. The slots must be laid out before placeBubble copies their positions,
     * and shotsUntilDrop is counted from the colours just placed. Ten explosion effects are then
     * created up front: each acquireEffect call attaches the effect it returns, so no call finds a
     * free one and all ten are new. The loop after it detaches them all, which leaves a pool of
     * ten free effects. Finally the grid is lowered initialRows times, as if that many drops had
     * already happened.
     */
    public BubbleBoard(String[] enemyData, GameScreen gameScreen, int initialRows)
    {
        cells = new SlotState[GameConfig.gridRows][GameConfig.gridColumns];
        movingBubbles = new Vector();
        rowLabels = new ImageSprite[GameConfig.gridRows];
        statusLabel = new ImageSprite(GameConfig.roofImagePath);
        effects = new Vector();
        lost = false;
        cleared = false;
        screen = gameScreen;
        firstRowShifted = false;

        // Any variant other than defaultVariant takes the rotated layout.
        if (GameConfig.getInstance().variant == GameConfig.defaultVariant)
            layoutCellsDown();
        else
            layoutCellsUp();

        statusLabel.setX(GameConfig.roofX);
        statusLabel.setY(GameConfig.roofY);
        statusLabel.setFrame(2);
        GameLoop.getCanvas().getSprites().insertSorted(statusLabel);
        // The roof stays detached for now; dropRows attaches it on the first drop.
        statusLabel.setAttached(false);

        for (int i = 0; i < enemyData.length; i++)
        {
            // Each entry holds three single digits: row, column and type. For example, "253"
            // places type 3 at row 2, column 5. The row digit is hexadecimal, so rows 10 and 11
            // are "a" and "b".
            int row  = Integer.parseInt(enemyData[i].substring(0, 1), 16);
            int col  = Integer.parseInt(enemyData[i].substring(1, 2));
            int type = Integer.parseInt(enemyData[i].substring(2, 3));
            placeBubble(row, col, type);
        }

        // Must follow placement, because the count depends on which colours are on the board.
        shotsUntilDrop = computeShotsPerDrop();

        for (int i = 0; i < 10; i++)
            acquireEffect();

        Enumeration e = effects.elements();
        while (e.hasMoreElements())
        {
            AnimatedSprite as = (AnimatedSprite)e.nextElement();
            as.setAttached(false);
        }

        // Each call also raises rowsDropped, and it can start the overflow if a placed bubble ends
        // up on the last screen row.
        for (int i = 0; i < initialRows; i++)
            dropRows();
    }

    /**
     * Removes the roof, the effect pool and the row labels from the canvas sprite list and
     * disposes of them. Bubble sprites still held in cells or movingBubbles are only released from
     * this board's fields. Every field used by the other methods is set to null, so any later call
     * on the board meets null references.
     */
    public void dispose()
    {
        GameLoop.getCanvas().getSprites().remove(statusLabel);
        statusLabel.dispose();
        statusLabel = null;

        Enumeration e = effects.elements();
        while (e.hasMoreElements())
        {
            AnimatedSprite as = (AnimatedSprite)e.nextElement();
            GameLoop.getCanvas().getSprites().remove(as);
            as.dispose();
        }
        effects.removeAllElements();
        effects = null;

        for (int i = 0; i < rowLabels.length; i++)
        {
            if (rowLabels[i] != null)
            {
                GameLoop.getCanvas().getSprites().remove(rowLabels[i]);
                rowLabels[i].dispose();
                rowLabels[i] = null;
            }
        }
        rowLabels = null;

        movingBubbles.removeAllElements();
        movingBubbles = null;

        cells = null;
    }

    /**
     * Shots allowed before the next drop: the number of distinct colours on the board plus a base
     * of 3, or 1 when firstRowShifted is set. With four colours in play this gives 3 + 4 = 7
     * shots, and clearing a colour shortens the next countdown.
     */
    private int computeShotsPerDrop()
    {
        int r = 0;
        boolean[] colors = usedColors();
        for (int i = 0; i < colors.length; i++)
            r += (colors[i] ? 1 : 0);
        int firstRowWidth = (firstRowShifted ? 1 : 3);
        return (r = firstRowWidth + r);
    }

    /**
     * Fills a slot with a fresh sprite of the given type from the screen and aligns it with the
     * slot's draw rect. row must be below gridRows, and col below gridColumns, or below
     * gridColumns - 1 on odd rows; otherwise the slot is null or the index is out of range.
     */
    private void placeBubble(int row, int col, int type)
    {
        cells[row][col].current = screen.acquireSprite(type);
        cells[row][col].current.setX(cells[row][col].first.getX());
        cells[row][col].current.setY(cells[row][col].first.getY());
        cells[row][col].current.setFrame(3);
        cells[row][col].current.setListener(this);
        cells[row][col].active = true;
    }

    /**
     * Entries use the three-character format the constructor parses: hexadecimal row digit,
     * column digit, current frame.
     */
    public String[] saveState()
    {
        int count = countBubbles();
        String[] byteArray = new String[count];
        int current = 0;

        for (int i = 0; i < cells.length; i++)
        {
            boolean even = isEvenRow(i);
            int columns = (even ? GameConfig.gridColumns : (GameConfig.gridColumns - 1));
            for (int j = 0; j < columns; j++)
            {
                if (cells[i][j].active)
                {
                    // Built as the hex row, then the decimal column, then the frame; row 11,
                    // column 4 with frame 2 becomes "b42".
                    byteArray[current++] = String.valueOf(new StringBuffer("").append(Integer.toString(i, 16)).append(j).
                            append(cells[i][j].current.getCurrentFrame()));
                }
            }
        }
        while (current < count - 1)
            byteArray[current++] = "000";
        return byteArray;
    }

    /**
     * Lays out the default variant. Row i sits at gridY + i * rowHeight, and slot j sits at gridX
     * + j * cellWidth, moved right by oddRowOffset on odd rows. Collision rects use the same
     * formula from hitX and hitY with the hit sizes. Odd rows create one slot fewer, so
     * cells[i][gridColumns - 1] stays null there.
     */
    private void layoutCellsDown()
    {
        for (int i = 0; i < cells.length; i++)
        {
            boolean even = isEvenRow(i);
            int columns = (even ? GameConfig.gridColumns : (GameConfig.gridColumns - 1));

            for (int j = 0; j < columns; j++)
            {
                cells[i][j] = new SlotState();
                if (even)
                {
                    // Row 1, column 2 (odd) lands at x = gridX + oddRowOffset + 2 * cellWidth
                    // and y = gridY + rowHeight.
                    cells[i][j].first = new Rect(GameConfig.gridX + j * GameConfig.cellWidth,
                            GameConfig.gridY + i * GameConfig.rowHeight, GameConfig.bubbleWidth,
                            GameConfig.bubbleHeight);
                    cells[i][j].second = new Rect(GameConfig.hitX + j * GameConfig.cellWidth,
                            GameConfig.hitY + i * GameConfig.rowHeight, GameConfig.hitWidth,
                            GameConfig.hitHeight);
                }
                else
                {
                    cells[i][j].first = new Rect(GameConfig.gridX + (GameConfig.oddRowOffset + (j * GameConfig.cellWidth)),
                            GameConfig.gridY + i * GameConfig.rowHeight, GameConfig.bubbleWidth,
                            GameConfig.bubbleHeight);
                    cells[i][j].second = new Rect(GameConfig.hitX + (GameConfig.oddRowOffset + (j * GameConfig.cellWidth)),
                            GameConfig.hitY + i * GameConfig.rowHeight, GameConfig.hitWidth,
                            GameConfig.hitHeight);
                }
            }
        }
    }

    /**
     * Lays out the rotated variant. The row index runs along x from the right, at gridX +
     * (gridRows - i - 1) * rowHeight, and the column index runs down y, at gridY + j * cellWidth
     * plus oddRowOffset on odd rows. With gridRows 12, row 11 sits at gridX itself.
     */
    private void layoutCellsUp()
    {
        for (int i = 0; i < cells.length; i++)
        {
            boolean even = isEvenRow(i);
            int columns = (even ? GameConfig.gridColumns : (GameConfig.gridColumns - 1));

            for (int j = 0; j < columns; j++)
            {
                cells[i][j] = new SlotState();
                if (even)
                {
                    // Row 0 sits farthest right, at gridX + (gridRows - 1) * rowHeight;
                    // columns run along y.
                    cells[i][j].first = new Rect(GameConfig.gridX + (GameConfig.gridRows - i - 1) * GameConfig.rowHeight,
                            GameConfig.gridY + j * GameConfig.cellWidth, GameConfig.bubbleWidth,
                            GameConfig.bubbleHeight);
                    cells[i][j].second = new Rect(GameConfig.hitX + (GameConfig.gridRows - i - 1) * GameConfig.rowHeight,
                            GameConfig.hitY + j * GameConfig.cellWidth, GameConfig.hitWidth,
                            GameConfig.hitHeight);
                }
                else
                {
                    cells[i][j].first = new Rect(GameConfig.gridX + (GameConfig.gridRows - i - 1) * GameConfig.rowHeight,
                            GameConfig.gridY + (GameConfig.oddRowOffset + (j * GameConfig.cellWidth)), GameConfig.bubbleWidth,
                            GameConfig.bubbleHeight);
                    cells[i][j].second = new Rect(GameConfig.hitX + (GameConfig.gridRows - i - 1) * GameConfig.rowHeight,
                            GameConfig.hitY + (GameConfig.oddRowOffset + (j * GameConfig.cellWidth)), GameConfig.hitWidth,
                            GameConfig.hitHeight);
                }
            }
        }
    }

    /**
     * Maps a screen point to a grid row by inverting the layout formula for the current variant.
     * In the default layout, y = gridY + 5 * rowHeight + 3 with rowsDropped 2 gives 5 - 2 = 3.
     * Integer division truncates toward zero, so a point a few pixels above gridY still yields 0
     * before the drop offset is applied.
     */
    private int rowAt(int x, int y)
    {
        int row = 0;
        if (GameConfig.getInstance().variant == GameConfig.rotatedVariant)
            row = (GameConfig.gridRows - ((x - GameConfig.gridX) / GameConfig.rowHeight) - 1);
        else
            row = ((y - GameConfig.gridY) / GameConfig.rowHeight);
        // Each drop shifts every rect by rowHeight, so subtracting rowsDropped maps a screen
        // position back to a grid row. The result can be negative or past the last row; callers
        // bounds-check before indexing.
        row += -rowsDropped;
        return row;
    }

    /**
     * Inverts the column part of the layout. The in-row axis is y in the rotated variant and x
     * otherwise, and odd rows remove oddRowOffset first. The row passed in may be out of range;
     * only its parity is used here.
     */
    private int columnAt(int x, int y, int row)
    {
        int col = 0;
        if (GameConfig.getInstance().variant == GameConfig.rotatedVariant)
        {
            // The half-slot offset oddRowOffset is removed first for odd rows; parity is taken from
            // the grid row after rowsDropped is subtracted.
            if (isEvenRow(row))
                col = ((y - GameConfig.gridY) / GameConfig.cellWidth);
            else
                col = ((y - GameConfig.gridY - GameConfig.oddRowOffset) / GameConfig.cellWidth);
        }
        else
        {
            if (isEvenRow(row))
                col = ((x - GameConfig.gridX) / GameConfig.cellWidth);
            else
                col = ((x - GameConfig.gridX - GameConfig.oddRowOffset) / GameConfig.cellWidth);
        }
        return col;
    }

    /**
     * Settles a shot that has stopped. rowAt and columnAt give a first guess, and the nine slots
     * around it are searched for the free one whose draw rect is nearest by chebyshevDistance.
     * When lostInFlight is true, the sprite is only aligned to that slot and the board is
     * unchanged. Otherwise the slot takes the shot, its group is counted, and then either the
     * overflow starts or the drop countdown advances.
     */
    public void landShot(Projectile shot, boolean lostInFlight)
    {
        Rect rc = shot.toRect();
        int x = rc.getX();
        int y = rc.getY();
        int width = rc.getWidth();
        int height = rc.getHeight();
        int row = rowAt(x, y);
        int col = columnAt(x, y, row);

        // snap the projectile rect to the nearest empty cell
        int sq = 100;
        int aRow = 0;
        int aCol = 0;
        for (int i = -1; i <= 1; i++)
            if (row + i >= 0 && row + i < cells.length)
            {
                int columns = cells[row + i].length;
                boolean even = isEvenRow(row + i);
                if (!even) columns--;
                for (int j = -1; j <= 1; j++)
                    if (col + j >= 0 && col + j < columns && !cells[row + i][col + j].active)
                        if (cells[row + i][col + j].first.chebyshevDistance(rc) < sq)
                        {
                            aRow = row + i;
                            aCol = col + j;
                            sq = cells[row + i][col + j].first.chebyshevDistance(rc);
                        }
            }

        shot.setX(cells[aRow][aCol].first.getX());
        shot.setY(cells[aRow][aCol].first.getY());

        if (!lostInFlight)
        {
            // The shot sprite becomes the slot's bubble, so its current frame is the colour that
            // markCluster and usedColors read.
            cells[aRow][aCol].active = true;
            cells[aRow][aCol].current = shot;
            markCluster(aRow, aCol);

            // Tests the landed grid row against the last screen row after the drops so far. With
            // gridRows 12 and rowsDropped 2, a shot at grid row 9 gives 11 >= 11 and starts the
            // overflow. When the overflow starts, the countdown is left alone; if a pop is
            // pending, the overflow is skipped and the countdown advances instead.
            boolean pastRow = ((aRow + rowsDropped) >= (GameConfig.gridRows - 1));
            if (pastRow && !popPending)
                startOverflow();
            else
            {
                shotsUntilDrop--;
                if (shotsUntilDrop == 0)
                {
                    // Refilled before dropRows, so the next countdown reflects the colours on the
                    // board at this moment.
                    shotsUntilDrop = computeShotsPerDrop();
                    dropRows();
                }
            }
        }
    }

    /**
     * Counts the occupied slots; update uses a zero result to set cleared.
     */
    private int countBubbles()
    {
        int count = 0;
        for (int row = 0; row < cells.length; row++)
        {
            int columns = cells[row].length;
            boolean even = isEvenRow(row);
            if (!even) columns--;

            for (int col = 0; col < columns; col++)
                count += (cells[row][col].active ? 1 : 0);
        }
        return count;
    }

    /**
     * Begins the losing animation at the last grid row; update repaints one row per step from
     * there up to row 0.
     */
    private void startOverflow()
    {
        overflowing = true;
        overflowRow = (GameConfig.gridRows - 1);
        lastDropTime = GameLoop.lastInputTime;
    }

    /**
     * Lowers the board one row. Every slot rect and every occupied sprite shifts by rowHeight,
     * down in the default layout and left in the rotated one. The roof follows, and a curtain
     * label fills the row it leaves. wipe records whether any occupied slot now sits at or past
     * the last screen row; that starts the overflow unless a pop is pending.
     */
    private void dropRows()
    {
        boolean wipe = false;

        // The counter is raised before the loop so the overflow test (row + rowsDropped) uses the
        // offset after this drop. Grid indices never change; only the rects and bubble sprites
        // move by rowHeight.
        rowsDropped++;

        // move all the sprites down one row
        for (int row = 0; row < cells.length; row++)
        {
            int columns = cells[row].length;
            boolean even = isEvenRow(row);
            if (!even) columns--;

            for (int col = 0; col < columns; col++)
            {
                if (GameConfig.getInstance().variant == GameConfig.defaultVariant)
                {
                    cells[row][col].first.setY(cells[row][col].first.getY() + GameConfig.rowHeight);
                    cells[row][col].second.setY(cells[row][col].second.getY() + GameConfig.rowHeight);
                    if (cells[row][col].active)
                    {
                        // With gridRows 12, after the third drop any bubble in grid row 8 or below
                        // gives 8 + 3 >= 11.
                        wipe |= ((row + rowsDropped) >= (GameConfig.gridRows - 1));
                        cells[row][col].current.setY(cells[row][col].first.getY());
                    }
                }
                else
                {
                    cells[row][col].first.setX(cells[row][col].first.getX() - GameConfig.rowHeight);
                    cells[row][col].second.setX(cells[row][col].second.getX() - GameConfig.rowHeight);
                    if (cells[row][col].active)
                    {
                        wipe |= ((row + rowsDropped) >= (GameConfig.gridRows - 1));
                        cells[row][col].current.setX(cells[row][col].first.getX());
                    }
                }
            }
        }

        // move the roof sprite down one row
        if (GameConfig.getInstance().variant == GameConfig.defaultVariant)
        {
            // Attaching happens only once, on the first drop; later drops just move the roof.
            if (rowsDropped == 1)
                statusLabel.setAttached(true);

            // After the third drop rowsDropped is 3, so the roof sits at curtainY + 2 * rowHeight.
            statusLabel.setY(GameConfig.curtainY + (rowsDropped - 1) * GameConfig.rowHeight);

            // add a curtain sprite for the previous row
            if (rowsDropped - 1 > 0)
            {
                // Labels start on the second drop, at index rowsDropped - 2. The third drop fills
                // index 1 at curtainY + rowHeight, just above the roof. rowLabels has gridRows
                // entries, so the index stays in range while rowsDropped is at most gridRows + 1.
                rowLabels[(rowsDropped - 2)] = new ImageSprite(GameConfig.curtainImagePath);
                rowLabels[(rowsDropped - 2)].setX(GameConfig.curtainX);
                rowLabels[(rowsDropped - 2)].setY((GameConfig.curtainY + (rowsDropped - 2) * GameConfig.rowHeight));
                rowLabels[(rowsDropped - 2)].setFrame(1);

                GameLoop.getCanvas().getSprites().insertSorted(rowLabels[(rowsDropped - 2)]);
                rowLabels[(rowsDropped - 2)].setAttached(true);
            }
        }
        else
        {
            if (rowsDropped == 1)
                statusLabel.setAttached(true);

            // The rotated roof moves left: after the third drop it is at curtainX - 3 * rowHeight,
            // and the label created below for index 1 is at curtainX - 2 * rowHeight.
            statusLabel.setX((GameConfig.curtainX - rowsDropped * GameConfig.rowHeight));

            // add a curtain sprite for the previous row
            if (rowsDropped - 1 > 0)
            {
                rowLabels[(rowsDropped - 2)] = new ImageSprite(GameConfig.curtainImagePath);
                rowLabels[(rowsDropped - 2)].setX((GameConfig.curtainX - ((rowsDropped - 1) * GameConfig.rowHeight)));
                rowLabels[(rowsDropped - 2)].setY(GameConfig.curtainY);
                rowLabels[(rowsDropped - 2)].setFrame(1);

                GameLoop.getCanvas().getSprites().insertSorted(rowLabels[(rowsDropped - 2)]);
                rowLabels[(rowsDropped - 2)].setAttached(true);
            }
        }

        if (wipe && !popPending)
            startOverflow();
    }

    /**
     * Counts the same-coloured group joined to the landed slot, taking the bubble's current frame
     * as its colour. Only groups of three or more set a pending pop, and the slot, colour and size
     * are kept so update can pop from the same start. clusterSize is overwritten on every call,
     * even for smaller groups.
     */
    private void markCluster(int row, int col)
    {
        int type = cells[row][col].current.getCurrentFrame();
        // A fresh array of visit marks for each call, so each group is counted from scratch.
        boolean[][] marked = new boolean[GameConfig.gridRows][GameConfig.gridColumns];
        clusterSize = countCluster(row, col, type, marked);

        if (clusterSize > 2)
        {
            popPending = true;
            pendingRow = row;
            pendingCol = col;
            pendingColor = type;
        }
    }

    /**
     * Finds bubbles no longer linked to row 0 and sends them off the board. markAttached marks
     * every occupied slot reachable from row 0. Each occupied slot left unmarked is counted, its
     * sprite is started moving and queued in movingBubbles, and the slot is emptied. Returns how
     * many bubbles fell.
     */
    private int dropFloating()
    {
        int score = 0;
        boolean[][] attached = new boolean[GameConfig.gridRows][GameConfig.gridColumns];
        // Row 0 is even and full width, so every column index is valid; slots already marked are
        // skipped so no walk is repeated.
        for (int i = 0; i < GameConfig.gridColumns; i++)
            if (!attached[0][i])
                markAttached(0, i, attached);

        for (int i = 0; i < cells.length; i++)
        {
            int columns = (isEvenRow(i) ? cells[i].length : (cells[i].length - 1));
            for (int j = 0; j < columns; j++)
                if (cells[i][j].active && !attached[i][j])
                {
                    score++;
                    Sprite shot = cells[i][j].current;
                    // In the rotated layout the bubble moves toward smaller x, given the distance
                    // -getX() to the left edge. In the default layout it moves down, given the
                    // distance from its bottom edge to the canvas height.
                    if (GameConfig.getInstance().variant == GameConfig.rotatedVariant)
                        shot.startMove(50, -GameConfig.bubbleSpeed, 0, -shot.getX(), 0);
                    else
                        shot.startMove(50, 0, GameConfig.bubbleSpeed, 0,
                                ((Canvas)GameLoop.getCanvas()).getHeight() - (shot.getY() + shot.getHeight()));
                    movingBubbles.addElement(shot);
                    cells[i][j].active = false;
                    cells[i][j].current = null;
                }
        }
        return score;
    }

    /**
     * Depth-first walk over occupied slots; an empty slot stops the walk and stays unmarked.
     * Because odd rows are shifted by half a slot, the neighbours above and below depend on
     * parity. Slot col of an even row touches columns col - 1 and col of the odd rows next to it.
     * Slot col of an odd row touches columns col and col + 1 of the even rows next to it. For
     * example, even row 2 column 3 touches row 3 columns 2 and 3.
     */
    private void markAttached(int row, int col, boolean[][] marked)
    {
        if (cells[row][col].active)
        {
            marked[row][col] = true;
            if (isEvenRow(row))
            {
                if (row + 1 < cells.length)
                {
                    if (col > 0 && !marked[row + 1][col - 1]) // down left
                        markAttached(row + 1, col - 1, marked);
                    // The bound is length - 1 because the odd row below has one slot fewer, so col
                    // must stay below gridColumns - 1.
                    if (col < (cells[row + 1].length - 1) && !marked[row + 1][col]) // down right
                        markAttached(row + 1, col, marked);
                }
                if (col > 0 && !marked[row][col - 1]) // left
                    markAttached(row, col - 1, marked);
                // In an even row, col + 1 may reach gridColumns - 1, the last slot created there.
                if (col < (cells[row].length - 1) && !marked[row][col + 1]) // right
                    markAttached(row, col + 1, marked);
                if (row > 0)
                {
                    if (col > 0 && !marked[row - 1][col - 1]) // up left
                        markAttached(row - 1, col - 1, marked);
                    if (col < (cells[row - 1].length - 1) && !marked[row - 1][col]) // up right
                        markAttached(row - 1, col, marked);
                }
            }
            else // odd row
            {
                if (row + 1 < cells.length)
                {
                    // Even rows are full width, so col and col + 1 both exist for any odd-row col
                    // up to gridColumns - 2; no bound check is needed.
                    if (!marked[row + 1][col]) // down left
                        markAttached(row + 1, col, marked);
                    if (!marked[row + 1][col + 1]) // down right
                        markAttached(row + 1, col + 1, marked);
                }
                if (col > 0 && !marked[row][col - 1]) // left
                    markAttached(row, col - 1, marked);
                // An odd row's last slot is gridColumns - 2, so col + 1 must stay below
                // cells[row].length - 1.
                if (col + 1 < (cells[row].length - 1) && !marked[row][col + 1]) // right
                    markAttached(row, col + 1, marked);
                if (row > 0)
                {
                    if (!marked[row - 1][col]) // up left
                        markAttached(row - 1, col, marked);
                    if (!marked[row - 1][col + 1]) // up right
                        markAttached(row - 1, col + 1, marked);
                }
            }
        }
    }

    /**
     * Removes the group of color that contains (row, col), spreading by the same parity rules as
     * markAttached. Each removed bubble gets a pooled explosion played at its slot, and its sprite
     * is detached. The slot is emptied before the recursion, so revisiting it stops at the active
     * test and the walk ends without any marks array.
     */
    private void popColor(int row, int col, int color)
    {
        if (cells[row][col].active && cells[row][col].current.getCurrentFrame() == color)
        {
            AnimatedSprite effect = acquireEffect();
            effect.setX(cells[row][col].first.getX());
            effect.setY(cells[row][col].first.getY());
            effect.play(false, 1, 100);
            cells[row][col].current.setAttached(false);
            cells[row][col].active = false;
            cells[row][col].current = null;

            // spread to the neighbouring cells
            if (isEvenRow(row))
            {
                if (row + 1 < cells.length)
                {
                    if (col > 0)
                        popColor(row + 1, col - 1, color); // down left
                    if (col < cells[row + 1].length - 1)
                        popColor(row + 1, col, color); // down right
                }
                if (col > 0)
                    popColor(row, col - 1, color); // left
                if (col < cells[row].length - 1)
                    popColor(row, col + 1, color); // right
                if (row > 0)
                {
                    if (col > 0)
                        popColor(row - 1, col - 1, color); // up left
                    if (col < cells[row - 1].length - 1)
                        popColor(row - 1, col, color); // up right
                }
            }
            else // odd row algorithm
            {
                if (row + 1 < cells.length)
                {
                    // No bound checks here: an even row has a slot at col + 1 whenever col is a
                    // valid odd-row index.
                    popColor(row + 1, col, color); // down left
                    popColor(row + 1, col + 1, color); // down right
                }
                if (col > 0)
                    popColor(row, col - 1, color); // left
                if (col + 1 < cells[row].length - 1)
                    popColor(row, col + 1, color); // right
                if (row > 0)
                {
                    popColor(row - 1, col, color); // up left
                    popColor(row - 1, col + 1, color); // up right
                }
            }
        }
    }

    /**
     * Hands out the first detached effect in the pool. When all effects are in use, it creates a
     * new one, registers it with the canvas and adds it to the pool. The returned effect is
     * attached, which reserves it until update detaches it after its animation ends.
     */
    private AnimatedSprite acquireEffect()
    {
        AnimatedSprite found = null;
        Enumeration e = effects.elements();
        while (e.hasMoreElements())
        {
            AnimatedSprite as = (AnimatedSprite)e.nextElement();
            if (!as.isAttached())
            {
                found = as;
                break;
            }
        }
        if (found == null)
        {
            found = new AnimatedSprite(GameConfig.explosionImagePath, GameConfig.explosionFrameCount,
                    GameConfig.explosionWidth, GameConfig.explosionHeight, AnimatedSprite.END_HIDE);
            found.setFrame(4);
            GameLoop.getCanvas().getSprites().insertSorted(found);
            effects.addElement(found);
        }
        found.setAttached(true);
        return found;
    }

    /**
     * Same walk as popColor, but it changes nothing. marked stops double counting, so the result
     * is the number of distinct same-coloured occupied slots connected to the start. A start slot
     * that is empty, already marked or of another colour gives 0.
     */
    private int countCluster(int row, int col, int type, boolean[][] marked)
    {
        int count = 0;
        if (cells[row][col].active && cells[row][col].current.getCurrentFrame() == type && !marked[row][col])
        {
            // spread to the neighbouring cells
            marked[row][col] = true;
            count++;
            if (isEvenRow(row))
            {
                if (row + 1 < cells.length)
                {
                    if (col > 0)
                        count += countCluster(row + 1, col - 1, type, marked); // down left
                    if (col < cells[row + 1].length - 1)
                        count += countCluster(row + 1, col, type, marked); // down right
                }
                if (col > 0)
                    count += countCluster(row, col - 1, type, marked); // left
                if (col < cells[row].length - 1)
                    count += countCluster(row, col + 1, type, marked); // right
                if (row > 0)
                {
                    if (col > 0)
                        count += countCluster(row - 1, col - 1, type, marked); // up left
                    if (col < cells[row - 1].length - 1)
                        count += countCluster(row - 1, col, type, marked); // up right
                }
            }
            else // odd row algorithm
            {
                if (row + 1 < cells.length)
                    count += countCluster(row + 1, col, type, marked) +
                            countCluster(row + 1, col + 1, type, marked); // down
                if (col > 0)
                    count += countCluster(row, col - 1, type, marked); // left
                if (col + 1 < cells[row].length - 1)
                    count += countCluster(row, col + 1, type, marked); // right
                if (row > 0)
                    count += countCluster(row - 1, col, type, marked) +
                            countCluster(row - 1, col + 1, type, marked); // up
            }
        }
        return count;
    }

    /**
     * For the negative rows rowAt can return, Java's % gives -1 on odd values, which still differs
     * from 0, so the parity stays correct.
     */
    private boolean isEvenRow(int row)
    {
        return ((row % 2) == 0);
    }

    /**
     * Returns 1 past the boundary that advances by rowHeight per drop, 3 or 4 past the limits on
     * the other axis, 2 when touching the collision rect of a nearby bubble, and 0 otherwise.
     */
    public int hitTest(Rect rc)
    {
        int x = rc.getX();
        int y = rc.getY();
        int width = rc.getWidth();
        int height = rc.getHeight();

        if (GameConfig.getInstance().variant == GameConfig.rotatedVariant)
        {
            // The rotated roof sits at large x and moves left by rowHeight per drop; with
            // rowsDropped 2 the limit is roofLimit - 2 * rowHeight.
            if (x > (GameConfig.roofLimit - (rowsDropped * GameConfig.rowHeight)))
                return 0x01;
            else if (y < GameConfig.wallMin)
                return 0x03;
            else if (y > GameConfig.wallMax)
                return 0x04;
        }
        else
        {
            // The default roof moves down: after 2 drops, anything above roofLimit + 2 * rowHeight
            // reports 1.
            if (y < (GameConfig.roofLimit + (rowsDropped * GameConfig.rowHeight)))
                return 0x01;
            else if (x < GameConfig.wallMin)
                return 0x03;
            else if (x > GameConfig.wallMax)
                return 0x04;
        }

        int hitRow = rowAt(x, y);
        int hitCol = columnAt(x, y, hitRow);

        for (int i = -1; i <= 1; i++)
            if (hitRow + i >= 0 && hitRow + i < cells.length)
            {
                int columns = cells[hitRow + i].length;
                boolean even = isEvenRow(hitRow + i);
                if (!even) columns--;
                for (int j = -1; j <= 1; j++)
                    if (hitCol + j >= 0 && hitCol + j < columns && cells[hitRow + i][hitCol + j].active)
                    {
                        if (cells[hitRow + i][hitCol + j].second.intersects(rc))
                            return 0x02;
                    }
            }
        return 0x00;
    }

    /**
     * Advances one frame. Falling bubbles move first, then a pending pop is resolved, then the
     * effects animate, and last the overflow steps.
     */
    public boolean update()
    {
        // Walked by index, so a removal does not skip the bubble that moves into its place.
        for (int i = 0; i < movingBubbles.size(); i++)
        {
            Sprite shot = (Sprite)movingBubbles.elementAt(i);
            shot.update();
            if (!shot.isMoving())
            {
                shot.setAttached(false);
                movingBubbles.removeElementAt(i--);
            }
        }

        if (popPending)
        {
            busy = true;
            // The group scores 3 plus twice the square of its extra bubbles: a group of 3 scores
            // 3, a group of 5 scores 3 + 2 * 2 * 2 = 11, and a group of 6 scores 3 + 9 * 2 = 21.
            // Each floating bubble dropped afterwards adds 1.
            pendingScore += 3 + ((clusterSize - 3) * (clusterSize - 3) * 2);
            // popColor must run before dropFloating, because bubbles become floating only once the
            // group is gone.
            popColor(pendingRow, pendingCol, pendingColor);
            pendingScore += dropFloating();
            popPending = false;
            // Checked after the falling bubbles have left the grid, so they do not count.
            cleared = (countBubbles() == 0);
        }

        // busy was set by the pop above, or by an earlier frame that still had an effect playing.
        if (busy)
        {
            busy = false;

            Enumeration e = effects.elements();
            while (e.hasMoreElements())
            {
                AnimatedSprite anim = (AnimatedSprite)e.nextElement();
                if (anim.isPlaying())
                {
                    anim.animate();
                    // A finished effect is detached, which returns it to the pool for
                    // acquireEffect.
                    if (!anim.isPlaying())
                        anim.setAttached(false);
                    busy |= anim.isPlaying();
                }
            }
        }

        if (overflowing)
        {
            long delta = GameLoop.lastInputTime - lastDropTime;
            // A step happens only when more than 50 units of GameLoop.lastInputTime have passed
            // since the last one.
            if (delta > 50)
            {
                lastDropTime = GameLoop.lastInputTime;
                int columns = cells[overflowRow].length;
                boolean even = isEvenRow(overflowRow);
                if (!even) columns--;
                for (int i = 0; i < columns; i++)
                    if (cells[overflowRow][i].active)
                        cells[overflowRow][i].current.setCurrentFrame(7);
                // With gridRows 12, rows are repainted from 11 down to 0, twelve steps in all;
                // only after row 0 does lost become true and the overflow end.
                overflowRow--;
                if (overflowRow < 0)
                {
                    overflowing = false;
                    lost = true;
                }
            }
        }

        return (movingBubbles.size() > 0 || busy || overflowing);
    }

    /**
     * Flags each colour present, indexed by the bubble's current frame, so frames must lie in 0 to
     * 6 to fit the seven entries. computeShotsPerDrop counts the true entries.
     */
    public boolean[] usedColors()
    {
        boolean[] found = new boolean[7];
        for (int row = 0; row < cells.length; row++)
        {
            int columns = cells[row].length;
            boolean even = isEvenRow(row);
            if (!even) columns--;
            for (int col = 0; col < columns; col++)
                if (cells[row][col].active)
                    found[cells[row][col].current.getCurrentFrame()] = true;
        }
        return found;
    }
}
