/*
 * Leveled logging contract whose debug, verbose, info, warn and error methods each take a tag and
 * text, optionally a Throwable, and return an int.
 */
package com.drarilia.lingtong.img.log;

public interface Logger {
	
	public int d(String TAG, String text);

	public int d(String TAG, String text, Throwable throwable);

	public int v(String TAG, String text);

	public int v(String TAG, String text, Throwable throwable);

	public int i(String TAG, String text);

	public int w(String TAG, String text, Throwable throwable);

	public int w(String TAG, String text);

	public int e(String TAG, String text);

	public int i(String TAG, String text, Throwable throwable);

	public int e(String TAG, String text, Throwable throwable);
}
