/*
 * Booking history bean with mostly private fields behind getter and setter pairs, plus a handful
 * of public fields that callers read and write directly because they have no accessors. Unlike
 * History, the fields have no defaults, so every string reads null until set, and the class
 * defines no ordering. getTransdate returns the stored string unchanged, with no formatting. The
 * transaction time is also kept separately as a long, and the setters do not keep the two in step.
 */
package com.teldavel.yk.data;

public class WebHistory {

	private String resvno;
	private String seats;
	private String cinema;
	private String hall;
	private String title;
	private String amount;
	private String showdate;
	private String showtime;
	private String showdate_display;
	/**
	 * Public with no accessors, as are ticket_status, tx_status, poster_filename,
	 * transdate_display, booking_fee, tx_disc and tx_amt below; these are used as plain fields.
	 */
	public String tx_status_desc;
	private String oprndate;
	private String oprndate_display;
	private String transdate;
	public String ticket_status;
	public String tx_status;
	/**
	 * A primitive long, so it reads 0 rather than null until setUnixTimeTrans is called.
	 */
	private long unixTimeTrans;
	public String poster_filename;
	private String qrcode;
	public String transdate_display;
	private String email_address;
	private String barcode_string;
	public String booking_fee;
	private String ccno;
	private String enc;
	public String tx_disc;
	public String tx_amt;
	private String tktStr;
	private String econStr;
	private String totalSeats;
	private String rating;

	/**
	 * Declared apart from the other fields but handled the same way; it stays null until
	 * setBookingId is called.
	 */
	private String bookingId;

	public long getUnixTimeTrans() {
		return unixTimeTrans;
	}

	public void setUnixTimeTrans(long unixTimeTrans) {
		this.unixTimeTrans = unixTimeTrans;
	}

	public String getTransdate() {
		return transdate;
	}


	/**
	 * Stores the raw value with no parsing or formatting, so callers that need display text must
	 * format it themselves.
	 */
	public void setTransdate(String transdate) {
		this.transdate = transdate;
	}



	public String getEmail_address() {
		return email_address;
	}


	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}


	public String getBarcode_string() {
		return barcode_string;
	}


	public void setBarcode_string(String barcode_string) {
		this.barcode_string = barcode_string;
	}


	public String getCinema() {
		return cinema;
	}


	public void setCinema(String cinema) {
		this.cinema = cinema;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getHall() {
		return hall;
	}


	public void setHall(String hall) {
		this.hall = hall;
	}


	public String getOprndate() {
		return oprndate;
	}


	public void setOprndate(String oprndate) {
		this.oprndate = oprndate;
	}


	public String getShowdate() {
		return showdate;
	}


	public void setShowdate(String showdate) {
		this.showdate = showdate;
	}


	public String getShowtime() {
		return showtime;
	}


	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}


	public String getAmount() {
		return amount;
	}


	public void setAmount(String amount) {
		this.amount = amount;
	}


	public String getTotalSeats() {
		return totalSeats;
	}


	public void setTotalSeats(String totalSeats) {
		this.totalSeats = totalSeats;
	}


	public String getResvno() {
		return resvno;
	}


	public void setResvno(String resvno) {
		this.resvno = resvno;
	}


	public String getCcno() {
		return ccno;
	}


	public void setCcno(String ccno) {
		this.ccno = ccno;
	}


	public String getSeats() {
		return seats;
	}


	public void setSeats(String seats) {
		this.seats = seats;
	}


	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}


	public String getOprndate_display() {
		return oprndate_display;
	}

	/**
	 * The display and raw forms of the operation date are set independently; nothing derives one
	 * from the other.
	 */
	public void setOprndate_display(String oprndate_display) {
		this.oprndate_display = oprndate_display;
	}

	public String getShowdate_display() {
		return showdate_display;
	}


	public void setShowdate_display(String showdate_display) {
		this.showdate_display = showdate_display;
	}


	public String getEnc() {
		return enc;
	}


	public void setEnc(String enc) {
		this.enc = enc;
	}


	public String getBookingId() {
		return bookingId;
	}


	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}


	public String getTktStr() {
		return tktStr;
	}


	public void setTktStr(String tktStr) {
		this.tktStr = tktStr;
	}


	public String getEconStr() {
		return econStr;
	}


	public void setEconStr(String econStr) {
		this.econStr = econStr;
	}


	public String getQrcode() {
		return qrcode;
	}


	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

}
