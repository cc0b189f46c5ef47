/*
 * Holds one film's list entry: plain string attributes and two date lists, each with a getter and
 * setter, plus copy() for a separate snapshot.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

/**
 * A film from the movie list (getEpaymentMovie): its attributes and its show dates.
 */
public class Movie {

	/**
	 * Package-visible so copy() reads the fields directly; values are stored exactly as given,
	 * with no parsing or checks.
	 */
	String code;
	String title;
	String thumb;
	String lang;
	String duration;
	String rating;
	String freelist;
	String trailerUrl;
	/**
	 * Both start empty rather than null, so callers can add dates without setting a list first.
	 */
	ArrayList<String> opsdate = new ArrayList<String>();
	ArrayList<String> displaydate = new ArrayList<String>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getTrailerUrl() {
		return trailerUrl;
	}

	public void setTrailerUrl(String trailerUrl) {
		this.trailerUrl = trailerUrl;
	}

	public ArrayList<String> getOpsdate() {
		return opsdate;
	}

	/**
	 * Stores the given list itself, not a copy.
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
	public Movie copy() {
		// The two lists are rebuilt from the source, so clearing or adding to the source's lists
		// afterwards leaves this copy unchanged; strings are shared as they can't change.
		Movie temp = new Movie();
		temp.code = code;
		temp.title = title;
		temp.thumb = thumb;
		temp.lang = lang;
		temp.duration = duration;
		temp.rating = rating;
		temp.freelist = freelist;
		temp.trailerUrl = trailerUrl;
		temp.opsdate = new ArrayList<String>(opsdate);
		temp.displaydate = new ArrayList<String>(displaydate);
		return temp;
	}
}
