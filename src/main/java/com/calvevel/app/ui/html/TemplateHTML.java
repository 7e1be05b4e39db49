package com.calvevel.app.ui.html;

import android.content.Context;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Allow to use basic HTML template in which some words can be replaced with others
 * For example, if we have a word replacement:
 * Target Replacement
 * -----------------
 * $var1$ hello
 * and this template file:
 * Sentence: $var1$ world
 *
 * then the output will be:
 * Sentence: hello world
 */
public class TemplateHTML {
	private String mTHML;

	public TemplateHTML(Context context, final String localHtmlFile) {
		mTHML = readTemplateHTML(context, localHtmlFile);
	}

	/**
	 * Replaces every literal occurrence, not a regex. For example, "$var1$" with "hi" turns
	 * "$var1$ $var1$" into "hi hi".
	 */
	public void format(String target, String replacement) {
		mTHML = mTHML.replace(target, replacement);
	}

	public void updateWebView(final WebView webView) {
		// The base URL is only a placeholder; the page loads from the in-memory string.
		webView.loadDataWithBaseURL("fake://not/needed", mTHML.toString(), "text/html", "utf-8", "");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Returns "" if the asset cannot be opened or read, so the WebView then shows an empty page.
	 */
	private String readTemplateHTML(Context context, final String localHtmlFile) {
		String ret = "";
		try {
			// Only the "fr/" asset folder is read, whatever the device language.
			final String pathLanguage = "fr/";

			InputStream inputStream = context.getAssets().open(pathLanguage + localHtmlFile);
			Reader input = new InputStreamReader(inputStream, "UTF-8");
			StringBuffer stringBuffer = new StringBuffer();
			final int bufferSize = 1024;
			char[] buffer = new char[bufferSize];
			int charactersReadCount = 0;

			while (true) {
				charactersReadCount = input.read(buffer);

				if (charactersReadCount == -1) {
					break;
				}

				String readData = String.valueOf(buffer, 0, charactersReadCount);
				stringBuffer.append(readData);
			}

			input.close();

			// ret is set only after the whole file is read, so a failure part-way still gives "".
			ret = stringBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
