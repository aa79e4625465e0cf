/*
 * Builds a sectioned RecyclerView adapter with one NewApplicationSection per SquareBean, skipping
 * the first bean in the list, and relays add-to-collection taps from those sections to one outside
 * listener. setData rebuilds all sections and refreshes the whole list, and onEditState pushes the
 * editing flag into every section before refreshing.
 */
package com.caldanor.icity.square.view.ytsquare;

import android.content.Context;

import com.caldanor.icity.square.model.SquareBean;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 应用
 */
public class NewApplicationAdapter extends SectionedRecyclerViewAdapter implements NewApplicationSection.AddToCollectionListener{

    private Context context;
    private ArrayList<SquareBean> squareList;
    private AddToCollectionListener addToCollectionListener;

    public NewApplicationAdapter(Context context, ArrayList<SquareBean> squares) {
        this.context = context;
        this.squareList = squares;
        initSections(squares);
    }

    private void initSections(ArrayList<SquareBean> squareList) {
        removeAllSections();
        NewApplicationSection signInSection;
        // The loop starts at index 1, so the first bean never gets a section; a list with 0 or 1
        // beans leaves the adapter empty.
        for (int i = 1; i < squareList.size() ; i++) {
            final SquareBean squareBean = squareList.get(i);
            signInSection = new NewApplicationSection(context, squareBean, i);
            signInSection.setAddToCollectionListener(this);
            // Each section is registered under its bean's type string, the key that getSectionsMap
            // returns in onEditState.
            this.addSection(squareBean.type, signInSection);
        }

    }

    public void setData(ArrayList<SquareBean> squares) {
        initSections(squares);
        this.squareList = squares;
        notifyDataSetChanged();
    }

    public void setAddToCollectionListener(AddToCollectionListener listener) {
        this.addToCollectionListener = listener;
    }

    @Override
    public void addToCollection(SquareBean.SquareItemBean item) {
        // Taps are dropped when no outside listener has been set.
        if (addToCollectionListener != null) {
            addToCollectionListener.addToCollection(item);
        }
    }

    public void onEditState(boolean bol) {
        for (Map.Entry<String,Section> each : getSectionsMap().entrySet()) {
            // Every registered section is cast to NewApplicationSection, so only that section type
            // may be added to this adapter.
            NewApplicationSection applicationSection = (NewApplicationSection) each.getValue();
            if (applicationSection!=null) {
               applicationSection.setEditing(bol);
            }
        }
        // A full refresh is needed because setEditing only stores the flag and the views change on
        // rebind.
        notifyDataSetChanged();
    }

    public interface AddToCollectionListener {
        void addToCollection(SquareBean.SquareItemBean item);
    }
}
