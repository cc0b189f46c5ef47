/*
 * Binds booking history records to list rows showing movie, cinema, date, time, hall, combo count,
 * seats and poster, and lets a row open the ticket or QR code screen. Two per-position flag lists
 * sit beside the record list and must stay index-aligned with it: one tracks which seat panels are
 * expanded, the other which delete checkboxes are ticked. getView reads both lists and the row
 * listeners flip them. Delete mode, set through setDeleteMode, widens a checkbox column and hides
 * the QR button on every row. The reminder string decides which alarm icon each row shows.
 */
package com.teldavel.yk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavel.yk.R;
import com.teldavel.yk.activities.DisplayQRCodeActivity;
import com.teldavel.yk.activities.DisplayTicketActivity;
import com.teldavel.yk.data.History;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	/**
	 * Records shown by the list; setDeleteMode can replace it, and positions in both flag lists
	 * then refer to the new list.
	 */
	ArrayList<History> arrList;
	Activity activity;
	int resId;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	private final String TAG = "HistoryAdapter";
	/**
	 * When true, rows show the checkbox column, hide the QR button and ignore taps on the detail
	 * area.
	 */
	boolean deleteMode = false;
	/**
	 * One flag per position, true while that row's seat panel is expanded; the constructor fills
	 * it with one false entry per initial record, and the seat button toggles it.
	 */
	ArrayList<Boolean> seatLayoutBoolean = new ArrayList<Boolean>();
	/**
	 * One flag per position mirroring the delete checkboxes; the owner reads it back through
	 * getDeleteCheckBoxBoolean to find the ticked rows.
	 */
	ArrayList<Boolean> deleteCheckBoxBoolean = new ArrayList<Boolean>();

	/**
	 * Checkbox column width in delete mode and seat panel height when expanded; getDimension
	 * returns pixels, which the int cast truncates.
	 */
	int deleteLayoutWidthDp, seatLayoutHeightDp;
	
	/**
	 * Reminder list from shared preferences, searched per row for an underscore-prefixed,
	 * comma-terminated booking id; empty when nothing is stored.
	 */
	String bookingReminder;
	/**
	 * Both icons are loaded once, so each bind only swaps the drawable.
	 */
	Drawable alarmOnDrawable;
	Drawable alarmOffDrawable;
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public HistoryAdapter(Context context, int textViewResourceId,
			ArrayList<History> arrList) {

		this.arrList = arrList;
		this.activity = (Activity) context;
		this.resId = textViewResourceId;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Add for UIL image cache
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_thumb)
				.showImageForEmptyUri(R.drawable.img_thumb)
				.showImageOnFail(R.drawable.img_thumb).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Up to 3 loader threads take tasks in FIFO order; the memory cache is limited to 2 * 1024
		// * 1024 = 2,097,152 bytes; the disk cache is capped at 50 MB and 100 files named from the
		// URI hash code. The default options show img_thumb while loading, for an empty URI and on
		// failure.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCache(new UnlimitedDiskCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(displayImageOptions).build();
		// Configures the process-wide ImageLoader singleton, which MovieAdapter also configures
		// with identical settings.
		ImageLoader.getInstance().init(config);

		imageLoader = ImageLoader.getInstance();
		
		deleteLayoutWidthDp = (int) activity.getResources().getDimension(R.dimen.history_checkBoxLayout_width);
		seatLayoutHeightDp = (int) activity.getResources().getDimension(R.dimen.history_seatLayout_height);
		bookingReminder = activity.getSharedPreferences("GSCMyPrefsFile",
							Context.MODE_PRIVATE).getString("gscbookingreminder", "");		
		
		alarmOnDrawable = activity.getResources().getDrawable(R.drawable.btn_reminder_on);
		alarmOffDrawable = activity.getResources().getDrawable(R.drawable.btn_reminder_off);
		
		// Each record gets one false entry in both flag lists, so getView's lookups stay in range
		// while the record list is no longer than it was here.
		int ilen = arrList.size();
		for(int i = 0;i<ilen;i++){
			seatLayoutBoolean.add(false);
			deleteCheckBoxBoolean.add(false);
		}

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
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Swaps in the new list and clears every tick before refreshing. setDeleteCheckBoxBoolean
	 * walks the new list's size, so that list must not be longer than the flag lists.
	 */
	public void setDeleteMode(boolean b,ArrayList<History> arrList) {
		this.deleteMode = b;
		this.arrList = arrList;
		setDeleteCheckBoxBoolean(false);
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the tick flag for every position of the current list to b, for example true to select
	 * all. It does not refresh views, so callers other than setDeleteMode must call
	 * notifyDataSetChanged themselves.
	 */
	public void setDeleteCheckBoxBoolean(boolean b){
		int ilen = arrList.size();
		for(int i = 0;i<ilen;i++){
			deleteCheckBoxBoolean.set(i, b);
		}
	}
	
	/**
	 * Returns the adapter's own list, so a caller's changes to it change the ticks getView
	 * restores.
	 */
	public ArrayList<Boolean> getDeleteCheckBoxBoolean(){
		return deleteCheckBoxBoolean;
	}
	
	public String getBookingReminder() {
		return bookingReminder;
	}

	/**
	 * The refresh makes every visible row re-test its booking id against the new string and swap
	 * its alarm icon.
	 */
	public void setBookingReminder(String bookingReminder) {
		this.bookingReminder = bookingReminder;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Child views are looked up only when a row is newly inflated; recycled rows reuse the
		// ViewHolder kept as the tag. Every bind below must therefore reset each view state that
		// differs between records.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_history, null);
			holder = new ViewHolder();
			holder.movieTxt = (TextView) vi.findViewById(R.id.historyMovieTxt);
			holder.locationTxt = (TextView) vi.findViewById(R.id.historyLocationTxt);
			holder.dateTxt = (TextView) vi.findViewById(R.id.historyDateTxt);
			holder.hallTxt = (TextView) vi.findViewById(R.id.historyHallTxt);
			holder.timeTxt = (TextView) vi.findViewById(R.id.historyTimeTxt);
			holder.comboTxt = (TextView) vi.findViewById(R.id.historyComboTxt);
			holder.seatTxt = (TextView) vi.findViewById(R.id.historySeatTxt);
			holder.seatLayout = (LinearLayout) vi.findViewById(R.id.historySeatLayout);
			holder.deleteCb = (CheckBox) vi.findViewById(R.id.deleteHistoryCheckBox);
			holder.deleteLayout = (LinearLayout) vi.findViewById(R.id.historyCheckBoxLayout);
			holder.historyImg = (ImageView)vi.findViewById(R.id.historyImg);
			holder.alarmBtn = (ImageButton)vi.findViewById(R.id.alarmBtn);
			holder.showSeatBtn = (ImageButton)vi.findViewById(R.id.showSeatBtn);
			holder.detailLayout = (LinearLayout) vi.findViewById(R.id.historyDetailContentLayout);
			holder.qrcodePaddingLayout = (LinearLayout) vi.findViewById(R.id.qrcodePaddingLayout);
			holder.qrcodeBtn = (ImageButton)vi.findViewById(R.id.QRcodeBtn);
			holder.historyLayout = (RelativeLayout)vi.findViewById(R.id.historyLayout);
			
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		History historyObject = arrList.get(position);
		// Expects at least five space-separated tokens: the first four form the date line, and the
		// fifth is cut to its first five characters. For example, tokens A B C D 19:30:00 give "A
		// B C D" and "19:30".
		String[] dateTime = historyObject.getDate_Time().split(" ");
		String date = dateTime[0] + " " + dateTime[1] + " " + dateTime[2] +" "+ dateTime[3];
		String time = dateTime[4];
		
		holder.movieTxt.setText(historyObject.getMovieName());
		holder.locationTxt.setText(historyObject.getCinemaName());
		holder.dateTxt.setText(date);
		holder.timeTxt.setText(time.substring(0, 5));
		holder.hallTxt.setText(historyObject.getHallName());
		holder.comboTxt.setText("" + historyObject.getComboQty());
		// Comma-separated seat codes get a space after each comma, so "A1,A2" shows as "A1, A2".
		holder.seatTxt.setText(historyObject.getSeatSelected().replace(",", ", "));
		
		
		// A null or blank poster URI gets the placeholder directly instead of going to the loader.
		if(historyObject.poster_filename !=null && !historyObject.poster_filename.trim().equalsIgnoreCase("")){
			imageLoader.displayImage(historyObject.poster_filename, holder.historyImg);
			Log.i("imageLoad","not pass");
			Log.i("image2",historyObject.poster_filename);
		} else {
			holder.historyImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_thumb));
			Log.i("image","pass");
		}
		
		// check if a reminder is set for this booking
		if(bookingReminder.indexOf("_" + historyObject.getBookingId() + ",") != -1){
			// Matching "_" + id + "," means id 123 matches "_123," but not "_1234,"; the
			// underscore and comma keep one id from matching inside another.
			holder.alarmBtn.setImageDrawable(alarmOnDrawable);
		}else{
			holder.alarmBtn.setImageDrawable(alarmOffDrawable);
		}		
		
		// Both branches set width, enabled state and visibility, because a recycled row still
		// carries the previous record's state. A disabled detail layout delivers no clicks, so
		// ticking rows never opens a ticket.
		if(deleteMode){	
			holder.detailLayout.setEnabled(false);
			// The width is changed on the existing layout params and applies at the next layout
			// pass.
			holder.deleteLayout.getLayoutParams().width = deleteLayoutWidthDp;
			
			holder.qrcodeBtn.setVisibility(View.GONE);
			holder.qrcodePaddingLayout.setVisibility(View.GONE);
		}else{
			holder.detailLayout.setEnabled(true);
			holder.deleteLayout.getLayoutParams().width = 0;

			holder.qrcodeBtn.setVisibility(View.VISIBLE);
			holder.qrcodePaddingLayout.setVisibility(View.VISIBLE);
		}
		
		// Expanded panels get the resource height; collapsed ones get 0, which hides the seat list
		// while keeping the view in place.
		if (seatLayoutBoolean.get(position)) {
			holder.seatLayout.getLayoutParams().height = seatLayoutHeightDp;
		} else {
			holder.seatLayout.getLayoutParams().height = 0;
		}
		
		// Restores the tick from the flag, since a recycled checkbox would otherwise show the
		// previous row's state.
		holder.deleteCb.setChecked(deleteCheckBoxBoolean.get(position));
		
		// Listeners are reattached on every bind so they capture this bind's position and replace
		// those of the row's earlier record.
		holder.detailLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						activity.getApplicationContext(),
						DisplayTicketActivity.class);

				Bundle b = new Bundle();
				// The ticket screen receives only the booking id, wrapped in a nested Bundle under
				// the "bundle" key.
				b.putString("booking_id", arrList.get(position).getBookingId());
				intent.putExtra("bundle", b);
				activity.startActivity(intent);
			}
		});

		holder.showSeatBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Toggles the panel flag, and notifyDataSetChanged rebinds the rows so the new
				// height is applied.
				if (seatLayoutBoolean.get(position)) {
					seatLayoutBoolean.set(position, false);
				} else {
					seatLayoutBoolean.set(position, true);
				}
				
				notifyDataSetChanged();
			}
			
		});
		
		holder.deleteCb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Only the flag flips here; the CheckBox has already toggled its own checked state
				// on the click, so no refresh is needed.
				if (deleteCheckBoxBoolean.get(position)) {
					deleteCheckBoxBoolean.set(position, false);
				} else {
					deleteCheckBoxBoolean.set(position, true);
				}
				
			}
			
		});
		
		holder.qrcodeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						activity.getApplicationContext(),
						DisplayQRCodeActivity.class);

				// The QR screen gets the code along with the movie title, booking id, raw
				// date-time string, cinema name and thumbnail.
				Bundle b = new Bundle();
				// send qr code
				b.putString("qrcode", arrList.get(position).getQrCode());
				b.putString("movie_title", arrList.get(position).getMovieName());
				b.putString("booking_id", arrList.get(position).getBookingId());
				b.putString("date_time", arrList.get(position).getDate_Time());
				b.putString("cinema_name", arrList.get(position).getCinemaName());
				b.putString("movie_thumb", arrList.get(position).getImageThumb());
				
				intent.putExtra("bundle", b);
				activity.startActivity(intent);				
			}
		});

		return vi;
	}

	/**
	 * Caches a row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView movieTxt,locationTxt, dateTxt, timeTxt, hallTxt, comboTxt, seatTxt;
		LinearLayout seatLayout, deleteLayout, detailLayout;
		CheckBox deleteCb;
		ImageView historyImg;
		ImageButton showSeatBtn, qrcodeBtn, alarmBtn;
		RelativeLayout historyLayout;
		LinearLayout qrcodePaddingLayout;
	}

}
