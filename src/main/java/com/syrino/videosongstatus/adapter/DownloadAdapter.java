/*
 * Lists downloaded videos, each with a title, a thumbnail, a delete button and a share button.
 * Thumbnails load through Glide from the video's thumb value; if that load fails, a thumbnail is
 * generated from the video's file path instead. Row taps and delete taps go back to the caller
 * through OnClickListenerItem, while sharing is handled here by passing the video's local path to
 * Constants.shareVideo.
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
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.DatabaseHelper;

import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.RecommendHolder>
{

    private FragmentActivity activity;

    private ArrayList<Video> downloadVideoList;
    private OnClickListenerItem onClickListenerItem;
    private DatabaseHelper db;

    public DownloadAdapter(FragmentActivity activity, ArrayList<Video> downloadVideoList)
    {
        db = new DatabaseHelper(this.activity);
       this.activity = activity;
        this.downloadVideoList = downloadVideoList;
    }

    /**
     * Must be set before any row or delete button is tapped, since both click handlers call it
     * without a null check.
     */
    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        return new RecommendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecommendHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        // The adapter position equals the list index here, because this adapter inserts no extra
        // rows.
        holder.txtVideoTitle.setText(downloadVideoList.get(position).getName());
        try
        {
            // The listener is an anonymous class so that onLoadFailed can reach this row's holder
            // and the bound position.
            Glide.with(activity)
                    .load(downloadVideoList.get(position).getThumb())
                    .apply(new RequestOptions().placeholder(R.color.black)
                            .error(R.color.black).optionalTransform(new RoundedCorners(5)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Fall back to a thumbnail generated from the video file
                            holder.imgThumbVideo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(downloadVideoList.get(position).getVideo(), MediaStore.Images.Thumbnails.MINI_KIND));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.imgThumbVideo);

        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }


        // Reports the position captured at bind time; after the caller removes an item it has to
        // notify the adapter so that later rows rebind with their new positions.
        holder.imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListenerItem.onDeleteButtonClicked(position);
            }
        });
        holder.imgShareWhatsappListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is skipped when the video has no local path.
                if(downloadVideoList.get(position).getLocalPath()!=null) {
                    Constants.shareVideo(activity, 1, downloadVideoList.get(position).getLocalPath());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return downloadVideoList.size();
    }

    public class RecommendHolder extends RecyclerView.ViewHolder {
        protected ImageView imgThumbVideo;
        TextView txtVideoTitle;
        ImageView imgDeleteVideo,imgShareWhatsappListItem;


        RecommendHolder(View v) {
            super(v);
            imgThumbVideo = v.findViewById(R.id.imgThumbVideo);
            txtVideoTitle = v.findViewById(R.id.txtVideoTitle);
            imgDeleteVideo = v.findViewById(R.id.imgDeleteVideo);
            imgShareWhatsappListItem = v.findViewById(R.id.imgShareWhatsappListItem);

            // Unlike the delete button, the row click is set once per holder and reads
            // getAdapterPosition at tap time, so it follows the row after inserts or removals; it
            // returns RecyclerView.NO_POSITION (-1) if the row is tapped while being removed.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListenerItem.onClickedItem(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callbacks for row taps and delete taps; both receive adapter positions, which in this
     * adapter are list indexes.
     */
    public interface OnClickListenerItem
    {
        void onClickedItem(int position);

        void onDeleteButtonClicked(int position);
    }
}
