/*
 * Subclasses the support FileProvider without changes, giving the app its own provider class.
 */
package com.drarilia.lingtong;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
