package app.codec;

import app.ui.AnimatedSprite;
import app.ui.BitmapText;
import app.ui.FormData;
import app.ui.ImageSprite;
import app.ui.MainCanvas;
import app.ui.MenuController;
import app.widget.NeedleView;
import app.widget.Projectile;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.GameConfig;

/**
 * The gameplay screen.
 * UP/LEFT raise and DOWN/RIGHT lower the value shown by the needle.
 * FIRE launches the loaded bubble.
 */
public class GameScreen extends MenuController {
    /**
     * States as createModel drives them: 1 waits for aiming and FIRE, 2 runs one shot, 3 and 4
     * blink a label for a while before returning a result, and 5 and 6 return a result on the next
     * call.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAILED = 4;
    private static final int STATE_DONE = 5;
    private static final int STATE_QUIT = 6;

    private int state;
    private ImageSprite menuPanel = null;
    private Vector sprites = null;
    private Projectile rightLane = null;
    private Projectile leftLane = null;
    private Projectile centerLane = null;
    private boolean firstFrame = true;
    private NeedleView needle = null;
    /**
     * speed is the needle angle. It starts at 90, and a step is applied only while the value
     * before the step is below 170 (up) or above 10 (down).
     */
    private int speed;
    private BitmapText timeLabel = null;
    private BitmapText scoreLabel = null;
    private int distance;
    private BubbleBoard runner = null;
    private Random random = new Random();
    private AnimatedSprite progressBar = null;
    private long lastTapTime = 0;
    private int blinkPhase;
    private boolean alertShown;
    private boolean finished;
    private ImageSprite hintLabel = null;
    private FormData okKey = null;
    private FormData cancelKey = null;
    private ImageSprite warningLabel = null;
    private long failTime;
    private long timer;
    private boolean blinkOn = false;
    private ImageSprite startLabel = null;
    private long startTime;
    private long lastInputTime;

    public GameScreen(int id) {
        super(id);
    }

    /**
     * Code 1 with key 2 or 9 only sets state 5 or 6; createModel turns that into a result. Code 1
     * with key 5 returns cancelKey, and code 2 on cancelKey returns okKey.
     */
    public FormData mapSoftKey(FormData entry, int code, int key) {
        FormData result = null;
        if (code == 1) {
            switch (key) {
            case 2:
                state = 5;
                break;
            case 5:
                result = cancelKey;
                break;
            case 9:
                state = 6;
                break;
            }
        } else if (code == 2 && entry == cancelKey) {
            result = okKey;
        }
        return result;
    }

    public void onItemSelected(int value) {
        // -6 and -7 are the soft keys
        if (value != -6 && value != -7) {
            int action = ((Canvas) MainCanvas.getCanvas()).getGameAction(value);
            // FIRE counts only in state 1, so pressing it again while a shot runs does nothing.
            if (action == 8 && state == 1) {
                // FIRE pressed - launch the loaded bubble
                progressBar.play(false, 1, 60);
                // The loaded bubble becomes the shot. leftLane then takes the waiting bubble,
                // which state 2 slides to the launcher.
                centerLane = leftLane;
                centerLane.launch(speed, 50, GameConfig.getInstance().BUBBLE_SIZE, false);
                finished = false;
                // After this, leftLane and rightLane point to the same Projectile until state 2
                // finishes and picks a new rightLane.
                leftLane = rightLane;
                state = 2;
            }
            if (action == 1 || action == 2) {
                // UP or LEFT = speed up
                lastInputTime = MainCanvas.lastInputTime;
                speedUp(GameConfig.getInstance().MAX_BUBBLES);
            } else if (action == 6 || action == 5) {
                // DOWN or RIGHT = slow down
                lastInputTime = MainCanvas.lastInputTime;
                slowDown(GameConfig.getInstance().MAX_BUBBLES);
            }
        } else {
            // The soft keys open the okKey menu whatever the state.
            showMenu(okKey);
        }
    }

    public void onModelReady(Object data) {
        CodeTable arg = (CodeTable) data;
        menuPanel = new ImageSprite(GameConfig.getInstance().BG_IMAGE);
        sprites = new Vector();
        runner = new BubbleBoard(arg.values, this, arg.byteOffset);
        runner.firstRowShifted = arg.forEnabled;
        speed = 90;
        needle = new NeedleView();
        needle.setX(GameConfig.getInstance().NEEDLE_X);
        needle.setY(GameConfig.getInstance().NEEDLE_Y);
        needle.setWidth(GameConfig.getInstance().CELL_SIZE);
        needle.setHeight(GameConfig.getInstance().GRID_SIZE);
        needle.setAngle(speed);
        needle.setFrame(2);
        timeLabel = new BitmapText(
                GameConfig.getInstance().FONT_LARGE,
                GameConfig.getInstance().FONT_CHARS,
                GameConfig.getInstance().FONT_GAP_X,
                GameConfig.getInstance().FONT_GAP_Y,
                GameConfig.getInstance().FONT_CHAR_WIDTH,
                GameConfig.getInstance().FONT_CHAR_HEIGHT,
                GameConfig.getInstance().FONT_COLUMNS,
                0,
                GameConfig.getInstance().FONT_COLOR);
        timeLabel.setX(GameConfig.getInstance().TIMER_X);
        timeLabel.setY(GameConfig.getInstance().TIMER_Y);
        timeLabel.setFrame(2);
        // Pads to two digits, e.g. 7 becomes "07".
        timeLabel.setText(arg.caseIndex < 10 ? "0" + arg.caseIndex : "" + arg.caseIndex);
        scoreLabel = new BitmapText(
                GameConfig.getInstance().FONT_SMALL,
                GameConfig.getInstance().FONT_SMALL_CHARS,
                GameConfig.getInstance().FONT_SMALL_GAP_X,
                GameConfig.getInstance().FONT_SMALL_GAP_Y,
                GameConfig.getInstance().FONT_SMALL_CHAR_WIDTH,
                GameConfig.getInstance().FONT_SMALL_CHAR_HEIGHT,
                GameConfig.getInstance().FONT_SMALL_COLUMNS,
                0,
                GameConfig.getInstance().FONT_COLOR);
        scoreLabel.setX(GameConfig.getInstance().SCORE_X);
        scoreLabel.setY(GameConfig.getInstance().SCORE_Y);
        scoreLabel.setFrame(2);
        distance = arg.ifIndex;
        updateScoreLabel();
        progressBar = new AnimatedSprite(
                GameConfig.getInstance().ROPE_IMAGE,
                GameConfig.getInstance().ROPE_WIDTH,
                GameConfig.getInstance().ROPE_HEIGHT,
                GameConfig.getInstance().ROPE_FRAME_COUNT,
                1);
        progressBar.setX(GameConfig.getInstance().LAUNCHER_X);
        progressBar.setY(GameConfig.getInstance().LAUNCHER_Y);
        progressBar.setFrame(3);
        hintLabel = new ImageSprite(GameConfig.getInstance().BASE_IMAGE);
        hintLabel.setX(GameConfig.getInstance().BASE_X);
        hintLabel.setY(GameConfig.getInstance().BASE_Y);
        hintLabel.setFrame(50);
        warningLabel = new ImageSprite(GameConfig.getInstance().WARN_IMAGE);
        warningLabel.setX(GameConfig.getInstance().BASE_OVERLAY_X);
        warningLabel.setY(GameConfig.getInstance().BASE_OVERLAY_Y);
        warningLabel.setFrame(5);
        startLabel = new ImageSprite(GameConfig.getInstance().SPEED_IMAGE);
        startLabel.setX(GameConfig.getInstance().HUD_X);
        startLabel.setY(GameConfig.getInstance().HUD_Y);
        startLabel.setFrame(5);
        MainCanvas.getCanvas().getInstance().addSprite(menuPanel);
        menuPanel.setAttached(true);
        MainCanvas.getCanvas().getInstance().addSprite(needle);
        needle.setAttached(true);
        MainCanvas.getCanvas().getInstance().addSprite(timeLabel);
        timeLabel.setAttached(true);
        MainCanvas.getCanvas().getInstance().addSprite(scoreLabel);
        scoreLabel.setAttached(true);
        MainCanvas.getCanvas().getInstance().addSprite(progressBar);
        progressBar.setAttached(true);
        MainCanvas.getCanvas().getInstance().addSprite(hintLabel);
        hintLabel.setAttached(true);
        MainCanvas.getCanvas().getInstance().addSprite(warningLabel);
        MainCanvas.getCanvas().getInstance().addSprite(startLabel);

        // Load initial bubbles
        leftLane = pickRandom(runner.usedColors());
        leftLane.setX(GameConfig.getInstance().LAUNCHER_POS_X);
        leftLane.setY(GameConfig.getInstance().LAUNCHER_POS_Y);
        rightLane = pickRandom(runner.usedColors());
        rightLane.setX(GameConfig.getInstance().HERO_POS_X);
        rightLane.setY(GameConfig.getInstance().HERO_POS_Y);

        okKey = MenuFactory.newGameMenu();
        cancelKey = MenuFactory.helpMenu();
        // Clears keys pressed before this screen so they do not fire or steer on the first frame.
        MainCanvas.clearKeys();
        state = 1;
    }

    public void onExit() {
        MainCanvas.getCanvas().getInstance().removeSprite(menuPanel);
        menuPanel.dispose();
        menuPanel = null;
        MainCanvas.getCanvas().getInstance().removeSprite(needle);
        needle.dispose();
        needle = null;
        MainCanvas.getCanvas().getInstance().removeSprite(timeLabel);
        timeLabel.dispose();
        timeLabel = null;
        MainCanvas.getCanvas().getInstance().removeSprite(scoreLabel);
        scoreLabel.dispose();
        scoreLabel = null;
        MainCanvas.getCanvas().getInstance().removeSprite(progressBar);
        progressBar.dispose();
        progressBar = null;
        MainCanvas.getCanvas().getInstance().removeSprite(hintLabel);
        hintLabel.dispose();
        hintLabel = null;
        MainCanvas.getCanvas().getInstance().removeSprite(warningLabel);
        warningLabel.dispose();
        warningLabel = null;
        MainCanvas.getCanvas().getInstance().removeSprite(startLabel);
        startLabel.dispose();
        startLabel = null;
        // Every pooled Projectile is removed and disposed, including ones acquireSprite had
        // detached for reuse.
        Enumeration enu = sprites.elements();
        while (enu.hasMoreElements()) {
            AnimatedSprite projectile = (Projectile) enu.nextElement();
            MainCanvas.getCanvas().getInstance().removeSprite(projectile);
            projectile.dispose();
        }
        sprites.removeAllElements();
        sprites = null;
        runner.dispose();
        runner = null;
        okKey.clear();
        okKey = null;
        cancelKey.clear();
        cancelKey = null;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    private void blink() {
        // Auto-repeat for held keys, which starts once more than 100 has passed since the last
        // stamped press.
        if (MainCanvas.lastInputTime - lastInputTime > 100) {
            if (MainCanvas.isKeyHeld(1) || MainCanvas.isKeyHeld(2)) {
                speedUp(GameConfig.getInstance().SPEED_INCREMENT);
            }
            if (MainCanvas.isKeyHeld(6) || MainCanvas.isKeyHeld(5)) {
                slowDown(GameConfig.getInstance().SPEED_INCREMENT);
            }
        }
    }

    /**
     * Returns null while play continues. A non-null CodeTable carries the outcome: tryFlag with
     * the score after a clear, only the score after a loss, compressed for state 5, and the saved
     * board for state 6.
     */
    public Object createModel() {
        CodeTable result = null;
        switch (state) {
        case 1:
            if (firstFrame) {
                MainCanvas.clearKeys();
                firstFrame = false;
            }
            // This check does not break. If the board is also cleared, the branch below overrides
            // the state to 3.
            if (runner.isLost()) {
                state = 4;
                startLabel.setAttached(true);
                startTime = MainCanvas.lastInputTime;
                timer = MainCanvas.lastInputTime;
            }
            if (runner.isCleared()) {
                state = 3;
                warningLabel.setAttached(true);
                failTime = MainCanvas.lastInputTime;
                timer = MainCanvas.lastInputTime;
                distance += 50;
                updateScoreLabel();
                break;
            } else {
                // Check shots remaining warning
                if (alertShown && runner.getShotsUntilDrop() > 1) {
                    alertShown = false;
                    if (GameConfig.getInstance().offsetX == GameConfig.getInstance().HORIZONTAL_LAYOUT) {
                        progressBar.setX(GameConfig.getInstance().LAUNCHER_X);
                    } else {
                        progressBar.setY(GameConfig.getInstance().LAUNCHER_Y);
                    }
                }
                // With one shot left before a drop, the bar starts shaking.
                if (!alertShown && runner.getShotsUntilDrop() == 1) {
                    alertShown = true;
                    lastTapTime = MainCanvas.lastInputTime;
                    blinkPhase = 0;
                }
                // lastTapTime is not reset, so after 200 has passed the bar shifts by one pixel on
                // every call, alternating between -1 and +1.
                if (alertShown && MainCanvas.lastInputTime - lastTapTime > 200) {
                    if (blinkPhase == 0) {
                        if (GameConfig.getInstance().offsetX == GameConfig.getInstance().HORIZONTAL_LAYOUT) {
                            progressBar.setX(GameConfig.getInstance().LAUNCHER_X - 1);
                        } else {
                            progressBar.setY(GameConfig.getInstance().LAUNCHER_Y - 1);
                        }
                        blinkPhase = 1;
                    } else {
                        if (GameConfig.getInstance().offsetX == GameConfig.getInstance().HORIZONTAL_LAYOUT) {
                            progressBar.setX(GameConfig.getInstance().LAUNCHER_X + 1);
                        } else {
                            progressBar.setY(GameConfig.getInstance().LAUNCHER_Y + 1);
                        }
                        blinkPhase = 0;
                    }
                }
            }
            blink();
            break;
        case 2:
            if (progressBar.isPlaying()) {
                progressBar.update2();
                // finished makes the swap start only once per shot, at the first frame at or after
                // 2.
                if (progressBar.getCurrentFrame() >= 2 && !finished) {
                    finished = true;
                    // The offset runs from the waiting spot to the launcher, e.g. LAUNCHER_POS_X
                    // 40 and HERO_POS_X 10 give a move of 30.
                    leftLane.startMove(50,
                            GameConfig.getInstance().SWAP_OFFSET,
                            GameConfig.getInstance().SWAP_OFFSET,
                            GameConfig.getInstance().LAUNCHER_POS_X - GameConfig.getInstance().HERO_POS_X,
                            GameConfig.getInstance().LAUNCHER_POS_Y - GameConfig.getInstance().HERO_POS_Y);
                }
            }
            if (leftLane.isMoving()) {
                leftLane.update();
            }
            if (centerLane.isActive2()) {
                centerLane.update3();
            }
            // The shot ends only when the board, the flying bubble, the swap and the launcher
            // animation have all stopped.
            if (!runner.update() && !centerLane.isActive2() && !leftLane.isMoving() && !progressBar.isPlaying()) {
                leftLane.setX(GameConfig.getInstance().LAUNCHER_POS_X);
                leftLane.setY(GameConfig.getInstance().LAUNCHER_POS_Y);
                distance += runner.takeScore();
                updateScoreLabel();
                state = 1;
                // No new waiting bubble is picked once the game is decided, since usedColors may
                // offer nothing to pick from.
                if (!runner.isCleared() && !runner.isLost()) {
                    rightLane = pickRandom(runner.usedColors());
                    rightLane.setX(GameConfig.getInstance().HERO_POS_X);
                    rightLane.setY(GameConfig.getInstance().HERO_POS_Y);
                }
            }
            blink();
            break;
        case 3:
            // A clear shows warningLabel blinking every 500 and ends after 3000.
            if (MainCanvas.lastInputTime - failTime > 3000) {
                CodeTable data = new CodeTable();
                data.tryFlag = true;
                data.ifIndex = distance;
                result = data;
            } else if (MainCanvas.lastInputTime - timer > 500) {
                timer = MainCanvas.lastInputTime;
                blinkOn = !blinkOn;
                warningLabel.setAttached(blinkOn);
            }
            break;
        case 4:
            // A loss blinks startLabel and waits longer, 5000, before returning.
            if (MainCanvas.lastInputTime - startTime > 5000) {
                CodeTable data = new CodeTable();
                data.ifIndex = distance;
                result = data;
            } else if (MainCanvas.lastInputTime - timer > 500) {
                timer = MainCanvas.lastInputTime;
                blinkOn = !blinkOn;
                startLabel.setAttached(blinkOn);
            }
            break;
        case 5:
            CodeTable data = new CodeTable();
            data.compressed = true;
            result = data;
            break;
        case 6:
            CodeTable data2 = new CodeTable();
            data2.newLine = true;
            data2.ifIndex = distance;
            // Saves the board and its dropped rows with the score, the same fields onModelReady
            // reads back.
            data2.values = runner.saveState();
            data2.byteOffset = runner.rowsDropped;
            result = data2;
            break;
        }
        return result;
    }

    private void updateScoreLabel() {
        // Pads to four digits, e.g. 42 gives "0000" with "42" inserted at 2, which is "004200",
        // cut to "0042". The score must stay below 10000, because a fifth digit makes the insert
        // offset negative and insert throws.
        String digits = String.valueOf(distance);
        StringBuffer padded = new StringBuffer("0000");
        padded.insert(4 - digits.length(), digits);
        padded.setLength(4);
        scoreLabel.setText(padded.toString());
    }

    private void speedUp(int amount) {
        // At a limit the held keys are cleared so that auto-repeat stops pressing against it.
        if (speed < 170) {
            speed += amount;
            needle.setAngle(speed);
            MainCanvas.getCanvas().statusText = "A: " + speed;
        } else {
            MainCanvas.clearKeys();
        }
    }

    private void slowDown(int amount) {
        if (speed > 10) {
            speed -= amount;
            needle.setAngle(speed);
            MainCanvas.getCanvas().statusText = "A: " + speed;
        } else {
            MainCanvas.clearKeys();
        }
    }

    /**
     * Reuses the first pooled Projectile that is not attached. A new one is created, added to the
     * canvas and pooled only when none is free. The value selects the frame.
     */
    public Projectile acquireSprite(int value) {
        Projectile reusable = null;
        Enumeration enu = sprites.elements();
        while (enu.hasMoreElements()) {
            Projectile projectile = (Projectile) enu.nextElement();
            if (!projectile.isAttached()) {
                reusable = projectile;
                break;
            }
        }
        if (reusable == null) {
            reusable = new Projectile(
                    GameConfig.getInstance().BUBBLES_IMAGE,
                    GameConfig.getInstance().BUBBLE_WIDTH,
                    GameConfig.getInstance().BUBBLE_HEIGHT,
                    GameConfig.getInstance().BUBBLE_FRAME_COUNT,
                    0,
                    runner);
            reusable.setFrame(3);
            MainCanvas.getCanvas().getInstance().addSprite(reusable);
            sprites.addElement(reusable);
        }
        reusable.setAttached(true);
        reusable.setCurrentFrame(value);
        return reusable;
    }

    private Projectile pickRandom(boolean[] available) {
        int count = 0;
        for (int i = 0; i < available.length; i++) {
            count += available[i] ? 1 : 0;
        }
        // At least one entry must be true, or the modulo by zero throws. For {true, false, true},
        // count is 2 and pick 1 gives acquireSprite(2).
        int pick = Math.abs(random.nextInt()) % count;
        for (int i = 0; i < available.length; i++) {
            if (available[i]) {
                if (pick == 0) {
                    return acquireSprite(i);
                }
                pick--;
            }
        }
        return null;
    }
}
