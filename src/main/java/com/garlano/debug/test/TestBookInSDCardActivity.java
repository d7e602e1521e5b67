/*
 * Launches KidsBookReader with the "bookpath" extra set to "/mnt/sdcard", then finishes itself so
 * this activity does not stay on the back stack.
 */
package com.garlano.debug.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlano.kidsbookreader.KidsBookReader;

public class TestBookInSDCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent readerIntent = new Intent(TestBookInSDCardActivity.this, KidsBookReader.class);
		readerIntent.putExtra("bookpath", "/mnt/sdcard");
		startActivity(readerIntent);

		finish();
	}
}
