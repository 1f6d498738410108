/*
 * A base for drawable items that holds position, size, optional clip bounds and an attached flag,
 * and turns each visible change into a dirty area on the GameLoop canvas. It also runs a timed
 * straight-line move polled through update. Its timing survives pauses through onPause and
 * onResume. Only attached sprites mark dirty areas or get painted.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private int frame = 0;
	private boolean attached = false;
	private Rect bounds = new Rect(0, 0, 0, 0);

	public int getFrame() {
		return this.frame;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public boolean isAttached() {
		return this.attached;
	}

	public Rect getBounds() {
		return this.bounds;
	}

	public void setFrame(int frame) {
		if (this.frame != frame) {
			this.frame = frame;
			redraw();
		}
	}

	/**
	 * Calling redraw before and after the change marks both the old and new areas dirty, so the
	 * uncovered area is repainted too.
	 */
	public void setWidth(int width) {
		if (this.width != width) {
			redraw();
			this.width = width;
			redraw();
		}
	}

	public void setHeight(int height) {
		if (this.height != height) {
			redraw();
			this.height = height;
			redraw();
		}
	}

	public void setX(int x) {
		if (this.x != x) {
			redraw();
			this.x = x;
			redraw();
		}
	}

	public void setY(int y) {
		if (this.y != y) {
			redraw();
			this.y = y;
			redraw();
		}
	}

	public void setAttached(boolean enable) {
		if (this.attached != enable) {
			redraw();
			this.attached = enable;
			redraw();
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		redraw();
		this.bounds = null;
		this.bounds = new Rect(x, y, width, height);
		redraw();
	}
	
	protected boolean moving = true;
	protected boolean fixedStep = true;
	
	public void setFixedStep(boolean fixedStep) {
		this.fixedStep = fixedStep;
	}
	
	/**
	 * Subclasses call this first; it lets update take its next non-fixed step.
	 */
	public void render(Graphics g) {
		this.moving = true;
	}
	
	public abstract void dispose();

	/**
	 * Spins until the canvas lock is taken, then merges the sprite's full rectangle into the
	 * canvas dirty area.
	 */
	public void redraw() {
		if (this.attached) {
			while (!GameLoop.getCanvas().tryLock());
			GameLoop.getCanvas().dirtyRect.union(toRect());
		}
	}

	public Rect toRect() {
		return new Rect(this.x, this.y, this.width, this.height);
	}
	
	private int moveDx = 0;
	private int moveDy = 0;
	private int remainingX = 0;
	private int remainingY = 0;
	private int speed = 0;
	private long startTime = 0;
	private boolean running = false;

	/**
	 * Values add to any move in progress: dx and dy are per-step offsets, x and y the distance
	 * left, and speed the milliseconds per step.
	 */
	public void startMove(int speed, int dx, int dy, int x, int y) {
		this.moveDx += dx;
		this.moveDy += dy;
		this.remainingX += x;
		this.remainingY += y;
		this.speed = speed;
		this.startTime = GameLoop.lastInputTime;
		this.running = true;
	}
	
	public boolean update() {
		// With fixedStep every whole period passed takes a step; without it steps resume from now,
		// and the loop ends once moving is spent until the next render.
		while (this.running && GameLoop.lastInputTime - this.startTime > this.speed) {
			if (this.moving) {
				if (this.fixedStep) this.startTime += this.speed;
				else {
					this.startTime = GameLoop.lastInputTime;
					this.moving = false;
				}
				int x = getX() + this.moveDx;
				int y = getY() + this.moveDy;
				this.remainingX -= this.moveDx;
				this.remainingY -= this.moveDy;

				// With dx 3 and 10 pixels left, steps move 3, 3, 3, then the fourth leaves -2 and
				// is cut back so it moves 1 and the x move ends.
				if ((this.moveDx > 0) && (this.remainingX <= 0)) {
					this.moveDx = 0;
					if (this.remainingX < 0) {
						x += this.remainingX;
						this.remainingX = 0;
					}
				}
				if ((this.moveDx < 0) && (this.remainingX >= 0)) {
					this.moveDx = 0;
					if (this.remainingX > 0) {
						x += this.remainingX;
						this.remainingX = 0;
					}
				}
				if ((this.moveDy > 0) && (this.remainingY <= 0)) {
					this.moveDy = 0;
					if (this.remainingY < 0) {
						y += this.remainingY;
						this.remainingY = 0;
					}
				}
				if ((this.moveDy < 0) && (this.remainingY >= 0)) {
					this.moveDy = 0;
					if (this.remainingY > 0) {
						y += this.remainingY;
						this.remainingY = 0;
					}
				}
				// The move ends once both axes are done, but setX and setY still apply this final
				// position.
				if ((this.moveDy == 0) && (this.moveDx == 0)) {
					stopMove();
				}
				setX(x);
				setY(y);
			} else break;
		}
		return this.running;
	}

	public void stopMove() {
		this.running = false;
		this.startTime = 0;
		this.moveDx = 0;
		this.moveDy = 0;
		this.remainingX = 0;
		this.remainingY = 0;
	}

	public boolean isMoving() {
		return this.running;
	}

	public void onPause() {
		// Started at 1000 and paused at 1300, startTime becomes 300; resuming at 5000 gives 4700,
		// so the 300 ms already spent still counts.
		if (this.running)
			this.startTime = GameLoop.lastInputTime - this.startTime;
	}

	public void onResume() {
		if (this.running)
			this.startTime = GameLoop.lastInputTime - this.startTime;
	}
}
