/*
 * Builds the pager pages for one route. Page 0 shows the route summary and a header button, and
 * each later page shows one action's label with its icon. Back and forward arrows step between
 * neighbouring pages. The page count is the number of actions plus HEADER_SIZE, so
 * updateCurrentRoute must run before the pager asks for getCount. Taps go to the move listener,
 * which must be set before pages are clicked, because the click handlers call it without a null
 * check. instantiateItem inflates each page anew, with no recycling.
 */
package com.calvevel.app.ui.route;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ui.roadbook.RoadbookActionManager;
import com.calvevel.app.ui.roadbook.RoadbookHeaderManager;
import com.calvevel.resource.proto.ActionProtos;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.RouteProtos;
import com.calvevel.resource.proto.RouteResponseProtos;

class RouteActionViewPageAdapter extends PagerAdapter {

	/**
	 * The same one-page offset that RouteActionView uses as ROUTE_SUMMARY_HEADER.
	 */
	private static final int HEADER_SIZE = 1;
	
	private Context mContext;
    private RouteResponseProtos.RouteResponse mRouteResponse;
    private LocationProtos.Location mDeparture;
    private RouteProtos.Route mCurrentRoute;
    private LocationProtos.Location mArrival;
	private OnRouteActionViewMoveListener mOnRouteActionViewMoveListener;
	private final LayoutInflater mLayoutInflater;
	
	/**
	 * Groups the views found in one inflated page. A new holder is made for each page and is not
	 * kept afterwards.
	 */
	private static class ViewHolder
	{
		View view;
		Button headerButton;
		ImageView back;
		TextView label;
		ImageView forward;
		ViewStub header;
		View actionLayout;
		View headerLayout;
	}

	
	public RouteActionViewPageAdapter(Context context, LayoutInflater layoutInflater, RouteResponseProtos.RouteResponse routeResponse)
	{
		mContext = context;
		mLayoutInflater = layoutInflater;
		mRouteResponse = routeResponse;
	}
	
	
	public void setOnRouteMoveViewListener(OnRouteActionViewMoveListener onRouteMoveViewListener)
	{
		this.mOnRouteActionViewMoveListener = onRouteMoveViewListener;
	}
	
	/**
	 * Departure and arrival supply the first and last action labels. The notify call makes the
	 * pager re-read the count and pages.
	 */
	public void updateCurrentRoute(LocationProtos.Location departure, RouteProtos.Route route, LocationProtos.Location arrival)
	{
		mDeparture = departure;
		mCurrentRoute = route;
		mArrival = arrival;
		
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object key is the page view returned by instantiateItem, so identity is enough. The
		// cast requires the item layout's root to be a LinearLayout.
		return view == ((LinearLayout) object);
	}

	@Override
	public int getCount() {
		// For example, 5 actions give 6 pages, at positions 0 to 5.
		return mCurrentRoute.getActionsCount() + HEADER_SIZE;
	}
	
	@Override
	public Object instantiateItem(View container, final int position)
	{
		final ViewHolder holder = new ViewHolder();
		holder.view = mLayoutInflater.inflate(R.layout.map_route_action_item, null);	
		holder.headerButton = (Button) holder.view.findViewById(R.id.route_header_button);
		holder.headerLayout = holder.view.findViewById(R.id.route_header_layout);
		holder.header = (ViewStub) holder.view.findViewById(R.id.route_header_viewstub);
		holder.actionLayout = holder.view.findViewById(R.id.route_action_layout);
		holder.back = (ImageView) holder.view.findViewById(R.id.route_move_back_image_view);
		holder.label = (TextView) holder.view.findViewById(R.id.text_label);
		holder.forward = (ImageView) holder.view.findViewById(R.id.route_move_forward_image_view);
				
		
		// The header page shows the summary block and hides the action row and the back arrow.
		if(position == 0)
		{
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.actionLayout.setVisibility(View.GONE);
			holder.back.setVisibility(View.GONE);
			
			RoadbookHeaderManager.updateSummary(
											mContext, 
											holder.header, 
											RoadbookHeaderManager.SummaryStyleColor.SUMMARY_COLOR_LIGHT, 
											mCurrentRoute, 
											mRouteResponse
								);
			// Only the header button responds on this page.
			holder.actionLayout.setOnClickListener(null);
			
			holder.headerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnRouteActionViewMoveListener.onHeaderClick();
				}
			});

		}
		else
		{
			// For example, position 3 shows action 2.
			final int actionPosition = position - HEADER_SIZE;
			holder.headerLayout.setVisibility(View.GONE);
			holder.actionLayout.setVisibility(View.VISIBLE);
			// On action pages only the action row and the arrows respond.
			holder.headerButton.setOnClickListener(null);
			
			holder.actionLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnRouteActionViewMoveListener.onClick(actionPosition);
				}
			});
			
			
			holder.back.setVisibility(View.VISIBLE);
			holder.back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// From position 1 this goes back to the header page 0.
					mOnRouteActionViewMoveListener.onClickAtPosition(position - 1);
				}
			});

			ActionProtos.Action action = mCurrentRoute.getActions(actionPosition);

			// The first and last actions show departure or arrival address text instead of the
			// action's own label.
			holder.label.setText(getLabelText(actionPosition));
			holder.label.setCompoundDrawablesWithIntrinsicBounds(RoadbookActionManager.getDrawableId(mContext, action), 0, 0, 0);
		}
		
		
		// Forward is hidden on the last page, for example position 5 of 6. Its listener is still
		// set, but a gone view cannot be tapped.
		holder.forward.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		holder.forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnRouteActionViewMoveListener.onClickAtPosition(position + 1);
			}
		});
		
		((ViewPager) container).addView(holder.view);
		// The returned view is the key that isViewFromObject compares and that destroyItem
		// removes.
		return holder.view;
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}
	
	/**
	 * position here is an action index, not a pager position. Action 0 gives "start label :
	 * departure address", the last action gives the end label with the arrival address, and any
	 * other action gives its own label. With a single action, index 0 takes the departure branch.
	 */
	private String getLabelText(int position)
	{
		String actionLabel = "";
	
        if(position == 0)
        {
        	actionLabel = new StringBuilder(mContext.getString(R.string.route_start_address))
        		.append(" : ")
        		.append(mDeparture.getAddress().getLabel()).toString();

        }else if(position == mCurrentRoute.getActionsCount() - 1)
        {
        	actionLabel = new StringBuilder(mContext.getString(R.string.route_end_address))
        		.append(" : ")
        		.append(mArrival.getAddress().getLabel()).toString();
           
        }else
        {
        	actionLabel = mCurrentRoute.getActions(position).getLabel();
        }
                
        return actionLabel;
		
	}
   

}
