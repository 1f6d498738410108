/*
 * Shows the main menu and turns menu events into either a direction mode or a switch to another
 * menu. onModelReady builds the three menus and resets the mode, so it must run before nextMenu or
 * onExit. createModel then reports the last mode that was set.
 */
package app.codec;

import app.ui.FormData;
import app.ui.MenuController;

public class ToolSwitcher extends MenuController {
    //初始状态标识符.
    public static final int STATE_IDLE = 0;
    //向左方向键标识符.
    public static final int STATE_LEFT = 1;
    //向右方向键标识符.
    public static final int STATE_RIGHT = 2;
    //向上方向键标识符.
    public static final int STATE_UP = 3;
    //向下方向键标识符.
    public static final int STATE_DOWN = 4;


    //构造函数.
    public ToolSwitcher(int id) {
        super(id);
    }

    //view创建之后的回调方法.

    public void onModelReady(Object model) {
        primary = MenuFactory.mainMenu();
        secondary = MenuFactory.helpMenu();
        tertiary = MenuFactory.recordsMenu();
        mode = STATE_IDLE;
        showMenu(primary);
    }

    //Model创建的回调方法.

    public Object createModel() {
        // Only onModelReady puts the mode back to idle, so after the first direction event every
        // call returns a mode.
        if (mode != STATE_IDLE) {
            return new Integer(mode);
        }
        return null;
    }

    //展示时的回调方法.
    public void onShow() {

    }

    //不展示的回调方法.
    public void onHide() {

    }

    //退出时的回调方法.
    //此时释放可以之前申请的资源.
    public void onExit() {
        // Calling this before onModelReady, or calling it twice, throws NullPointerException on
        // the null menu fields.
        primary.clear();
        primary = null;
        secondary.clear();
        secondary = null;
        tertiary.clear();
        tertiary = null;
    }

    //选中某项时的回调方法.

    public void onItemSelected(int index) {

    }

    //挡框或者命令事件回调方法.
    //@param frame表示命令事件是从那块display对象上发出的，或者挡框是哪块display对象，
    //@param eventType 事件的类型.
    //@param value 事件信息.
    public FormData nextMenu(FormData frame, int eventType, int value) {
        FormData newFrame = null;
        // Type 3 always selects down. Type 1 picks by value: 1 is left, 2 is right, 5 is the help
        // menu and 4 is the records menu. Type 2 goes back to the main menu. Any other combination
        // returns null and leaves the mode unchanged.
        if (eventType == 3) {
            mode = STATE_DOWN;
        } else if (eventType == 1) {
            switch (value) {
                case 1:
                    mode = STATE_LEFT;
                    break;
                case 2:
                    mode = STATE_RIGHT;
                    break;
                case 5:
                    newFrame = secondary;
                    break;
                case 4:
                    newFrame = tertiary;
                    break;
            }
        } else if (eventType == 2) {
            newFrame = primary;
        }
        return newFrame;
    }

    private FormData primary = null;
    private FormData secondary = null;
    private FormData tertiary = null;
    private int mode;

}
