/*
 * Shows every special-area service group in a vertical list, using SpecialGroupAdapter with a
 * SpecialItemDecoration. The groups come from the static list field, which must be set before
 * launch. The toolbar title comes from the "title" intent extra, and the back button finishes the
 * screen.
 */
package com.caldanor.busi_home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.adapter.SpecialGroupAdapter;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.SpecialItemDecoration;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonToolbar;

import java.util.List;

public class TSMoreActivity extends BaseActivity {
    /**
     * Read only in onCreate; a null value leaves the screen without an adapter or decoration.
     */
    public static List<ServiceBean.ServiceBeanDetail> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_theme);
        final CommonToolbar toolbar = findViewById(R.id.ctb_check);
        toolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_more_theme);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (getIntent() != null) {
            toolbar.mTitleTv.setText(getIntent().getStringExtra("title"));
            if (list != null) {
                SpecialGroupAdapter adapter = new SpecialGroupAdapter(this);
                // Checking the count first means the decoration is added at most once.
                if (recyclerView.getItemDecorationCount() == 0) {
                    // The decoration receives the index of the last group. Three groups give 2,
                    // and an empty list gives -1.
                    recyclerView.addItemDecoration(new SpecialItemDecoration(this, list.size() - 1));
                }
                adapter.setList(list);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public String getTitleName() {
        return "特色专区";
    }
}
