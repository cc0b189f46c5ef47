package com.teldavel.yk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldavel.yk.R;
import com.teldavel.yk.activities.CinemaLocationDetailActivity;
import com.teldavel.yk.data.CinemaLocation;

import java.util.ArrayList;

/**
 * Adapter for the favourite cinema list. A row shows the cinema's thumb, name and address; a tap
 * opens CinemaLocationDetailActivity with the same bundle the map screen sends.
 */
public class CinemaLocationAdapter extends BaseAdapter {

	ArrayList<CinemaLocation> arrList;
	Activity activity;
	int resId;
	LayoutInflater inflater;
	/**
	 * The stored favourites string ("_<id>," entries, trailing comma kept) that the list was built
	 * from, so the screen can tell on resume whether it changed.
	 */
	String cinemaFavorite;

	public CinemaLocationAdapter(Context context, int textViewResourceId, ArrayList<CinemaLocation> arrList) {
		this.arrList = arrList;
		// The context must be an Activity, because startActivity is called on it when a row is
		// tapped; any other Context fails here with a ClassCastException.
		this.activity = (Activity) context;
		this.resId = textViewResourceId;
		inflater = LayoutInflater.from(context);
		// The caller builds the list from this same preference just before.
		cinemaFavorite = context.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).getString("gscfavoritecinema", "");
	}

	public String getCinemaFavorite() {
		return cinemaFavorite;
	}

	/**
	 * Replaces the list with the favourites of the new string and redraws.
	 */
	public void setCinemaFavorite(String cinemaFavorite, ArrayList<CinemaLocation> arrList) {
		// The string is stored together with the list so the next on-resume comparison runs
		// against the list now shown.
		this.cinemaFavorite = cinemaFavorite;
		this.arrList = arrList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever setCinemaFavorite swaps in a new list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.list_cinema_location, parent, false);
		}
		final CinemaLocation cinema = arrList.get(position);
		((TextView) vi.findViewById(R.id.cinemaNameTxt)).setText(cinema.getName());
		((TextView) vi.findViewById(R.id.cinemaAddressTxt)).setText(cinema.getAddress());
		ImageView cinemaImg = (ImageView) vi.findViewById(R.id.cinemaImg);
		// A recycled row would otherwise keep the previous cinema's image.
		if (!TextUtils.isEmpty(cinema.getThumb())) {
			Picasso.with(activity).load(cinema.getThumb()).into(cinemaImg);
		} else {
			cinemaImg.setImageDrawable(null);
		}

		// Set again on every bind so that a recycled row opens the cinema now at this position,
		// not the one it first showed.
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keys and the "bundle" wrapper must match what CinemaLocationDetailActivity
				// reads and what the map screen sends.
				Intent intent = new Intent(activity, CinemaLocationDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putString("cinema_id", cinema.getId());
				extras.putString("cinema_name", cinema.getName());
				extras.putString("cinema_thumb", cinema.getThumb());
				extras.putString("cinema_address", cinema.getAddress());
				extras.putString("cinema_latitude", cinema.getLatitude());
				extras.putString("cinema_longitude", cinema.getLongitude());
				extras.putStringArrayList("arr_op_date", cinema.getOpsdate());
				extras.putStringArrayList("arr_display_date", cinema.getDisplaydate());
				extras.putInt("cinema_detail_page", 1);
				intent.putExtra("bundle", extras);
				activity.startActivity(intent);
			}
		});
		return vi;
	}
}
