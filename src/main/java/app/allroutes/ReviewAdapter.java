/*
 * Binds a list of ReviewBean items to review rows, reusing each inflated row through a holder
 * stored in its tag. Every row shows the reviewer's nickname, a relative make time from
 * formatMaketime, and the review text. The nickname view is hidden when the name is null or empty.
 */
package app.allroutes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.ReviewBean;

import app.util.StringUtils;

import java.sql.Timestamp;
import java.util.List;

public class ReviewAdapter extends BaseAdapter
{
	public LayoutInflater inflater;
	public List<ReviewBean> reviews;
	public Context context;
	/**
	 * Localized prefix for yesterday's times, loaded once in the constructor.
	 */
	public String yesterdayText;
	
	public ReviewAdapter(Context c, List<ReviewBean> list)
	{
		context = c;
		inflater = LayoutInflater.from(context);
		reviews = list;
		yesterdayText = context.getString(R.string.yesterday);
	}
	
	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the list position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewViewHolder viewHolder = null;

		// A new row is inflated and its three text views are cached only when there is no recycled
		// view. Recycled rows take the cached holder back from their tag.
		if (convertView == null) {
			viewHolder = new ReviewViewHolder();

			convertView = inflater.inflate(R.layout.row_review_list, null);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.tvNickname);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvMaketime);
			viewHolder.reviewView = (TextView) convertView.findViewById(R.id.tvReview);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ReviewViewHolder) convertView.getTag();
		}
		
		ReviewBean review = reviews.get(position);
		viewHolder.nicknameView.setText(review.getMyName());
		viewHolder.timeView.setText(formatMaketime(review.getMakeTime()));
		viewHolder.reviewView.setText(review.getReview());

		// A reused row may have had its nickname hidden earlier, so visibility is reset in both
		// branches.
		if(review.getMyName() == null || "".equals(review.getMyName()))
		{
			viewHolder.nicknameView.setVisibility(View.GONE);
		}		
		else
		{
			viewHolder.nicknameView.setVisibility(View.VISIBLE);
			viewHolder.nicknameView.setText(review.getMyName());
		}
		return convertView;
	}
	
	/**
	 * Compares the text forms "yyyy-mm-dd hh:mm" of now, of now minus 24 hours, and of the target,
	 * all in the default time zone. Characters 0-10 are the date, 11-16 the time, and 0-5 the year
	 * with its dash. A time from today shows as "hh:mm" and one from yesterday as the yesterday
	 * text followed by "hh:mm". One from this year shows as "mm-dd hh:mm", and anything older
	 * keeps the full "yyyy-mm-dd hh:mm".
	 */
	private String formatMaketime(long time)
	{
		long now = System.currentTimeMillis();
		String timeStampString = new Timestamp(now).toString().substring(0,16);
		String yesterdayString = new Timestamp(now - 86400000L).toString().substring(0,16);
		String targetString = new Timestamp(time).toString().substring(0,16);
		
		if (timeStampString.substring(0, 10).equals(targetString.substring(0,10)))
		{ //Today
			targetString = targetString.substring(11, 16);
		}
		else if(yesterdayString.substring(0, 10).equals(targetString.substring(0,10)))
		{ //Yesterday
			targetString = StringUtils.newStringBuilder(yesterdayText)
			.append(targetString.substring(11, 16)).toString();
		}
		else if (timeStampString.substring(0, 5).equals(targetString.substring(0,5)))
		{ //Same year
			targetString = targetString.substring(5, 16);
		}
			
		return targetString;
	}
	
	/**
	 * Holds the row's three text views so getView avoids repeated findViewById calls.
	 */
	public class ReviewViewHolder
	{
		public TextView nicknameView;
		public TextView timeView;
		public TextView reviewView;
	}
}
