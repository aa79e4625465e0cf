package com.caldanor.comp_user_center.mine;

import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.caldanor.icity.base.app.BaseApplication.class)
public class MineTabProbe extends UserCenterTestSupport {
    @Test
    public void probe() throws Exception {
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        com.caldanor.icity.buscode.ModulesTwoSupport.idleFor(1000);
        android.app.Activity set = openSettings(main);
        com.caldanor.icity.buscode.ModulesTwoSupport.idleFor(1000);
        dump(set.getWindow().getDecorView(), "");
    }

    static void dump(android.view.View v, String ind) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        String id = v.getId() > 0 ? safe(v) : "";
        String t = v instanceof android.widget.TextView ? "[" + ((android.widget.TextView) v).getText() + "]" : "";
        if (!id.isEmpty() || !t.isEmpty()) System.out.println(ind + v.getClass().getSimpleName() + " " + id + " " + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    static String safe(android.view.View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
