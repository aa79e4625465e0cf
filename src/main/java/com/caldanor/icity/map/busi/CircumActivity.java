/*
 * Hosts CircumFragment as the whole screen: inflates map_activity_main and adds the fragment to
 * map_container, allowing the commit even after state was saved.
 */
package com.caldanor.icity.map.busi;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.map.R;

@Route(path = "/cir/CircumActivity")
public class CircumActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_container, new CircumFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public String getTitleName() {
        return null;
    }

}
