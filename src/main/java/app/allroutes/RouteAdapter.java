/*
 * Shows routes in a list, building each row from a reusable view that holds the start date and
 * time, name, description, type icon, duration, distance and photo count. The shown list can be
 * swapped by the RouteFilter this adapter creates, which writes filtered results into routes and
 * notifies the adapter. Each row tags its overflow icon with its position and its checkbox with
 * the route id, so shared click listeners can find the route. Fields such as selectedRoute and the
 * text fields are scratch state that each getView call overwrites.
 */
package app.allroutes;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppUtils;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.routelist.RouteListActivity;

import java.util.List;

public class RouteAdapter extends BaseAdapter implements Filterable {

    /**
     * One listener shared by every row's overflow icon; it reads the row position from the icon's
     * tag.
     */
    public final View.OnClickListener overflowListener;

    /**
     * The list currently shown; filter results replace it, so positions refer to this list and not
     * to the full one.
     */
    public List<MyRouteBean> routes;

    public TypedArray iconArray;

    public int iconCount;

    public final LayoutInflater inflater;

    public final RouteFilter filter;

    public MyRouteBean selectedRoute;

    public String startTimeText;

    public String routeNameText;

    public String routeDescText;

    public int iconType;

    public int photoCount;

    public final RouteListActivity.RouteListListener callback;

    public RouteAdapter(RouteListActivity activity, List<MyRouteBean> aroutes, View.OnClickListener listener, RouteListActivity.RouteListListener routeListListener) {
        inflater = LayoutInflater.from(activity);
        routes = aroutes;
        // Icons are indexed by route type offset, and iconCount bounds that index in getView.
        this.iconArray = activity.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
        iconCount = iconArray.length();
        // The filter keeps its own reference to the full list, so each new search starts from all
        // routes.
        filter = new RouteFilter(this, aroutes);

        this.overflowListener = listener;
        this.callback = routeListListener;
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return routes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list is filtered.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewholder;
        // A null view means no recycled row: a new row is inflated and its child views are cached
        // in a ViewHolder tag; otherwise the cached holder is reused.
        if (view == null) {
            viewholder = new ViewHolder();
            view = inflater.inflate(R.layout.row_myroute_list, null);
            viewholder.routeName = (TextView) view.findViewById(R.id.tvRouteName);
            viewholder.routeDesc = (TextView) view.findViewById(R.id.tvRouteDesc);
            viewholder.typeIcon = (ImageView) view.findViewById(R.id.ivRouteType);
            viewholder.overflow = (ImageView) view.findViewById(R.id.ivOverflow);
            viewholder.beginDate = (TextView) view.findViewById(R.id.tvBeginDate);
            viewholder.beginTime = (TextView) view.findViewById(R.id.tvBeginTime);
            viewholder.duration = (TextView) view.findViewById(R.id.tvDurationInfo);
            viewholder.distance = (TextView) view.findViewById(R.id.tvDistanceInfo);
            viewholder.photoHint = (TextView) view.findViewById(R.id.tvPhotoHint);
            viewholder.photoInfo = (TextView) view.findViewById(R.id.tvPhotoInfo);
            viewholder.checkBox = (CheckBox) view.findViewById(R.id.cbxRoute);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        selectedRoute = routes.get(i);
        // Start times below 1000 count as unset and leave both the date and the time blank.
        if (selectedRoute.getStartTime() < 1000L) {
            viewholder.beginDate.setText("");
            viewholder.beginTime.setText("");
        } else {
            // The first ten characters of the formatted timestamp go to the date field and
            // characters 11 to 15 to the time field, so the formatted text must be at least 16
            // characters long.
            startTimeText = AppUtils.formatTimestamp(selectedRoute.getStartTime(), 16);
            viewholder.beginDate.setText(startTimeText.substring(0, 10));
            viewholder.beginTime.setText(startTimeText.substring(11, 16));
        }
        routeNameText = selectedRoute.getRouteName();
        // Visibility 8 is GONE and 0 is VISIBLE, so a missing or empty name gives up its space in
        // the row.
        if (routeNameText == null || "".equals(routeNameText)) {
            viewholder.routeName.setVisibility(8);
        } else {
            viewholder.routeName.setVisibility(0);
            viewholder.routeName.setText(routeNameText);
        }
        routeDescText = selectedRoute.getRouteDesc();
        // Unlike the name, a description made only of whitespace also counts as empty.
        if (routeDescText == null || "".equals(routeDescText.trim())) {
            viewholder.routeDesc.setVisibility(8);
        } else {
            viewholder.routeDesc.setVisibility(0);
            viewholder.routeDesc.setText(routeDescText);
        }
        // route types start at 2001; the icon array is indexed from 0
        iconType = selectedRoute.getRouteType() % 10000 - 2001;
        // Example: type 12003 gives 2003 - 2001 = 2, the third icon; any offset outside the array
        // hides the icon.
        if (iconType < 0 || iconType >= iconCount) {
            viewholder.typeIcon.setVisibility(8);
        } else {
            viewholder.typeIcon.setVisibility(0);
            viewholder.typeIcon.setImageResource(iconArray.getResourceId(iconType, -1));
        }
        viewholder.overflow.setOnClickListener(overflowListener);
        // The fragment's row menu listener uses this position tag to look up the route in the
        // adapter's current list.
        viewholder.overflow.setTag(Integer.valueOf(i));
        viewholder.checkBox.setChecked(selectedRoute.getSelected());
        // On every bind the checkbox is retagged and given a new listener bound to this route, so
        // a recycled row does not keep the previous route's listener.
        viewholder.checkBox.setTag(Long.valueOf(selectedRoute.getLid()));

        viewholder.checkBox.setOnClickListener(new ItemCheckListener(this, selectedRoute));
        viewholder.duration.setText(AppUtils.formatDurationShort(selectedRoute.getDuration()));
        viewholder.distance.setText(AppUtils.formatDistance(selectedRoute.getDistance()));
        photoCount = selectedRoute.getPhotos();
        // Visibility 4 is INVISIBLE, so rows without photos keep the space of the photo area and
        // stay aligned.
        if (photoCount == 0) {
            viewholder.photoHint.setVisibility(4);
            viewholder.photoInfo.setVisibility(4);
        } else {
            viewholder.photoHint.setVisibility(0);
            viewholder.photoInfo.setVisibility(0);
            viewholder.photoInfo.setText(String.valueOf(photoCount));
        }
        return view;
    }

    public class ViewHolder {

        public TextView routeName;

        public TextView routeDesc;

        public ImageView typeIcon;

        public TextView beginDate;

        public TextView beginTime;

        public TextView duration;

        public TextView distance;

        public TextView photoHint;

        public TextView photoInfo;

        public ImageView overflow;

        public CheckBox checkBox;

        public ViewHolder() {
            super();
        }
    }

}
