/*
 * Builds a clickable row with a text label and an optional icon left of the text. The text and
 * click listener are set at once. The icon is fetched as a bitmap through the resource manager and
 * attached when the callback delivers it. LayoutStyle chooses which of two layouts is inflated.
 */
package com.calvevel.app.ui.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ui.block.Block;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;

/**
 * Clickable block showing a label with an optional icon on its left
 */
public class SimpleClickableBlock extends Block {
    private static final String TAG = SimpleClickableBlock.class.getSimpleName();

    /**
     * Each style maps to one layout resource. Both layouts must contain a TextView with id
     * android.R.id.text1, since the constructor looks it up by that id.
     */
    public static enum LayoutStyle {
        LARGE(R.layout.simple_clickable_block),
        SMALL(R.layout.simple_clickable_block_small);

        private int mLayoutResId;

        private LayoutStyle(int layoutResId) {
            mLayoutResId = layoutResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }
    }

    public SimpleClickableBlock(final Context context, LayoutInflater inflater, String txtLabel, String compoundDrawableUrl, LayoutStyle layoutStyle, View.OnClickListener onClickListener) {

        Log.i(TAG, "constructor - label:" + txtLabel + ", iconUrl:" + compoundDrawableUrl);

        // Inflated without a parent, the view's layout params are left for whoever adds it to a
        // container.
        mView = inflater.inflate(layoutStyle.getLayoutResId(), null);

        final TextView textView = (TextView) mView.findViewById(android.R.id.text1);
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);

        // Set compound drawable to left of a text
        if (!TextUtils.isEmpty(compoundDrawableUrl)) {
            // Only a non-empty URL starts a request. A null or "" URL leaves the text with no
            // compound drawable.
            resourceManager.getByCallback(context, new ResourceRequest(Resource.ResourceType.BITMAP, compoundDrawableUrl), new OnResource<Bitmap>() {

                @Override
                public void onNewResource(String clientId, ResourceRequest resRequest, Bitmap resource) {
                    // The drawable is wrapped with the app resources so it scales for the screen
                    // density. With intrinsic bounds it keeps the bitmap's own size.
                    textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), resource), null, null, null);
                }

                @Override
                public void onResourceError(String clientId, ResourceRequest resRequest, Exception e) {
                }
            });
        }

        textView.setText(txtLabel);
        mView.setOnClickListener(onClickListener);
    }
}
