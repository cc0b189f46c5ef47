/*
 * Holds what the parser collects for one cinema: plain string fields plus five lists whose entries
 * line up by show. The getters hand out the live lists and the setters store the caller's list
 * itself. copy() gives a snapshot whose lists are independent.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

/**
 * A cinema showing one film (getShowTimesByMovie); its show times, dates, hall names, hall ids
 * and show ids line up by index.
 */
public class MovieShowTime {

	String id;
	String name;
	String address;
	/**
	 * lang, duration, rating and freelist have setters but no getters here. copy() carries them
	 * over all the same.
	 */
	String lang;
	String duration;
	String rating;
	String freelist;
	String thumb;
	String filmtype;
	/**
	 * Every add to one of these five lists needs a matching add to the other four, or index i no
	 * longer names one show across them.
	 */
	ArrayList<String> time = new ArrayList<String>();
	ArrayList<String> date = new ArrayList<String>();
	ArrayList<String> hname = new ArrayList<String>();
	ArrayList<String> hid = new ArrayList<String>();
	ArrayList<String> showid = new ArrayList<String>();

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setFreelist(String freelist) {
		this.freelist = freelist;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFilmtype() {
		return filmtype;
	}

	public void setFilmtype(String filmtype) {
		this.filmtype = filmtype;
	}

	/**
	 * Returns the live list, so a caller that adds to it or clears it changes this object.
	 */
	public ArrayList<String> getTime() {
		return time;
	}

	/**
	 * Stores the given list itself, so an object that shares it with this one sees every later
	 * change to it.
	 */
	public void setTime(ArrayList<String> time) {
		this.time = time;
	}

	public ArrayList<String> getDate() {
		return date;
	}

	public void setDate(ArrayList<String> date) {
		this.date = date;
	}

	public ArrayList<String> getHname() {
		return hname;
	}

	public void setHname(ArrayList<String> hname) {
		this.hname = hname;
	}

	public ArrayList<String> getHid() {
		return hid;
	}

	public void setHid(ArrayList<String> hid) {
		this.hid = hid;
	}

	public ArrayList<String> getShowid() {
		return showid;
	}

	public void setShowid(ArrayList<String> showid) {
		this.showid = showid;
	}

	/**
	 * Copies the lists too: the parsers reuse one temporary object and clear its lists for the
	 * next element.
	 */
	public MovieShowTime copy() {
		MovieShowTime temp = new MovieShowTime();
		// Strings are shared as they are, which is enough because String cannot change.
		temp.id = id;
		temp.name = name;
		temp.address = address;
		temp.lang = lang;
		temp.duration = duration;
		temp.rating = rating;
		temp.freelist = freelist;
		temp.thumb = thumb;
		temp.filmtype = filmtype;
		// new ArrayList copies the element references into a list of its own, so clearing the
		// source list leaves this one full.
		temp.time = new ArrayList<String>(time);
		temp.date = new ArrayList<String>(date);
		temp.hname = new ArrayList<String>(hname);
		temp.hid = new ArrayList<String>(hid);
		temp.showid = new ArrayList<String>(showid);
		return temp;
	}
}
