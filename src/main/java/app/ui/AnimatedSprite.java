/*
 * Plays a sprite-sheet animation in which each frame is a frameWidth by frameHeight cell, with the
 * column picked by currentFrame and the row by frameRow. play resets the frame and the timer, and
 * animate is polled to advance frames against GameLoop.lastInputTime. When a non-looping run
 * passes either end, finish applies the end action, and every frame change calls redraw.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Sprite {
	protected Image image = null;
	protected String fileName = "";
	protected int frameCount = 0;
	protected int frameWidth = 0;
	protected int frameHeight = 0;
	protected int frameDelay = 0;
	protected int currentFrame = 0;
	protected int frameRow = 0;
	private boolean active = true;
	protected boolean playing = false;

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	public static final int DIR_FORWARD = 1;
	public static final int DIR_BACKWARD = -1;
	protected int direction = DIR_FORWARD;

	protected boolean loop = false;

	/**
	 * Steps one frame in the current direction; passing either end wraps when looping, otherwise
	 * finish picks the resting frame.
	 */
	protected void advanceFrame() {
		if (this.direction == DIR_FORWARD) {
			this.currentFrame++;
			if (this.currentFrame == this.frameCount)
				if (this.loop)
					this.currentFrame = 0;
				else
					finish();
		} else {
			this.currentFrame--;
			if (this.currentFrame == -1)
				if (this.loop)
					this.currentFrame = this.frameCount - 1;
				else
					finish();
		}
	}

	/**
	 * Catches up on every elapsed delay at once: with frameDelay 100, lastTick 0 and lastInputTime
	 * 350, three frames advance and lastTick ends at 300.
	 */
	public boolean animate() {
		while (this.playing
				&& GameLoop.lastInputTime - this.lastTick > this.frameDelay) {
			this.lastTick += this.frameDelay;
			advanceFrame();
			redraw();
		}
		return isPlaying();
	}

	public AnimatedSprite(String fileName, int frameCount, int frameWidth,
			int frameHeight, int endAction) {
		this.fileName = fileName;
		this.image = ImageCache.getImage(fileName);
		this.frameCount = frameCount;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.endAction = endAction;
		setWidth(frameWidth);
		setHeight(frameHeight);
	}

	public void play(boolean loop, int direction, int frameDelay) {
		// Timing starts now, so the first frame change waits a full frameDelay.
		this.lastTick = GameLoop.lastInputTime;
		this.playing = true;
		this.loop = loop;
		this.direction = direction;
		if (direction == DIR_FORWARD)
			this.currentFrame = 0;
		else
			this.currentFrame = this.frameCount - 1;
		this.frameDelay = frameDelay;
		setActive(true);
		redraw();
	}

	public static final int END_WRAP_START = 1;
	public static final int END_WRAP_END = 2;
	public static final int END_HIDE = 3;
	protected int endAction = END_WRAP_START;

	/**
	 * END_WRAP_START rests on the frame playback began at, END_WRAP_END on the last one reached,
	 * and END_HIDE shows frame 0 and deactivates the sprite so render draws nothing.
	 */
	private void finish() {
		this.playing = false;
		this.lastTick = 0;
		switch (this.endAction) {
		case END_WRAP_START:
			this.currentFrame = ((this.direction == DIR_FORWARD) ? 0
					: this.frameCount - 1);
			break;
		case END_WRAP_END:
			this.currentFrame = ((this.direction == DIR_FORWARD) ? this.frameCount - 1
					: 0);
			break;
		case END_HIDE:
			this.currentFrame = 0;
			setActive(false);
			break;
		}
		redraw();
	}

	public void stop() {
		finish();
	}

	public void setFrameRow(int row) {
		if (this.frameRow != row) {
			this.frameRow = row;
			redraw();
		}
	}

	/**
	 * finish runs first so playback stops and cannot later overwrite the frame set here.
	 */
	public void setCurrentFrame(int frame) {
		finish();
		if (this.currentFrame != frame) {
			this.currentFrame = frame;
			redraw();
		}
	}

	public int getCurrentFrame() {
		return this.currentFrame;
	}

	protected long lastTick = 0;

	/**
	 * Clips to the sprite's cell within the current clip and any bounds, then shifts the sheet so
	 * the chosen cell lands at x,y: with frameWidth 16 and currentFrame 3 the image is drawn at x
	 * minus 48.
	 */
	public void render(Graphics g) {
		super.render(g);
		if (isActive()) {
			Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(),
					g.getClipHeight());
			Rect b = getBounds();
			int minX = 0;
			int minY = 0;
			int maxX = 0;
			int maxY = 0;

			minX = Math.max(clip.getX(), getX());
			minY = Math.max(clip.getY(), getY());
			maxX = Math.min(getX() + getWidth(), clip.getX() + clip.getWidth());
			maxY = Math
					.min(getY() + getHeight(), clip.getY() + clip.getHeight());
			if (b.isEmpty() == false) {
				minX = Math.max(minX, b.getX());
				minY = Math.max(minY, b.getY());
				maxX = Math.min(maxX, b.getX() + b.getWidth());
				maxY = Math.min(maxY, b.getY() + b.getHeight());
			}

			g.setClip(minX, minY, maxX - minX, maxY - minY);
			// 0x10 | 4 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(this.image, getX() - this.frameWidth * this.currentFrame, getY() - this.frameHeight * this.frameRow, 0x10 | 4);
			g.setClip(clip.getX(), clip.getY(), clip.getWidth(),
					clip.getHeight());
		}
	}

	public void onPause() {
		super.onPause();
		// On pause lastTick holds the time already elapsed; onResume turns it back into a start
		// time, so paused time is not counted toward frameDelay.
		if (this.playing)
			this.lastTick = GameLoop.lastInputTime - this.lastTick;
	}

	public void onResume() {
		super.onResume();
		if (this.playing)
			this.lastTick = GameLoop.lastInputTime - this.lastTick;
	}

	public void dispose() {
		stop();
		ImageCache.releaseImage(this.fileName);
		this.image = null;
		this.fileName = null;
	}
}
