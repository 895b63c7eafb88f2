/*
 * Publisher ids for the app's ads, kept in one shared array.
 */
package com.cyrinix.book;

public class Constants {
	public static final String[] PUBLISHER_IDS = {"pub-0000000000000000"};
}
