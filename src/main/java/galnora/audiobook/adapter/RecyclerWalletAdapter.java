/*
 * Shows wallet transactions as rows of price and date in a RecyclerView. WalletItem holds each
 * entry's strings, and WalletHolder finds the two text views once per inflated row.
 * onBindViewHolder converts both values to Persian digits before displaying them. The animate
 * helper can attach the anticipate-overshoot animation to a row.
 */
package galnora.audiobook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

import galnora.audiobook.R;
import galnora.audiobook.classess.PersianDigitConverter;

public class RecyclerWalletAdapter extends RecyclerView.Adapter<RecyclerWalletAdapter.WalletHolder> {

    Context mContext;
    List<WalletItem> items;

    public RecyclerWalletAdapter(Context context, List<WalletItem> list) {
        this.mContext = context;
        this.items = list;
    }

    @NonNull
    @Override
    public WalletHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_wallet, parent, false);
        return new WalletHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletHolder holder, final int position) {

        // Both values are stored as plain strings and converted to Persian digits on every bind,
        // not once when the list is built.
        holder.price.setText(PersianDigitConverter.PerisanNumber(items.get(position).price));
        holder.date.setText(PersianDigitConverter.PerisanNumber(items.get(position).date));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Loads the animation from resources on each call and sets it on the row's root view. It does
     * not call start on the animation directly.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(mContext,
                R.anim.anticipate_overshoot_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class WalletHolder extends RecyclerView.ViewHolder {
        TextView price, date;

        public WalletHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.text_price);
            date = itemView.findViewById(R.id.text_date);
        }
    }


    /**
     * Entry for one wallet row. Price and date are shown exactly as given apart from the digit
     * conversion.
     */
    public static class WalletItem {
        public String price;
        public String date;

    }
}
