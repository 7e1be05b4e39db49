/*
 * Fetches address suggestions on a background thread and hands them to a listener on the UI
 * thread. A caller builds a Params from the visible map bounds and zoom, sets the typed text, then
 * executes the task with exactly one Params. doInBackground sends a GET with text and bounding box
 * as query parameters plus shared headers, and parses the body through SuggestionJsonParser.
 * Network, HTTP-status or parsing failures yield a null list, which onPostExecute passes on with
 * the searched text.
 */
package com.calvevel.app.suggestion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.calvevel.PlatformConfig;
import com.calvevel.resource.CalvevelHttpHeaderUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SuggestionAsyncTask extends AsyncTask<SuggestionAsyncTask.Params, Void, List<Suggestion>> {

	public interface OnCompletionListener {
		void onCompletion(String constraint, List<Suggestion> suggestions);
	}

	public static class Params {
		private String mText = "";
		private final String mBoundingBox;

		public Params(double xmin, double xmax, double ymin, double ymax, int zoomLevel) {
			// The %% escape yields a literal percent sign, so zoom 6 gives "%.2f" and the box
			// format "%.2f,%.2f,%.2f,%.2f"; Locale.US keeps a dot as decimal separator so commas
			// only split the four values.
			String digitFormat = String.format(Locale.US, "%%.%df", getDigitCountForFloatPart(zoomLevel));
			StringBuilder boundingBoxFormat = new StringBuilder();
			boundingBoxFormat.append(digitFormat).append(",");
			boundingBoxFormat.append(digitFormat).append(",");
			boundingBoxFormat.append(digitFormat).append(",");
			boundingBoxFormat.append(digitFormat);

			// Values appear in xmin, xmax, ymin, ymax order; for example 2.3456 at two decimals
			// becomes 2.35.
			mBoundingBox = String.format(Locale.US, boundingBoxFormat.toString(), xmin, xmax, ymin, ymax);
		}

		/**
		 * Coarser zooms get fewer decimals: up to 3 gives 0, 4-5 gives 1, 6-7 gives 2, 8-9 gives
		 * 3, 10 and above gives 4; the initial 3 is always overwritten.
		 */
		private int getDigitCountForFloatPart(int zoomLevel) {
			int digit = 3;
			if (zoomLevel <= 3) {
				digit = 0;
			} else if (zoomLevel <= 5) {
				digit = 1;
			} else if (zoomLevel <= 7) {
				digit = 2;
			} else if (zoomLevel <= 9) {
				digit = 3;
			} else {
				digit = 4;
			}

			return digit;
		}

		public String getBBox() {
			return mBoundingBox;
		}

		public String getText() {
			return mText;
		}

		public void setText(String text) {
			mText = text;
		}

		@Override
		public String toString() {
			return mText + " / " + mBoundingBox;
		}
	}

	private static final String TAG = SuggestionAsyncTask.class.getSimpleName();
	private static final int READ_TIMEOUT = 15000;
	private static final int CONNECT_TIMEOUT = 15000;

	private final OnCompletionListener mListener;
	/**
	 * Written on the background thread and read in onPostExecute, so the listener learns which
	 * text the result answers.
	 */
	private String mConstraint;
	private Context mContext;

	public SuggestionAsyncTask(Context context, OnCompletionListener listener) {
		Log.v(TAG, "Constructor");
		if (listener == null) {
			throw new IllegalArgumentException("The listener cannot be null");
		}

		mListener = listener;
		mContext = context;

	}

	@Override
	protected List<Suggestion> doInBackground(Params... params) {
		Log.v(TAG, "doInBackground:" + params);

		// Only the first Params is used, so any other count is rejected.
		if (params.length != 1) {
			throw new IllegalArgumentException("There must be one Params in the arguments");
		}

		mConstraint = params[0].mText;

		JsonReader reader = null;

		HttpURLConnection connection = null;
		try {
			URL url = new URL(PlatformConfig.getInstance(mContext).getUrlSuggestion() + "?q="
					+ URLEncoder.encode(params[0].getText(), "UTF-8") + "&bbox=" + URLEncoder.encode(params[0].getBBox(), "UTF-8"));
			Log.i(TAG, "will execute:" + url);
			connection = (HttpURLConnection) url.openConnection();
			Map<String, String> headers = CalvevelHttpHeaderUtil.get(mContext);
			for (Map.Entry<String, String> currentEntry : headers.entrySet()) {
				connection.setRequestProperty(currentEntry.getKey(), currentEntry.getValue());
			}
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECT_TIMEOUT);

			// Checked before the blocking response call and again before reading the body, so a
			// cancelled task stops without parsing.
			if (isCancelled()) {
				return null;
			}

			int responseCode = connection.getResponseCode();
			// Any status below 400 is treated as success and its body parsed as suggestions.
			if (responseCode< 400) {
				if (isCancelled()) {
					return null;
				}

				reader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				return SuggestionJsonParser.parseSuggestionArray(reader);
			} else {
				Log.e(TAG, "The server return an error:" + responseCode + ", message:" + connection.getResponseMessage());
			}

		} catch (IOException e) {
			// Covers connection and read errors and also an entry rejected by the parser, so one
			// bad entry discards the whole list.
			Log.e(TAG, "Error trying to retrieve the suggestions", e);
		} catch (IllegalStateException e) {
			// JsonReader throws IllegalStateException when a token has an unexpected type, such as
			// a non-string type or address value.
			Log.e(TAG, "Error trying to parse the suggestions", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "Cannot close jsonreader");
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(List<Suggestion> result) {
		super.onPostExecute(result);

		Log.i(TAG, result != null ? result.toString() : "null result");

		mListener.onCompletion(mConstraint, result);
	}

}
