/*
 * Runs one round of a bubble-shooting board: onModelReady builds the sprites, the aiming needle
 * and a BubbleBoard from a CodeTable, and onExit tears them all down again. Key handling in
 * onItemSelected and the repeat check in blink change the aim value, which is shown on the needle
 * and used as the launch parameter, and FIRE launches the loaded bubble. createModel is polled
 * repeatedly and acts as a small state machine: ready, in flight, cleared, lost, new game or quit.
 * It returns null until the round ends, then a CodeTable with the outcome. Three Projectile
 * references form the bubble queue: leftLane is the loaded bubble, rightLane the waiting one and
 * centerLane the one in flight.
 */
package app.codec;

import app.ui.AnimatedSprite;
import app.ui.BitmapText;
import app.ui.FormData;
import app.ui.ImageSprite;
import app.ui.GameLoop;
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
     * States 1 and 2 alternate during play; 3 and 4 show a blinking banner before reporting the
     * outcome; 5 and 6 end the screen on the next createModel call.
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
    /**
     * Next bubble, shown at the waiting position; it moves into leftLane when a shot is fired.
     */
    private Projectile rightLane = null;
    private Projectile leftLane = null;
    private Projectile centerLane = null;
    /**
     * Lets the first READY pass flush keys that were pressed before the screen appeared.
     */
    private boolean firstFrame = true;
    private NeedleView needle = null;
    /**
     * Aim value passed to the needle and to launch. It starts at 90, and speedUp and slowDown only
     * change it while it is below 170 or above 10.
     */
    private int speed;
    private BitmapText timeLabel = null;
    private BitmapText scoreLabel = null;
    private int score;
    private BubbleBoard runner = null;
    private Random random = new Random();
    private AnimatedSprite jack = null;
    private long shakeTime = 0;
    private int blinkPhase;
    private boolean alertShown;
    /**
     * Set once the swap movement of the next bubble has started, so that it starts only once per
     * shot.
     */
    private boolean finished;
    private ImageSprite hintLabel = null;
    private FormData okKey = null;
    private FormData cancelKey = null;
    private ImageSprite warningLabel = null;
    private long failTime;
    /**
     * Start of the current 500-unit blink interval in states 3 and 4.
     */
    private long timer;
    private boolean blinkOn = false;
    private ImageSprite startLabel = null;
    private long startTime;
    /**
     * Clock reading at the last single aim step; blink waits until more than 100 has passed since
     * then before it repeats a held key.
     */
    private long lastInputTime;

    public GameScreen(int id) {
        super(id);
    }

    /**
     * Maps a menu event to a result: with code 1, key 2 ends with a new game, key 9 quits with the
     * board saved, and key 5 opens cancelKey. With code 2 from cancelKey, it returns okKey. Other
     * combinations return null.
     */
    public FormData nextMenu(FormData entry, int code, int key) {
        FormData result = null;
        if (code == 1) {
            switch (key) {
            case 2:
                state = STATE_DONE;
                break;
            case 5:
                result = cancelKey;
                break;
            case 9:
                state = STATE_QUIT;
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
            // FIRE is checked first and the aim keys afterwards, so aiming works in any state,
            // while a launch happens only in STATE_READY.
            int action = GameLoop.getCanvas().getGameAction(value);
            if (action == Canvas.FIRE && state == STATE_READY) {
                // FIRE pressed - launch the loaded bubble
                jack.play(false, AnimatedSprite.DIR_FORWARD, 60);
                // Shifts the queue: the loaded bubble becomes the one in flight and the waiting
                // bubble becomes the loaded one. rightLane still points at the same sprite until
                // createModel picks a new one after the shot.
                centerLane = leftLane;
                centerLane.launch(speed, 50, GameConfig.getInstance().bubbleSpeed, false);
                finished = false;
                leftLane = rightLane;
                state = STATE_PLAYING;
            }
            if (action == Canvas.UP || action == Canvas.LEFT) {
                // UP or LEFT = speed up
                lastInputTime = GameLoop.lastInputTime;
                speedUp(GameConfig.getInstance().aimStep);
            } else if (action == Canvas.DOWN || action == Canvas.RIGHT) {
                // DOWN or RIGHT = slow down
                lastInputTime = GameLoop.lastInputTime;
                slowDown(GameConfig.getInstance().aimStep);
            }
        } else {
            // The soft keys open the okKey menu instead of aiming.
            showMenu(okKey);
        }
    }

    public void onModelReady(Object data) {
        // The CodeTable supplies the board values, rows already dropped, the second-round flag,
        // the level and the carried-over score.
        CodeTable arg = (CodeTable) data;
        menuPanel = new ImageSprite(GameConfig.getInstance().backgroundImagePath);
        sprites = new Vector();
        // The board is created before any bubble is picked, because pickRandom reads its used
        // colors and each new Projectile gets a reference to it.
        runner = new BubbleBoard(arg.values, this, arg.rowsDropped);
        runner.firstRowShifted = arg.secondRound;
        // The aim starts at 90, the middle of the 10 to 170 band that speedUp and slowDown keep.
        speed = 90;
        needle = new NeedleView();
        needle.setX(GameConfig.getInstance().needleX);
        needle.setY(GameConfig.getInstance().needleY);
        needle.setWidth(GameConfig.getInstance().needleWidth);
        needle.setHeight(GameConfig.getInstance().needleHeight);
        needle.setAngle(speed);
        needle.setFrame(2);
        timeLabel = new BitmapText(
                GameConfig.getInstance().fontBigImagePath,
                GameConfig.getInstance().fontBigCharWidth,
                GameConfig.getInstance().fontBigCharHeight,
                GameConfig.getInstance().fontBigLetterStart,
                GameConfig.getInstance().fontBigDigitStart,
                GameConfig.getInstance().fontBigSpaceIndex,
                GameConfig.getInstance().fontBigSpacing,
                0,
                GameConfig.getInstance().fontFixedWidth);
        timeLabel.setX(GameConfig.getInstance().levelLabelX);
        timeLabel.setY(GameConfig.getInstance().levelLabelY);
        timeLabel.setFrame(2);
        // Pads the level to two digits, so level 7 shows as 07.
        timeLabel.setText(arg.level < 10 ? "0" + arg.level : "" + arg.level);
        scoreLabel = new BitmapText(
                GameConfig.getInstance().fontSmallImagePath,
                GameConfig.getInstance().fontSmallCharWidth,
                GameConfig.getInstance().fontSmallCharHeight,
                GameConfig.getInstance().fontSmallLetterStart,
                GameConfig.getInstance().fontSmallDigitStart,
                GameConfig.getInstance().fontSmallSpaceIndex,
                GameConfig.getInstance().fontSmallSpacing,
                0,
                GameConfig.getInstance().fontFixedWidth);
        scoreLabel.setX(GameConfig.getInstance().scoreLabelX);
        scoreLabel.setY(GameConfig.getInstance().scoreLabelY);
        scoreLabel.setFrame(2);
        score = arg.score;
        updateScoreLabel();
        jack = new AnimatedSprite(
                GameConfig.getInstance().jackImagePath,
                GameConfig.getInstance().jackFrameCount,
                GameConfig.getInstance().jackWidth,
                GameConfig.getInstance().jackHeight,
                1);
        jack.setX(GameConfig.getInstance().jackX);
        jack.setY(GameConfig.getInstance().jackY);
        jack.setFrame(3);
        hintLabel = new ImageSprite(GameConfig.getInstance().baseImagePath);
        hintLabel.setX(GameConfig.getInstance().baseX);
        hintLabel.setY(GameConfig.getInstance().baseY);
        hintLabel.setFrame(50);
        // The outcome banners are inserted but not attached, so they stay hidden until createModel
        // attaches them in state 3 or 4.
        warningLabel = new ImageSprite(GameConfig.getInstance().okImagePath);
        warningLabel.setX(GameConfig.getInstance().okX);
        warningLabel.setY(GameConfig.getInstance().okY);
        warningLabel.setFrame(5);
        startLabel = new ImageSprite(GameConfig.getInstance().gameOverImagePath);
        startLabel.setX(GameConfig.getInstance().gameOverX);
        startLabel.setY(GameConfig.getInstance().gameOverY);
        startLabel.setFrame(5);
        GameLoop.getCanvas().getSprites().insertSorted(menuPanel);
        menuPanel.setAttached(true);
        GameLoop.getCanvas().getSprites().insertSorted(needle);
        needle.setAttached(true);
        GameLoop.getCanvas().getSprites().insertSorted(timeLabel);
        timeLabel.setAttached(true);
        GameLoop.getCanvas().getSprites().insertSorted(scoreLabel);
        scoreLabel.setAttached(true);
        GameLoop.getCanvas().getSprites().insertSorted(jack);
        jack.setAttached(true);
        GameLoop.getCanvas().getSprites().insertSorted(hintLabel);
        hintLabel.setAttached(true);
        GameLoop.getCanvas().getSprites().insertSorted(warningLabel);
        GameLoop.getCanvas().getSprites().insertSorted(startLabel);

        // Load initial bubbles
        leftLane = pickRandom(runner.usedColors());
        leftLane.setX(GameConfig.getInstance().loadedBubbleX);
        leftLane.setY(GameConfig.getInstance().loadedBubbleY);
        rightLane = pickRandom(runner.usedColors());
        rightLane.setX(GameConfig.getInstance().waitingBubbleX);
        rightLane.setY(GameConfig.getInstance().waitingBubbleY);

        okKey = MenuFactory.newGameMenu();
        cancelKey = MenuFactory.helpMenu();
        // Clears any key still held from the previous screen before play starts.
        GameLoop.clearKeys();
        state = STATE_READY;
    }

    /**
     * Removes and disposes every sprite created in onModelReady, together with every pooled
     * projectile. It dereferences each field without a null check, so onModelReady must have run
     * first.
     */
    public void onExit() {
        GameLoop.getCanvas().getSprites().remove(menuPanel);
        menuPanel.dispose();
        menuPanel = null;
        GameLoop.getCanvas().getSprites().remove(needle);
        needle.dispose();
        needle = null;
        GameLoop.getCanvas().getSprites().remove(timeLabel);
        timeLabel.dispose();
        timeLabel = null;
        GameLoop.getCanvas().getSprites().remove(scoreLabel);
        scoreLabel.dispose();
        scoreLabel = null;
        GameLoop.getCanvas().getSprites().remove(jack);
        jack.dispose();
        jack = null;
        GameLoop.getCanvas().getSprites().remove(hintLabel);
        hintLabel.dispose();
        hintLabel = null;
        GameLoop.getCanvas().getSprites().remove(warningLabel);
        warningLabel.dispose();
        warningLabel = null;
        GameLoop.getCanvas().getSprites().remove(startLabel);
        startLabel.dispose();
        startLabel = null;
        // Pooled projectiles include any that are no longer attached, so all of them are removed
        // from the canvas and disposed here.
        Enumeration enu = sprites.elements();
        while (enu.hasMoreElements()) {
            AnimatedSprite projectile = (Projectile) enu.nextElement();
            GameLoop.getCanvas().getSprites().remove(projectile);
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

    /**
     * Auto-repeat for held aim keys: once more than 100 has passed since the last single press,
     * each call adds or subtracts aimRepeatStep while the key is held. If UP and DOWN are both
     * held, the two steps are applied one after the other.
     */
    private void blink() {
        if (GameLoop.lastInputTime - lastInputTime > 100) {
            if (GameLoop.isKeyHeld(Canvas.UP) || GameLoop.isKeyHeld(Canvas.LEFT)) {
                speedUp(GameConfig.getInstance().aimRepeatStep);
            }
            if (GameLoop.isKeyHeld(Canvas.DOWN) || GameLoop.isKeyHeld(Canvas.RIGHT)) {
                slowDown(GameConfig.getInstance().aimRepeatStep);
            }
        }
    }

    /**
     * Returns null while play continues. A non-null CodeTable carries the outcome: cleared with
     * the score after a clear, only the score after a loss, newGame for state 5, and the saved
     * board for state 6 while the game is undecided.
     */
    public Object createModel() {
        CodeTable result = null;
        switch (state) {
        case STATE_READY:
            // Runs once per screen, so keys pressed before the first frame do not leak into play.
            if (firstFrame) {
                GameLoop.clearKeys();
                firstFrame = false;
            }
            // There is no break here, so in the same call the cleared check still runs, and
            // otherwise the shake logic and blink run too. The next call is then handled by case
            // 4.
            if (runner.isLost()) {
                state = STATE_FAILED;
                startLabel.setAttached(true);
                startTime = GameLoop.lastInputTime;
                timer = GameLoop.lastInputTime;
            }
            if (runner.isCleared()) {
                state = STATE_SUCCESS;
                warningLabel.setAttached(true);
                failTime = GameLoop.lastInputTime;
                timer = GameLoop.lastInputTime;
                // Clearing the board adds a fixed bonus of 50 before the final score is shown.
                score += 50;
                updateScoreLabel();
                break;
            } else {
                // Check shots remaining warning
                if (alertShown && runner.getShotsUntilDrop() > 1) {
                    alertShown = false;
                    if (GameConfig.getInstance().variant == GameConfig.defaultVariant) {
                        jack.setX(GameConfig.getInstance().jackX);
                    } else {
                        jack.setY(GameConfig.getInstance().jackY);
                    }
                }
                // With one shot left before a drop, Jack starts shaking.
                if (!alertShown && runner.getShotsUntilDrop() == 1) {
                    alertShown = true;
                    shakeTime = GameLoop.lastInputTime;
                    blinkPhase = 0;
                }
                // shakeTime is not reset, so after 200 has passed Jack shifts by one pixel on
                // every call, alternating between -1 and +1.
                if (alertShown && GameLoop.lastInputTime - shakeTime > 200) {
                    if (blinkPhase == 0) {
                        if (GameConfig.getInstance().variant == GameConfig.defaultVariant) {
                            jack.setX(GameConfig.getInstance().jackX - 1);
                        } else {
                            jack.setY(GameConfig.getInstance().jackY - 1);
                        }
                        blinkPhase = 1;
                    } else {
                        if (GameConfig.getInstance().variant == GameConfig.defaultVariant) {
                            jack.setX(GameConfig.getInstance().jackX + 1);
                        } else {
                            jack.setY(GameConfig.getInstance().jackY + 1);
                        }
                        blinkPhase = 0;
                    }
                }
            }
            // Aiming by a held key still works while the board waits for the next shot.
            blink();
            break;
        case STATE_PLAYING:
            if (jack.isPlaying()) {
                jack.animate();
                // The waiting bubble starts sliding to the launcher once Jack's animation reaches
                // frame 2, so the reload follows the throw.
                if (jack.getCurrentFrame() >= 2 && !finished) {
                    finished = true;
                    // The offset runs from the waiting spot to the launcher, e.g. loadedBubbleX
                    // 40 and waitingBubbleX 10 give a move of 30.
                    leftLane.startMove(50,
                            GameConfig.getInstance().swapStep,
                            GameConfig.getInstance().swapStep,
                            GameConfig.getInstance().loadedBubbleX - GameConfig.getInstance().waitingBubbleX,
                            GameConfig.getInstance().loadedBubbleY - GameConfig.getInstance().waitingBubbleY);
                }
            }
            if (leftLane.isMoving()) {
                leftLane.update();
            }
            if (centerLane.isActive2()) {
                centerLane.update3();
            }
            // A turn ends only when the board has nothing left to update, the shot has stopped,
            // the reload has finished and Jack has stopped. Only then does control return to
            // STATE_READY.
            if (!runner.update() && !centerLane.isActive2() && !leftLane.isMoving() && !jack.isPlaying()) {
                // Puts the reloaded bubble exactly at the launcher position after its movement.
                leftLane.setX(GameConfig.getInstance().loadedBubbleX);
                leftLane.setY(GameConfig.getInstance().loadedBubbleY);
                // Collects the points the board gathered during this turn.
                score += runner.takeScore();
                updateScoreLabel();
                state = STATE_READY;
                // No new waiting bubble is picked when the board is cleared or lost; the next
                // READY pass moves to state 3 or 4 instead.
                if (!runner.isCleared() && !runner.isLost()) {
                    rightLane = pickRandom(runner.usedColors());
                    rightLane.setX(GameConfig.getInstance().waitingBubbleX);
                    rightLane.setY(GameConfig.getInstance().waitingBubbleY);
                }
            }
            blink();
            break;
        case STATE_SUCCESS:
            // The win banner blinks every 500 for 3000 before the result is returned, and the
            // result carries cleared and the score.
            if (GameLoop.lastInputTime - failTime > 3000) {
                CodeTable data = new CodeTable();
                data.cleared = true;
                data.score = score;
                result = data;
            } else if (GameLoop.lastInputTime - timer > 500) {
                timer = GameLoop.lastInputTime;
                blinkOn = !blinkOn;
                warningLabel.setAttached(blinkOn);
            }
            break;
        case STATE_FAILED:
            // A loss waits longer, 5000, and its result carries only the score; cleared, newGame
            // and quit are left unset.
            if (GameLoop.lastInputTime - startTime > 5000) {
                CodeTable data = new CodeTable();
                data.score = score;
                result = data;
            } else if (GameLoop.lastInputTime - timer > 500) {
                timer = GameLoop.lastInputTime;
                blinkOn = !blinkOn;
                startLabel.setAttached(blinkOn);
            }
            break;
        case STATE_DONE:
            // A new CodeTable with only newGame set is returned on every call while in this state.
            CodeTable data = new CodeTable();
            data.newGame = true;
            result = data;
            break;
        case STATE_QUIT:
            CodeTable data2 = new CodeTable();
            // A lost or cleared board is no game to continue, so it hands on its outcome as
            // states 3 and 4 do.
            data2.quit = !runner.isLost() && !runner.isCleared();
            data2.cleared = runner.isCleared();
            data2.score = score;
            // Saves the board cells and the drop count so that a later onModelReady can rebuild
            // this board.
            data2.values = runner.saveState();
            data2.rowsDropped = runner.rowsDropped;
            result = data2;
            break;
        }
        return result;
    }

    /**
     * Shows the score as four digits: 57 becomes "57", which inserted at index 2 of "0000" gives
     * "005700", and cutting that to 4 characters leaves "0057".
     */
    private void updateScoreLabel() {
        String digits = String.valueOf(score);
        StringBuffer padded = new StringBuffer("0000");
        padded.insert(4 - digits.length(), digits);
        padded.setLength(4);
        scoreLabel.setText(padded.toString());
    }

    /**
     * The limit is checked before the step is added, so the aim can pass 170 by less than one
     * step; for example, 165 plus a step of 10 gives 175. At or above 170, the call clears the
     * held keys instead of moving the needle.
     */
    private void speedUp(int amount) {
        if (speed < 170) {
            speed += amount;
            needle.setAngle(speed);
            // Also writes the current aim value to the canvas fpsText string.
            GameLoop.getCanvas().fpsText = "A: " + speed;
        } else {
            GameLoop.clearKeys();
        }
    }

    /**
     * Mirrors speedUp: below or at 10 it clears the keys, and otherwise it subtracts the step, so
     * the aim can end just under 10.
     */
    private void slowDown(int amount) {
        if (speed > 10) {
            speed -= amount;
            needle.setAngle(speed);
            GameLoop.getCanvas().fpsText = "A: " + speed;
        } else {
            GameLoop.clearKeys();
        }
    }

    /**
     * Reuses the first pooled projectile that is not attached, or creates a new one and adds it to
     * both the canvas and the pool. The value becomes the current frame, which selects the bubble
     * color.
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
                    GameConfig.getInstance().bubblesImagePath,
                    GameConfig.getInstance().bubbleWidth,
                    GameConfig.getInstance().bubbleHeight,
                    GameConfig.getInstance().bubbleFrameCount,
                    0,
                    runner);
            reusable.setFrame(3);
            GameLoop.getCanvas().getSprites().insertSorted(reusable);
            sprites.addElement(reusable);
        }
        reusable.setAttached(true);
        reusable.setCurrentFrame(value);
        return reusable;
    }

    /**
     * Picks one of the true entries with equal chance and returns a sprite whose frame is that
     * entry's index. For example, with {true, false, true}, count is 2; a pick of 1 skips index 0
     * and returns acquireSprite(2).
     */
    private Projectile pickRandom(boolean[] available) {
        int count = 0;
        for (int i = 0; i < available.length; i++) {
            count += available[i] ? 1 : 0;
        }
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
