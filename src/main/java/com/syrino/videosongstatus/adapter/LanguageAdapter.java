/*
 * Shows a text-only list of languages, one row per Language in the list given to the constructor,
 * with each row's text taken from getLanguage(). The list is read in place, and the adapter sets
 * no click handling.
 */
package com.syrino.videosongstatus.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrino.videosongstatus.R;
import com.syrino.videosongstatus.bean.Language;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.RecommendHolder>
{

    private FragmentActivity activity;
    private ArrayList<Language> languageList;

    public LanguageAdapter(FragmentActivity activity, ArrayList<Language> languageList)
    {
        this.activity = activity;
        this.languageList = languageList;
    }


    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each row is inflated from item_language with attachToRoot false, since RecyclerView
        // attaches the view itself.
        return new RecommendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(RecommendHolder holder, final int position) {
        // The position maps straight to the list index, as this adapter has one row per language
        // and no extra rows.
        holder.txtCategory.setText(languageList.get(position).getLanguage());
    }


    @Override
    public int getItemCount()
    {
        return languageList.size();
    }

    class RecommendHolder extends RecyclerView.ViewHolder
    {

        TextView txtCategory;

        RecommendHolder(View itemView)
        {
            super(itemView);

            txtCategory = itemView.findViewById(R.id.txtCategory);
        }
    }
}
