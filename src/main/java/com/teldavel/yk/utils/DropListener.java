/*
 * Receives the adapter positions where a row drag started and ended.
 */
package com.teldavel.yk.utils;

public interface DropListener 
{
	void onDrop(int from, int to);
}
