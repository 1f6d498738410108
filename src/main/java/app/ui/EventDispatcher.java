/*
 * Runs a sequence of screens keyed by menu id, with the subclass's nextId choosing each successor.
 * advance is polled; when the current screen's createModel returns non-null, that screen gets
 * onExit and the next one gets onModelReady. Pause, resume and key input reach only the screen
 * whose id is current.
 */
package app.ui;

import java.util.Hashtable;

public abstract class EventDispatcher {
	public static final int ID_NONE = 0;
	public static final int ID_EXIT = -1;

	protected int currentId = ID_NONE;
	protected Object currentArg = null;
	protected Object currentScreen = null;
	private Hashtable screens = new Hashtable();

	/**
	 * The first call leaves ID_NONE by entering the first screen. The canvas lock is taken before
	 * switching, so paint skips while the transition runs. Returns true once the sequence reaches
	 * ID_EXIT.
	 */
	public boolean advance() {
		if (this.currentId == ID_NONE) {
			this.currentId = nextId(this.currentId);
			enter(this.currentId);
		}
		Object screen = this.screens.get(new Integer(this.currentId));
		if (screen != null) {
			this.currentScreen = ((MenuController) screen).createModel();
			if (this.currentScreen != null) {
				while (!GameLoop.getCanvas().tryLock());
				exit(this.currentId);
				this.currentId = nextId(this.currentId);
				enter(this.currentId);
			}
		}
		return (this.currentId == ID_EXIT);
	}

	public void handleKey(int index) {
		Object screen = this.screens.get(new Integer(this.currentId));
		if (screen != null) {
			((MenuController) screen).onItemSelected(index);
		}
	}

	public void onPause() {
		Object screen = this.screens.get(new Integer(this.currentId));
		if (screen != null) {
			((MenuController) screen).onHide();
		}
	}

	public void onResume() {
		Object screen = this.screens.get(new Integer(this.currentId));
		if (screen != null) {
			((MenuController) screen).onShow();
		}
	}

	/**
	 * Registering again with the same menu id replaces the earlier screen.
	 */
	public void register(MenuController screen) {
		this.screens.put(new Integer(screen.getMenuId()), screen);
	}

	protected abstract int nextId(int currentId);

	private void enter(int id) {
		Object screen = this.screens.get(new Integer(id));
		if (screen != null) {
			((MenuController) screen).onModelReady(this.currentArg);
		}
	}

	private void exit(int id) {
		Object screen = this.screens.get(new Integer(id));
		if (screen != null) {
			((MenuController) screen).onExit();
		}
	}

	public void dispose() {
		this.screens.clear();
		this.screens = null;
	}
}
