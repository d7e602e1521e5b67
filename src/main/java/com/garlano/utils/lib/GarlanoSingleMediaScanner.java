package com.garlano.utils.lib;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class GarlanoSingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mScannerConnection;
	private String mPath;

	public GarlanoSingleMediaScanner(Context context, String path) {
		mPath = path;
		mScannerConnection = new MediaScannerConnection(context, this);
		mScannerConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mScannerConnection.scanFile(mPath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScannerConnection.disconnect();
	}
}
