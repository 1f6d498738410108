/*
 * Holds two rectangles, an active flag and the current projectile, all of which start empty.
 */
package app.codec;

import app.ui.Rect;
import app.widget.Projectile;

class SlotState {
    public Rect first;
    public Rect second;
    public boolean active;
    public Projectile current;
    SlotState() {
        first = null;
        second = null;
        active = false;
        current = null;
    }
}
