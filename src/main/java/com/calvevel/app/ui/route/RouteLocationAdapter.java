/*
 * Binds an ordered list of route locations to list rows: the first row is the departure, the last
 * is the arrival, and any rows between are waypoints. Each row is an editable text field with up
 * to two image buttons. A tag on each view drives onClick: buttons carry an Action that picks one
 * of four click listeners. The text field carries its ItemType, so a tap reports the current text
 * and the row's role to OnLocationInputClickListener. Calling update replaces the list and
 * invalidates every row.
 */
package com.calvevel.app.ui.route;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvevel.app.R;
import com.calvevel.resource.proto.LocationProtos;

import java.util.ArrayList;
import java.util.List;

public class RouteLocationAdapter extends BaseAdapter implements View.OnClickListener {

  private static final String TAG = RouteLocationAdapter.class.getSimpleName();

  /**
   * The add-waypoint button shows only while the list has fewer than MAX_AUTHORIZED_WAYPOINTS + 2
   * entries, the two being departure and arrival; with 1, a two-entry list shows it and a
   * three-entry list hides it.
   */
  private static final int MAX_AUTHORIZED_WAYPOINTS = 1;

  private final Resources mResources;

  private final LayoutInflater mInflater;

  private final View.OnClickListener mOnLocation;

  private final View.OnClickListener mOnSwap;

  private final View.OnClickListener mOnRemoveWaypoint;

  private final View.OnClickListener mOnAddWaypoint;

  private final OnLocationInputClickListener mOnLocationInputClickListener;

  private List<LocationProtos.Location> mLocationList = new ArrayList<LocationProtos.Location>();

  public RouteLocationAdapter(final Resources res, final LayoutInflater inflater,
      final View.OnClickListener onLocation, final View.OnClickListener onSwap,
      final OnLocationInputClickListener onLocationInputClickListener,
      final View.OnClickListener onRemoveWaypoint, final View.OnClickListener onAddWaypoint) {
    super();
    mResources = res;
    mInflater = inflater;
    mOnLocation = onLocation;
    mOnSwap = onSwap;
    mOnLocationInputClickListener = onLocationInputClickListener;
    mOnRemoveWaypoint = onRemoveWaypoint;
    mOnAddWaypoint = onAddWaypoint;
  }

  /**
   * Keeps the given list itself, not a copy, and calls notifyDataSetInvalidated so observers treat
   * the old data as no longer valid.
   */
  public void update(final List<LocationProtos.Location> locationList) {
    mLocationList = locationList;
    notifyDataSetInvalidated();
  }

  @Override
  public int getCount() {
    return mLocationList.size();
  }

  @Override
  public Object getItem(final int position) {
    return mLocationList.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // Item ids come from the hash of the location's uid, so two locations with the same uid share
    // an id.
    return mLocationList.get(position).getUid().hashCode();
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;
    View resultView;
    // A new row wires all three views to this adapter once. The holder is stored on the row at the
    // end of getView, so a reused row can fetch it back.
    if (convertView == null) {
      resultView = mInflater.inflate(R.layout.route_location_item, null);
      viewHolder = new ViewHolder();
      viewHolder.buttonLeft = (ImageView) resultView.findViewById(R.id.button_left);
      viewHolder.buttonRight = (ImageView) resultView.findViewById(R.id.button_right);
      viewHolder.text = (EditText) resultView.findViewById(R.id.text);
      viewHolder.buttonLeft.setOnClickListener(this);
      viewHolder.buttonRight.setOnClickListener(this);
      viewHolder.text.setOnClickListener(this);
    } else {
      Log.i(TAG, "A view is being reused , that's unexpected for such a small list. position:"
          + position);
      resultView = convertView;
      viewHolder = (ViewHolder) resultView.getTag();
    }

    // The departure watcher is removed before setText below, or a reused departure row would keep
    // driving the left button after being rebound to another role.
    if (viewHolder.departureWatcher != null) {
      viewHolder.text.removeTextChangedListener(viewHolder.departureWatcher);
      viewHolder.departureWatcher = null;
    }

    // Set the itemType
    final ItemType itemType = getItemType(position);
    viewHolder.text.setTag(itemType);

    // Set the text
    final LocationProtos.Location location = mLocationList.get(position);
    String text = location.getAddress().getLabel();
    // Plain addresses show only the address label; other location types put their own label first,
    // e.g. label "Central Station" and address "1 Main St" give "Central Station, 1 Main St".
    viewHolder.text.setText(location.getType().equals(LocationProtos.Location.Type.LOCATION) ? text
        : location.getLabel() + ", " + text);

    // Set up the left and right buttons
    if (itemType == ItemType.DEPARTURE) {
      setViewProperties(viewHolder.buttonLeft, View.VISIBLE, R.drawable.selector_route_my_location,
          Action.MY_POSITION);
      setViewProperties(viewHolder.text, R.drawable.route_ic_start, R.string.route_start_address);

      // Set button to select state when address corresponds to My location
      viewHolder.departureWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {}

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {}

        // Runs after each edit and marks the left button selected only while the whole text equals
        // the "my location" string.
        @Override
        public void afterTextChanged(final Editable s) {
          viewHolder.buttonLeft.setSelected(mResources.getString(R.string.my_location).equals(
              s.toString()));
        }
      };
      viewHolder.text.addTextChangedListener(viewHolder.departureWatcher);
      // The watcher was added after setText, so the initial selected state has to be set here by
      // hand.
      viewHolder.buttonLeft.setSelected(mResources.getString(R.string.my_location).equals(
          viewHolder.text.getText().toString()));

      viewHolder.buttonRight.setVisibility(View.INVISIBLE);

    } else {
      if (itemType == ItemType.ARRIVAL) {
        setViewProperties(viewHolder.buttonLeft, View.VISIBLE, R.drawable.selector_route_swap,
            Action.SWAP);
        setViewProperties(viewHolder.text, R.drawable.route_ic_end, R.string.route_end_address);
        // The add-waypoint button appears only on the arrival row.
        setViewProperties(viewHolder.buttonRight,
            (getCount() < MAX_AUTHORIZED_WAYPOINTS + 2) ? View.VISIBLE : View.INVISIBLE,
            R.drawable.selector_route_add_waypoint, Action.ADD_WAYPOINT);
      } else {
        if (itemType == ItemType.WAYPOINT) {
          viewHolder.buttonLeft.setVisibility(View.INVISIBLE);
          setViewProperties(viewHolder.text, R.drawable.route_ic_waypoint, R.string.route_add_address);
          setViewProperties(viewHolder.buttonRight, View.VISIBLE, R.drawable.home_ic_menu_remove,
              Action.REMOVE_WAYPOINT);
        } else {
          throw new IllegalArgumentException("Unhandled itemType:" + itemType);
        }
      }
    }

    resultView.setTag(viewHolder);
    return resultView;
  }

  /**
   * Used for either button: sets visibility, image and the Action tag that onClick dispatches on.
   */
  private void setViewProperties(final ImageView buttonLeft, final int visibility,
      final int imageResourceId, final Object tag) {
    buttonLeft.setVisibility(visibility);
    buttonLeft.setImageResource(imageResourceId);
    buttonLeft.setTag(tag);
  }

  private void setViewProperties(final EditText editText, final int leftDrawableId,
      final int hintTextId) {
    editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawableId, 0, 0, 0);
    editText.setHint(hintTextId);
  }

  /**
   * Position 0 is tested first, so a one-entry list yields only a departure row; with three
   * entries, positions 0, 1 and 2 map to DEPARTURE, WAYPOINT and ARRIVAL.
   */
  private ItemType getItemType(final int position) {
    return position == 0 ? ItemType.DEPARTURE
        : position == getCount() - 1 ? ItemType.ARRIVAL : ItemType.WAYPOINT;
  }

  /**
   * Dispatches on the clicked view's tag rather than its id; any tag that is neither an Action nor
   * an ItemType throws.
   */
  @Override
  public void onClick(final View v) {
    Log.v(TAG, "onClick:" + v.getId());
    final Object tag = v.getTag();
    if (tag instanceof Action) {
      final Action action = (Action) tag;
      if (action == Action.MY_POSITION) {
        mOnLocation.onClick(v);
      } else if (action == Action.SWAP) {
        mOnSwap.onClick(v);
      } else if (action == Action.REMOVE_WAYPOINT) {
        mOnRemoveWaypoint.onClick(v);
      } else if (action == Action.ADD_WAYPOINT) {
        mOnAddWaypoint.onClick(v);
      } else {
        throw new IllegalArgumentException("Unknown action:" + action);
      }
    } else if (tag instanceof ItemType) {
      // Falls back to empty text when the tagged view is not an EditText.
      String text = "";
      if (v instanceof EditText) {
        text = ((EditText) v).getText().toString();
      }
      mOnLocationInputClickListener.onLocationInputClick(text, (ItemType) tag);
    } else {
      throw new IllegalArgumentException("Unhandled tag:" + tag);
    }
  }

  private static class ViewHolder {
    public ImageView buttonLeft;
    public ImageView buttonRight;
    public EditText text;
    public TextWatcher departureWatcher;
  }

  private enum Action {
    MY_POSITION, SWAP, REMOVE_WAYPOINT, ADD_WAYPOINT
  }

  public static interface OnLocationInputClickListener {
    void onLocationInputClick(String enteredText, ItemType itemType);
  }

  public enum ItemType {
    DEPARTURE, ARRIVAL, WAYPOINT
  }
}
