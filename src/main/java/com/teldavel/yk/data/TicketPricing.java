/*
 * Lazily created singleton holding a current ticket pricing object and shared lists of ticket and
 * combo pricing. The private constructor and the throwing clone keep it to one instance.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

public class TicketPricing {

	private static TicketPricing ref;
	public TicketPricingObject ticketPricingObject = new TicketPricingObject();
	public ArrayList<TicketPricingObject> arrTicketPricing = new ArrayList<TicketPricingObject>();
	public ArrayList<ComboPricingObject> arrComboPricing = new ArrayList<ComboPricingObject>();

	private TicketPricing() {

	}

	/**
	 * The first call creates the instance; later calls return that same one.
	 */
	public static TicketPricing getTicketPricingObject() {

		if (ref != null)
			return ref;
		else
			return ref = new TicketPricing();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
