/*
 * Saves, loads and deletes UTF-8 text files in the app's private file storage, reaching it through
 * the context that the AGCrossSelling2ContextManager singleton holds. Read and write errors are
 * logged and never reach the caller: a failed save is silent, and a failed load returns null.
 */
package com.garlano.agcrossselling2.utils;

import android.content.Context;

import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the AGCrossSelling2 files in the app's private files.
 */
public class FileUtils {

	public static void saveStringToFileWithName(String text, String fileName) {
		// MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
		try (FileOutputStream outputStream = getContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
			outputStream.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			AGCrossSelling2Logger.logException(e);
		}
	}

	public static String loadStringFromFileWithName(String fileName) {
		File file = getContext().getFileStreamPath(fileName);
		// A missing file gives null, while an existing empty file gives an empty string.
		if (!file.exists()) {
			return null;
		}

		try (FileInputStream inputStream = new FileInputStream(file)) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				content.write(buffer, 0, read);
			}
			return content.toString("UTF-8");
		} catch (IOException e) {
			AGCrossSelling2Logger.logException(e);
			return null;
		}
	}

	public static void deleteFileWithName(String fileName) {
		getContext().deleteFile(fileName);
	}

	private static Context getContext() {
		return AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext();
	}
}
