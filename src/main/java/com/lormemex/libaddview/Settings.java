/*
 * Settings block of the list JSON, filled by Gson.
 */
package com.lormemex.libaddview;

public class Settings {
	// Seconds between showings. A long, since AppList multiplies it by 1000.
	public long appDisplayPeriod;
}
