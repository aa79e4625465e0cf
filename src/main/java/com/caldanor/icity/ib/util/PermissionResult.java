package com.caldanor.icity.ib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限说明页的申请结果：登记的观察者收到一次结果后移除
 */
public class PermissionResult {

    public interface PermissionStateWatcher {
        void onPermissionStateChanged(int type, boolean granted);
    }

    private static final PermissionResult INSTANCE = new PermissionResult();
    private final List<PermissionStateWatcher> watchers = new ArrayList<>();

    public static PermissionResult getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPermissionStateWatcher(PermissionStateWatcher watcher) {
        if (watcher != null && !watchers.contains(watcher)) {
            watchers.add(watcher);
        }
    }

    public synchronized void unRegisterPermissionStateWatcher(PermissionStateWatcher watcher) {
        watchers.remove(watcher);
    }

    /**
     * 把 type 类权限的申请结果交给所有观察者
     */
    public void onPermissionResult(int type, boolean granted) {
        List<PermissionStateWatcher> copy;
        synchronized (this) {
            copy = new ArrayList<>(watchers);
            watchers.clear();
        }
        for (PermissionStateWatcher watcher : copy) {
            watcher.onPermissionStateChanged(type, granted);
        }
    }
}
