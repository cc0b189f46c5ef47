/*
 * Splash entry persisted through Sugar ORM, with both text and numeric start and end values.
 */
package com.teldavel.yk.data;

import com.orm.SugarRecord;

public class SplashItem extends SugarRecord {

	public String file;
	public String link;
	public String date_start;
	public String date_end;
	public long start;
	public long end;

}
