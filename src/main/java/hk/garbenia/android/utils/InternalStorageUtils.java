/*
 * Stores and reads files under a private, named app directory. Each method resolves its path
 * through getFile, so a folder and filename pair identify one file. Saving copies a caller's
 * stream to disk and syncs it; reading returns a stream or decodes a bitmap. I/O failures are
 * printed, not thrown.
 */
package hk.garbenia.android.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hk.garbenia.android.utils.application.ExposedApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class InternalStorageUtils {
	private static final Application APPLICATION = ExposedApplication.getInstance();
	
	public static File getFile(String folder, String filename) {
		// getDir creates the directory when missing; the file itself is not created here.
		File directory = APPLICATION.getDir(folder, Context.MODE_PRIVATE);
		File file = new File(directory, filename);
		return file;
	}
	
	public static boolean isFileExists(String folder, String filename) {
		File file = getFile(folder, filename);
		// A directory with the same name counts as absent.
		return file.exists() && file.isFile();
	}
	
	public static File saveFile(String folder, String filename, InputStream inputStream) {
		FileOutputStream outputStream = null;
		File file = null;
		try{
			file = getFile(folder, filename);
			outputStream = new FileOutputStream(file);
			IOUtils.copy(inputStream, outputStream);
			// Flushing and then syncing the descriptor pushes the bytes to storage before
			// returning.
			outputStream.flush();
			outputStream.getFD().sync();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			// Both streams are closed on every path, so the caller's input stream is consumed and
			// closed here.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}
		// The File is returned even when writing failed, so it may be missing or partial.
		return file;
	}
	
	public static FileInputStream readFile(String folder, String filename) {
		FileInputStream fileInputStream = null;
		try {
			File file = getFile(folder, filename);
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the file does not exist.
		return fileInputStream;
	}

	public static boolean deleteFile(String folder, String filename) {
		File file = getFile(folder, filename);
		return file.delete();
	}
	
	public static Bitmap readBitmap(String folder, String filename) {
		FileInputStream fileInputStream = readFile(folder, filename);
		// The stream is closed after decoding, even if decoding throws.
		try {
			return BitmapFactory.decodeStream(fileInputStream);
		} finally {
			IOUtils.closeQuietly(fileInputStream);
		}
	}
}
