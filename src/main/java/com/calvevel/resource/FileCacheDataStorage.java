package com.calvevel.resource;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File system resource storage implementation.
 * 
 * Resources are stored as individual files with extension .resource in the
 * application cache directory.
 */
class FileCacheDataStorage implements DataStorage {

	//////////////////////////////////////////////
	//                Attributes                //
	//////////////////////////////////////////////
	private final String mResourceExt;

	//////////////////////////////////////////////
	//                Constructor               //
	//////////////////////////////////////////////

	FileCacheDataStorage() {
		// The extension is stored without the dot. The filter adds the dot, so only names ending
		// in ".resource" are treated as resources.
		mResourceExt = "resource";
	}

	//////////////////////////////////////////////
	//                Public methods            //
	//////////////////////////////////////////////

	@Override
	public void insert(Context context, String key, InputStream inputStream,
			Date expirationDate) {
		StringUtils stringUtils = new StringUtils();
		// Files live in the application cache directory, which the system may clear when storage
		// runs low. A resource can therefore disappear without erase being called.
		File f = new File(context.getCacheDir(), stringUtils.getResourceFileName(key));

		// Write the file
		try {
			// Open the file for writing
			FileOutputStream fs = new FileOutputStream(f);
			try {
				// Buffered copy from the inputstream to the output stream
				byte[] buffer = new byte[8*1024];
				int len = 0;

				// read returns -1 at end of stream, which ends the loop. The input stream is not
				// closed here, so closing it stays with the caller.
				while ((len = inputStream.read(buffer)) > 0) {
					fs.write(buffer, 0, len);
				}
			} finally {
				// Free file
				fs.close();
			}
		} catch (Exception e) {
			// Write failures are printed, and any partial file is removed so it is not served
			// as a stored resource.
			e.printStackTrace();
			f.delete();
			return;
		}

		// Set its expiration date
		if (expirationDate != null) {
			// Set its expiration date, can't not throw if set fails
			f.setLastModified(expirationDate.getTime());
		}
	}

	@Override
	public void insert(Context context, String key, byte[] byteArray,
			Date expirationDate) {

		StringUtils stringUtils = new StringUtils();
		File f = new File(context.getCacheDir(), stringUtils.getResourceFileName(key));
		// Write the byte array in the file
		try {
			// Open the file for writing
			FileOutputStream fs = new FileOutputStream(f);
			try {
				// Write the whole byte array
				fs.write(byteArray);
			} finally {
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
			return;
		}

		// Set its expiration date
		if (expirationDate != null) {
			// Set its expiration date, can't not throw if set fails
			f.setLastModified(expirationDate.getTime());
		}
	}

	@Override
	public boolean exists(Context context, String key) {
		StringUtils stringUtils = new StringUtils();
		File f = new File(context.getCacheDir(), stringUtils.getResourceFileName(key));
		return f.exists();
	}

	@Override
	public Date getExpirationDate(Context context, String key) {
		StringUtils stringUtils = new StringUtils();
		File f = new File(context.getCacheDir(), stringUtils.getResourceFileName(key));
		// The expiration date is stored as the last modified time
		Date date = new Date(f.lastModified());
		// The expiration date is read back from the last-modified time set by insert. A missing
		// file gives 0 here, so the result is the epoch, never null.
		return date;
	}

	@Override
	public InputStream get(Context context, String key) {

		StringUtils stringUtils = new StringUtils();
		File f = new File(context.getCacheDir(), stringUtils.getResourceFileName(key));
		// If the file cannot be opened, this unconnected PipedInputStream is returned instead, and
		// reading from it throws IOException rather than signalling end of stream.
		InputStream inputStream = new PipedInputStream();
		try {
			inputStream = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * List all the Resources currently stored
	 *
	 * @param context the Context
	 * @return a {@link List} of {@link String} containing the Resource keys
	 */
	@Override
	public List<String> list(Context context) {
		return list(context, null);
	}

	@Override
	public List<String> list(Context context, Resource.ResourceType type) {
		// The empty name matches every file name, so only the ".resource" suffix actually filters.
		List<String> list = new ArrayList<String>();
		// Only the resource files of the cache dir
		FilenameFilter filter = new FileListFilter("", mResourceExt);
		// List the whole directory and put the names in the list
		File[] files = context.getCacheDir().listFiles(filter);
		// listFiles returns null when the cache directory cannot be read; the result is then an
		// empty list.
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory()) {
					StringUtils stringUtils = new StringUtils();
					String key = stringUtils.getKey(file.getName());
					if (type != null) {
						// The key is split on underscores. With a type whose toString() is "A",
						// the key "A_1" is listed but "AB_1" is not.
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
		File f = new File(context.getCacheDir(), stringUtils.getResourceFileName(key));
		// The result of delete() is ignored, so erasing a missing key does nothing.
		f.delete();
	}

	@Override
	public void clear(Context context) {
		// Go through all the file and delete them one by one
		List<String> keys = list(context);
		// Only files with the resource extension are erased; other files in the cache directory
		// are kept.
		for (String key : keys) {
			erase(context, key);
		}
	}

	//////////////////////////////////////////////
	//                 Inner class              //
	//////////////////////////////////////////////
	/**
	 * File filter helper class, filtering the files by name and extension
	 */

	private static class FileListFilter implements FilenameFilter {

		//////////////////////////////////////////////
		//                Attributes                //
		//////////////////////////////////////////////

		// Fields
		private String mName;
		private String mExtension;

		//////////////////////////////////////////////
		//                Constructors              //
		//////////////////////////////////////////////

		/**
		 * Constructor
		 * 
		 * @param name
		 *            the name to filter (set to null to avoid name filtering)
		 * @param extension
		 *            the extension to filter (set to null to avoid extension
		 *            filtering)
		 */
		public FileListFilter(String name, String extension) {
			mName = name;
			mExtension = extension;
		}

		//////////////////////////////////////////////
		//                Public methods            //
		//////////////////////////////////////////////

		@Override
		public boolean accept(File dir, String filename) {
			// A null name or extension skips that check. When both are set, a file must pass both
			// to be accepted.
			boolean result = true;
			// With name
			if (mName != null) {
				result &= filename.contains(mName);
			}
			// With extension
			if (mExtension != null) {
				result &= filename.endsWith("." + mExtension);
			}
			return result;
		}
	}
}
