/*
 * Public-field record of show and operation dates, in raw and display forms.
 */
package com.teldavel.yk.data;

public class BookingDate {
	
	public String showdate;
	public String showdate_display;
	public String showtime;
	public String oprndate;
	public String oprndate_display;
	
}
