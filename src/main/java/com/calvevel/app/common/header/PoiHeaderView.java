/*
 * Shows a point of interest in the header: its label, and either a row of transport icons or its
 * rubric and address. The constructor finds the child views and starts in rubric-and-address mode.
 * Each bindLocation call returns to that mode first, then switches to the transport row when the
 * location has transport info. Back-button taps reach onClick only after
 * setBackClickListener(true), and are forwarded to the header interface while UI interaction is
 * enabled.
 */
package com.calvevel.app.common.header;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.common.HeaderAnimationListener;
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelTransportInfo;
import com.calvevel.webservices.resource.utils.json.route.Components;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PoiHeaderView extends HeaderManagerBase implements View.OnClickListener {

    /**
     * Text of the gap inserted between transport groups; createSeparatorSpan widens it with
     * spaceSpan.
     */
    public final String separator = " ";
    public View backButton;
    public TextView labelView;
    public CalvevelComponentsTextView transportInfoView;
    public TextView rubricView;
    public TextView addressView;
    /**
     * Stretches the separator space to six times its normal width. This single instance is
     * attached to every separator string created.
     */
    public ScaleXSpan spaceSpan = new ScaleXSpan(6f);

    public PoiHeaderView(HeaderFragment fragment, View rootView, HeaderAnimationListener headerAnimationListener, HeaderFragmentInterface headerInterface) {
        super(fragment, headerAnimationListener, headerInterface);
        this.backButton = rootView.findViewById(R.id.search_header_poi_header_back);
        this.labelView = rootView.findViewById(R.id.search_header_poi_header_label);
        this.transportInfoView = rootView.findViewById(R.id.search_header_poi_header_transport_info);
        this.rubricView = rootView.findViewById(R.id.search_header_poi_header_rubric);
        this.addressView = rootView.findViewById(R.id.search_header_poi_header_address);

        showAddressAndRubric();
    }

    /**
     * Flattens transport infos into image components: the mode icon, then one icon per line, with
     * a separator before every group except those added while the list is still empty. Example:
     * [mode "bus", lines A,B] and [mode "tram", no lines] give bus, A, B, separator, tram. If the
     * first info has neither mode nor lines, no separator comes before the second.
     */
    private List<Components> buildTransportComponents(List<CalvevelTransportInfo> transportInfos){
        List<Components> list = new ArrayList<>();

        for (CalvevelTransportInfo info : transportInfos) {
            if(!list.isEmpty()){
                list.add(Components.Companion.buildTextComponents(createSeparatorSpan()));
            }

            if (info.getMode() != null) {
                list.add(Components.Companion.buildRemoteImageComponents(info.getMode()));
            }

            if (info.getLines() != null) {
                for (final String line : info.getLines()) {
                    list.add(Components.Companion.buildRemoteImageComponents(line));
                }
            }
        }

        return list;
    }

    private void showAddressAndRubric() {
        this.transportInfoView.setVisibility(View.GONE);
        this.rubricView.setVisibility(View.VISIBLE);
        this.addressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        // Clicks are ignored while UI interaction is disabled or when there is no header interface
        // to notify.
        if (UiInteractionInterceptor.isUiInteractionEnabled() && headerInterface != null) {
            if (v.getId() == R.id.search_header_poi_header_back) {
                this.headerInterface.onHeaderBackPressed();
            }
        }
    }

    /**
     * The listener is attached only in splitter portrait. Otherwise it is removed, so back taps do
     * nothing.
     */
    public void setBackClickListener(final boolean isSplitterPortrait) {
        this.backButton.setOnClickListener(isSplitterPortrait?this:null);
    }

    /**
     * Builds a one-character spannable whose span covers the whole string, so the 6x scale widens
     * exactly that space.
     */
    @NotNull
    private SpannableString createSeparatorSpan() {
        final SpannableString spaceSpannable = new SpannableString(separator);
        spaceSpannable.setSpan(spaceSpan, 0, spaceSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spaceSpannable;
    }

    /**
     * Resets visibility first, so a location without transport info never inherits the hidden
     * rubric and address of a previous bind. With a null location, the views keep their old text.
     * getTransportInfo() and, in the else branch, getAddress() are dereferenced unchecked. The
     * fragment background and height update runs whether or not location is null.
     */
    public void bindLocation(final CalvevelLocation location, final float alpha) {
        showAddressAndRubric();

        if (location != null) {
            location.getLabel();
            this.labelView.setText(location.getLabel());

            // Non-empty transport info replaces the rubric and address lines. The line limit
            // passed to bindComponents is 1.
            if (!location.getTransportInfo().isEmpty()) {
                this.transportInfoView.setVisibility(View.VISIBLE);
                this.transportInfoView.bindComponents(buildTransportComponents(location.getTransportInfo()), 1);
                this.rubricView.setVisibility(View.GONE);
                this.addressView.setVisibility(View.GONE);
            } else {
                this.rubricView.setText(location.getRubricLabel());
                this.addressView.setText(location.getAddress().getLabel());
            }
        }

        if (this.fragment != null) {
            this.fragment.setSummaryBackground(alpha, true);
            this.fragment.changeHeaderHeight(true);
        }
    }

    public void setBackEnabled(boolean enabled) {
        this.backButton.setEnabled(enabled);
    }
}
