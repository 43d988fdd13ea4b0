/*
 * Feeds SharedRouteBean rows to a list view, binding each route's owner, place, name, description,
 * type icon, timing, distance, photo count, selection, star state, star count and review count.
 * Rows are recycled through a RouteViewHolder stored in the row's tag, so every bind sets each
 * view's visibility and text explicitly. setData replaces the list and star ids and points the
 * RouteFilter2 that getFilter exposes at the new list. Clicks are delegated: the overflow icon
 * goes to the shared moreClickListener, and the checkbox goes to a RouteCheckListener for each
 * bound route.
 */
package app.allroutes;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.privilia.android.allmylocations.routelist.RouteListActivity;

import app.ui.AppUtils;

import java.util.List;

public class RouteListAdapter extends BaseAdapter implements Filterable {
    /**
     * Caches row views once per inflated row so recycled rows skip the findViewById lookups.
     */
    public static class RouteViewHolder {
        public TextView nicknameView;
        public TextView routeNameView;     // Route name is optional
        public TextView provinceView;
        public TextView descView;
        public TextView beginDateView;
        public TextView beginTimeView;
        public TextView durationView;
        public TextView distanceView;
        public TextView photoCountView;
        public TextView photoHintView;
        public TextView starsView;
        public TextView reviewsView;     // number of comments
        public ImageView typeIconView;
        public ImageView starView;
        public ImageView overflowView;
        public CheckBox selectedBox;
    }

    public List<SharedRouteBean> routes;
    /**
     * Route srids the user has starred; this must be non-null because getView calls contains on it
     * for every row.
     */
    public List<Long> starredIds;

    public final RouteFilter2 filter;
    public final LayoutInflater inflater;
    /**
     * Icon resources indexed by route type index; routeTypeCount bounds that index in getView.
     */
    public final TypedArray routeTypeIcons;
    public final int routeTypeCount;

    public final int grayColor;
    public final String myAid;
    public final View.OnClickListener moreClickListener;
    public final RouteListActivity.RouteListListener selectionListener;

    public void setData(List<SharedRouteBean> newData, List<Long> starredIds) {
        this.routes = newData;
        this.starredIds = starredIds;
        // The filter is repointed too, so later filtering works on the new list; nothing here
        // calls notifyDataSetChanged, so the caller must refresh the view.
        filter.items = newData;
    }

    public RouteListAdapter(RouteListActivity activity, List<SharedRouteBean> routes, List<Long> starredIds, int searchType,
                            View.OnClickListener moreClickListener, RouteListActivity.RouteListListener selectionListener) {
        inflater = LayoutInflater.from(activity);
        this.routes = routes;
        this.starredIds = starredIds;
        routeTypeIcons = activity.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
        routeTypeCount = routeTypeIcons.length();

        // User id captured once at construction and compared with each route's aid to mark the
        // user's own routes.
        myAid = MyApp.userId;
        grayColor = Color.rgb(0xdd, 0xdd, 0xdd);
        this.moreClickListener = moreClickListener;
        this.selectionListener = selectionListener;

        // The filter receives the same list object as routes, so both see one list until setData
        // swaps it.
        filter = new RouteFilter2(this, this.routes, searchType);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view asks for no items.
        return routes == null ? 0 : routes.size();
    }

    @Override
    public Object getItem(int position) {
        return routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the route srid, so it changes whenever the list is
        // filtered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteViewHolder holder;
        if (convertView == null) {
            holder = new RouteViewHolder();

            convertView = inflater.inflate(R.layout.row_grouproute_list, parent, false);

            holder.nicknameView = (TextView) convertView.findViewById(R.id.tvNickname);
            holder.provinceView = (TextView) convertView.findViewById(R.id.tvRouteProvince);
            holder.routeNameView = (TextView) convertView.findViewById(R.id.tvRouteName);
            holder.descView = (TextView) convertView.findViewById(R.id.tvRouteDesc);
            holder.typeIconView = (ImageView) convertView.findViewById(R.id.ivRouteType);
            holder.overflowView = (ImageView) convertView.findViewById(R.id.ivOverflow);
            holder.beginDateView = (TextView) convertView.findViewById(R.id.tvBeginDate);
            holder.beginTimeView = (TextView) convertView.findViewById(R.id.tvBeginTime);
            holder.durationView = (TextView) convertView.findViewById(R.id.tvDurationInfo);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tvDistanceInfo);
            holder.photoCountView = (TextView) convertView.findViewById(R.id.tvPhotoInfo);
            holder.photoHintView = convertView.findViewById(R.id.tvPhotoHint);
            holder.starView = convertView.findViewById(R.id.ivStar);
            ImageView commentIcon = (ImageView) convertView.findViewById(R.id.ivReview);
            holder.starsView = (TextView) convertView.findViewById(R.id.tvStars);
            holder.reviewsView = (TextView) convertView.findViewById(R.id.tvReviews);
            holder.selectedBox = (CheckBox) convertView.findViewById(R.id.cbxRoute);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder, so every view below must be set again or it would
            // keep the previous route's values.
            holder = (RouteViewHolder) convertView.getTag();
        }
        // The route container is made visible on every bind so a recycled row never stays hidden.
        convertView.findViewById(R.id.llRoute).setVisibility(View.VISIBLE);

        SharedRouteBean bean = routes.get(position);

        // Set texts for views
        String aid = bean.getAid();
        // Begin times under 1000 are treated as unset, and both date and time are blanked.
        if (bean.getBeginTime() < 1000) {
            holder.beginDateView.setText("");
            holder.beginTimeView.setText("");
        } else {
            String dateTime = AppUtils.formatTimestamp(bean.getBeginTime(), 19);
            // The formatted text is split at fixed offsets: its first 10 characters are the date
            // and characters 11 to 18 the time, with one separator between them.
            holder.beginDateView.setText(dateTime.substring(0, 10));
            holder.beginTimeView.setText(dateTime.substring(11, 19));
        }
        if (bean.getMyName() == null) {
            holder.nicknameView.setText("");
        } else {
            holder.nicknameView.setText(bean.getMyName());
            // Rows the current user owns get a light gray nickname background; aid is checked for
            // null before the comparison.
            if (aid != null && myAid.equals(aid)) {
                holder.nicknameView.setBackgroundColor(grayColor);
            } else {
                // -1 is 0xFFFFFFFF, opaque white, which resets the shade a recycled row may carry.
                holder.nicknameView.setBackgroundColor(-1);
            }
        }
        holder.overflowView.setOnClickListener(moreClickListener);
        // The position tag lets the single shared overflow listener tell which row was clicked.
        holder.overflowView.setTag(Integer.valueOf(position)); // convenient for click menu item

        String province = bean.getProvince();
        final String routeName = bean.getRouteName();
        String desc = bean.getRouteDesc();  // Maybe null
        // An empty or missing province or name hides its view; the description is also hidden when
        // it is only whitespace.
        if (province == null || "".equals(province)) {
            holder.provinceView.setVisibility(View.GONE);
        } else {
            holder.provinceView.setVisibility(View.VISIBLE);
            holder.provinceView.setText(province);
        }
        if (routeName == null || "".equals(routeName)) {
            holder.routeNameView.setVisibility(View.GONE);
        } else {
            holder.routeNameView.setVisibility(View.VISIBLE);
            holder.routeNameView.setText(routeName);
        }
        if (desc == null || "".equals(desc.trim())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(desc);
        }
        int typeIndex = AppUtils.routeTypeToIndex(bean.getRouteType());
        // An index outside the icon array, such as -1 or one equal to routeTypeCount, hides the
        // type icon.
        if (typeIndex < 0 || typeIndex >= routeTypeCount) {
            holder.typeIconView.setVisibility(View.GONE);
        } else {
            int iconId = routeTypeIcons.getResourceId(typeIndex, -1);
            holder.typeIconView.setVisibility(View.VISIBLE);
            holder.typeIconView.setImageResource(iconId);
        }
        long duration = bean.getDuration();
        holder.durationView.setText(AppUtils.formatDurationShort(duration));
        Float distance = bean.getDistance();
        holder.distanceView.setText(AppUtils.formatDistance(distance));

        int photoCount = bean.getPhotos();
        // INVISIBLE rather than GONE keeps the photo views' space, so rows without photos stay
        // aligned with those that have them.
        if (photoCount == 0) {
            holder.photoHintView.setVisibility(View.INVISIBLE);
            holder.photoCountView.setVisibility(View.INVISIBLE);
        } else {
            holder.photoHintView.setVisibility(View.VISIBLE);
            holder.photoCountView.setVisibility(View.VISIBLE);
            holder.photoCountView.setText(String.valueOf(photoCount));
        }

        // Update processing on the "select" checkbox
        holder.selectedBox.setChecked(bean.getSelected());
        // The tag carries the route srid, and a fresh RouteCheckListener bound to this bean
        // replaces the one from the row's previous route.
        holder.selectedBox.setTag(bean.getSrid());
        holder.selectedBox.setOnClickListener(new RouteCheckListener(this, bean));

        // Update the star-image
        int resid = starredIds.contains(bean.getSrid()) ?
                R.drawable.redstar_128 : R.drawable.graystar_128;
        // A red star marks a route whose srid is in starredIds; other routes get a gray star.
        holder.starView.setBackgroundResource(resid);

        int stars = bean.getStars();
        // Zero stars or reviews show an empty text rather than 0.
        holder.starsView.setText(stars == 0 ? "" : String.valueOf(stars));
        int reviews = bean.getReviews();
        holder.reviewsView.setText(reviews == 0 ? "" : String.valueOf(reviews));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

}
