/*
 * Holds one cinema's details and two date lists, set one field at a time through setters and read
 * back by getters. copy() makes a separate snapshot whose lists can't be changed through the
 * source.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

/**
 * A cinema from getEpaymentLocations: id (the value attribute), coordinates as strings, and
 * its show dates.
 */
public class CinemaLocation {

	/**
	 * Fields are package-visible, so copy() and other classes in this package can read them
	 * directly.
	 */
	String id;
	String name;
	String thumb;
	String address;
	String latitude;
	String longitude;
	/**
	 * Both lists start empty, so getters return a list rather than null until a setter passes
	 * null.
	 */
	ArrayList<String> opsdate = new ArrayList<String>();
	ArrayList<String> displaydate = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public ArrayList<String> getOpsdate() {
		return opsdate;
	}

	/**
	 * Keeps the caller's list itself; later changes to that list show through this object.
	 */
	public void setOpsdate(ArrayList<String> opsdate) {
		this.opsdate = opsdate;
	}

	public ArrayList<String> getDisplaydate() {
		return displaydate;
	}

	public void setDisplaydate(ArrayList<String> displaydate) {
		this.displaydate = displaydate;
	}

	/**
	 * Copies the lists too: the parsers reuse one temporary object and clear its lists for the
	 * next element.
	 */
	public CinemaLocation copy() {
		CinemaLocation temp = new CinemaLocation();
		temp.id = id;
		temp.name = name;
		temp.thumb = thumb;
		temp.address = address;
		temp.latitude = latitude;
		temp.longitude = longitude;
		// Strings are shared since they can't change; the lists are new ArrayLists, so clearing
		// the source leaves the copy intact.
		temp.opsdate = new ArrayList<String>(opsdate);
		temp.displaydate = new ArrayList<String>(displaydate);
		return temp;
	}
}
