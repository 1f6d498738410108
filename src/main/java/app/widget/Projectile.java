/*
 * Moves a launched bubble in timed steps and reports collisions to a BubbleBoard. launch turns the
 * angle into positive per-axis speeds and signs, and resets the timer and the accumulators.
 * update3 is called repeatedly and advances the sprite at most one pixel per axis per step. Before
 * each move it runs a hit test, then either lands the bubble, relaunches it mirrored or commits
 * the move.
 */
package app.widget;

import app.codec.BubbleBoard;
import app.codec.Wave;
import app.ui.AnimatedSprite;
import app.ui.GameLoop;
import app.ui.Rect;

import unnamed.GameConfig;

/**
 * 飞行泡泡类.用作Sprite.
 */
public class Projectile extends AnimatedSprite {
    //飞行角度
    private int startAngle;
    //X轴方向速度
    private int stepX;
    //Y轴方向速度
    private int stepY;
    //每次移动的步数
    private int steps;
    //两次移动时间间隔.
    private int interval;
    //X轴方向累加器
    private int accX;
    //Y轴方向累加器
    private int accY;
    //X轴方向增量
    private int dirX;
    //Y轴方向增量
    private int dirY;
    //是否可以弹开.
    private boolean bounce = false;
    //存活状态.
    private boolean active2 = false;
    //最近计时.
    private long lastTime;
    //监听器,用于检测命中,最终落位.
    private BubbleBoard listener = null;


    //是否存活.

    public boolean isActive2() {
        return active2;
    }




    /**
     * 设置监听器.
     *
     * @param listener
     */
    public void setListener(BubbleBoard listener) {
        this.listener = listener;
    }

    /**
     * 构造函数.
     *
     * @param string      资源文件名.
     * @param frameWidth  帧宽
     * @param frameHeight 帧高
     * @param frameCount  帧数
     * @param interval    动画间隔
     * @param listener    监听器
     */
    public Projectile(String string, int frameWidth, int frameHeight, int frameCount, int interval, BubbleBoard listener) {
        super(string, frameCount, frameWidth, frameHeight, interval);
        this.listener = listener;
    }

    /**
     * 射出泡泡.
     *
     * @param angle     投射角度
     * @param interval  间隔时间
     * @param stepCount 每次移动的步数
     * @param bounce    是否可以弹开.
     */
    public void launch(int angle, int interval, int stepCount, boolean bounce) {
        this.lastTime = GameLoop.lastInputTime;
        this.active2 = true;
        this.bounce = bounce;
        this.interval = interval;
        this.steps = stepCount;
        accX = accY = 0;
        startAngle = angle;
        if (GameConfig.getInstance().variant == GameConfig.rotatedVariant) {
            // In the rotated variant sine and cosine swap axes and dirX is fixed at 1, so
            // horizontal motion only goes toward larger x.
            stepX = Wave.sine(angle);
            stepY = Wave.cosine(angle);
            dirX = 1;
            dirY = (stepY > 0) ? 1 : -1;
            stepX = Math.abs(stepX);
            stepY = Math.abs(stepY);
        } else {
            stepX = Wave.cosine(angle);
            stepY = Wave.sine(angle);
            dirX = (stepX > 0) ? 1 : -1;
            dirY = (stepY > 0) ? 1 : -1;
            stepX = Math.abs(stepX);
            stepY = Math.abs(stepY);
        }
    }

    /**
     * 移动泡泡.
     *
     * @return 当前泡泡是否存在.
     */
    public boolean update3() {
        if (!active2) {
            return false;
        }
        // lastTime advances by one interval per call rather than jumping to the current time. With
        // interval 30, lastTime 100 and clock 170, this call moves and sets lastTime to 130; the
        // next call at 170 moves again and sets it to 160.
        if (GameLoop.lastInputTime - lastTime <= interval) {
            return true;
        }
        lastTime += interval;

        for (int i = 0; i < steps; i++) {
            int positionX, positionY;
            accX += stepX;
            accY += stepY;
            positionX = getX();
            positionY = getY();
            // A speed of 70 takes accX to 70 with no move, then to 140, which becomes 40 and moves
            // one pixel; the remainder carries the fractional speed into later steps.
            if (accX >= 100) {
                accX %= 100;
                positionX = this.getX() + dirX;
            }
            if (accY >= 100) {
                accY %= 100;
                positionY = this.getY() + dirY;
            }
            final int result = listener.hitTest(new Rect(positionX, positionY, this.getWidth(), this.getHeight()));
            // Results 1 and 2 land the bubble at the tested position and end the flight. Results 3
            // and 4 relaunch at 180 minus the start angle without moving, which resets the
            // accumulators and the timer while the loop finishes its remaining steps.
            if (result == 1 || result == 2) {
                this.setX(positionX);
                this.setY(positionY);
                listener.landShot(this, bounce);
                active2 = false;
                break;
            } else if (result == 3) {
                launch(180 - startAngle, interval, steps, bounce);
            } else if (result == 4) {
                launch(180 - startAngle, interval, steps, bounce);
            } else {
                this.setX(positionX);
                this.setY(positionY);
            }
        }
        return active2;
    }
}
