/*
 * Holds one film's details at a cinema together with five lists that describe its showings. The
 * lists are parallel: the same index in time, date, hname, hid and showid belongs to one showing,
 * so code that fills or reads them must keep them the same length and order. copy() duplicates
 * every list so that this alignment carries over to the snapshot.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

/**
 * A film showing at one cinema (getShowTimesByLocation); its show times, dates, hall names,
 * hall ids and show ids line up by index.
 */
public class CinemaShowTime {

	/**
	 * All fields are package-visible strings read back unchanged; nothing here parses or checks
	 * them.
	 */
	String code;
	String name;
	String rating;
	String freelist;
	String thumb;
	String lang;
	String duration;
	String filmtype;
	String trailerUrl;
	/**
	 * Example: time.get(2), date.get(2), hname.get(2), hid.get(2) and showid.get(2) all describe
	 * the third showing.
	 */
	ArrayList<String> time = new ArrayList<String>();
	ArrayList<String> date = new ArrayList<String>();
	ArrayList<String> hname = new ArrayList<String>();
	ArrayList<String> hid = new ArrayList<String>();
	ArrayList<String> showid = new ArrayList<String>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getFreelist() {
		return freelist;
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

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFilmtype() {
		return filmtype;
	}

	public void setFilmtype(String filmtype) {
		this.filmtype = filmtype;
	}

	public void setTrailerUrl(String trailerUrl) {
		this.trailerUrl = trailerUrl;
	}

	public ArrayList<String> getTime() {
		return time;
	}

	/**
	 * Setters store the caller's list itself, and replacing one list alone can break the index
	 * match with the others.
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
	public CinemaShowTime copy() {
		// Each list is copied whole and in order, so the copy keeps the same index match and is
		// unaffected when the source lists are cleared.
		CinemaShowTime temp = new CinemaShowTime();
		temp.code = code;
		temp.name = name;
		temp.rating = rating;
		temp.freelist = freelist;
		temp.thumb = thumb;
		temp.lang = lang;
		temp.duration = duration;
		temp.filmtype = filmtype;
		temp.trailerUrl = trailerUrl;
		temp.time = new ArrayList<String>(time);
		temp.date = new ArrayList<String>(date);
		temp.hname = new ArrayList<String>(hname);
		temp.hid = new ArrayList<String>(hid);
		temp.showid = new ArrayList<String>(showid);
		return temp;
	}
}
