/*
 * Adds nothing to the support library's FileProvider, so it serves files exactly as FileProvider
 * does.
 */
package com.bribevan.artist.others;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
