/*
 * Runnable that takes a star and review download reply for AllRoutesFragment and writes each
 * route's stars, reviews and shares into tSharedRoute. All the updates go in a single transaction.
 * It then sends message 71 to the fragment's handler. Nothing is written or sent when the reply
 * has no records, when parsing fails, when the list is empty, or when the database is closed.
 */
package app.allroutes;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.StarsReviewsBean;

import app.ui.RouteDatabase;
import app.util.StringUtils;

import java.util.List;
import java.util.Objects;

public final class ReviewsUpdateTask implements Runnable {
    public final AllRoutesFragment owner;
    public final ResponseBean response;

    public ReviewsUpdateTask(AllRoutesFragment allRoutesFragment, ResponseBean restResponse) {
        this.owner = allRoutesFragment;
        this.response = restResponse;
    }

    @Override
    public final void run() {
        List<StarsReviewsBean> reviewsList;
        AllRoutesFragment fragment = this.owner;
        ResponseBean responseBean = this.response;
        Objects.requireNonNull(fragment);
        // A reply with zero records is ignored, so neither the database nor the list is touched.
        if (responseBean.getRecordsNumber() <= 0) {
            return;
        }
        try {
            reviewsList = JSON.parseArray(responseBean.getMessage(), StarsReviewsBean.class);
        } catch (JSONException e) {
            Log.e("AllMyLocations", "JSONException", e);
            fragment.activity.showSnackbarText("Error of parsing response of reviews.");
            return;
        }
        if (reviewsList.size() > 0) {
            RouteDatabase database = fragment.database;
            if (database != null && database.isDatabaseOpen()) {
                Objects.requireNonNull(fragment.database);
                // The transaction makes the row updates commit together rather than one statement
                // at a time.
                RouteDatabase.db.beginTransaction();
                for (StarsReviewsBean stars : reviewsList) {
                    RouteDatabase routeDatabase = fragment.database;
                    // Example: stars 4, reviews 2, shares 1 and srid 17 build "update tSharedRoute
                    // set stars=4,reviews=2,shares=1 where srid=17".
                    String stringBuilder = StringUtils.newStringBuilder("update tSharedRoute set stars=").append(stars.getStars()).append(",reviews=").append(stars.getReviews()).append(",shares=").append(stars.getShares()).append(" where srid=").append(stars.getSrid()).toString();
                    Objects.requireNonNull(routeDatabase);
                    RouteDatabase.db.execSQL(stringBuilder);
                }
                Objects.requireNonNull(fragment.database);
                RouteDatabase.db.setTransactionSuccessful();
                Objects.requireNonNull(fragment.database);
                RouteDatabase.db.endTransaction();
                // Message 71 is sent only after the transaction ends, so the redraw reads the new
                // values.
                fragment.handler.sendEmptyMessage(71);
            }
        }
    }
}
