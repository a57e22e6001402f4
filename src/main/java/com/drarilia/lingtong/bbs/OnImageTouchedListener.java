/*
 * Single no-argument callback that implementers run when an image is touched.
 */
package com.drarilia.lingtong.bbs;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
