/*
 * Shared base activity that configures the Universal Image Loader singleton and offers two
 * full-screen dialogs and a URL opener to its subclasses. onCreate builds the display options and
 * cache configuration and stores the loader in imageLoader. The skip-login and purchase dialogs
 * then reuse that loader to show the same remote thumbnail. Each dialog wires its first button to
 * dismiss it and its second button to a listener supplied by the caller. The dialogs are kept in
 * fields so their own dismiss listeners can reach them.
 */
package com.teldavel.yk.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends ActionBarActivity {

    /**
     * Fields rather than locals because the dismiss listener is attached before the Dialog is
     * created later in the same call; each new call replaces the previous reference.
     */
    Dialog dialogSkipLogin;
    Dialog dialogPurchase;

    LayoutInflater inflater;

    /**
     * The logo drawable stands in while loading, for an empty URI and on failure; protected so
     * subclasses can pass the same options to their own displayImage calls.
     */
    protected DisplayImageOptions displayImageOptions;
    ImageLoader imageLoader;

    private String json_msgs;

    /**
     * Runs for every subclass through its super.onCreate(Bundle), so the loader gets the tuned
     * configuration and display options below.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        inflater = getLayoutInflater();

        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_gsc)
                .showImageForEmptyUri(R.drawable.logo_gsc)
                .showImageOnFail(R.drawable.logo_gsc)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Three loader threads at priority NORM_PRIORITY - 1 (4), FIFO queue; the memory cache is
        // 2 * 1024 * 1024 = 2,097,152 bytes and the disk options ask for 50 * 1024 * 1024 =
        // 52,428,800 bytes and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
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
        // The singleton's init takes effect only once per process; later calls are ignored with a
        // warning, so whichever activity initialises first decides the configuration.
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Lazy fallback for when onCreate(Bundle) has not run yet. It initialises the singleton with
     * the library defaults instead of the tuned configuration.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        return imageLoader;
    }

    /**
     * Builds a new full-screen dialog on every call from dialog_skip_login; the caller's listener
     * decides what continuing means, and this class does not dismiss the dialog for it.
     */
    public void showSkipDialog(View.OnClickListener continueListener) {


        inflater = getLayoutInflater();
        // Inflated with a null root, so the layout's own root params are not applied; the window
        // size is set explicitly further down.
        View v = inflater.inflate(R.layout.dialog_skip_login, null);

        ImageView thumb = (ImageView) v.findViewById(R.id.thumb);

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, 0, 22);


        // An image failure is only logged, so the dialog is still built and shown without the
        // picture.
        try {


            imageLoader = getImageLoader();
            imageLoader.displayImage(FinalVar.IMG_BASE_URI+"ttd2.jpg", thumb, displayImageOptions);
        } catch (Exception e) {
            Log.e("Starlight", e.toString());
        }

        View backBtn = v.findViewById(R.id.b1);
        View continueBtn = v.findViewById(R.id.b2);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSkipLogin.dismiss();
            }
        });
        continueBtn.setOnClickListener(continueListener);

        dialogSkipLogin = new Dialog(this, R.style.PauseDialog);
        // requestFeature must come before setContentView, or the framework throws an
        // AndroidRuntimeException.
        dialogSkipLogin.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FILL_PARENT is the same value as MATCH_PARENT, so the dialog window covers the whole
        // screen.
        dialogSkipLogin.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        dialogSkipLogin.setContentView(v);
        dialogSkipLogin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialogSkipLogin.show();

    }

    /**
     * Same construction as showSkipDialog but from dialog_purchase, and an image failure prints a
     * stack trace instead of logging.
     */
    public void showPurchaseDialog(View.OnClickListener continueListener) {
        inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_purchase, null);
        ImageView thumb = (ImageView) v.findViewById(R.id.thumb);

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, 0, 22);

        try {
            imageLoader = getImageLoader();
            imageLoader.displayImage(FinalVar.IMG_BASE_URI+"ttd2.jpg", thumb, displayImageOptions);
        } catch (Exception e) {

            e.printStackTrace();
        }

        View cancelBtn = v.findViewById(R.id.b1);
        View continueBtn = v.findViewById(R.id.b2);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPurchase.dismiss();
            }
        });
        continueBtn.setOnClickListener(continueListener);

        dialogPurchase = new Dialog(this, R.style.PauseDialog);
        dialogPurchase.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogPurchase.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        dialogPurchase.setContentView(v);
        dialogPurchase.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialogPurchase.show();
    }


    public void openUrl(String url) {
        if (!url.contains("http")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);


    }

}
