/*
 * Feeds a list of legend rows, each pairing a text label with an image, to an Android adapter
 * view. The label list sets the row count and the item values. The typed array of image resources
 * is read at the same position, so it must hold at least as many entries as there are labels. Rows
 * are inflated once and then recycled through a holder kept in the view's tag.
 */
package com.teldavel.yk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.yk.R;

import java.util.ArrayList;

public class SeatLegendAdapter extends BaseAdapter {

	ArrayList<String> arrLegendList;
	TypedArray arrImageList;
	private Activity activity;
	private static LayoutInflater inflater = null;

	int resId;

	/**
	 * The context is cast to Activity, so passing any other kind of Context throws
	 * ClassCastException.
	 */
	public SeatLegendAdapter(Context con, int resource, TypedArray imageList,
			ArrayList<String> legendList) {
		this.arrImageList = imageList;
		this.arrLegendList = legendList;
		activity = (Activity) con;
		resId = resource;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrLegendList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrLegendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView legendTxt;
		ImageView legendImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_seat_legend, null);
			holder = new ViewHolder();

			holder.legendImage = (ImageView) vi.findViewById(R.id.legendImage);
			holder.legendTxt = (TextView) vi.findViewById(R.id.legendTxt);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.legendTxt.setText(arrLegendList.get(position));
		holder.legendImage.setImageResource(arrImageList.getResourceId(
				position, -1));

		// Rows are for display only: they are made neither clickable nor focusable.
		vi.setClickable(false);
		vi.setFocusable(false);

		return vi;
	}
}
