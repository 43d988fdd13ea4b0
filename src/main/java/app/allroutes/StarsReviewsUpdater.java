/*
 * Runs on a response holding star, review and share counts and writes them into the tSharedRoute
 * table. When the response has records, its message is parsed as a JSON array. A parse failure
 * shows a snackbar and stops. When the database is open, all rows are updated in one transaction
 * and message 71 is then sent to the fragment's handler. A response with no records, an empty list
 * or a closed database sends no message.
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

public final class StarsReviewsUpdater implements Runnable
{
	public final GroupRouteListFragment owner;
	public final ResponseBean response;
	
	public StarsReviewsUpdater(GroupRouteListFragment ownerFragment, ResponseBean myResponse)
	{
		owner = ownerFragment;
		response = myResponse;
	}
	
	@Override
	public final void run()
	{
		if (response.getRecordsNumber() > 0)
		{
			List<StarsReviewsBean> list;
			try
			{
				list = JSON.parseArray(response.getMessage(), StarsReviewsBean.class);
			}
			catch (JSONException e)
			{
				Log.e("AllMyLocations", "JSONException", e);
				owner.activity.showSnackbarText("Error of parsing response of reviews.");
				return;
			}
			
			if (list.size() > 0)
			{
				RouteDatabase database = owner.database;
				if (database != null && database.isDatabaseOpen())
				{
					//Update stars, reviews and shares of each shared route in one transaction.
					RouteDatabase.db.beginTransaction();
					for (StarsReviewsBean bean : list)
					{
						// Each bean's srid is matched against the srid column; all rows are written
						// in the single transaction opened above.
						String sql = StringUtils.newStringBuilder("update tSharedRoute set stars=").append(bean.getStars())
								.append(",reviews=").append(bean.getReviews()).append(",shares=")
								.append(bean.getShares()).append(" where srid=").append(bean.getSrid()).toString();
						RouteDatabase.db.execSQL(sql);
					}
					// Commits only after every update has run; without setTransactionSuccessful,
					// endTransaction would roll all of them back.
					RouteDatabase.db.setTransactionSuccessful();
					RouteDatabase.db.endTransaction();
					owner.handler.sendEmptyMessage(71);
				}
			}
		}
	}
}
