/*
 * Reads the share fields from the intent's "bundle" extra in onCreate and shows them in four text
 * views. When a picture URL is present, it also loads the picture through the shared ImageLoader.
 * The same fields stay on the activity, so share(), run from the button, gives the dialog exactly
 * what the screen shows; when the share dialog can't be presented, a toast appears instead.
 */
package com.teldavel.yk.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldavel.yk.R;

/**
 * Shares a movie through the Facebook SDK's share dialog. The bundle carries name, picture,
 * caption, description, link and shareType.
 */
public class FacebookShareActivity extends ActionBarActivity {
	/**
	 * Set once in onCreate and read later by share(); a key missing from the bundle leaves its
	 * field null.
	 */
	String name, picture, caption, description, link;
	int shareType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in place when the layout is inflated.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_share);

		// The intent must carry this extra: without it b is null and the next line throws.
		Bundle b = getIntent().getBundleExtra("bundle");
		name = b.getString("name");
		picture = b.getString("picture");
		caption = b.getString("caption");
		description = b.getString("description");
		link = b.getString("link");
		shareType = b.getInt("shareType");

		((TextView) findViewById(R.id.shareNameTxt)).setText(name);
		((TextView) findViewById(R.id.shareCaptionTxt)).setText(caption);
		((TextView) findViewById(R.id.shareDescriptionTxt)).setText(description);
		((TextView) findViewById(R.id.shareLinkTxt)).setText(link);
		if (picture != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// ImageLoader is one instance for the whole process, so it is set up with defaults
			// only the first time any screen uses it.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			imageLoader.displayImage(picture, (ImageView) findViewById(R.id.sharePictureImg));
		}

		Button shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	void share() {
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
					.setName(name).setCaption(caption).setDescription(description)
					.setPicture(picture).setLink(link).build();
			shareDialog.present();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.share_no_facebook),
					Toast.LENGTH_SHORT).show();
		}
	}
}
