package com.teldavel.yk.data;

/**
 * One ticket type from getTicketPricingEpaySpecial (ticketdata children), all values kept as the
 * strings received; ticketPurchased is the count the user picked, as a string.
 */
public class TicketPricingObject {

	/**
	 * No value is parsed here. A missing element leaves null, and a malformed number shows only
	 * where it is used.
	 */
	String id;
	String type;
	String price;
	String tax;
	String surcharge;
	String seatcategory;
	String seatstaken;
	String loyalty_discount;
	String surcharge_discount;
	String selected;
	String ticketPurchased;
	String hideEpay;
	/**
	 * The seat type of this ticket's seat category, filled in from the seat plan's SeatMapping.
	 */
	public String seatType;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getSurcharge() {
		return surcharge;
	}

	public void setSurcharge(String surcharge) {
		this.surcharge = surcharge;
	}

	public String getSeatcategory() {
		return seatcategory;
	}

	public void setSeatcategory(String seatcategory) {
		this.seatcategory = seatcategory;
	}

	public String getSeatstaken() {
		return seatstaken;
	}

	public void setSeatstaken(String seatstaken) {
		this.seatstaken = seatstaken;
	}

	public void setLoyalty_discount(String loyalty_discount) {
		this.loyalty_discount = loyalty_discount;
	}

	public void setSurcharge_discount(String surcharge_discount) {
		this.surcharge_discount = surcharge_discount;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getTicketPurchased() {
		return ticketPurchased;
	}

	/**
	 * Stored as given. Code that counts tickets must parse it, and null means it was never set.
	 */
	public void setTicketPurchased(String ticketPurchased) {
		this.ticketPurchased = ticketPurchased;
	}

	public String getHideEpay() {
		return hideEpay;
	}

	public void setHideEpay(String hideEpay) {
		this.hideEpay = hideEpay;
	}
}
