/*
 * Displays reviews in a RecyclerView. Each row inflates w_row_comment, and CommentHolder finds the
 * name, comment and rating views once. onBindViewHolder copies one CommentItem's name, review text
 * and rate into them. The list passed to the constructor is kept as given, so its size decides the
 * row count.
 */
package galnora.audiobook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import galnora.audiobook.R;

public class RecyclerCommentAdapter extends RecyclerView.Adapter<RecyclerCommentAdapter.CommentHolder> {

    Context mContext;
    List<CommentItem> items;

    public RecyclerCommentAdapter(Context mContext, List<CommentItem> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_comment, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, final int position) {

        // The review is set as plain text, unlike the HTML excerpts in the book lists.
        holder.name.setText(items.get(position).name);
        holder.content.setText(items.get(position).review);
        holder.rate.setRating(items.get(position).rate);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {

        TextView name, content;
        RatingBar rate;

        public CommentHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.text_name);
            content = (TextView) itemView.findViewById(R.id.text_comment);
            rate = (RatingBar) itemView.findViewById(R.id.rating_bar);

        }
    }

    /**
     * Holds one review. This adapter shows only name, review and rate; the other fields are
     * carried for the caller.
     */
    public static class CommentItem {

        public int id, postId, verified;
        public float rate;
        public String name, review, date, email, link;
    }
}
