/*
 * Keeps an in-memory cache of active dispatch groups, backed by a local greenDAO table, and syncs
 * both with the contact server over Retrofit. Two maps share the cache: one keyed by group id and
 * one keyed by group number, and both are changed only through the add and update helpers, which
 * keep them in step. Remote loads sort incoming groups into new or already cached, apply them to
 * the maps, write them to the database, stamp a per-token update time in SharedPreferences, and
 * broadcast a ContactEventArgs intent. The member, operator and center requests pass their results
 * straight to an ICallBack; only group delete and group add also change the cache.
 */
package velvirio.cn.contact.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.contact.api.ContactApi;
import velvirio.cn.contact.bean.BaseListBean;
import velvirio.cn.contact.bean.BaseObjectBean;
import velvirio.cn.contact.dao.DaoSession;
import velvirio.cn.contact.dao.DispGroupDao;
import velvirio.cn.contact.dao.DispOperatorDao;
import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.http.RetrofitWrapper;
import velvirio.cn.contact.manager.IBaseContactServer;
import velvirio.cn.contact.model.DispCenter;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.DispOperator;
import velvirio.cn.sc_base.DateUtils;
import velvirio.cn.sc_base.SCLog;

/**
 * Cache and sync manager for dispatch groups; every map access is guarded by synchronizing on the
 * map itself.
 */
public class DispGroupManagerImpl implements IBaseContactServer<DispGroup> {

    private static final String TAG = DispGroupManagerImpl.class.getName();

    /**
     * Groups by id; holds only groups whose isActive is 1, because both add helpers skip inactive
     * groups and the update helpers remove them.
     */
    private final Map<Long, DispGroup> dispGroupsMap = new HashMap<>();
    /**
     * Groups by group number; numbers that are null or "0" are never stored, so lookups for them
     * go straight to the database.
     */
    private final Map<String, DispGroup> telDispGroupsMap = new HashMap<>();

    private Context context;
    private RetrofitWrapper retrofitWrapper;
    private DispGroupDao dao;
    private DispOperatorDao dispOperatorDao;

    /**
     * A null session, or a session without a given DAO, leaves that DAO null; every database step
     * below that checks for null is then skipped and only the in-memory maps are used.
     */
    public DispGroupManagerImpl(final Context context, final RetrofitWrapper retrofitWrapper, final DaoSession daoSession) {
        this.context = context;

        this.retrofitWrapper = retrofitWrapper;

        if (daoSession != null && daoSession.getDispGroupDao() != null) {
            dao = daoSession.getDispGroupDao();
        }

        if (daoSession != null && daoSession.getDispOperatorDao() != null) {
            this.dispOperatorDao = daoSession.getDispOperatorDao();
        }
    }

    @Override
    public void loadRemoteData() {
        Log.w(TAG, "loadRemoteData");
        // Three null filters ask for the full group list; the same endpoint is used by
        // loadRemoteChangeByTime with only the time filter set.
        this.retrofitWrapper.create(ContactApi.class).getDispGroupList(null, null, null).enqueue(new Callback<BaseListBean<DispGroup>>() {
            @Override
            public void onResponse(Call<BaseListBean<DispGroup>> call, Response<BaseListBean<DispGroup>> response) {
                BaseListBean<DispGroup> dispGroupBaseResp = response.body();
                // Success needs a body, code 0 and non-null data; otherwise the server message is
                // shown if present, or a fixed error toast.
                if (dispGroupBaseResp != null && dispGroupBaseResp.getCode() == 0 && dispGroupBaseResp.getData() != null) {
                    Log.i(TAG, "DispGroup size : " + dispGroupBaseResp.getData().size());

                    List<DispGroup> updateList = new ArrayList<>();
                    List<DispGroup> addList = new ArrayList<>();
                    for (DispGroup entity : dispGroupBaseResp.getData()) {
                        // Sorting by whether the id is already cached decides which helper runs:
                        // update replaces the cached entry and fixes its number mapping, add
                        // inserts it; inactive groups are dropped by either path.
                        if (dispGroupsMap.containsKey(entity.getId())) {
                            updateList.add(entity);
                        } else {
                            addList.add(entity);
                        }
                    }
                    batchUpdateSilence(updateList);
                    batchAddSilence(addList);

                    // With no DAO the method returns here, so no update time is saved and no
                    // ACTION_LOADED broadcast is sent, although the maps were already changed.
                    if (dao == null) {
                        return;
                    }

                    if (dispGroupBaseResp.getData() != null) {
                        // All returned groups are written, inactive ones too, so the table can
                        // hold rows that the cache does not; loadLocalData filters them out again.
                        dao.insertOrReplaceInTx(dispGroupBaseResp.getData());
                    }

                    saveUpdateTime();
                } else if (dispGroupBaseResp != null && !TextUtils.isEmpty(dispGroupBaseResp.getMessage())) {
                    Toast.makeText(context, dispGroupBaseResp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "通讯录部门加载错误", Toast.LENGTH_SHORT).show();
                }
                // Sent after both success and server-reported errors, but not from onFailure, so
                // listeners hear nothing on a network failure.
                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            }

            @Override
            public void onFailure(Call<BaseListBean<DispGroup>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "群组加载错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadSingleRemoteData(int dispGroupId) {
        Log.w(TAG, "loadSingleRemoteData");
        // Fetches one group's details and merges it the same way as the full load, choosing update
        // or add by whether its id is already cached.
        this.retrofitWrapper.create(ContactApi.class).getDispGroupDetail(dispGroupId).enqueue(new Callback<BaseObjectBean<DispGroup>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<DispGroup>> call, Response<BaseObjectBean<DispGroup>> response) {
                BaseObjectBean<DispGroup> dispGroupBaseResp = response.body();
                if (dispGroupBaseResp != null && dispGroupBaseResp.getCode() == 0 && dispGroupBaseResp.getData() != null) {
                    DispGroup data = dispGroupBaseResp.getData();

                    if (dispGroupsMap.containsKey(data.getId())) {
                        updateSilence(data);
                    } else {
                        addSilence(data);
                    }

                    // Same early return as the full load: without a DAO neither the update time
                    // nor the ACTION_LOADED event is produced.
                    if (dao == null) {
                        return;
                    }

                    dao.insertOrReplace(data);

                    saveUpdateTime();
                } else if (dispGroupBaseResp != null && !TextUtils.isEmpty(dispGroupBaseResp.getMessage())) {
                    Toast.makeText(context, dispGroupBaseResp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "查询调度快捷组详情错误", Toast.LENGTH_SHORT).show();
                }
                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            }

            @Override
            public void onFailure(Call<BaseObjectBean<DispGroup>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "群组加载错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadLocalData() {
        Log.w(TAG, "loadLocalData");
        // Both maps are emptied before reloading so that groups deleted from the table do not
        // linger in memory.
        synchronized (dispGroupsMap) {
            dispGroupsMap.clear();
        }

        synchronized (telDispGroupsMap) {
            telDispGroupsMap.clear();
        }

        if (dao != null) {
            // Only rows with IsActive 1 are loaded, matching the rule that the maps hold active
            // groups only.
            List<DispGroup> list = dao.queryBuilder().where(DispGroupDao.Properties.IsActive.eq(1)).list();
            batchAddSilence(list);
        }

        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
    }

    @Override
    public void clearLocalData() {
        Log.w(TAG, "clearLocalData");
        // Clears the table, the saved update time and both maps, then broadcasts ACTION_RESET
        // rather than ACTION_LOADED.
        if (this.dao != null) {
            this.dao.deleteAll();
        }

        // Writing an empty time under the token key marks that no sync has happened for this
        // token.
        clearUpdateTime();
        synchronized (dispGroupsMap) {
            dispGroupsMap.clear();
        }
        synchronized (telDispGroupsMap) {
            telDispGroupsMap.clear();
        }

        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
    }

    @Override
    public void clearSingleRemoteData(String dispGroupIds) {
        Log.w(TAG, "clearSingleRemoteData");

        // Ids are resolved against the id map, so an id that is not cached is neither removed from
        // the database nor from the number map.
        List<DispGroup> list = getListByIds(dispGroupIds);

        if (dao != null) {
            dao.deleteInTx(list);
        }

        for (DispGroup entity : list) {
            synchronized (dispGroupsMap) {
                dispGroupsMap.remove(entity.getId());
            }
            synchronized (telDispGroupsMap) {
                // The number map is keyed by group number, so the removal uses the entity's number
                // rather than its id.
                telDispGroupsMap.remove(entity.getGroupNo());
            }
        }

        this.saveUpdateTime();
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
    }

    @Override
    public void loadRemoteChangeByTime(String updateTime) {
        Log.w(TAG, "loadRemoteData");
        // Incremental sync: the updateTime filter asks the server only for groups changed since
        // that time, including groups that became inactive.
        this.retrofitWrapper.create(ContactApi.class).getDispGroupList(null, null, updateTime).enqueue(new Callback<BaseListBean<DispGroup>>() {
            @Override
            public void onResponse(Call<BaseListBean<DispGroup>> call, Response<BaseListBean<DispGroup>> response) {
                BaseListBean<DispGroup> dispGroupBaseResp = response.body();
                if (dispGroupBaseResp != null && dispGroupBaseResp.getCode() == 0 && dispGroupBaseResp.getData() != null) {
                    Log.i(TAG, "DispGroup size : " + dispGroupBaseResp.getData().size());


                    final List<DispGroup> updates = new ArrayList<>();
                    final List<DispGroup> inserts = new ArrayList<>();
                    final List<DispGroup> deletes = new ArrayList<>();
                    for (DispGroup entity : dispGroupBaseResp.getData()) {
                        // Three cases: cached and active becomes an update, cached and inactive
                        // becomes a delete, and everything else, including uncached inactive
                        // groups, goes to inserts.
                        if (dispGroupsMap.containsKey(entity.getId()) && entity.getIsActive() == 1) {
                            updates.add(entity);
                        } else if (dispGroupsMap.containsKey(entity.getId()) && entity.getIsActive() == 0) {
                            deletes.add(entity);
                        } else {
                            inserts.add(entity);
                        }
                    }

                    // The deletes go through the update helper, which removes any group whose
                    // isActive is not 1 from the id map; inactive groups in inserts are skipped by
                    // the add helper.
                    batchUpdateSilence(deletes);
                    batchUpdateSilence(updates);
                    batchAddSilence(inserts);

                    if (dao == null) {
                        return;
                    }

                    // The writes run in a background transaction on an async session, so the
                    // saveUpdateTime call below does not wait for them to finish.
                    dao.getSession().startAsyncSession().runInTx(new Runnable() {
                        @Override
                        public void run() {
                            dao.insertOrReplaceInTx(updates);
                            dao.insertOrReplaceInTx(inserts);
                            dao.deleteInTx(deletes);
                            // Detaching clears the DAO's identity scope so later queries build
                            // fresh entities instead of returning ones cached before this sync.
                            dao.detachAll();
                        }
                    });


                    saveUpdateTime();
                } else if (dispGroupBaseResp != null && !TextUtils.isEmpty(dispGroupBaseResp.getMessage())) {
                    Toast.makeText(context, dispGroupBaseResp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "通讯录部门加载错误", Toast.LENGTH_SHORT).show();
                }
                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            }

            @Override
            public void onFailure(Call<BaseListBean<DispGroup>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "群组加载错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void recycle() {
        Log.w(TAG, "recycle");
        context = null;
        retrofitWrapper = null;
        dao = null;
        synchronized (dispGroupsMap) {
            dispGroupsMap.clear();
        }
        synchronized (telDispGroupsMap) {
            telDispGroupsMap.clear();
        }
    }

    @Override
    public void batchUpdateSilence(Collection<DispGroup> dispGroups) {
        for (DispGroup dispGroup : dispGroups) {
            // The old entry is read before taking the lock because its number has to be unmapped;
            // callers only pass groups whose id is already in the id map.
            DispGroup entity = dispGroupsMap.get(dispGroup.getId());
            synchronized (dispGroupsMap) {
                // equals(1) on the boxed flag treats any value other than 1 as inactive and
                // removes the group from the id map.
                if (dispGroup.getIsActive().equals(1)) {
                    dispGroupsMap.put(dispGroup.getId(), dispGroup);
                } else {
                    dispGroupsMap.remove(dispGroup.getId());
                }
            }
            synchronized (telDispGroupsMap) {
                // Example: group 4 renamed from number "8001" to "8002" first removes "8001" and
                // then maps "8002" to the new object; with an unchanged number the entry is simply
                // replaced.
                if (entity.getGroupNo() != null && !entity.getGroupNo().equals("0")) {
                    telDispGroupsMap.remove(entity.getGroupNo());
                }
                if (dispGroup.getIsActive().equals(1) && dispGroup.getGroupNo() != null && !dispGroup.getGroupNo().equals("0")) {
                    telDispGroupsMap.put(dispGroup.getGroupNo(), dispGroup);
                }
            }
        }
    }

    @Override
    public void updateSilence(DispGroup dispGroup) {
        // Single-item form of batchUpdateSilence with the same steps; the id must already be
        // cached since the old entry's number is read.
        DispGroup entity = dispGroupsMap.get(dispGroup.getId());
        synchronized (dispGroupsMap) {
            if (dispGroup.getIsActive().equals(1)) {
                dispGroupsMap.put(dispGroup.getId(), dispGroup);
            } else {
                dispGroupsMap.remove(dispGroup.getId());
            }
        }
        synchronized (telDispGroupsMap) {
            if (entity.getGroupNo() != null && !entity.getGroupNo().equals("0")) {
                telDispGroupsMap.remove(entity.getGroupNo());
            }
            if (dispGroup.getIsActive().equals(1) && dispGroup.getGroupNo() != null && !dispGroup.getGroupNo().equals("0")) {
                telDispGroupsMap.put(dispGroup.getGroupNo(), dispGroup);
            }
        }
    }


    @Override
    public void batchAddSilence(Collection<DispGroup> dispGroups) {
        for (DispGroup dispGroup : dispGroups) {
            // Inactive groups are skipped entirely, so neither map ever gains an inactive group
            // through this path.
            if (dispGroup.getIsActive().equals(0)) {
                continue;
            }

            synchronized (dispGroupsMap) {
                dispGroupsMap.put(dispGroup.getId(), dispGroup);
            }
            // Numbers that are null or "0" are left out of the number map, matching the guard in
            // getDispGroupByTel.
            if (dispGroup.getGroupNo() != null && !dispGroup.getGroupNo().equals("0")) {
                synchronized (telDispGroupsMap) {
                    telDispGroupsMap.put(dispGroup.getGroupNo(), dispGroup);
                }
            }
        }
    }

    @Override
    public void addSilence(DispGroup dispGroup) {
        // Single-item form of batchAddSilence: inactive groups are ignored, and the number is
        // mapped only when it is set and not "0".
        if (dispGroup.getIsActive().equals(0)) {
            return;
        }

        synchronized (dispGroupsMap) {
            dispGroupsMap.put(dispGroup.getId(), dispGroup);
        }
        if (dispGroup.getGroupNo() != null && !dispGroup.getGroupNo().equals("0")) {
            synchronized (telDispGroupsMap) {
                telDispGroupsMap.put(dispGroup.getGroupNo(), dispGroup);
            }
        }
    }

    @Override
    public void sendEvent(String action, DispGroup target) {
        Intent intent = new Intent(action);
        ContactEventArgs contactEventArgs = new ContactEventArgs(ContactEventArgs.TYPE_DISP_GROUP, target.getId(), target);
        intent.putExtra("Extra_AbsEventArgs", contactEventArgs);
        context.sendBroadcast(intent);
    }

    @Override
    public void sendEvent(String action) {
        Intent intent = new Intent(action);
        ContactEventArgs absEventArgs = new ContactEventArgs(ContactEventArgs.TYPE_DISP_GROUP);
        intent.putExtra("Extra_AbsEventArgs", absEventArgs);
        context.sendBroadcast(intent);
    }

    @Override
    public List<DispGroup> getListByIds(String targetIds) {
        List<DispGroup> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        //群组id用'，'连接传递到这里
        if (targetIds.contains(",")) {
            ids = Arrays.asList(targetIds.split(","));
        } else {
            ids.add(targetIds);
        }

        synchronized (dispGroupsMap) {
            for (DispGroup target : dispGroupsMap.values()) {
                // Ids are compared as exact strings against each cached id's decimal form, so no
                // spaces are trimmed; only cached, and therefore active, groups can be returned.
                if (ids.contains(String.valueOf(target.getId()))) {
                    list.add(target);
                }
            }
        }
        return list;
    }

    public List<DispGroup> getDispGroupByType(Integer groupType) {
        //不使用缓存，直接查询数据库
        synchronized (dispGroupsMap) {
            List<DispGroup> list = new ArrayList<>();
            if (dao != null) {
                list.addAll(dao.queryBuilder()
                        .where(DispGroupDao.Properties.GroupType.eq(groupType))
                        .list());
            }
            return list;
        }
    }

    /**
     * Returns a new list so callers can iterate or modify it without holding the map lock.
     */
    public List<DispGroup> getAllDispGroup() {
        synchronized (dispGroupsMap) {
            List<DispGroup> list = new ArrayList<>();
            list.addAll(dispGroupsMap.values());
            return list;
        }
    }

    /**
     * The cache is tried first; the database fallback does not filter on IsActive and can return a
     * group that is inactive.
     */
    public DispGroup getDispGroupById(long id) {
        synchronized (dispGroupsMap) {
            if (dispGroupsMap.containsKey(id)) {
                return dispGroupsMap.get(id);
            }
        }

        if (dao != null) {
            List<DispGroup> list = dao.queryBuilder().where(DispGroupDao.Properties.Id.eq(id)).list();
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    public DispGroup getDispGroupByTel(String tel) {
        // Empty and "0" numbers are rejected up front because they are never keys of the number
        // map.
        if (TextUtils.isEmpty(tel) || "0".equals(tel)) {
            return null;
        }

        synchronized (telDispGroupsMap) {
            if (telDispGroupsMap.containsKey(tel)) {
                return telDispGroupsMap.get(tel);
            }
        }

        if (dao != null) {
            // Falls back to the table when the number is not cached; the first matching row is
            // returned.
            List<DispGroup> list = dao.queryBuilder().where(DispGroupDao.Properties.GroupNo.eq(tel)).list();
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Pass-through request: nothing is cached, and success requires non-null data; a null callback
     * makes the response a no-op.
     */
    public void requestDispGroupMembers(Long groupId, Long searchCondition, final ICallBack<List<DispMember>> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestDispGroupMembers(groupId, searchCondition).enqueue(new Callback<BaseListBean<DispMember>>() {
            @Override
            public void onResponse(Call<BaseListBean<DispMember>> call, Response<BaseListBean<DispMember>> response) {
                if (callBack != null) {
                    BaseListBean<DispMember> baseResp = response.body();
                    if (baseResp != null && baseResp.getCode() == 0 && baseResp.getData() != null) {
                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseListBean<DispMember>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    /**
     * The key is the fixed prefix plus the current token, so each token keeps its own last sync
     * time; apply writes it in the background.
     */
    private void saveUpdateTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String time = DateUtils.formatTimeSecond(DateUtils.now());
        editor.putString("velvirio.cn.contact.ContactEventArgs.KEY_DISP_GROUP_UPDATED" + retrofitWrapper.getToken(), time);
        editor.apply();
    }

    /**
     * Uses the same key as saveUpdateTime, so the two must stay in step.
     */
    private void clearUpdateTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("velvirio.cn.contact.ContactEventArgs.KEY_DISP_GROUP_UPDATED" + retrofitWrapper.getToken(), "");
        editor.apply();
    }

    /**
     * Returns groups of type 1 whose AccId is 0 followed by those owned by the given account, read
     * from the table rather than the cache.
     */
    public List<DispGroup> getPocDispGroup(Long accId) {
        //不使用缓存，直接查询数据库
        synchronized (dispGroupsMap) {
            List<DispGroup> list = new ArrayList<>();
            if (dao == null) {
                return list;
            }
            list.addAll(dao.queryBuilder()
                    .where(
                            DispGroupDao.Properties.GroupType.eq(1),
                            DispGroupDao.Properties.AccId.eq(0)
                    ).list());
            list.addAll(dao.queryBuilder()
                    .where(
                            DispGroupDao.Properties.GroupType.eq(1),
                            DispGroupDao.Properties.AccId.eq(accId)
                    ).list());
            return list;
        }
    }

    /**
     * Filters the cache for groups of type 1 with a non-zero AccId; only active groups can appear
     * because the cache holds no others.
     */
    public List<DispGroup> getTempDispGroup() {
        synchronized (dispGroupsMap) {
            List<DispGroup> list = new ArrayList<>();
            for (DispGroup DispGroup : dispGroupsMap.values()) {
                if (DispGroup.getGroupType() == 1 && DispGroup.getAccId() != 0) {
                    list.add(DispGroup);
                }
            }
            return list;
        }
    }

    @Override
    public void updateRemoteById(long dispGroupId) {
        // Refreshes one group by id and broadcasts ACTION_UPDATE if it was cached or ACTION_ADD if
        // not.
        this.retrofitWrapper.create(ContactApi.class).requestDispGroupById(dispGroupId).enqueue(new Callback<BaseObjectBean<DispGroup>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<DispGroup>> call, Response<BaseObjectBean<DispGroup>> response) {
                BaseObjectBean<DispGroup> baseResp = response.body();
                if (baseResp != null && baseResp.getCode() == 0 && baseResp.getData() != null) {
                    // Wrapped in a one-element list so the batch helpers can be reused for a
                    // single group.
                    List<DispGroup> list = Collections.singletonList(baseResp.getData());
                    String action;
                    if (dispGroupsMap.containsKey(baseResp.getData().getId())) {
                        batchUpdateSilence(list);
                        action = "velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE";
                    } else {
                        batchAddSilence(list);
                        action = "velvirio.cn.contact.ContactEventArgs.ACTION_ADD";
                    }
                    if (dao != null) {
                        dao.insertOrReplaceInTx(baseResp.getData());
                    } else {
                        // With no DAO the method ends here, so the cache is updated but no event
                        // is broadcast.
                        return;
                    }
                    sendEvent(action);
                } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                    Toast.makeText(context, baseResp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "通讯录群组更新，获取信息异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<DispGroup>> call, Throwable t) {
                // Failure is only logged here; unlike the load methods no toast is shown.
                SCLog.i(TAG, "通讯录群组更新，获取信息异常：" + t.toString());
            }
        });
    }

    public void deleteByIds(List<Long> groupIds) {
        // Removes the ids from the id map and then from the table; with no DAO the method returns
        // before deleting rows or broadcasting ACTION_DEL.
        synchronized (dispGroupsMap) {
            for (Long id : groupIds) {
                DispGroup removed = dispGroupsMap.remove(id);
                if (removed != null && removed.getGroupNo() != null) {
                    synchronized (telDispGroupsMap) {
                        telDispGroupsMap.remove(removed.getGroupNo());
                    }
                }
            }
        }
        if (dao == null) {
            return;
        }
        dao.deleteByKeyInTx(groupIds);
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_DEL");
    }

    public void requestAddDispGroup(long accId, String dispGroupName, int groupType, int subType, String tmpGroupNo, int isActive, long centerId, final ICallBack<Long> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestAddDispGroup(accId, dispGroupName, groupType, subType, tmpGroupNo, isActive, centerId).enqueue(new Callback<BaseObjectBean<Long>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<Long>> call, Response<BaseObjectBean<Long>> response) {
                // The whole response handling sits inside the callback check, so with a null
                // callback the new group is never fetched into the cache.
                if (callBack != null) {
                    BaseObjectBean<Long> baseResp = response.body();
                    // Success here needs only code 0; the returned data is the new group's id,
                    // which is fetched again so the cache and table pick up the new group.
                    if (baseResp != null && baseResp.getCode() == 0) {
                        //手动更新新添加的群组
                        updateRemoteById(baseResp.getData());
                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<Long>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public void requestDeleteDispGroup(long dispGroupId, ICallBack<Void> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestDeleteDispGroup(dispGroupId).enqueue(new Callback<BaseObjectBean<Void>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<Void>> call, Response<BaseObjectBean<Void>> response) {
                // The local removal also depends on a non-null callback, since deleteDispGroup
                // runs only inside this check.
                if (callBack != null) {
                    BaseObjectBean<Void> baseResp = response.body();
                    if (baseResp != null && baseResp.getCode() == 0) {
                        // Removes the group from the cache and table before reporting success, so
                        // the callback sees local state already updated.
                        deleteDispGroup(dispGroupId);
                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<Void>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public void requestAddDispMember(long groupId, long centerId, long accId, ICallBack<Integer> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestAddDispMember(groupId, centerId, accId).enqueue(new Callback<BaseObjectBean<Integer>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<Integer>> call, Response<BaseObjectBean<Integer>> response) {
                if (callBack != null) {
                    BaseObjectBean<Integer> baseResp = response.body();
                    // Pass-through: the server's Integer payload is handed to the callback as is,
                    // even when it is null.
                    if (baseResp != null && baseResp.getCode() == 0) {
                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<Integer>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public void requestAddDispMembers(long groupId, long centerId, List<Long> accIds, ICallBack<Void> callBack) {
        // Joins the account ids with commas and strips the trailing one; for example 5 and 7 build
        // "5,7," and become "5,7", while an empty list sends "".
        final StringBuilder accIdsStr = new StringBuilder();
        for (Long item : accIds) {
            accIdsStr.append(item);
            accIdsStr.append(',');
        }

        if (accIdsStr.length() > 0) {
            if (accIdsStr.charAt(accIdsStr.length() - 1) == ',') {
                accIdsStr.deleteCharAt(accIdsStr.length() - 1);
            }
        }

        // The raw BaseObjectBean type is used here, so success is reported with null instead of
        // any server data.
        this.retrofitWrapper.create(ContactApi.class).requestAddDispMembers(groupId, centerId, accIdsStr.toString()).enqueue(new Callback<BaseObjectBean>() {
            @Override
            public void onResponse(Call<BaseObjectBean> call, Response<BaseObjectBean> response) {
                if (callBack != null) {
                    BaseObjectBean<Void> baseResp = response.body();
                    if (baseResp != null && baseResp.getCode() == 0) {
                        callBack.onResponseSuccess(null);
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public void requestDeleteDispMember(String dispGroupMemberIds, ICallBack<Void> callBack) {
        // The member ids are passed through as one string, in whatever format the caller built.
        this.retrofitWrapper.create(ContactApi.class).requestDeleteDispMember(dispGroupMemberIds).enqueue(new Callback<BaseObjectBean<Void>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<Void>> call, Response<BaseObjectBean<Void>> response) {
                if (callBack != null) {
                    BaseObjectBean<Void> baseResp = response.body();
                    if (baseResp != null && baseResp.getCode() == 0) {
                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<Void>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }


    public void requestSearchDispCenter(String sysId, final ICallBack<DispCenter> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestSearchDispCenter(sysId).enqueue(new Callback<BaseListBean<DispCenter>>() {
            @Override
            public void onResponse(Call<BaseListBean<DispCenter>> call, Response<BaseListBean<DispCenter>> response) {
                if (callBack != null) {
                    BaseListBean<DispCenter> baseResp = response.body();
                    // Success needs code 0; an empty or missing list shows a toast and returns
                    // without calling the callback.
                    if (baseResp != null && baseResp.getCode() == 0) {
                        List<DispCenter> list = baseResp.getData();
                        if (list == null || list.size() == 0) {
                            Toast.makeText(context, sysId + "的调度中心获取不到", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, sysId + "的调度中心获取不到");
                            return;
                        }
                        // Reports the first active center only; if none is active the callback is
                        // not invoked at all.
                        for (DispCenter dispCenter : list) {
                            if (dispCenter.getIsActive() == 1) {
                                callBack.onResponseSuccess(dispCenter);
                                break;
                            }
                        }
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseListBean<DispCenter>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public void requestDispGroupMember(Long memberId, final ICallBack<DispMember> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestDispGroupMember(memberId).enqueue(new Callback<BaseObjectBean<DispMember>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<DispMember>> call, Response<BaseObjectBean<DispMember>> response) {
                if (callBack != null) {
                    BaseObjectBean<DispMember> baseResp = response.body();
                    // Pass-through request for one member; unlike several other requests, success
                    // also requires non-null data.
                    if (baseResp != null && baseResp.getCode() == 0 && baseResp.getData() != null) {
                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<DispMember>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public void requestDispOperator(final long centerId, final ICallBack<List<DispOperator>> callBack) {
        this.retrofitWrapper.create(ContactApi.class).requestDispOperator(centerId).enqueue(new Callback<BaseListBean<DispOperator>>() {
            @Override
            public void onResponse(Call<BaseListBean<DispOperator>> call, Response<BaseListBean<DispOperator>> response) {
                if (callBack != null) {
                    BaseListBean<DispOperator> baseResp = response.body();
                    if (baseResp != null && baseResp.getCode() == 0) {
                        // Replaces the whole operator table with the returned list, so operators
                        // from an earlier center are dropped; this only happens when a callback is
                        // supplied.
                        if (dispOperatorDao != null) {
                            dispOperatorDao.deleteAll();
                            dispOperatorDao.insertOrReplaceInTx(baseResp.getData());

                        }

                        callBack.onResponseSuccess(baseResp.getData());
                    } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                        callBack.onResponseFail(baseResp.getCode(), baseResp.getMessage());
                    } else {
                        Throwable t = new Throwable("response error: body is null");
                        callBack.onFailure(t);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseListBean<DispOperator>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    public List<DispOperator> getDispOperators() {
        List<DispOperator> list = new ArrayList<>();
        // A local copy of the DAO reference is checked and locked so a later change to the field
        // cannot affect this call.
        DispOperatorDao operatorDao = dispOperatorDao;
        if (null == operatorDao) {
            return list;
        }
        // Returns a new list; with no operator DAO the result is empty rather than null.
        synchronized (operatorDao) {
            list.addAll(operatorDao.queryBuilder().list());

            return list;
        }
    }

    private void deleteDispGroup(long dispGroupId) {
        // The table row is deleted only when the group was cached, but ACTION_DEL is broadcast
        // either way; the group's number is also removed from the number map.
        synchronized (dispGroupsMap) {
            DispGroup remove = dispGroupsMap.remove(dispGroupId);
            if (remove != null) {
                if (remove.getGroupNo() != null) {
                    synchronized (telDispGroupsMap) {
                        telDispGroupsMap.remove(remove.getGroupNo());
                    }
                }
                if (dao != null) {
                    dao.deleteByKey(remove.getId());
                }
            }
            sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_DEL");
        }
    }
}
