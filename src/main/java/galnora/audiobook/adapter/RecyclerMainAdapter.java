/*
 * Binds a list of book entries to RecyclerView rows. Each row shows the cover bitmap, name, price,
 * rating and an HTML excerpt, and tapping a row opens BookReview for that book. MainItem carries
 * the data and MainHolder looks up the row's views once per inflated row. onBindViewHolder then
 * copies one item into a holder each time a row comes on screen.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import galnora.audiobook.R;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.other.BookReview;

public class RecyclerMainAdapter extends RecyclerView.Adapter<RecyclerMainAdapter.MainHolder> {

    private Context mContext;
    private List<MainItem> items;

    public RecyclerMainAdapter(Context context, List<MainItem> list) {
        this.mContext = context;
        this.items = list;
    }

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params while leaving it to
        // RecyclerView to add the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_main, parent, false);
        return new MainHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, final int position) {
        holder.image.setImageBitmap(items.get(position).image);
        holder.name.setText(items.get(position).name);
        // A non-null sale string takes precedence over the regular price. For sale "15000" and
        // price "20000", the row shows 15000 in Persian digits followed by the currency word.
        if (items.get(position).sale != null) {
            holder.price.setText(PersianDigitConverter.PerisanNumber(items.get(position).sale) + " تومان");
        } else {
            holder.price.setText(PersianDigitConverter.PerisanNumber(items.get(position).price) + " تومان");
        }
        holder.ratingBar.setRating(items.get(position).rate);
        // The short description is parsed as HTML, so its markup is rendered as styled text
        // instead of appearing literally.
        holder.exert.setText(Html.fromHtml(items.get(position).shortDescription));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id passed to the review screen under the extra key id is read from
                // MainActivity.items at the position captured when this row was bound.
                Intent intent = new Intent(mContext, BookReview.class);
                intent.putExtra("id", MainActivity.items.get(position).id);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MainHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name, price, exert;
        public RatingBar ratingBar;

        public MainHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_book);
            name = itemView.findViewById(R.id.text_book_name);
            price = itemView.findViewById(R.id.text_book_price);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            exert = itemView.findViewById(R.id.text_exert);
        }
    }


    /**
     * Plain data holder for one book, with price, sale and date kept as strings. The binding code
     * here reads only image, name, price, sale, rate and shortDescription.
     */
    public static class MainItem {
        public int id;
        public String fileId;
        public String fileName;
        public Bitmap image;
        public float rate;
        public int rateCount;
        public String name;
        public String price;
        public String description;
        public String shortDescription;
        public String date;
        public int category;
        public String file;
        public String sale;
        public boolean isBuying;
        public String link;

    }
}
