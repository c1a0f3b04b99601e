/*
 * Binds each comment to a row of comments_list_item, showing its text, username and time, and
 * loads the commenter's picture from its URL through the shared ImageLoader.
 */
package net.quadedor.tally.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quadedor.tally.R;
import net.quadedor.tally.models.CommentsListItem;

/**
 * The comments of a poll: each with its text, username, age and the commenter's picture.
 */
public class CommentsArrayAdapter extends ArrayAdapter<CommentsListItem> {
	/**
	 * The placeholder stands in while the picture loads, when the URL is empty and when loading
	 * fails, so the row has a picture in each of these cases.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.profile_pic_placeholder)
			.showImageForEmptyUri(R.drawable.profile_pic_placeholder)
			.showImageOnFail(R.drawable.profile_pic_placeholder).build();

	public CommentsArrayAdapter(Context context, List<CommentsListItem> items) {
		super(context, R.layout.comments_list_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous item's values, so every field and the picture
		// are set again on each call.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.comments_list_item, parent, false);
		CommentsListItem item = getItem(position);
		((TextView) row.findViewById(R.id.comment_text)).setText(item.getComment());
		((TextView) row.findViewById(R.id.comment_username)).setText(item.getUsername());
		((TextView) row.findViewById(R.id.comment_time)).setText(item.getTime());
		ImageLoader.getInstance().displayImage(item.getProfilePicUrl(), (ImageView) row.findViewById(R.id.comment_profile_pic), options);
		return row;
	}
}
