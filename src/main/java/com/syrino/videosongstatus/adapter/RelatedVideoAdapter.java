/*
 * Shows each video of a list as a RecyclerView row with a title and a Glide thumbnail, one row per
 * video with no ad rows, so adapter positions are list indices. When the thumbnail cannot be
 * loaded, a frame taken from the video with ThumbnailUtils is shown in its place. Each holder
 * wires its click once at creation and reports its current adapter position to the
 * OnClickListenerItem, which must be set before the first tap.
 */
package com.syrino.videosongstatus.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syrino.videosongstatus.R;
import com.syrino.videosongstatus.bean.Video;

import java.util.ArrayList;

public class RelatedVideoAdapter extends RecyclerView.Adapter<RelatedVideoAdapter.RecommendHolder> {
    private FragmentActivity activity;
    private OnClickListenerItem onClickListenerItem;
    private ArrayList<Video> relatedVideoList;

    public RelatedVideoAdapter(FragmentActivity fragmentActivity, ArrayList<Video> arrayList) {
        this.activity = fragmentActivity;
        this.relatedVideoList = arrayList;
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A single view type, so every row uses the same layout.
        return new RecommendHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_related, viewGroup, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecommendHolder holder, final int position) {
        // The item at position is used directly, because this adapter has no ad rows to skip.
        holder.txtVideoTitleReleased.setText(relatedVideoList.get(position).getName());
        // Errors while starting the load are printed, leaving the title set and the image
        // untouched.
        try {
            // into cancels any earlier load on this ImageView, so a reused row does not keep
            // another video's thumbnail; the listener closes over the bind-time position to find
            // the video again when a load fails.
            Glide.with(activity).load(relatedVideoList.get(position).getThumb()).apply(new RequestOptions().placeholder(R.color.black).error(R.color.black).optionalTransform(new RoundedCorners(5))).listener(new RequestListener<Drawable>() {
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                // Falls back to a frame grabbed from the video itself when the thumbnail fails to load
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Builds a bitmap from the video source passed to ThumbnailUtils, on whichever
                    // thread Glide calls back on, then returns true so Glide keeps that frame
                    // instead of applying its error drawable over it.
                    holder.imgThumbVideoReleased.setImageBitmap(ThumbnailUtils.createVideoThumbnail(relatedVideoList.get(position).getVideo(), MediaStore.Images.Thumbnails.MINI_KIND));
                    // When createVideoThumbnail returns null, as it does for an unreadable or
                    // unsupported video, the view is left empty, because returning true also stops
                    // the black error color.
                    return true;
                }
            }).into(holder.imgThumbVideoReleased);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, read from the list shared with the caller.
        return this.relatedVideoList.size();
    }

    class RecommendHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbVideoReleased;
        TextView txtVideoTitleReleased;

        RecommendHolder(View view) {
            super(view);
            imgThumbVideoReleased = view.findViewById(R.id.imgThumbVideoReleased);
            txtVideoTitleReleased = view.findViewById(R.id.txtVideoTitleReleased);
            // Set once per holder rather than per bind; getAdapterPosition gives the row's
            // position at tap time, which here equals the list index, or RecyclerView.NO_POSITION
            // (-1) when the row no longer has a position, such as after its item is removed.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickListenerItem.onClickedItem(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Receives an adapter position, which for this adapter is also the list index.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }
}
