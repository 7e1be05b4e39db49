package com.calvevel.resource;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Resources are kept in the app's private files directory, so they stay until erased. The
 * expiration date passed to insert is never stored.
 */
class FileDataStorage implements DataStorage {

	//////////////////////////////////////////////
	//                Attributes                //
	//////////////////////////////////////////////
	private static final String TAG = FileDataStorage.class.getSimpleName();

	private final String mResourceExt;

	//////////////////////////////////////////////
	//                Constructor               //
	//////////////////////////////////////////////
	FileDataStorage() {
		mResourceExt = "resource";
	}

	//////////////////////////////////////////////
	//                Public methods            //
	//////////////////////////////////////////////	

	@Override
	public void insert(Context context, String key, InputStream inputStream, Date expirationDate) {

		try {
			// Open the file
			StringUtils stringUtils = new StringUtils();
			// MODE_PRIVATE replaces any existing file with the same name instead of appending to
			// it.
			FileOutputStream fos = context.openFileOutput(stringUtils.getResourceFileName(key),
					Context.MODE_PRIVATE);

			try {
				// Buffered copy from the inputstream to the output stream
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} finally {
				// Free file
				fos.close();
			}

		} catch (Exception e) {
			// Failures are logged, and any partial file is removed so it is not read back as a
			// stored resource. The input stream is not closed here.
			Log.e(TAG, "An exception occured", e);
			context.deleteFile(new StringUtils().getResourceFileName(key));
		}
	}

	@Override
	public void insert(Context context, String key, byte[] byteArray, Date expirationDate) {
		try {
			// Open the file
			StringUtils stringUtils = new StringUtils();
			FileOutputStream fos = context.openFileOutput(stringUtils.getResourceFileName(key),
					Context.MODE_PRIVATE);

			try {
				// Write the whole byte array
				fos.write(byteArray);
			} finally {
				// Free file
				fos.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "An exception occured", e);
			context.deleteFile(new StringUtils().getResourceFileName(key));
		}
	}

	@Override
	public boolean exists(Context context, String key) {
		StringUtils stringUtils = new StringUtils();
		String fileName = stringUtils.getResourceFileName(key);
		File f = context.getFileStreamPath(fileName);
		return f.exists();
	}

	@Override
	public Date getExpirationDate(Context context, String key) {
		// This always returns null, because insert does not keep the expiration date.
		return null;
	}

	@Override
	public InputStream get(Context context, String key) {
		// If the file cannot be opened, this unconnected PipedInputStream is returned, and reading
		// it throws IOException.
		InputStream inputStream = new PipedInputStream();
		try {
			StringUtils stringUtils = new StringUtils();
			inputStream = context.openFileInput(stringUtils.getResourceFileName(key));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "An exception occured", e);
		}
		return inputStream;
	}

	@Override
	public List<String> list(Context context) {
		return list(context, null);
	}

	@Override
	public List<String> list(Context context, Resource.ResourceType type) {
		List<String> list = new ArrayList<String>();
		// fileList returns every private file of the app, so the extension check below decides
		// which files are resources.
		String[] files = context.fileList();
		if (files != null) {
			for (String file : files) {
				// If the filename has the resource extension then it is a resource
				if (isResourceFile(file)) {
					StringUtils stringUtils = new StringUtils();
					String key = stringUtils.getKey(file);
					if (type != null) {
						// The first underscore-separated token must equal type.toString(): for
						// type "A", the key "A_1" matches and "AB_1" does not.
						String[] tokens; tokens = key.split("\\_");							
						// The first token of the key is the type
						if (tokens.length > 0 && tokens[0].equals(type.toString())) {
							list.add(key);
						}											
					} else {
						list.add(key);
					}
				}
			}
		}
		return list;
	}

	@Override
	public void erase(Context context, String key) {
		StringUtils stringUtils = new StringUtils();
		// deleteFile returns false when the file is absent, and that result is ignored.
		context.deleteFile(stringUtils.getResourceFileName(key));
	}

	@Override
	public void clear(Context context) {
		// Go through all the file and delete them one by one
		List<String> keys = list(context);
		for (String key : keys) {
			erase(context, key);
		}
	}

	//////////////////////////////////////////////
	//              Private methods             //
	//////////////////////////////////////////////	

	/**
	 * Internal helper allowing to check the file name corresponds to a
	 * Resources file name; this avoids insertion of other files like
	 * "REVISION" or other system files
	 * 
	 * @param file the file name
	 * @return true if the file name has the resource extension
	 */
	public boolean isResourceFile(String file) {
		// The dot is required, so a name such as "xresource" does not count as a resource file.
		return file.endsWith("." + mResourceExt);
	}
}
