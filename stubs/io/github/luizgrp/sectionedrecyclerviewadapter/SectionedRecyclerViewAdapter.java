/*
 * Stand-in for the SectionedRecyclerViewAdapter library's adapter (library not served): lays the
 * added sections one after another; a row's view type names its section and whether it is the
 * header, so each section inflates and binds its own rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    public Map<String, Section> getSectionsMap() {
        return sections;
    }

    /** {section index, offset inside the section} of a row. */
    private int[] locate(int position) {
        int index = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < total) return new int[]{index, position};
            position -= total;
            index++;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    private Section section(int index) {
        return new ArrayList<>(sections.values()).get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) count += section.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        boolean header = section(at[0]).hasHeader() && at[1] == 0;
        return at[0] * 2 + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
    }

    /** Whether the row is a section's header (VIEW_TYPE_HEADER) or one of its items (VIEW_TYPE_ITEM). */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = section(viewType / 2);
        boolean header = viewType % 2 == VIEW_TYPE_HEADER;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section section = section(at[0]);
        if (section.hasHeader()) {
            if (at[1] == 0) {
                section.onBindHeaderViewHolder(holder);
                return;
            }
            at[1]--;
        }
        section.onBindItemViewHolder(holder, at[1]);
    }
}
