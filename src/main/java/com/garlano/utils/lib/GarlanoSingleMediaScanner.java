/*
 * Asks the media scanner to index one file by path as soon as it is constructed, with no MIME type
 * and no completion callback.
 */
package com.garlano.utils.lib;

import android.content.Context;
import android.media.MediaScannerConnection;

public class GarlanoSingleMediaScanner {

	public GarlanoSingleMediaScanner(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
