/*
 * Cards of a horizontally scrolling mine-page module; a tap opens the entry.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import com.caldanor.comp_user_center.R;

public class UserCardAdapter extends MineFuncAdapter {

    public UserCardAdapter() {
        super(R.layout.user_center_item_mine_card);
    }
}
