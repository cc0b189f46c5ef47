/*
 * Binds a list of History bookings into recycled rows that show the movie, cinema, date, time,
 * hall, combo count, seats and status, plus a poster loaded through Universal Image Loader. Two
 * flag lists, one entry per position, remember which rows have their seat panel open and which
 * delete checkboxes are ticked. Row click listeners update these flags, and getView reapplies them
 * on every bind. setDeleteMode swaps in a new list, shows the delete column and clears the checks,
 * and a caller reads the ticks through getDeleteCheckBoxBoolean. The QR button opens
 * DisplayQRCodeActivity with the booking's details, and showPendingDialog builds a full-screen
 * dialog whose button runs a listener the caller supplies.
 */
package com.teldavel.yk.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavel.yk.R;
import com.teldavel.yk.activities.DisplayQRCodeActivity;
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

public class PendingAdapter extends BaseAdapter{
	
	private final String TAG = "HistoryAdapter";
	Context context;
	ArrayList <History> arrList;
	int resId;
	Activity activity;
	LayoutInflater inflater;
	Dialog dialogPending;
	boolean deleteMode = false;
	/**
	 * Parallel flag lists indexed by list position. They are filled once in the constructor with
	 * one false per item of the list given there.
	 */
	ArrayList <Boolean> seatLayoutBoolean = new ArrayList <Boolean>();
	ArrayList <Boolean> deleteCheckBoxBoolean = new ArrayList <Boolean>();
	ImageLoader imageLoader;
	int deleteLayoutWidthDp, seatLayoutHeightDp;
	String bookingReminder;
	Drawable alarmOnDrawable, alarmOffDrawable;
	
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	static class ViewHolder {
		
		TextView movieTxt;
		TextView locationTxt;
		TextView dateTxt;
		TextView hallTxt;
		TextView timeTxt;
		TextView comboTxt;
		TextView seatTxt;
		LinearLayout seatLayout;
		LinearLayout deleteLayout;
		LinearLayout detailLayout;
		LinearLayout qrcodePaddingLayout;
		CheckBox deleteCb;
		ImageButton alarmBtn;
		ImageButton showSeatBtn;
		ImageButton qrcodeBtn;
		ImageView historyImg;
		RelativeLayout historyLayout;
		TextView transdate,tx_status;
	}

	public PendingAdapter(Context context, int textViewResourceId,
			ArrayList <History> historyList) {

		this.context = context;
		arrList = historyList;
		// The cast requires the context passed in to be an Activity; any other context throws
		// ClassCastException here.
		activity = (Activity) context;
		resId = textViewResourceId;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The thumbnail drawable is shown while loading, for an empty URI and on failure; images
		// are cached in memory and on disk, and EXIF orientation is applied.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_thumb)
		.showImageForEmptyUri(R.drawable.img_thumb)
		.showImageOnFail(R.drawable.img_thumb)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		File cacheDir = StorageUtils.getCacheDirectory(context);
		
		// Uses three loader threads just below normal priority, taken in FIFO order, a 2 MB
		// frequency-limited memory cache that holds one size per image, and a disk cache in the
		// app cache directory with files named by hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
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
		.defaultDisplayImageOptions(displayImageOptions)
		.build();

		ImageLoader.getInstance().init(config);
		
		imageLoader = ImageLoader.getInstance();
		
		// getDimension returns pixels as a float, and the cast truncates them; getView applies
		// these values directly as a layout width and height.
		deleteLayoutWidthDp = (int) activity.getResources().getDimension(R.dimen.history_checkBoxLayout_width);
		seatLayoutHeightDp = (int) activity.getResources().getDimension(R.dimen.history_seatLayout_height);
		
		SharedPreferences sp = activity.getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
		// The reminder string is read once here; later changes come in only through
		// setBookingReminder.
		bookingReminder = sp.getString("gscbookingreminder", "");
		
		alarmOnDrawable = activity.getResources().getDrawable(R.drawable.btn_reminder_on);
		alarmOffDrawable = activity.getResources().getDrawable(R.drawable.btn_reminder_off);
		
		int ilen = arrList.size();
		for(int i = 0; i < ilen; i++){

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
		return position;
	}

	/**
	 * The flag lists keep the length they got in the constructor, and setDeleteCheckBoxBoolean
	 * writes one index for each item of the new list, so that list must be no longer.
	 */
	public void setDeleteMode(boolean mode, ArrayList <History> historyList) {

		deleteMode = mode;
		arrList = historyList;
		setDeleteCheckBoxBoolean(false);
		notifyDataSetChanged();
	}
	
	/**
	 * Sets every flag without redrawing; setDeleteMode notifies right after calling this.
	 */
	public void setDeleteCheckBoxBoolean(boolean checked) {
		
		int ilen = arrList.size();
		for(int i = 0; i < ilen; i++){
			
			deleteCheckBoxBoolean.set(i, checked);
		}
	}
	
	/**
	 * Returns the adapter's own list object, so entries ticked later are visible through the same
	 * reference.
	 */
	public ArrayList<Boolean> getDeleteCheckBoxBoolean() {
		
		return deleteCheckBoxBoolean;
	}
	
	
	public String getBookingReminder() {
		return bookingReminder;
	}

	/**
	 * Redraws the list so that every row checks its alarm icon against the new string.
	 */
	public void setBookingReminder(String bookingReminder) {
		this.bookingReminder = bookingReminder;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		
		ViewHolder holder;
		
		if (convertView == null) {

			vi = inflater.inflate(R.layout.list_history_pending, null);
			
			holder = new ViewHolder();
			
			holder.movieTxt = (TextView) vi.findViewById(R.id.historyMovieTxt);
			holder.locationTxt = (TextView) vi
					.findViewById(R.id.historyLocationTxt);
			holder.dateTxt = (TextView) vi.findViewById(R.id.historyDateTxt);
			holder.hallTxt = (TextView) vi.findViewById(R.id.historyHallTxt);
			holder.timeTxt = (TextView) vi.findViewById(R.id.historyTimeTxt);
			holder.comboTxt = (TextView) vi.findViewById(R.id.historyComboTxt);
			holder.seatTxt = (TextView) vi.findViewById(R.id.historySeatTxt);
			holder.seatLayout = (LinearLayout) vi.findViewById(R.id.historySeatLayout);
			holder.deleteCb = (CheckBox) vi.findViewById(R.id.deleteHistoryCheckBox);
			holder.deleteLayout = (LinearLayout) vi.findViewById(R.id.historyCheckBoxLayout);
			holder.historyImg = (ImageView) vi.findViewById(R.id.historyImg);
			
			holder.alarmBtn = (ImageButton) vi.findViewById(R.id.alarmBtn);
			holder.showSeatBtn = (ImageButton) vi.findViewById(R.id.showSeatBtn);
			holder.detailLayout = (LinearLayout) vi.findViewById(R.id.historyDetailContentLayout);
			holder.qrcodePaddingLayout = (LinearLayout) vi.findViewById(R.id.qrcodePaddingLayout);
			holder.qrcodeBtn = (ImageButton) vi.findViewById(R.id.QRcodeBtn);
			holder.historyLayout = (RelativeLayout) vi.findViewById(R.id.historyLayout);
			holder.tx_status = (TextView) vi.findViewById(R.id.tx_status);
			holder.transdate = (TextView) vi.findViewById(R.id.transdate);
			
			
			vi.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) vi.getTag();
		}
		
		
		History historyObject = arrList.get(position);
		
		// getDate_Time must hold at least five space-separated tokens, the fifth at least five
		// characters long; for example, "A B C D 19:30:00" shows "A B C D" as the date and "19:30"
		// as the time.
		String[] dateTime = historyObject.getDate_Time().split(" ");
		String date = dateTime[0] + " " + dateTime[1] + " " + dateTime[2] + " " + dateTime[3];
		String time = dateTime[4];
		
		// When the status text is empty, the status view is cleared, so a reused row shows none.
		if (!TextUtils.isEmpty(historyObject.tx_status_desc)) {

			holder.tx_status.setText("Status: " + historyObject.tx_status_desc);
			// The comparison is case-insensitive, so "PENDING" is shown in orange, and any other
			// non-empty status in red.
			if ("pending".equals(historyObject.tx_status_desc.toLowerCase())) {

				holder.tx_status.setTextColor(activity.getResources().getColor(R.color.orange));
				
			} else {

				holder.tx_status.setTextColor(activity.getResources().getColor(R.color.red));
			}
		} else {
			holder.tx_status.setText("");
		}
		
		holder.transdate.setText(historyObject.getTransactionDate());
		holder.movieTxt.setText(historyObject.getMovieName());
		holder.locationTxt.setText(historyObject.getCinemaName());
		holder.dateTxt.setText(date);
		holder.timeTxt.setText(time.substring(0, 5));
		holder.hallTxt.setText(historyObject.getHallName());
		
		holder.comboTxt.setText(historyObject.getComboQty()+"");
		// "A1,A2" is shown as "A1, A2".
		holder.seatTxt.setText(historyObject.getSeatSelected().replace(",", ", "));
		
		// A null or blank filename shows the bundled thumbnail; otherwise the loader fetches the
		// image and uses the default options' placeholders while it loads.
		if (historyObject.poster_filename != null
				&& !historyObject.poster_filename.trim()
						.equalsIgnoreCase(""))

		{
			imageLoader.displayImage(historyObject.poster_filename, holder.historyImg);
			Log.i("imageLoad", "not pass");
			Log.i("image2", historyObject.getImageThumb());
		} else {
			
			holder.historyImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_thumb));
			Log.i("image", "pass");
		} 
		
		// A match needs an underscore before and a comma after the id, so a stored "_123," marks
		// booking 123, but id "12" searches for "_12," and does not match it.
		if (bookingReminder.indexOf("_" + historyObject.getBookingId() + ",") != -1) {
			
			holder.alarmBtn.setImageDrawable(alarmOnDrawable);
			
		} else {
			
			holder.alarmBtn.setImageDrawable(alarmOffDrawable);
		}
		
		// Delete mode widens the checkbox column, disables the details and hides the QR button;
		// outside delete mode a width of 0 collapses the checkbox column.
		if (deleteMode) {

			holder.detailLayout.setEnabled(false);
			holder.deleteLayout.getLayoutParams().width = deleteLayoutWidthDp;
			holder.qrcodeBtn.setVisibility(View.GONE);
			holder.qrcodePaddingLayout.setVisibility(View.GONE);

		} else {

			holder.detailLayout.setEnabled(true);
			holder.deleteLayout.getLayoutParams().width = 0;
			holder.qrcodeBtn.setVisibility(View.VISIBLE);
			holder.qrcodePaddingLayout.setVisibility(View.VISIBLE);
		}

		// The panel's height is restored from the flag on every bind, because a recycled row may
		// still carry another position's height.
		if (seatLayoutBoolean.get(position)) {

			holder.seatLayout.getLayoutParams().height = seatLayoutHeightDp;

		} else {

			holder.seatLayout.getLayoutParams().height = 0;
		}

		// The checkbox is set from the flag, not from the recycled view's own state.
		holder.deleteCb.setChecked(deleteCheckBoxBoolean.get(position));

		// Listeners are replaced on every bind because the holder's views are shared between
		// positions; each listener captures this call's position.
		holder.showSeatBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				if (seatLayoutBoolean.get(position)) {

					seatLayoutBoolean.set(position, false);
					
				} else {

					seatLayoutBoolean.set(position, true);
				}
				
				// A redraw is needed for getView to apply the new seat panel height.
				notifyDataSetChanged();
			}
		});
		
		holder.deleteCb.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				// There is no notify here: the CheckBox has already toggled itself, and this only
				// keeps the flag in step with it.
				if (deleteCheckBoxBoolean.get(position)) {

					deleteCheckBoxBoolean.set(position, false);
					
				} else {

					deleteCheckBoxBoolean.set(position, true);
				}
			}
		});
		
		holder.qrcodeBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// as in HistoryAdapter: the booking's QR code screen
				Intent intent = new Intent(activity.getApplicationContext(), DisplayQRCodeActivity.class);
				Bundle b = new Bundle();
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
	 * A new Dialog is built on each call, and dialogPending keeps only the latest one; the
	 * caller's listener is attached to button b1.
	 */
	public void showPendingDialog(String content, View.OnClickListener continueListener) {
		
		View v = inflater.inflate(R.layout.dialog_pending, null);

		View b1 = v.findViewById(R.id.b1);
		b1.setOnClickListener(continueListener);
		TextView txtContent = (TextView) v.findViewById(R.id.content);
		txtContent.setText(content);

		dialogPending = new Dialog(context, R.style.PauseDialog);
		// Window features must be requested before setContentView adds content, or Android throws.
		dialogPending.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogPending.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogPending.setContentView(v);
		dialogPending.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialogPending.show();
	}
}
