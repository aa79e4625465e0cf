/*
 * Entries of a plain mine-page module, one icon and name each; a tap opens the entry.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import com.caldanor.comp_user_center.R;

public class UserInnerAdapter extends MineFuncAdapter {

    public UserInnerAdapter() {
        super(R.layout.user_center_item_mine_func);
    }
}
