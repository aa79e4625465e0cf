/*
 * Shows a single special-area service group in a vertical list, using SpecialGroupItemAdapter and
 * a SpecialGroupDecoration. The group comes from the static field, which must be set before
 * launch. The toolbar title comes from the "title" intent extra, and the back button finishes the
 * screen.
 */
package com.caldanor.busi_home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.adapter.SpecialGroupItemAdapter;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.SpecialGroupDecoration;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.view.CommonToolbar;

public class TSGroupMoreActivity extends BaseActivity {
    /**
     * Despite its name, this holds one group detail, not a list. It is read only in onCreate and
     * then passed to the adapter.
     */
    public static ServiceBean.ServiceBeanDetail list;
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
            // A missing "title" extra leaves the toolbar title empty.
            toolbar.mTitleTv.setText(getIntent().getStringExtra("title"));
            if (list != null) {
                SpecialGroupItemAdapter itemAdapter = new SpecialGroupItemAdapter();
                // Checking the count first keeps exactly one decoration on the list, so spacing is
                // never applied twice.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(new SpecialGroupDecoration(this));
                }
                // The data is given to the adapter before it is attached, so the first layout pass
                // already sees the group.
                itemAdapter.setList(list);
                recyclerView.setAdapter(itemAdapter);
            }
        }
    }

    @Override
    public String getTitleName() {
        return "特色专区";
    }
}
