/*
 * Pager for one route of a route response: page 0 is a summary header, and each later page shows
 * one action. Pager positions and action indices differ by ROUTE_SUMMARY_HEADER. RouteActive
 * persists the active route and action: it is read to choose the route and the start page, and
 * written on each page selection. updateContent must come first, because the adapter and
 * setCurrentItem use the stored context, inflater and response. Taps on pages come back through
 * OnRouteActionViewMoveListener and are turned into page moves or host callbacks.
 */
package com.calvevel.app.ui.route;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.calvevel.app.R;
import com.calvevel.app.common.DistanceAndTimeHelper;
import com.calvevel.resource.proto.ActionProtos;
import com.calvevel.resource.proto.RouteProtos;
import com.calvevel.resource.proto.RouteResponseProtos;
import com.calvevel.resource.proto.RouteSummaryProtos;

public class RouteActionView extends ViewPager implements OnRouteActionViewMoveListener{
	/**
	 * Position 0 is the summary page, so action i sits at position i + 1.
	 */
	private static final int ROUTE_SUMMARY_HEADER = 1;
	
	private RouteResponseProtos.RouteResponse mRouteResponse;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnRouteActionViewListener mOnRouteActionListener;


    public RouteActionView(Context context) {
        super(context);
    }

    public RouteActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
        
    public void updateContent(Context context, LayoutInflater layoutInflater, RouteResponseProtos.RouteResponse routeResponse) {
        mContext = context;
        mLayoutInflater = layoutInflater;
           
        handleRouteResponse(routeResponse);
    }
    
	/**
	 * For example, a stored action 2 scrolls smoothly to page 3.
	 */
	public void updateActionIndexFromRouteActive() {
        RouteActive routeActive = RouteActive.getActive(getContext());
        setCurrentItem(routeActive.actionIndex + ROUTE_SUMMARY_HEADER, true);
	}

    /**
     * Setting a listener also moves the pager back to the stored action, which sends the new
     * listener the current step text through setCurrentItem.
     */
    public void setOnRouteActionViewListener(OnRouteActionViewListener onRouteActionViewListener) {
    	mOnRouteActionListener = onRouteActionViewListener;

    	updateActionIndexFromRouteActive();
    }

    public void removeOnRouteActionViewListener() {
    	mOnRouteActionListener = null;
    }

	/**
	 * The step text comes from the persisted active action, not from item. This needs
	 * mRouteResponse set and a stored route index: with nothing stored the index is -1, and
	 * getRoutes fails.
	 */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
    	RouteActive routeActive = RouteActive.getActive(getContext());
    	RouteProtos.Route route = mRouteResponse.getRoutes(routeActive.routeIndex);
    	int position = routeActive.actionIndex + ROUTE_SUMMARY_HEADER;

        // The text is computed even with no listener, because it is built before the null check.
        String stepInformation = computeStepInformation(mContext, route, position);
        if (mOnRouteActionListener != null) {
            mOnRouteActionListener.onRouteStepInformationChanged(stepInformation);
        }

		super.setCurrentItem(item, smoothScroll);
	}
    
    /**
     * Builds a fresh adapter for the active route on each call, keeping this response for later
     * setCurrentItem calls.
     */
    public void handleRouteResponse(RouteResponseProtos.RouteResponse routeResponse) {
        mRouteResponse = routeResponse;
    	RouteActive routeActive = RouteActive.getActive(getContext());
    	final RouteProtos.Route route = routeResponse.getRoutes(routeActive.routeIndex);

    	// The adapter inflates with mLayoutInflater and reads strings through mContext, so both
    	// must already be set by updateContent.
    	RouteActionViewPageAdapter routeMoveViewPageAdapter = new RouteActionViewPageAdapter(mContext, mLayoutInflater, mRouteResponse);
    	routeMoveViewPageAdapter.setOnRouteMoveViewListener(this);
    	// The response's departure and arrival supply the labels of the first and last actions.
    	routeMoveViewPageAdapter.updateCurrentRoute(routeResponse.getDeparture(), route, routeResponse.getArrival());
       
        setAdapter(routeMoveViewPageAdapter);
        // The one-argument overload opens the stored action's page without the step-text hook in
        // the two-argument override.
        setCurrentItem(routeActive.actionIndex + ROUTE_SUMMARY_HEADER);

        // This setter keeps a single listener, so calling handleRouteResponse again replaces the
        // old listener instead of adding another.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageSelected(int position)
            {
              // Persists the selection: page 4 stores action 3. The route index is the one
              // captured when this listener was built.
              RouteActive.setActive(getContext(), new RouteActive(routeActive.routeIndex, position - ROUTE_SUMMARY_HEADER));
              
              if(mOnRouteActionListener != null) {
            	  mOnRouteActionListener.onRouteChanged(routeActive.routeIndex, position - ROUTE_SUMMARY_HEADER);
                  String stepInformation = computeStepInformation(mContext, route, position);
            	  mOnRouteActionListener.onRouteStepInformationChanged(stepInformation);
              }
            }
        
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
           
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
            
          });
    }
    
    /**
     * Returns an empty string for the header page. Otherwise it subtracts the action's distance
     * and time from the route summary totals. For example, a total of 5000 m and 1200 s with an
     * action at 1500 m and 300 s leaves 3500 m and 900 s, shown as the step label, the formatted
     * time, then " - " and the distance.
     */
    private static String computeStepInformation(Context context, final RouteProtos.Route route, int curItem) {
        String stepInformation;
        if (curItem == 0) {
            stepInformation = "";
        } else {
            RouteSummaryProtos.RouteSummary routeSummary = route.getSummary();
            // curItem is a pager position, so the header offset is removed before indexing
            // actions.
            ActionProtos.Action action = route.getActions(curItem - ROUTE_SUMMARY_HEADER);

            int lengthLeft = routeSummary.getLength() - action.getDistance();

            int timeLeft = routeSummary.getTime() - action.getTime();
            String timeLeftString = DistanceAndTimeHelper.formatTime(timeLeft);
            if (timeLeftString == "") {
                stepInformation = "";
            } else {
                StringBuilder strBuilder = new StringBuilder(context.getString(R.string.route_step));
                strBuilder.append(" ").append(timeLeftString);
                // The distance part is dropped when the remaining length is zero or negative.
                if (lengthLeft > 0) {
                	strBuilder.append(" - ")
                	.append(DistanceAndTimeHelper.formatDistance(lengthLeft));
                }
                stepInformation = strBuilder.toString();
            }
        }
        return stepInformation;
    }
    
    /* (non-Javadoc)
     * @see com.calvevel.app.ui.route.OnRouteActionViewMoveListener#onClickAtPosition(int)
     */
    @Override
    public void onClickAtPosition(int position) {
    	// position is already a pager index that includes the header offset, as given by the back
    	// and forward arrows.
    	setCurrentItem(position, true);
    }

	@Override
	public void onClick(int actionIndex)  
	{
		if(mOnRouteActionListener != null)
		{
	    	RouteActive routeActive = RouteActive.getActive(getContext());
			// actionIndex already excludes the header, so it passes straight to the host.
			mOnRouteActionListener.onRouteActionClick(routeActive.routeIndex, actionIndex);
		}
	}

	@Override
	public void onHeaderClick()
	{
		if(mOnRouteActionListener != null)
		{
	    	RouteActive routeActive = RouteActive.getActive(getContext());
			// Only the route index is reported, since the header belongs to the whole route.
			mOnRouteActionListener.onRouteHeaderClick(routeActive.routeIndex);
		}
	}
}
