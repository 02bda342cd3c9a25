/*
 * Subclass of FileProvider adding no behaviour; all file serving is inherited.
 */
package com.bribevan.artist.others;

import android.support.v4.content.FileProvider;

public class ShareImageProvider extends FileProvider {
}
