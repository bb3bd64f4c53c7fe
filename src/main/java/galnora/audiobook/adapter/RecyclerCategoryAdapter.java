/*
 * Lists book categories in a RecyclerView. Each row inflates w_row_category, and CategoryHolder
 * caches its icon and title views. The row count follows the CategoryItem list passed in. Each
 * row's icon and title come only from its position and repeat every four rows.
 */
package galnora.audiobook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galnora.audiobook.R;

public class RecyclerCategoryAdapter extends RecyclerView.Adapter<RecyclerCategoryAdapter.CategoryHolder> {

    List<CategoryItem> itemes;
    private Context mContext;

    public RecyclerCategoryAdapter(Context mContext, List<CategoryItem> itemes) {
        this.mContext = mContext;
        this.itemes = itemes;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, final int position) {

        // Example: position 5 gives 5 % 4 = 1, so the row gets ic_religion and the second fixed
        // title; positions 1, 5 and 9 all look the same. Each remainder from 0 to 3 has a case, so
        // every row is filled.
        switch (position % 4) {
            case 0:
                holder.image.setImageResource(R.drawable.ic_science);
                holder.title.setText("\u0639\u0644\u0645\u06cc");
                break;
            case 1:
                holder.image.setImageResource(R.drawable.ic_religion);
                holder.title.setText("\u0645\u0630\u0647\u0628\u06cc");
                break;
            case 2:
                holder.image.setImageResource(R.drawable.ic_cultural);
                holder.title.setText("\u0641\u0631\u0647\u0646\u06af\u06cc");
                break;
            case 3:
                holder.image.setImageResource(R.drawable.ic_geo);
                holder.title.setText("\u062c\u063a\u0631\u0627\u0641\u06cc\u0627");
                break;
        }


    }

    @Override
    public int getItemCount() {
        return itemes.size();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        public CategoryHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image_category);
            title = (TextView) itemView.findViewById(R.id.text_category);
        }
    }

    /**
     * Fields the caller can fill for a category; binding takes nothing from them.
     */
    public static class CategoryItem {

        public String title;
        public String image;
    }
}
