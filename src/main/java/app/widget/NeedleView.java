/*
 * Draws a white needle with an arrow head from the sprite's centre, pointing along the current
 * angle. setAngle stores a new angle and requests a redraw only when the angle changes. render
 * turns the angle further in the rotated variant and scales the needle by a factor from the cosine
 * table. It then builds the arrow head's two base corners back from the tip, using Wave's sine and
 * cosine.
 */
package app.widget;

import app.codec.Wave;
import app.ui.Sprite;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;

/**
 * 指针类
 */
public class NeedleView extends Sprite {
    //余弦表.包含从0到45度角的余弦值乘以100后的整数.
    private static int[] cosTable = new int[]{100, 100, 100, 100, 100, 100, 99, 99, 99, 99,
            98, 98, 98, 97, 97, 97, 96, 96, 95, 95,
            94, 93, 93, 92, 91, 91, 90, 89, 88, 87,
            87, 86, 85, 84, 83, 82, 81, 80, 79, 78,
            77, 75, 74, 73, 72, 71};
    //当前角度.
    int angle = 0;

    /**
     * 按角度查表取值.0-45度直接查表,更大的角度按对称关系折回到0-45度.
     */
    private int tableValue(int degrees) {

        // Each branch folds the angle toward 0 to 45 degrees. For example, 60 becomes 30, 100
        // becomes 45 minus 35, which is 10, 150 becomes 30, and 200 becomes 200 % 180, which is
        // 20.
        if (degrees <= 45) {
            return cosTable[degrees];
        } else if (degrees <= 90) {
            return tableValue(90 - degrees);
        } else if (degrees <= 135) {
            return tableValue(45 - (135 - degrees));
        } else if (degrees <= 180) {
            return tableValue(180 - degrees);
        } else {
            return tableValue(degrees % 180);
        }
    }

    //资源回收.

    public void dispose() {

    }

    /**
     * 设置角度.
     */
    public void setAngle(int angle) {
        if (this.angle != angle) {
            this.angle = angle;
            redraw();
        }
    }

    public void render(Graphics graphics) {
        super.render(graphics);
        //起点偏移和针尖坐标的初始值.
        int sin = 0, cos = 0, topX = 0, topY = 0;
        //判断角度值是否需要修正.
        int direction = angle;
        if (GameConfig.getInstance().variant == GameConfig.rotatedVariant) {
            // In the rotated variant an angle of 90 is drawn at 360, which tableValue folds
            // through 360 % 180 to 0.
            direction += 270;
        }
        //首先计算圆点坐标.根据模型的宽度得到
        int centerX = getWidth() / 2;
        int centerY = getWidth() / 2;
        //计算顶端坐标.
        int tableValue = tableValue(direction);
        // cos and topX start at 0, so topX becomes the cosine of the direction times half the
        // width, divided by 100, then scaled again by the table value over 100. topY does the same
        // with the sine.
        topX = topX + offsetX(cos, centerX, direction) * tableValue / 100;
        topY = topY + offsetY(sin, centerY, direction) * tableValue / 100;
        //修正边界溢出的错误.
        if (getX() + centerX + topX >= getX() + getWidth()) {//如果超出了右边界
            topX--;
        }
        if (getY() + centerY + topY >= getY() + getHeight()) {//如果超出了下边界
            topY--;
        }
        //画出指针
        graphics.setColor(255, 255, 255);
        // The line starts exactly at the centre, because cos and sin are still 0 here.
        graphics.drawLine(getX() + centerX + cos, getY() + centerY + sin, getX() + centerX + topX, getY() + centerY + topY);
        //计算箭头两侧顶点坐标
        int peakY = GameConfig.getInstance().arrowLength * tableValue / 100;
        // The two base corners lie at direction + 180 + arrowAngle and direction + 180 - arrowAngle,
        // one on each side of the line pointing back from the tip.
        int leftAngle = direction + 180 + GameConfig.getInstance().arrowAngle;
        // Both base corners lie peakY from the tip. peakY is arrowLength scaled by the same table
        // factor as the needle, so the head and the needle shrink together.
        int leftX = offsetX(topX, peakY, leftAngle);
        int leftY = offsetY(topY, peakY, leftAngle);
        // This sum equals direction + 180 - arrowAngle.
        int rightAngle = direction + 90 + (90 - GameConfig.getInstance().arrowAngle);
        int rightX = offsetX(topX, peakY, rightAngle);
        int rightY = offsetY(topY, peakY, rightAngle);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // For the N60C configuration the head is drawn with fillPolygon, with the right corner
        // moved one pixel left and the tip one pixel down. Otherwise a filled triangle is drawn,
        // with a grey outline when arrowOutline is set.
        if (GameConfig.getInstance().getConfigName() != "N60C") {
            directGraphics.fillTriangle(getX() + centerX + topX, getY() + centerY + topY, getX() + centerX + leftX, getY() + centerY + leftY, getX() + centerX + rightX, getY() + centerY + rightY, 0xffffffff);
            if (GameConfig.getInstance().arrowOutline) {
                directGraphics.drawTriangle(getX() + centerX + topX, getY() + centerY + topY, getX() + centerX + leftX, getY() + centerY + leftY, getX() + centerX + rightX, getY() + centerY + rightY, 0xff999999);
            }
        } else {
            directGraphics.fillPolygon(new int[]{getX() + centerX + rightX - 1, getX() + centerX + topX, getX() + centerX + leftX}, 0, new int[]{getY() + centerY + rightY, getY() + centerY + topY + 1, getY() + centerY + leftY}, 0, 3, 0xffffffff);
        }
    }

    private int offsetX(int offset, int peak, int angle) {
        // Wave results are divided by 100, so a value of 50 with a peak of 20 moves the offset by
        // 10.
        return offset + Wave.cosine(angle) * peak / 100;
    }

    private int offsetY(int offset, int peak, int angle) {
        return offset + Wave.sine(angle) * peak / 100;
    }

}
