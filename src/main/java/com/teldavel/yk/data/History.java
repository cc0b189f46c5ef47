/*
 * Booking history entry that carries two parallel sets of fields: public snake_case fields filled
 * directly, and package-private camelCase fields reached through getters and setters that start as
 * empty strings or zero. Entries sort by transactionDateUnix, newest first, so a list of History
 * can be ordered with the standard collection sort. getTransactionDate bridges the two sets by
 * preferring the formatted public transdate over the stored transactionDate. getTransdateDisplay
 * reshapes the public display string.
 */
package com.teldavel.yk.data;

import android.text.TextUtils;

import com.teldavel.yk.utils.Utils;

public class History implements Comparable<History> {

	/**
	 * Public fields have no defaults, so any left unset stay null, unlike the camelCase fields
	 * below.
	 */
	public String resvno;
	public String seats;
	public String cinema;
	public String hall;
	public String title;
	public String amount;
	public String showdate;
	public String showtime;
	public String showdate_display;
	public String tx_status_desc;
	public String oprndate;
	public String oprndate_display;
	public String transdate;
	public String ticket_status;
	public String tx_status;
	/**
	 * Not read by compareTo, which orders by transactionDateUnix instead; nothing here copies one
	 * value into the other.
	 */
	public long unixTimeTrans;
	public String poster_filename;
	public String qrcode;
	public String transdate_display;
	public String email_address;
	public String barcode_string;
	public String booking_fee;
	public String ccno;
	public String enc;
	public String tx_disc;
	public String tx_amt;
	String eVoucher;
	public String tktStr;
	public String econStr;
	public String totalSeats;

	/**
	 * These defaults make the getters return an empty string rather than null when the setter was
	 * never called.
	 */
	String bookingId = "";
	String qrCode = "";
	String totalSeat = "";
	String cinemaName = "";
	String hallName = "";
	String rating = "";
	String movieName = "";
	String date_Time = "";
	String seatSelected = "";
	String bookingFee = "";
	String totalAmount = "";
	String transactionDate = "";
	/**
	 * Sort key for compareTo. An entry whose value was never set keeps 0 and sorts after every
	 * positive timestamp.
	 */
	long transactionDateUnix = 0;

	String imageThumb = "";
	String evoucher = "";
	String goldPrivilegeStatus = "";

	/**
	 * Kept as a String flag; this class does not interpret its values.
	 */
	String isRegisterHistory = "";

	/**
	 * Defaults to 0, so an entry never given a combo quantity reports none.
	 */
	int comboQty = 0;

	public long getTransactionDateUnix() {
		return transactionDateUnix;
	}

	public void setTransactionDateUnix(long transactionDateUnix) {
		this.transactionDateUnix = transactionDateUnix;
	}

	public String geteVoucher() {
		return eVoucher;
	}

	public void seteVoucher(String eVoucher) {
		this.eVoucher = eVoucher;
	}

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getTotalSeat() {
		return totalSeat;
	}

	public void setTotalSeat(String totalSeat) {
		this.totalSeat = totalSeat;
	}

	/**
	 * @return the cinemaName
	 */
	public String getCinemaName() {
		return cinemaName;
	}

	/**
	 * @param cinemaName
	 *            the cinemaName to set
	 */
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	/**
	 * @return the hallName
	 */
	public String getHallName() {
		return hallName;
	}

	/**
	 * @param hallName
	 *            the hallName to set
	 */
	public void setHallName(String hallName) {
		this.hallName = hallName;
	}

	/**
	 * @return the movieName
	 */
	public String getMovieName() {
		return movieName;
	}

	/**
	 * @param movieName
	 *            the movieName to set
	 */
	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	/**
	 * @return the date_Time
	 */
	public String getDate_Time() {
		return date_Time;
	}

	/**
	 * @param date_Time
	 *            the date_Time to set
	 */
	public void setDate_Time(String date_Time) {
		this.date_Time = date_Time;
	}

	/**
	 * @return the seatSelected
	 */
	public String getSeatSelected() {
		return seatSelected;
	}

	/**
	 * @param seatSelected
	 *            the seatSelected to set
	 */
	public void setSeatSelected(String seatSelected) {
		this.seatSelected = seatSelected;
	}

	/**
	 * @return the bookingFee
	 */
	public String getBookingFee() {
		return bookingFee;
	}

	/**
	 * @param bookingFee
	 *            the bookingFee to set
	 */
	public void setBookingFee(String bookingFee) {
		this.bookingFee = bookingFee;
	}

	/**
	 * @return the totalAmount
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * @param totalAmount
	 *            the totalAmount to set
	 */
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * @return the transactionDate
	 */
	public String getTransactionDate() {
		// When the public transdate is non-empty, it goes through Utils.formattedTransDate and the
		// setter-held transactionDate is ignored. Only an empty or null transdate falls back to
		// that stored value.
		if(TextUtils.isEmpty(transdate)){
			return transactionDate;
		}else{
			return Utils.formattedTransDate(transdate);
		}
	}

	/**
	 * @param transactionDate
	 *            the transactionDate to set
	 */
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	/**
	 * @return the imageThumb
	 */
	public String getImageThumb() {
		return imageThumb;
	}

	/**
	 * @param imageThumb
	 *            the imageThumb to set
	 */
	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

	/**
	 * @return the rating
	 */
	public String getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setComboQty(int qty) {
		this.comboQty = qty;
	}

	public int getComboQty() {
		return this.comboQty;
	}

	public String getEvoucher() {
		return evoucher;
	}

	public void setEvoucher(String evoucher) {
		this.evoucher = evoucher;
	}

	public String getGoldPrivilegeStatus() {
		return goldPrivilegeStatus;
	}

	public void setGoldPrivilegeStatus(String goldPrivilegeStatus) {
		this.goldPrivilegeStatus = goldPrivilegeStatus;
	}

	public String getIsRegisterHistory() {
		return isRegisterHistory;
	}

	public void setIsRegisterHistory(String isRegisterHistory) {
		this.isRegisterHistory = isRegisterHistory;
	}

	/**
	 * Ordering reads only transactionDateUnix. Entries with equal values compare as 0, so their
	 * relative order is left to the sort being used.
	 */
	@Override
	public int compareTo(History compareHistory) {
		long compareTransactionDate = compareHistory
				.getTransactionDateUnix();
		// newest transaction first; Long.compare, as the difference narrowed to int could wrap
		return Long.compare(compareTransactionDate, this.transactionDateUnix);
	}
	
		/**
		 * Splits at the first space and inserts a comma while keeping the space, so "Sat 7pm"
		 * becomes "Sat,  7pm" with two spaces. A null value throws NullPointerException. A value
		 * with no space makes indexOf return -1, so substring(0, -1) throws
		 * StringIndexOutOfBoundsException.
		 */
		public String getTransdateDisplay(){
			return transdate_display.substring(0, transdate_display.indexOf(" ")) + ", " + transdate_display.substring(transdate_display.indexOf(" "));
		}
}
