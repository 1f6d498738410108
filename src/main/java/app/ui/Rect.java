/*
 * An integer rectangle for dirty areas, clips and bounds, where all zeros counts as empty.
 */
package app.ui;

public class Rect {
  private int x = 0;
  private int y = 0;
  private int width = 0;
  private int height = 0;

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Edges are exclusive, so rectangles that only touch do not intersect: x 0 width 10 and x 10
   * width 5 give false.
   */
  public boolean intersects(Rect r) {
    return (r.getX() + r.getWidth()) > this.x
        && (r.getY() + r.getHeight()) > this.y && r.getX() < (this.x + this.width)
        && r.getY() < (this.y + this.height);
  }

  /**
   * An empty rectangle takes r's values; otherwise it grows to the smallest box holding both, so
   * 0,0,10,10 with 20,5,5,5 gives 0,0,25,10.
   */
  public void union(Rect r) {
    if ((this.x != 0) || (this.y != 0) || (this.width != 0) || (this.height != 0)) {
      int newX = Math.min(this.x, r.x);
      int newWidth = Math.max(this.x + this.width, r.x + r.width) - newX;
      int newY = Math.min(this.y, r.y);
      int newHeight = Math.max(this.y + this.height, r.y + r.height) - newY;
      this.x = newX;
      this.y = newY;
      this.width = newWidth;
      this.height = newHeight;
    } else {
      this.x = r.x;
      this.y = r.y;
      this.width = r.width;
      this.height = r.height;
    }
  }

  public void clear() {
    this.x = 0;
    this.y = 0;
    this.width = 0;
    this.height = 0;
  }

  public boolean isEmpty() {
    return (this.x == 0) && (this.y == 0) && (this.width == 0) && (this.height == 0);
  }

  /**
   * Compares only the top-left corners, ignoring sizes.
   */
  public int chebyshevDistance(Rect r) {
    int xDistance = Math.abs(this.x - r.getX());
    int yDistance = Math.abs(this.y - r.getY());
    return Math.max(xDistance, yDistance);
  }
}
