/*
 * Block showing a button labelled from the link message. Tapping it opens the message's trimmed
 * URL with an ACTION_VIEW intent, recording a redirection publisher tag just before the activity
 * starts. When no installed activity can handle the URI, only an error is logged.
 */
package com.calvevel.app.ui.block;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calvevel.app.R;
import com.calvevel.app.tag.Tag;
import com.calvevel.resource.proto.BlockLinkProtos;

import java.util.List;

public class BlockLink extends Block {
	/**
	 * TAG
	 */
	private static final String TAG = BlockLink.class.getSimpleName();

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param pubName
	 * @param rubricId
	 * @param appId
	 * @param inflater
	 * @param protoBlockLink
	 */
	public BlockLink(final Context context, final Tag.PublisherName pubName, final String rubricId,
			final String appId, LayoutInflater inflater, final BlockLinkProtos.BlockLink protoBlockLink) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_link, null);
		// Get Button view
		final Button button = (Button) mView.findViewById(R.id.block_link);
		// Set text to button
		button.setText(protoBlockLink.getLabel());
		// Add a ClickListener on the button
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is set once at build time, but the URL is read and trimmed again on
				// every tap.
				Uri uri = Uri.parse(protoBlockLink.getUrl().trim());
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(launchBrowser, 0);

				// Resolving activities first avoids the ActivityNotFoundException that
				// startActivity throws when nothing handles the intent. The tag is sent only when
				// the browser is actually launched.
				if (infos.isEmpty() == false) {
					new Tag(context).tagPublisher(Tag.PublisherTagType.REDIRECTION,
																	pubName, rubricId, appId, appId, "goto");
					context.startActivity(launchBrowser);
				} else {
					Log.e(TAG, "Activity (browser) not found for url: \"" + protoBlockLink.getUrl() + "\".");
				}
			}
		});
	}
}
