/*
 * Keeps a single GraphPlace in a static field shared across the process. Callers set and read it
 * statically, and clone always throws.
 */
package com.teldavel.yk.data;

import com.facebook.model.GraphPlace;

public class FacebookGraphPlace {
	
	private static GraphPlace selectedPlace;
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
	    throw new CloneNotSupportedException();
	}
	
	public static GraphPlace getSelectedPlace() {
		return selectedPlace;
	}

	public static void setSelectedPlace(GraphPlace location) {
		FacebookGraphPlace.selectedPlace = location;
	}
}
