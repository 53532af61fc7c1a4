package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MMSImageProvider extends ContentProvider {
	static public String storageDir;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		storageDir = getContext().getCacheDir().getAbsolutePath() + "/mmsimage/";
		return true;
	}

	/**
	 * Compares canonical paths, which resolve '..' and links. Appending the separator stops a
	 * sibling such as mmsimage2 from matching mmsimage. Any IOException counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes children before the directory itself, since File.delete fails on a non-empty
	 * directory. Only the result for the top file is returned.
	 */
	private boolean deleteRecursively(File file) {
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(new File(file, files[i]));
			}
		}
		return file.delete();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		String s_uri = uri.toString();
		if (s_uri.length() > 26) {
			s_uri = s_uri.substring(27);
			// What remains of the URI splits at the first slash into folder and file, and the part
			// id is the file name up to its first dot, e.g. abc/17.jpg gives folder abc, file
			// 17.jpg and part 17.
			String folder = s_uri.substring(0, s_uri.indexOf('/'));
			String file = s_uri.substring(s_uri.indexOf('/') + 1);
			String name = file.split("\\.")[0];

			// Both the folder and the file must resolve inside storageDir, otherwise the request
			// fails before anything is deleted or written.
			File base = new File(storageDir);
			if (!isWithin(base, new File(storageDir + folder + "/"))
					|| !isWithin(base, new File(storageDir + folder + "/" + file))) {
				throw new FileNotFoundException(uri.toString());
			}

			File d = new File(storageDir);
			if (!d.exists()) {
				d.mkdirs();
			} else {
				File[] subFiles = d.listFiles();
				if (subFiles != null) {
					for (int i = 0; i < subFiles.length; i++) {
						String filename = subFiles[i].getName();
						if (filename == null || !filename.equals(folder)) {
							deleteRecursively(subFiles[i]);
						}
					}
				}
			}

			String dstFileName = storageDir + folder + "/";
			File df = new File(dstFileName);
			if (!df.exists()) {
				df.mkdir();
			}
			dstFileName += file;

			File dstFile = new File(dstFileName);
			// Any earlier copy is removed so the descriptor reads freshly copied bytes.
			if (dstFile.exists()) {
				dstFile.delete();
			}
			try {
				dstFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileOutputStream dstStream = new FileOutputStream(dstFile);

			Uri mmsUri = Uri.parse("content://mms/part/" + name);
			InputStream inputStream = null;
			try {
				inputStream = getContext().getContentResolver().openInputStream(
						mmsUri);
				byte[] bytes = new byte[256];
				int length;
				while ((length = inputStream.read(bytes)) > 0) {
					dstStream.write(bytes, 0, length);
				}
				dstStream.flush();
			} catch (Exception e) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
						dstStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return ParcelFileDescriptor.open(dstFile, ParcelFileDescriptor.MODE_READ_ONLY);

		} else {
			return super.openFile(uri, mode);

		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
