/*
 * Shows a list of categories, each row with a name and an image loaded by Glide from the Category
 * at the same index. The adapter reads the list passed to its constructor in place, so changes to
 * that list appear only after the caller notifies the adapter. Rows have no click handling here.
 */
package com.syrino.videosongstatus.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syrino.videosongstatus.R;
import com.syrino.videosongstatus.bean.Category;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.RecommendHolder>
{

    /**
     * Used as the Glide request scope, so image loads follow this activity's lifecycle.
     */
    private FragmentActivity activity;
    private ArrayList<Category> categoryList;

    public CategoriesAdapter(FragmentActivity activity, ArrayList<Category> categoryList)
    {
        this.activity = activity;
        this.categoryList = categoryList;
    }


    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new RecommendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories, parent, false));
    }

    @Override
    public void onBindViewHolder(RecommendHolder holder, final int position)
    {
        holder.textName.setText(categoryList.get(position).getCategory_name());

        // The black placeholder shows while the image loads and the black error drawable shows if
        // it fails, so a recycled row does not keep showing the previous category's image.
        Glide.with(activity)
                .load(categoryList.get(position).getImage())
                .apply(new RequestOptions().placeholder(R.color.black)
                        .error(R.color.black))
                .listener(new CategoryImageListener())
                .into(holder.imageCategories);
    }


    @Override
    public int getItemCount()
    {
        return categoryList.size();
    }

    class RecommendHolder extends RecyclerView.ViewHolder
    {

        TextView textName;
        ImageView imageCategories;

        RecommendHolder(View itemView)
        {
            super(itemView);
            imageCategories = itemView.findViewById(R.id.imageCategories);
            textName = itemView.findViewById(R.id.textName);
        }
    }

    /**
     * Both callbacks return false, which lets Glide go on to put the loaded image or the error
     * drawable into the view as usual.
     */
    class CategoryImageListener implements RequestListener<Drawable> {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

            return false;
        }
    }

}
