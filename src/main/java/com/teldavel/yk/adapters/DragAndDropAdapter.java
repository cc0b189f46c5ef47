package com.teldavel.yk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.yk.utils.DropListener;
import com.teldavel.yk.utils.RemoveListener;

import java.util.ArrayList;

/**
 * Adapter for DragAndDropListView: one row per string, inflated from layouts[0] with the text in
 * the view textIds[0]. It works on the caller's list itself, so onDrop and onRemove change that
 * list too.
 */
public class DragAndDropAdapter extends BaseAdapter implements RemoveListener, DropListener {

	private int[] layouts;
	private int[] textIds;
	private ArrayList<String> content;
	private LayoutInflater inflater;

	public DragAndDropAdapter(Context context, int[] layouts, int[] textIds, ArrayList<String> content) {
		this.layouts = layouts;
		this.textIds = textIds;
		this.content = content;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change with every drop or remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// Only the first entry of layouts and of textIds is ever used; any further entries are
			// ignored.
			vi = inflater.inflate(layouts[0], parent, false);
		}
		((TextView) vi.findViewById(textIds[0])).setText(content.get(position));
		return vi;
	}

	/**
	 * Moves the item at from to position to, shifting the ones between.
	 */
	public void onDrop(int from, int to) {
		// The target index counts in the list after the removal. For example, [A,B,C,D] with
		// onDrop(0,2) becomes [B,C,D] and then [B,C,A,D]. An index out of range throws
		// IndexOutOfBoundsException.
		String temp = content.remove(from);
		content.add(to, temp);
	}

	public void onRemove(int pos) {
		content.remove(pos);
	}
}
