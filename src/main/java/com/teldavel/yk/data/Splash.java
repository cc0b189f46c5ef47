/*
 * Wraps the list of splash entries held in the splash_and field.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

public class Splash {

	public ArrayList<SplashItem> splash_and;

}
