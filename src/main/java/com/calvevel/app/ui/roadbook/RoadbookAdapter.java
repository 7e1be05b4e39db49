package com.calvevel.app.ui.roadbook;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.common.DistanceAndTimeHelper;
import com.calvevel.resource.proto.ActionPOIProtos.ActionPOI;
import com.calvevel.resource.proto.ActionProtos.Action;
import com.calvevel.resource.proto.ActionProtos.Action.Type;
import com.calvevel.resource.proto.BikeStationProtos.BikeStation;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.VehicleProtos;
import com.calvevel.resource.proto.VehicleProtos.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * {@link RoadbookAdapter} is a custom adapter to manage display of a list of {@link Action}s.
 * 
 */
public class RoadbookAdapter extends BaseAdapter {

    /** Number of POIs maximum to display. */
    private static final int POI_MAX_COUNT = 4;

    /**
     * {@link Section} handles Vehicle section (for Drive or Walk), computing type and duration.
     */
    private static class Section {

        /** original action type. */
        private Action.Type mType;
        /** vehicle used. */
        private Vehicle mVehicle;
        /** section duration. */
        private int mDurationTimeStamp;

        /**
         * Constructor.
         * 
         * @param type original action type.
         * @param vehicle vehicle used.
         */
        public Section(final Type type, final Vehicle vehicle) {
            // The duration is not known when a section is created. computeSections sets it when
            // the section closes; until then it stays 0.
            this.mType = type;
            this.mVehicle = vehicle;
        }

        /**
         * @return the type of the original action type.
         */
        public Action.Type getType() {
            return mType;
        }

        /**
         * @return the vehicle used.
         */
        public Vehicle getVehicle() {
            return mVehicle;
        }

        /**
         * @return Section duration.
         */
        public int getDurationTimeStamp() {
            return mDurationTimeStamp;
        }

        /**
         * Initialize Section duration.
         * 
         * @param durationTimeStamp The duration.
         */
        public void setDurationTimeStamp(final int durationTimeStamp) {
            this.mDurationTimeStamp = durationTimeStamp;
        }

    }

    /**
     * {@link ViewHolder} for each item.
     * 
     */
    private static class ViewHolder {

        /** The Vehicle Section layout. */
        LinearLayout vehicleSectionLayout;
        /** The Vehicle Section icon. */
        ImageView vehicleSectionIcon;
        /** The Vehicle Section title. */
        TextView vehicleSectionTitle;
        /** The Vehicle Section duration. */
        TextView vehicleSectionDuration;
        /** The action text. */
        TextView label;
        /** The action image. */
        ImageView action;
        /** The action number text. */
        TextView actionNumber;
        public RelativeLayout actionNumberLayout;
        /** The {@link BikeStation} text. */
        TextView bike;

        /** The POI root, containing all poi views. */
        LinearLayout routePoiLayout;

        TextView distance;

        public RelativeLayout traficInfoLayout;

        public TextView traficInfoText;

        /**
         * Holds the {@link ViewHolderRoutePOI} for each POI slot, by index.
         */
        private SparseArray<ViewHolderRoutePOI> mHolderRoutePOI = new SparseArray<ViewHolderRoutePOI>();

        /**
         * Constructor.
         * 
         * @param context The context.
         * @param inflater The {@link LayoutInflater} needed to inflate views.
         * @param layoutPoi the view of the layout where POI are displayed.
         */
        public ViewHolder(final Context context, final LayoutInflater inflater, final LinearLayout layoutPoi) {
            // Each holder owns exactly POI_MAX_COUNT POI item views, inflated once per new row.
            // setRoutePOIsView relies on slots 0 to POI_MAX_COUNT - 1 existing.
            this.routePoiLayout = layoutPoi;

            for (int idx = 0; idx < POI_MAX_COUNT; idx++) {
                // Inflated without a parent, then attached to routePoiLayout on the next line.
                View actionPOI = inflater.inflate(R.layout.roadbook_poi_item, null);
                this.routePoiLayout.addView(actionPOI);
                TextView poiCountText = (TextView) actionPOI.findViewById(R.id.roadbook_poi_text);
                ViewHolderRoutePOI viewHolderRoutePOI = new ViewHolderRoutePOI(poiCountText);
                this.mHolderRoutePOI.put(idx, viewHolderRoutePOI);
            }
        }
    }

    /**
     * View Holder for RouteStep.
     */
    private static class ViewHolderRoutePOI {
        /** TextView. */
        TextView text;

        /**
         * Constructor.
         * 
         * @param txt The {@link TextView}.
         */
        public ViewHolderRoutePOI(final TextView txt) {
            this.text = txt;
        }
    }

    /** The {@link Context}. */
    private Context mContext;
    /** The {@link LayoutInflater}. */
    private final LayoutInflater mInflater;

    /** The item list. */
    private List<Action> mActions = new ArrayList<Action>();
    /**
     * Departure and arrival are set only by update. Until then mActions is empty, so getCount is 0
     * and getView never reads these or mSections while they are still null.
     */
    private Location mDeparture;
    private Location mArrival;

    /** List of Sections (Vehicle section). */
    private SparseArray<Section> mSections;

    /** Listeners for all POIs. */
    private SparseArray<View.OnClickListener> mPOIListener = new SparseArray<View.OnClickListener>();

    private RoadbookVehicleManager mRoadbookVehicleManager;

    /**
     * The default constructor.
     * 
     * @param context The {@link Context}.
     * @param inflater The {@link LayoutInflater}.
     */
    public RoadbookAdapter(final Context context, final LayoutInflater inflater) {
        this.mContext = context;
        this.mInflater = inflater;
        this.mRoadbookVehicleManager = new RoadbookVehicleManager(context);
    }

    /**
     * Update list actions.
     * 
     * @param departure Contains Departure address.
     * @param actions An array of {@link Action} to display.
     * @param arrival Contains Arrival address.
     */
    public void update(final Location departure, final List<Action> actions, final Location arrival) {
        this.mDeparture = departure;
        this.mActions = actions;
        this.mArrival = arrival;
        // Section keys are row positions, so they must be rebuilt from the same list that getView
        // indexes.
        this.mSections = computeSections(actions);
        // Cached POI listeners capture the Action they were built for. Without clearing, a row
        // would open the dialog for an action of the previous list.
        clearCache();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return this.mActions.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.mActions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they are not stable across update calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Action action = this.mActions.get(position);

        ViewHolder holder;

        // holder pattern
        if (convertView == null) {
            // Only a freshly inflated row gets a new holder. A recycled row reuses the holder in
            // its tag, so each set*View call below sets visibility in both of its branches.
            convertView = this.mInflater.inflate(R.layout.roadbook_item, null);
            holder = new ViewHolder(this.mContext, this.mInflater, (LinearLayout) convertView
                    .findViewById(R.id.layout_poi));
            holder.vehicleSectionLayout = (LinearLayout) convertView.findViewById(R.id.layout_vehicle);
            holder.vehicleSectionIcon = (ImageView) convertView.findViewById(R.id.image_vehicle_change);
            holder.vehicleSectionTitle = (TextView) convertView.findViewById(R.id.text_vehicle_change_title);
            holder.vehicleSectionDuration = (TextView) convertView.findViewById(R.id.text_vehicle_change_duration);
            holder.label = (TextView) convertView.findViewById(R.id.text_label);
            holder.action = (ImageView) convertView.findViewById(R.id.image_action);
            holder.actionNumber = (TextView) convertView.findViewById(R.id.text_action_number);
            holder.actionNumberLayout = (RelativeLayout) convertView.findViewById(R.id.layout_action_number);
            holder.bike = (TextView) convertView.findViewById(R.id.text_bike);
            holder.traficInfoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_traficinfo);
            holder.traficInfoText = (TextView) convertView.findViewById(R.id.text_traficinfo);
            holder.distance = (TextView) convertView.findViewById(R.id.text_distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Vehicle Section (Car Drive or Walk) : before the action for this vehicle
        setVehicleSectionView(position, holder);
        // BikeStation
        setBikeStationView(holder, action);
        // POIs
        setRoutePOIsView(position, holder, action);
        // Trafic Info
        setRouteTraficInfoView(holder, action.getPOIsList());

        holder.label.setText(getLabelText(position));
        holder.action.setImageResource(RoadbookActionManager.getDrawableId(this.mContext, action));

        // Display action number, except for start, end and way point actions
        if (action.getType() == Type.Start || action.getType() == Type.Waypoint || action.getType() == Type.End) {
            holder.actionNumberLayout.setVisibility(View.GONE);
        } else {
            // The number is the row position, not a count of numbered actions, so Waypoint rows
            // leave gaps in the sequence.
            holder.actionNumber.setText(Integer.toString(position));
            holder.actionNumberLayout.setVisibility(View.VISIBLE);
        }

        // Distance is hidden for End, for actions without a distance, and for a zero distance.
        if (action.getType() != Type.End && action.hasDistance() && action.getDistance() != 0) {
            holder.distance.setText(DistanceAndTimeHelper.formatDistance(action.getDistance()));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            // Keep the distance invisible rather than gone so the item keeps its height
            holder.distance.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Updates view for {@link BikeStation}.
     * 
     * @param holder the {@link ViewHolder} of the view to be updated.
     * @param action the {@link Action} to display.
     */
    private void setBikeStationView(final ViewHolder holder, final Action action) {
        if (action.hasBikeStation()) {
            holder.bike.setVisibility(View.VISIBLE);

            final BikeStation bikeStation = action.getBikeStation();

            // A vehicle change onto PublicBike or PrivateBike shows available bikes. Every other
            // action with a bike station shows spare slots.
            if (!action.getIsVehicleChange()
                    || (action.getVehicle() != VehicleProtos.Vehicle.PublicBike 
                    && action.getVehicle() != VehicleProtos.Vehicle.PrivateBike)) {
                // Get slots available.
                final Integer spareSlotsCount = bikeStation.getSpareSlotsCount();
                // The plural form is chosen by the count, and String.format then puts the same
                // count into it.
                final String spareSlots = this.mContext.getResources()
                        .getQuantityText(R.plurals.roadbook_bike_station_available_slot, spareSlotsCount).toString();
                holder.bike.setText(String.format(spareSlots, spareSlotsCount));
            } else {
                // Get bikes available.
                final Integer availableBikesCount = bikeStation.getAvailableBikesCount();
                final String availableBikes = this.mContext.getResources()
                        .getQuantityText(R.plurals.roadbook_bike_station_available_bike, availableBikesCount)
                        .toString();
                holder.bike.setText(String.format(availableBikes, availableBikesCount));
            }
        } else {
            holder.bike.setVisibility(View.GONE);
        }
    }

    /**
     * Updates view for {@link ActionPOI}.
     * 
     * @param position the position of view.
     * @param holder the {@link ViewHolder} of the view to be updated.
     * @param action the {@link Action} to display.
     */
    private void setRoutePOIsView(final int position, final ViewHolder holder, final Action action) {
        // The map has at most POI_MAX_COUNT entries, so idx below never passes the slots created
        // in ViewHolder.
        Map<ActionPOI.Type, Integer> actionPOIGrouped = this.getActionPOIGrouped(action.getPOIsList(), POI_MAX_COUNT);
        if (actionPOIGrouped.size() > 0) {
            holder.routePoiLayout.setVisibility(View.VISIBLE);
            // Clear all previous poi item views
            for (int idx = 0; idx < POI_MAX_COUNT; idx++) {
                // Needed because the row may be recycled from one that showed more POI types.
                holder.mHolderRoutePOI.get(idx).text.setVisibility(View.GONE);
            }

            int idx = 0;
            // Slot order follows HashMap iteration, not the order of the POIs in the action.
            for (Entry<ActionPOI.Type, Integer> entry : actionPOIGrouped.entrySet()) {
                TextView text = holder.mHolderRoutePOI.get(idx).text;
                text.setVisibility(View.VISIBLE);
                ActionPOI.Type type = entry.getKey();
                Integer number = entry.getValue();
                text.setCompoundDrawablesWithIntrinsicBounds(RoadbookPOIManager.getDrawableId(this.mContext, type), 0,
                        0, 0);
                text.setText(number.toString());
                idx = idx + 1;
            }

            final int pos = position;
            // Rebuild listener only if no listener set for this position
            if (this.mPOIListener.get(position) == null) {
                // The listener captures this position's Action. clearCache in update drops it, so
                // a new list never reuses it.
                this.mPOIListener.put(position, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        RoadbookPOIDialog roadbookPOIDialog = new RoadbookPOIDialog(RoadbookAdapter.this.mContext,
                                RoadbookAdapter.this.mInflater, pos, action);
                        roadbookPOIDialog.show();
                    }
                });

            }
            // Set on every bind, since a recycled layout still carries the listener of its
            // previous row.
            holder.routePoiLayout.setOnClickListener(this.mPOIListener.get(position));

        } else {
            holder.routePoiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts POIs per type over the whole list. At most POI_MAX_COUNT distinct types are kept, the
     * first ones met, and TraficInfo is never counted here. A later POI of a kept type still
     * raises its count: types A, B, A, TraficInfo give {A=2, B=1}. An empty list gives an empty
     * map.
     */
    private Map<ActionPOI.Type, Integer> getActionPOIGrouped(final List<ActionPOI> routePOIs, final int sizeMax) {
        Map<ActionPOI.Type, Integer> actionPOIGrouped = new HashMap<ActionPOI.Type, Integer>();
        for (ActionPOI actionPOI : routePOIs) {
            ActionPOI.Type actionPOIType = actionPOI.getType();
            Integer poiCount = actionPOIGrouped.get(actionPOIType);
            if (poiCount == null) {
                if (actionPOIGrouped.size() < POI_MAX_COUNT && actionPOIType != ActionPOI.Type.TraficInfo) {
                    actionPOIGrouped.put(actionPOIType, 1);
                }
            } else {
                actionPOIGrouped.put(actionPOIType, poiCount + 1);
            }
        }
        return actionPOIGrouped;
    }

    /**
     * Shows every TraficInfo POI of the action, one per line as label, dash, distance. The layout
     * is gone when there is none.
     */
    private void setRouteTraficInfoView(final ViewHolder holder, final List<ActionPOI> routePOIs) {
        boolean hasInfoTrafic = false;
        for (ActionPOI actionPOI : routePOIs) {
            if (actionPOI.getType() == ActionPOI.Type.TraficInfo) {
                hasInfoTrafic = true;
                break;
            }
        }
        if (hasInfoTrafic) {
            holder.traficInfoLayout.setVisibility(View.VISIBLE);
            String traficInfoText = "";
            for (ActionPOI poi : routePOIs) {
                if (poi.getType() == ActionPOI.Type.TraficInfo) {
                    traficInfoText += poi.getLabel() + " - " + DistanceAndTimeHelper.formatDistance(poi.getDistance())
                            + "\r\n";
                }
            }
            // Remove extra line ending
            holder.traficInfoText.setText(traficInfoText.trim());
        } else {
            holder.traficInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the label of the Action.
     * 
     * @param position the position of the Action to display.
     * @return the label of the Action.
     */
    private String getLabelText(final int position) {
        // Position 0 always shows the departure address and the last position the arrival address,
        // whatever those actions' own labels are. A single-row list shows the departure. Both
        // locations must have been set by update.
        return (position == 0 ? new StringBuilder(this.mContext.getString(R.string.route_start_address)).append(" : ")
                .append(mDeparture.getAddress().getLabel()).toString() : (position == mActions.size() - 1 ? new StringBuilder(
                this.mContext.getString(R.string.route_end_address)).append(" : ")
                .append(mArrival.getAddress().getLabel()).toString() : this.mActions.get(position).getLabel()));
    }

    /**
     * Computes the list of Section for the list of Actions.
     * 
     * @param actions : actions.
     * @return the list of computed Section.
     */
    private static SparseArray<Section> computeSections(final List<Action> actions) {
        // Sections are keyed by the row position of the action that opens them, so getView shows a
        // header above that row. Index 0 is skipped and never opens one. A section opens at index
        // 1, at a start action whose type differs from the current section's, and at the action
        // right after a second BikeStation. Its duration is the time of its last action minus that
        // of its first.
        SparseArray<Section> sections = new SparseArray<Section>();

        if (actions.size() == 0) {
            return sections;
        }

        Section lastSection = null;

        int lastTime = 0;
        int durationTimeStamp = 0;

        boolean shouldStartSection = true;
        boolean shouldCreateSection = false;

        // Example: index 1 WalkStart at time 100, index 2 a non-start action at 160, index 3
        // TransportStart at 200, index 4 at 500. This gives sections at 1 (duration 60) and 3
        // (duration 300).
        for (int index = 1; index < actions.size(); index++) {
            Action action = actions.get(index);
            Action.Type actionType = action.getType();

            // lastSection is null only while shouldStartSection is true, and || short-circuits, so
            // getType is never called on null.
            shouldCreateSection = (shouldStartSection || (isStartAction(actionType) && lastSection.getType() != actionType));
            if (shouldCreateSection) {
                // The section starts with this action
                shouldStartSection = false;
                lastTime = action.getTime();

                // Close previous section
                if (lastSection != null) {
                    lastSection.setDurationTimeStamp(durationTimeStamp);
                }

                durationTimeStamp = 0;
                lastSection = new Section(action.getType(), action.getVehicle());
                sections.put(index, lastSection);
            } else {
                // The section ends at this action
                durationTimeStamp = action.getTime() - lastTime;
                // A second BikeStation inside a BikeStation section ends it, so the next action
                // opens a new section whatever its type.
                if (lastSection.getType() == actionType && actionType == Action.Type.BikeStation) {
                    shouldStartSection = true;
                } else {
                    shouldStartSection = false;
                }
            }
        }

        if (sections.size() == 1) {
            // Unique section isn't of any help for the user
            sections = new SparseArray<Section>();
        } else if (lastSection != null) {
            // The last section is closed here, since no later start action closes it inside the
            // loop.
            lastSection.setDurationTimeStamp(durationTimeStamp);
        }

        return sections;
    }

    /**
     * Checks if the action is starting a Section.
     * 
     * @param actionType : Action type.
     * @return <true> if the action is starting a Section, <false> otherwise.
     */
    private static boolean isStartAction(final Action.Type actionType) {
        return (actionType == Action.Type.Start || actionType == Action.Type.WalkStart
                || actionType == Action.Type.TransportStart || actionType == Action.Type.BikeStation);
    }

    /**
     * Updates Vehicle Section view.
     * 
     * @param position the position of the view.
     * @param holder the {@link ViewHolder} of the view to update.
     */
    private void setVehicleSectionView(final int position, final ViewHolder holder) {
        // Null for rows that do not open a section, which hides the header.
        Section section = this.mSections.get(position);

        if (section != null) {
            holder.vehicleSectionLayout.setVisibility(View.VISIBLE);
            holder.vehicleSectionIcon.setImageResource(this.mRoadbookVehicleManager.getSectionVehicleDrawableId(
                    this.mContext, section.getVehicle()));
            holder.vehicleSectionTitle.setText(this.mRoadbookVehicleManager.getVehicleSectionString(section
                    .getVehicle()));

            // The duration is a difference of Action getTime values, passed straight to
            // formatTime.
            final String duration = DistanceAndTimeHelper.formatTime(section.getDurationTimeStamp());
            final String durationStr = this.mContext
                    .getString(R.string.roadbook_vehicle_change_duration) + " " + duration;
            holder.vehicleSectionDuration.setText(durationStr);
            holder.vehicleSectionDuration.setVisibility(View.VISIBLE);
        } else {
            holder.vehicleSectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clear adapter's cache.
     */
    private void clearCache() {
        // Only POI listeners are cached. update calls this before invalidating the list.
        this.mPOIListener.clear();
    }
}
