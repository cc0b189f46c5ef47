/*
 * Public-field record of a promo code with its discount and net amounts.
 */
package com.teldavel.yk.data;

public class Discount {

	public String promo_code;
	public String disc_amt;
	public String nett_amt;
	
}
