/*
 * Shows search results grouped into sections; each row holds a title, a result count and a nested
 * list of that section's values. onBindViewHolder gives each row's inner RecyclerView one
 * HzSearchItemAdapter and passes it the section code and then the values. The inner adapter uses
 * that code to pick its row layout and its tap behaviour. setData replaces the section list and
 * redraws every row.
 */
package com.caldanor.icity.search.view.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.search.R;
import com.caldanor.icity.search.model.HzSearchValue;
import com.caldanor.icity.search.model.SearchResultBeanJMS;

import java.util.ArrayList;
import java.util.List;

public class HzSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SearchHistoryAdapter";
    private List<SearchResultBeanJMS.SearchResult> searchList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultViewHolder) {
            SearchResultBeanJMS.SearchResult searchResult = searchList.get(position);
            ResultViewHolder viewHolder = (ResultViewHolder) holder;
            viewHolder.title.setText(searchResult.getTitle());
            // The layout manager and inner adapter are created once per holder and kept when the
            // holder is rebound to another section; only the code and the data change.
            if (viewHolder.result.getLayoutManager() == null) {
                viewHolder.result.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            }
            if (viewHolder.result.getAdapter() == null) {
                viewHolder.result.setAdapter(new HzSearchItemAdapter());
            }
            // Turns off nested scrolling for the inner list so it does not take part in nested
            // scrolling with its parent.
            ViewCompat.setNestedScrollingEnabled(viewHolder.result, false);
            RecyclerView.Adapter adapter = viewHolder.result.getAdapter();
            List<HzSearchValue> valueList = searchResult.getList();
            if (valueList != null && !valueList.isEmpty()) {
                // The count text has one fixed character before the number, so the colour span
                // starts at index 1 and spans the number's digit count; e.g. 23 values give
                // "共23条结果", and the end of 3 is exclusive, so indices 1 and 2 are coloured.
                String count = "共" + valueList.size() + "条结果";
                SpannableString num = new SpannableString(count);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#4876FF"));
                num.setSpan(colorSpan, 1, String.valueOf(valueList.size()).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.num.setText(num);
            } else {
                // A null or empty list shows a zero count, and the span from 1 to 2 colours only
                // the single digit.
                String count = "共0条结果";
                SpannableString num = new SpannableString(count);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#4876FF"));
                num.setSpan(colorSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.num.setText(num);
            }
            // setCode runs before setData because setData's notifyDataSetChanged is what makes the
            // inner rows take the new code's view type; a null valueList gives zero inner rows.
            if (adapter instanceof HzSearchItemAdapter) {
                ((HzSearchItemAdapter) adapter).setCode(searchResult.getCode());
                ((HzSearchItemAdapter) adapter).setData(valueList);
            }
        }
    }


    @Override
    public int getItemCount() {
        if (searchList == null || searchList.isEmpty()) {
            return 0;
        } else {
            return searchList.size();
        }
    }

    /**
     * Stores the given list itself and redraws every section row.
     */
    public void setData(List<SearchResultBeanJMS.SearchResult> searchList) {
        this.searchList = searchList;
        notifyDataSetChanged();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        RecyclerView result;
        TextView title;
        TextView num;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            result = itemView.findViewById(R.id.search_result_inner);
            title = itemView.findViewById(R.id.search_result_title);
            num = itemView.findViewById(R.id.search_result_num);
        }
    }
}
