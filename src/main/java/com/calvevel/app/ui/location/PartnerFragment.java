/*
 * A fragment that shows partner content for a location. newInstance packs the location, the
 * application content and two tag enums into the argument bundle. onViewCreated reads them back
 * and fills the partner layout with an optional banner, then one view per content block built by
 * BlockFactory. The layout comes from onCreateView, so all building happens only after the view
 * exists.
 */
package com.calvevel.app.ui.location;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevel.app.R;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.block.Block;
import com.calvevel.app.ui.block.BlockFactory;
import com.calvevel.resource.proto.ApplicationContentProtos;
import com.calvevel.resource.proto.BlockProtos;
import com.calvevel.resource.proto.LocationProtos;

public class PartnerFragment extends Fragment {
    /** Class TAG */
    private static final String TAG = PartnerFragment.class.getSimpleName();

    /**
     * Names of the bundle keys: each constant's name() is the key used by buildArgs and
     * onViewCreated.
     */
    public enum SaveStateKey {
        LOCATION,
        APPLICATION_CONTENT,
        CLIC_NAME_ORDINAL,
        PUBLISHER_NAME_ORDINAL;
    }

    

    public static PartnerFragment newInstance(LocationProtos.Location location, ApplicationContentProtos.ApplicationContent appContent, Tag.PublisherName locationPublisher, Tag.ClickName locationAction) {
        Log.v(TAG, "newInstance");
        PartnerFragment fragment = new PartnerFragment();
        fragment.setArguments(buildArgs(location, appContent, locationPublisher, locationAction));
        return fragment;
    }

    /**
     * The two enums are stored as ordinals and decoded with values()[ordinal]. Reordering
     * Tag.PublisherName or Tag.ClickName would change what a bundle decodes to.
     */
    public static Bundle buildArgs(LocationProtos.Location location, ApplicationContentProtos.ApplicationContent appContent, Tag.PublisherName locationPublisher, Tag.ClickName locationAction) {
        Log.v(TAG, "buildArgs");
        Bundle args = new Bundle();
        args.putSerializable(SaveStateKey.LOCATION.name(), location);
        args.putSerializable(SaveStateKey.APPLICATION_CONTENT.name(), appContent);
        args.putInt(SaveStateKey.PUBLISHER_NAME_ORDINAL.name(), locationPublisher.ordinal());
        args.putInt(SaveStateKey.CLIC_NAME_ORDINAL.name(), locationAction.ordinal());
        return args;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        Log.v(TAG, "onCreateView");
        // The view is inflated without a parent. Nothing is added to it here, and children are
        // added in onViewCreated.
        return inflater.inflate(R.layout.fragment_partner, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // View is now created : show it
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated");

        // The arguments are expected to come from buildArgs. A fragment created without them has a
        // null bundle here.
        Bundle args = getArguments();
        // Retrieve appContent
        final ApplicationContentProtos.ApplicationContent appContent = (ApplicationContentProtos.ApplicationContent) args.getSerializable(SaveStateKey.APPLICATION_CONTENT.name());

        // Without application content nothing is built, and the partner layout keeps the
        // visibility set in its XML.
        if (appContent == null) {
            Log.e(TAG, "There's no appContent");
            return;
        }
        LocationProtos.Location location = (LocationProtos.Location) args.getSerializable(SaveStateKey.LOCATION.name());
        // For example, if PUBLISHER_NAME_ORDINAL holds 2, this picks the third declared
        // PublisherName constant.
        Tag.PublisherName locationPublisher = Tag.PublisherName.values()[args.getInt(SaveStateKey.PUBLISHER_NAME_ORDINAL.name())];

        // Build view
        final ViewGroup layoutPartner = ((ViewGroup) getView().findViewById(R.id.layout_partner));
        // The layout is made visible before the children are added, so the banner and blocks
        // appear in it as they are attached.
        layoutPartner.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Banner
        if (appContent.hasBannerURL()) {
            // The banner goes in first, so it sits above all blocks. Its bitmap may arrive after
            // the fragment has been shown.
            View banner = new ApplicationBanner(getActivity(), inflater, appContent).getView();
            layoutPartner.addView(banner);
        }

        // Blocks
        for (BlockProtos.Block protoBlock : appContent.getBlocksList()) {
            // Each block gets the same location, publisher, rubric id and app id, and only the
            // proto block differs. They are added in list order.
            Block block = BlockFactory.build(getActivity(), location, locationPublisher, location.getRubricId(), appContent.getAppId(), inflater, protoBlock);

            View blockView = block.getView();
            // A block that produced no view is skipped instead of being added as null.
            if (blockView != null) {
                layoutPartner.addView(blockView);
            }
        }
    }
}
