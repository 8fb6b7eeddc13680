/*
 * Binds Comment objects to list rows showing name, rating, date, text, up to three thumbnails and
 * an optional shop reply, using a view holder stored in each row's tag. In limited mode only the
 * first two comments are shown. Each thumbnail carries its row position as a tag. The adapter
 * handles thumbnail clicks itself, turning the clicked view id into an image index and passing the
 * comment's whole image list to the registered listener.
 */
package com.dg11185.nearshop.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.bean.Comment;
import com.dg11185.nearshop.net.bean.ShowImage;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;

    private List<Comment> commentList;

    private boolean isLimit; //是否只限定显示前两项

    public CommentAdapter(Context context, List<Comment> commentList, boolean isLimit) {
        inflater = LayoutInflater.from(context);
        this.commentList = commentList;
        this.isLimit = isLimit;
    }

    /**
     * Swaps in the new list reference rather than copying it; the caller keeps the same instance
     * and may append to it before calling notifyDataSetChanged.
     */
    public void resetData(List<Comment> dataList) {
        this.commentList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With isLimit the count is capped at two, so 5 comments give 2 and 1 comment gives 1;
        // otherwise it is the full size.
        return isLimit ? (commentList.size() > 2 ? 2 : commentList.size()) : commentList.size();
    }

    @Override
    public Comment getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment's own id as the row id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Comment item = getItem(position);
        // Inflated once per row view. Recycled rows reuse the holder from the tag, so every field
        // below must be set on each call to replace values left from the previous comment.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_comment, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.comment_rating);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.image = convertView.findViewById(R.id.comment_image);
            holder.imageViews = new ImageView[3];
            holder.imageViews[0] = (ImageView) convertView.findViewById(R.id.comment_image_1);
            holder.imageViews[1] = (ImageView) convertView.findViewById(R.id.comment_image_2);
            holder.imageViews[2] = (ImageView) convertView.findViewById(R.id.comment_image_3);
            holder.response = convertView.findViewById(R.id.comment_response);
            holder.responseContent = (TextView) convertView.findViewById(R.id.comment_response_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(item.getUserName());
        holder.ratingBar.setRating(item.score);
        holder.time.setText(item.date);
        holder.content.setText(item.getContent());
        if (item.imageList != null && item.imageList.size() != 0) {
            holder.image.setVisibility(View.VISIBLE);
            // Fills at most three slots. With two images, slots 0 and 1 load thumbnails and slot 2
            // turns INVISIBLE, keeping its space; images past the third are not shown.
            for (int i = 0; i < 3; i++) {
                if (i < item.imageList.size()) {
                    ImageLoader.getInstance().displayImage(
                            "http://image.shop.example/member/groupon/min/" + item.imageList.get(i).url,
                            holder.imageViews[i], ImageLoaderConfig.init(2).getDisplayImageOptions(),
                            new ImageShowListener());
                    holder.imageViews[i].setOnClickListener(this);
                    // Stores the row position for onClick, overwritten on each bind because the
                    // view may be recycled for another row.
                    holder.imageViews[i].setTag(position);
                    holder.imageViews[i].setVisibility(View.VISIBLE);
                } else {
                    holder.imageViews[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // A comment with no images hides the whole image row.
            holder.image.setVisibility(View.GONE);
        }
        // The reply block is shown only for a non-null, non-empty reply.
        if (item.shopResponse != null && item.shopResponse.length() > 0) {
            holder.response.setVisibility(View.VISIBLE);
            holder.responseContent.setText(item.shopResponse);
        } else {
            holder.response.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads back the position set in getView; the image index comes from which of the three
        // views was tapped.
        int itemPosition = (int) v.getTag();
        // Clicks are ignored until setImageClickListener has been called.
        if (mImageClickListener != null) {
            switch (v.getId()) {
                case R.id.comment_image_1:
                    mImageClickListener.onImageClick(getItem(itemPosition).imageList, itemPosition, 0);
                    break;
                case R.id.comment_image_2:
                    mImageClickListener.onImageClick(getItem(itemPosition).imageList, itemPosition, 1);
                    break;
                case R.id.comment_image_3:
                    mImageClickListener.onImageClick(getItem(itemPosition).imageList, itemPosition, 2);
                    break;
            }
        }
    }

    private OnImageClickListener mImageClickListener;

    public void setImageClickListener(OnImageClickListener listener) {
        mImageClickListener = listener;
    }

    static class Holder {
        TextView name;
        TextView content;
        TextView time;
        TextView responseContent;
        RatingBar ratingBar;
        View image;
        ImageView[] imageViews;
        View response;
    }

    /**
     * Implemented by the host to open a gallery; it receives the comment's full image list, its
     * row position and the tapped index from 0 to 2.
     */
    public interface OnImageClickListener {
        void onImageClick(List<ShowImage> imageList, int itemPosition, int imagePosition);
    }
}
