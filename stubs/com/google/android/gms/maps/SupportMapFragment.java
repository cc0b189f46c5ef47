// Stand-in for Google Maps' SupportMapFragment (not the real library): a support Fragment whose view is a plain
// FrameLayout; getMapAsync hands its GoogleMap stand-in to the callback on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onStart() {
		super.onStart();
		deliver();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		pending.add(callback);
		deliver();
	}

	private void deliver() {
		if (getView() == null || pending.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				while (!pending.isEmpty()) {
					pending.remove(0).onMapReady(map);
				}
			}
		});
	}
}
