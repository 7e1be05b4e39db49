package com.calvevel.app;

import android.content.Context;
import android.os.Build;

import com.calvevel.resource.CalvevelHttpHeaderUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class handle crashes. Basically, when there is a crash, the crash
 * information is sent to the server. For that it fetches the HTTP headers, get
 * the crash stacktrace and combine into an HTTPPost. The uncaught
 * exception handler has to be set up in the Appliction class.
 * 
 */
public class CalvevelExceptionHandler implements Thread.UncaughtExceptionHandler {

	private String mUrl;
	private Map<String, String> mRequestProperties;
	private Thread.UncaughtExceptionHandler mDefaultUEH;
	private AppReset mReset;

	/**
	 * Captures the handler installed at construction time, and crashes are passed on to it after
	 * reporting.
	 */
	public CalvevelExceptionHandler(final Context context,
			final String urlCrashLog) {
		mRequestProperties = CalvevelHttpHeaderUtil.get(context);
		mUrl = urlCrashLog;
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		mReset = new AppReset( context );
	}

	/**
	 * The reset is requested first, so the next launch wipes data even if the report is never
	 * sent.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {

		// set Reset Application
		mReset.requestReset();
		
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// Printed once to standard error and once into the report buffer.
		e.printStackTrace();
		e.printStackTrace(printWriter);
		printWriter.close();

		String info = "-------info-------"
				+ System.getProperty("line.separator");
		info += "DEVICE=" + Build.DEVICE + System.getProperty("line.separator");
		info += "MODEL=" + Build.MODEL + System.getProperty("line.separator");
		info += "PRODUCT=" + Build.PRODUCT
				+ System.getProperty("line.separator");
		info += "TAGS=" + Build.TAGS + System.getProperty("line.separator");

		info += "-------stacktrace-------"
				+ System.getProperty("line.separator");
		info += result.toString();

		// Posted from a thread of its own, since the main thread may not use the network; the
		// crashing thread waits until the POST completes or fails, and only then does the previous
		// handler get the exception.
		final String report = info;
		Thread sender = new Thread(() -> sendToServer(report));
		sender.start();
		try {
			sender.join();
		} catch (InterruptedException ignored) {
		}

		mDefaultUEH.uncaughtException(t, e);
	}

	private void sendToServer(String info) {

		// Instantiate an HttpClient
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// Instantiate an HttpPost
		HttpPost httppost = new HttpPost(mUrl);

		// Every header from CalvevelHttpHeaderUtil is copied onto the POST.
		for (Map.Entry<String, String> header : mRequestProperties.entrySet()) {
			httppost.setHeader(header.getKey(), header.getValue());
		}

		try {
			// Add your data
			StringEntity stringEntity = new StringEntity(info);
			httppost.setEntity(stringEntity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			// Execute HTTP Post Request
			httpclient.execute(httppost);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
