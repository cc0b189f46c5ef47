/*
 * Binds Movie records to list rows showing title, rating with language, running time and poster,
 * and wires three buttons on each row. The detail and buy buttons launch their screens with the
 * same movie fields in a nested Bundle. The share button goes through getSynopsis, which fetches
 * the movie's detail XML and opens a share screen. That screen's description comes from the
 * synopsis, or from the title alone when the request or the parse fails. The constructor also
 * configures the shared image loader that fills the poster views.
 */
package com.teldavel.yk.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.activities.BookingFromMovieActivity;
import com.teldavel.yk.activities.FacebookShareActivity;
import com.teldavel.yk.activities.MovieDetailActivity;
import com.teldavel.yk.data.Movie;
import com.teldavel.yk.utils.NetRequest;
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

import org.xml.sax.Attributes;

public class MovieAdapter extends BaseAdapter {
	ArrayList<Movie> arrList;
	String movieSynopsis = "";
	Activity activity;
	int resId;
	/**
	 * Static, so all instances share one inflater and each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;
	ImageLoader imageLoader;

	private UiLifecycleHelper uiHelper;

	/**
	 * The context is cast to Activity; any other Context throws ClassCastException.
	 */
	public MovieAdapter(Context context, int textViewResourceId,
			ArrayList<Movie> arrList) {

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
		// Same loader settings as HistoryAdapter: 3 threads in FIFO order, 2,097,152-byte memory
		// cache, and a disk cache capped at 50 MB and 100 files, with img_thumb shown while
		// loading, for empty URIs and on failure.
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
		// Configures the process-wide ImageLoader singleton that HistoryAdapter also configures.
		ImageLoader.getInstance().init(config);

		imageLoader = ImageLoader.getInstance();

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Declared final so the listeners can capture it; each branch assigns it exactly once.
		final View vi;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_movie, null);
			holder = new ViewHolder();
			holder.movieName = (TextView) vi.findViewById(R.id.movieNameTxt);
			holder.movieLanguage = (TextView) vi
					.findViewById(R.id.movieLanguageTxt);
			holder.movieDuration = (TextView) vi
					.findViewById(R.id.movieDurationTxt);
			holder.movieImg = (ImageView) vi.findViewById(R.id.movieImg);
			holder.buyMovieBtn = (ImageButton) vi
					.findViewById(R.id.buyMovieBtn);
			holder.movieDetailBtn = (ImageButton) vi
					.findViewById(R.id.movieDetailBtn);
			holder.movieShareBtn = (ImageButton) vi
					.findViewById(R.id.movieShareBtn);
			vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (ViewHolder) vi.getTag();
		}

		final Movie movie = arrList.get(position);
		holder.movieName.setText(movie.getTitle());
		holder.movieLanguage
				.setText("(" + movie.getRating() + ") " + movie.getLang());
		holder.movieDuration.setText("Running Time: " + movie.getDuration());
		// The URL is stored as the image view's tag. Only a non-null thumb goes to the loader, so
		// a recycled view with a null thumb keeps the image it last showed.
		holder.movieImg.setTag(movie.getThumb());
		if (movie.getThumb() != null)
			imageLoader.displayImage(movie.getThumb(), holder.movieImg);

		Log.i("Checking insert :", " movie list update dialog");

		// Each bind replaces the listener, which captures this bind's movie.
		holder.movieDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Movie temp = movie.copy();
				Intent intent = new Intent(activity, MovieDetailActivity.class);

				Bundle b = new Bundle();
				// The detail and buy screens receive identical keys, including the poster under
				// movie_thumb_big and the two date lists as string arrays.
				b.putString("movie_code", temp.getCode());
				b.putString("movie_title", temp.getTitle());
				b.putString("movie_thumb_big", temp.getThumb());
				b.putString("movie_lang", temp.getLang());
				b.putString("movie_duration", temp.getDuration());
				b.putString("movie_rating", temp.getRating());
				b.putString("movie_freelist", temp.getFreelist());
				b.putString("movie_trailer_url", temp.getTrailerUrl());
				b.putStringArrayList("arr_op_date", temp.getOpsdate());
				b.putStringArrayList("arr_display_date", temp.getDisplaydate());

				intent.putExtra("bundle", b);
				activity.startActivity(intent);

			}
		});

		holder.buyMovieBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Movie temp = movie.copy();
				Intent intent = new Intent(activity,
						BookingFromMovieActivity.class);

				Bundle b = new Bundle();
				b.putString("movie_code", temp.getCode());
				b.putString("movie_title", temp.getTitle());
				b.putString("movie_thumb_big", temp.getThumb());
				b.putString("movie_lang", temp.getLang());
				b.putString("movie_duration", temp.getDuration());
				b.putString("movie_rating", temp.getRating());
				b.putString("movie_freelist", temp.getFreelist());
				b.putString("movie_trailer_url", temp.getTrailerUrl());
				b.putStringArrayList("arr_op_date", temp.getOpsdate());
				b.putStringArrayList("arr_display_date", temp.getDisplaydate());

				intent.putExtra("bundle", b);
				activity.startActivity(intent);
			}
		});

		holder.movieShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Movie temp = movie.copy();
				// Sharing goes through getSynopsis, which shows its own progress dialog and
				// launches the share screen once the request ends.
				getSynopsis(temp);
			}
		});
		notifyDataSetChanged();
		return vi;
	}

	/**
	 * Shows a cancelable progress dialog, prepares the share Bundle, then requests the movie's
	 * detail by code. Every outcome dismisses the dialog; every path except a successful parse
	 * with no film element launches the share screen.
	 */
	public void getSynopsis(Movie temp) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();

		final Intent intent = new Intent(activity,
				FacebookShareActivity.class);
		// The fixed share fields are filled now; only "description" is added once the result is
		// known. shareType is passed as 1.
		final Bundle b = new Bundle();
		b.putString("name",
				"Check out movie info via Cinema Mobile Apps (iPhone or Android)");
		b.putString("picture", temp.getThumb());
		b.putString("caption", temp.getTitle());
		b.putInt("shareType", 1);
		b.putString("link",
				"http://www.cinema-app.example/Ticketing-Showtimes/Mobile-App/");

		// Kept in a final local so the callbacks can build the description from it.
		final String Title = temp.getTitle();

		// fetch the synopsis from the showtime web service
		NetRequest nr = new NetRequest(activity);
		// The movie code is appended as a query parameter, so code M1 requests URI_MOVIE_DETAIL +
		// "?movieid=M1".
		nr.execute(FinalVar.URI_MOVIE_DETAIL+"?movieid="
				+ temp.getCode());
		nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {

			@Override
			public void doSuccess(String result) {

				// Expects a films root with film children. The listener runs once per film
				// element, each time setting the description to "Title: synopsis" and starting the
				// share screen. A missing synopsis attribute makes getValue return null, giving
				// "Title: null". With no film element, the dialog closes and no screen opens.
				RootElement root = new RootElement("films");
				Element entry = root.getChild("film");

				entry.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {

						b.putString("description", Title + ": "
								+ attributes.getValue("synopsis"));
						intent.putExtra("bundle", b);
						activity.startActivity(intent);
					}
				});
				try {
					Xml.parse(result, root.getContentHandler());

					progressDialog.dismiss();
				} catch (Exception e) {
					// A parse failure falls back to the title alone as the description.
					e.printStackTrace();
					progressDialog.dismiss();
					b.putString("description", Title);
					intent.putExtra("bundle", b);
					activity.startActivity(intent);
				}
			}

			@Override
			public void doError() {
				// Network and server errors both fall back to a title-only description, the same
				// as a parse failure.
				progressDialog.dismiss();
				b.putString("description", Title);
				intent.putExtra("bundle", b);
				activity.startActivity(intent);
			}

			@Override
			public void doServerError() {
				progressDialog.dismiss();
				b.putString("description", Title);
				intent.putExtra("bundle", b);
				activity.startActivity(intent);
			}

		});

	}

	/**
	 * Caches a row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView movieName;
		TextView movieLanguage;
		TextView movieDuration;
		ImageButton buyMovieBtn;
		ImageButton movieDetailBtn;
		ImageButton movieShareBtn;
		ImageView movieImg;
	}

}
