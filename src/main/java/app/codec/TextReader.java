/*
 * Shows a score menu and hands back one text label read from it. onModelReady must run first,
 * because it builds the frame that nextMenu and onExit use.
 */
package app.codec;

import app.ui.FormData;
import app.ui.MenuController;

public class TextReader extends MenuController {
    private FormData frame = null;
    //是否已经取得文字.
    private boolean hasText = false;
    private String text = "";

    //构造函数.
    public TextReader(int id) {
        super(id);
    }

    //创建model对象方法.

    public Object createModel() {
        String result = null;
        // Before a menu event has captured the text, this returns null rather than the empty
        // string.
        if (hasText) {
            result = text;
        }
        return result;
    }

    //挡框或者命令事件处理方法.
    public FormData nextMenu(FormData frame, int eventType, int value) {
        // Reads the second field of the frame stored by onModelReady and ignores all three
        // parameters.
        text = this.frame.fields[1].label;
        hasText = true;
        return null;
    }

    //展示的方法.
    public void onShow() {

    }

    //隐藏的方法.
    public void onHide() {

    }

    //退出方法.
    public void onExit() {
        frame.clear();
        frame = null;
    }

    //选项事件处理方法.

    public void onItemSelected(int index) {

    }

    //view创建以后的回调方法.

    public void onModelReady(Object model) {
        hasText = false;
        frame = MenuFactory.scoreMenu();
        showMenu(frame);
    }
}
