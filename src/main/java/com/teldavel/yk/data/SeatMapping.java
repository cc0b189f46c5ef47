package com.teldavel.yk.data;

import java.util.ArrayList;

/**
 * A seat category of the seat plan (mappings/category): id, name, seats taken, and the types of
 * its seats in the order the seat elements come.
 */
public class SeatMapping {

	String id;
	String name;
	String seatTaken;
	/**
	 * Starts empty and has no setter, so the list getSeatType returns is the one this object keeps
	 * for its life.
	 */
	ArrayList<String> seatType = new ArrayList<String>();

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

	public void setSeatTaken(String seatTaken) {
		this.seatTaken = seatTaken;
	}

	/**
	 * The live list, never null: the parser adds each seat's type to it.
	 */
	public ArrayList<String> getSeatType() {
		return seatType;
	}
}
