/*
 * Shows bookmarked books in a RecyclerView. The caller builds BookmarkItem objects and passes them
 * in. onCreateViewHolder inflates one row per holder, and BookmarkHolder looks up that row's views
 * once. onBindViewHolder copies one item's cover, title, HTML excerpt and rating into the holder
 * and alternates the row colors. Tapping a row starts BookReview with the item's postId in the
 * "id" extra. The adapter keeps the caller's list itself, so any later change to that list must be
 * followed by a notify call.
 */
package galnora.audiobook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import galnora.audiobook.R;
import galnora.audiobook.other.BookReview;

public class RecyclerBookmarkAdapter extends RecyclerView.Adapter<RecyclerBookmarkAdapter.BookmarkHolder> {

    private List<RecyclerBookmarkAdapter.BookmarkItem> items;
    private Context mContext;

    public RecyclerBookmarkAdapter(Context mContext, List<RecyclerBookmarkAdapter.BookmarkItem> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @NonNull
    @Override
    public BookmarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_bookmark, parent, false);
        return new BookmarkHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkHolder holder, final int position) {

        // All four fields are set again on every bind, so a holder that showed another item before
        // keeps nothing from it.
        holder.image.setImageBitmap(items.get(position).image);
        holder.title.setText(items.get(position).title);
        // The excerpt is parsed as HTML, so markup in exert is rendered as styling rather than
        // shown as raw text.
        holder.exert.setText(Html.fromHtml(items.get(position).exert));
        holder.rate.setRating(items.get(position).rate);
        // Odd positions are recolored with a grey row background and white view2 and view3; even
        // ones get the layout's white background and grey view2 and view3 back, as holders are reused.
        if (position % 2 == 1) {
            holder.layout.setBackgroundColor(Color.parseColor("#eeeeee"));
            holder.view2.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.view3.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.view2.setBackgroundColor(Color.parseColor("#eeeeee"));
            holder.view3.setBackgroundColor(Color.parseColor("#eeeeee"));
        }

        // Example: tapping the row bound at position 3 sends items.get(3).postId to BookReview as
        // the integer extra "id".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookReview.class);
                intent.putExtra("id", items.get(position).postId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Loads a new Animation on every call, so holders never share one instance.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(mContext,
                R.anim.anticipate_overshoot_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size; an empty list shows no rows.
        return items.size();
    }

    /**
     * Plain data for one row, filled in by the caller. postId is what a tap passes on; the other
     * fields only feed the row's views.
     */
    public static class BookmarkItem {

        public int postId;
        public String title;
        public Bitmap image;
        public float rate;
        public String exert;
    }

    /**
     * Finds the row's child views by id once, when the holder is created, so binds don't repeat
     * findViewById.
     */
    public static class BookmarkHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView exert;
        public RatingBar rate;
        public RelativeLayout layout;
        public View view2, view3;

        public BookmarkHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image_book);
            title = (TextView) itemView.findViewById(R.id.text_title);
            exert = (TextView) itemView.findViewById(R.id.text_exert);
            rate = (RatingBar) itemView.findViewById(R.id.rating_bar);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl);
            view2 = itemView.findViewById(R.id.view2);
            view3 = itemView.findViewById(R.id.view3);
        }
    }
}
