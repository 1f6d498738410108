/*
 * Shows an image centred on the canvas for a fixed time as one step in the EventDispatcher
 * sequence.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

public class Toast extends MenuController {
	protected ImageSprite label = null;
	private String text = null;
	private long duration = 0;
	private long startTime = 0;

	public Toast(int id, String text, long duration) {
		super(id);
		this.text = text;
		this.duration = duration;
	}

	public Object createModel() {
		// A non-null model tells the dispatcher the toast is done, once duration has passed since
		// onModelReady.
		if ((GameLoop.lastInputTime - startTime) > duration)
			return new Object();
		return null;
	}

	public void onItemSelected(int index) {
	}

	public void onModelReady(Object model) {
		this.label = new ImageSprite(this.text);
		this.label.setFrame(0);

		this.label
				.setX((((Canvas) GameLoop.getCanvas()).getWidth() - this.label
						.getWidth()) / 2);
		this.label.setY((((Canvas) GameLoop.getCanvas()).getHeight() - this.label
				.getHeight()) / 2);
		// The sprite goes into the list before it is attached, so the attach redraw marks an area
		// that paint will find it in.
		GameLoop.getCanvas().getSprites().insertSorted(this.label);
		this.label.setAttached(true);
		this.startTime = GameLoop.lastInputTime;
	}

	public void onExit() {
		GameLoop.getCanvas().getSprites().remove(this.label);
		this.label.dispose();
		this.label = null;
	}

	public void onShow() {
	}

	public void onHide() {
	}
}
