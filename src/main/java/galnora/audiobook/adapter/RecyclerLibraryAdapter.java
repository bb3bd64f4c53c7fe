/*
 * Shows library books in a RecyclerView and lets the caller change the list in place. insert and
 * remove edit the shared list and send the matching single-item notification, so only that row
 * animates. Rows inflate w_row_library, and LibraryHolder caches the views. onBindViewHolder fills
 * in the cover, name, HTML description and rating. A tap opens BookReview with the item's postId
 * in the "id" extra.
 */
package galnora.audiobook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import java.util.List;

import galnora.audiobook.R;
import galnora.audiobook.other.BookReview;

public class RecyclerLibraryAdapter extends RecyclerView.Adapter<RecyclerLibraryAdapter.LibraryHolder> {

    List<LibraryItem> items;
    Context mContext;

    public RecyclerLibraryAdapter(Context mContext, List<LibraryItem> items) {
        this.mContext = mContext;
        this.items = items;

    }

    @NonNull
    @Override
    public LibraryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_library, parent, false);
        return new LibraryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LibraryHolder holder, final int position) {

        holder.image.setImageBitmap(items.get(position).image);
        holder.name.setText(items.get(position).name);
        // The description is HTML, so its tags are rendered rather than shown.
        holder.desc.setText(Html.fromHtml(items.get(position).desc));

        holder.ratingBar.setRating(items.get(position).rate);
        // The listener reads the item at the holder's current position, which follows inserts and
        // removals made after this bind; a row already removed has no position and opens nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(mContext, BookReview.class);
                intent.putExtra("id", items.get(holder.getAdapterPosition()).postId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * position must lie between 0 and the list size, or List.add throws before any notification is
     * sent. The list changes first, so the RecyclerView sees the new size when it is notified.
     */
    public void insert(int position, LibraryItem data) {
        items.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * LibraryItem declares no equals, so indexOf matches by identity, and only the first
     * occurrence is removed. An item not in the list gives -1, and items.remove(-1) then throws
     * IndexOutOfBoundsException.
     */
    public void remove(LibraryItem data) {
        int position = items.indexOf(data);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Loads the bounce animation as a new instance on each call and sets it on the row's item
     * view.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(mContext,
                R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class LibraryHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name, desc;
        RatingBar ratingBar;

        public LibraryHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image_book);
            name = (TextView) itemView.findViewById(R.id.text_book_name);
            desc = (TextView) itemView.findViewById(R.id.text_book_desc);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        }
    }

    /**
     * Data for one row: postId is passed on when the row is tapped, and image, name, desc and rate
     * fill its views.
     */
    public static class LibraryItem {

        public int postId;
        public Bitmap image;
        public String name, desc;
        public float rate;
    }
}
