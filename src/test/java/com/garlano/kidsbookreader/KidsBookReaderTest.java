package com.garlano.kidsbookreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KidsBookReaderTest {

	@Before
	public void setUp() {
		EngineShadows.clear();
	}

	private ActivityController<KidsBookReader> launch(String bookPath) {
		Intent intent = new Intent().putExtra("bookpath", bookPath);
		return Robolectric.buildActivity(KidsBookReader.class, intent).setup();
	}

	@Test
	public void readerOpensOnTheBookAndHandsANewPathToTheEngine() throws Exception {
		ActivityController<KidsBookReader> controller = launch("/books/first");
		KidsBookReader reader = controller.get();
		assertEquals("/books/first", KidsBookReader.getBookPath());
		assertNotNull(reader.getGLSurfaceView());
		assertNotNull(reader.getmCameraDummySurfaceView().getParent());

		controller.newIntent(new Intent().putExtra("bookpath", "/books/second"));
		assertEquals("/books/second", KidsBookReader.getBookPath());
		reader.onRendererSurfaceChanged();
		EngineShadows.await("nativeChangeBookPath /books/second [GL]");
	}
}
