package com.teldavel.yk.Fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment (R.id.map) of FindCinemaActivity and CinemaLocationDetailActivity; a plain
 * SupportMapFragment, used through getMapAsync.
 */
public class MyGoogleMapFragment extends SupportMapFragment {
}
