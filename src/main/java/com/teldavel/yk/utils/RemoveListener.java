package com.teldavel.yk.utils;

/**
 * Callback for removing the item at the given position.
 */
public interface RemoveListener {
	public void onRemove(int pos);
}
