/*
 * Keeps an in-memory index of dispatch quick-group members under three keys: member id, MemTel2
 * number and mobile number. The two number maps point at the same objects as the id map.
 * loadMultipleRemoteData sends each incoming member to updateSilence or addSilence depending on
 * whether its id is already indexed, and writes it through to the DispMemberDao when one exists;
 * clearnMultipleRemoteData removes members from the DAO and from all three maps. Members whose
 * isActive is not 1 are kept out of the maps or dropped from them, and member details can also be
 * fetched asynchronously from the server through ContactApi.
 */
package velvirio.cn.contact.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.contact.api.ContactApi;
import velvirio.cn.contact.bean.BaseObjectBean;
import velvirio.cn.contact.dao.DaoSession;
import velvirio.cn.contact.dao.DispMemberDao;
import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.http.RetrofitWrapper;
import velvirio.cn.contact.manager.IBaseContactServer;
import velvirio.cn.contact.model.DispMember;

/**
 * 调度快捷组管理成员
 *
 */

public class DispMemberManagerImpl implements IBaseContactServer<DispMember> {
    private static final String TAG = DispMemberManagerImpl.class.getName();
    /**
     * Primary index; a member stays here only while it is active, and the number maps hold the
     * same instances as this map.
     */
    private final Map<Long, DispMember> dispMembersMap = new HashMap<>();
    /**
     * Keyed by MemTel2. Only non-empty numbers are added, and a later member with the same number
     * replaces the earlier entry.
     */
    private final Map<String, DispMember> telMembersMap = new HashMap<>();
    /**
     * Keyed by mobile number, under the same rules as the MemTel2 map: non-empty keys only, and
     * the last writer wins.
     */
    private final Map<String, DispMember> mobileMembersMap = new HashMap<>();
    private Context context;
    private RetrofitWrapper retrofitWrapper;
    private DispMemberDao dao;

    public DispMemberManagerImpl(Context context, RetrofitWrapper retrofitWrapper, DaoSession daoSession) {
        this.context = context;
        this.retrofitWrapper = retrofitWrapper;
        // dao stays null when no session or DAO is available; the persistence steps below check
        // for that before using it.
        if (daoSession != null && daoSession.getDispMemberDao() != null) {
            dao = daoSession.getDispMemberDao();
        }
    }

    @Override
    public void loadRemoteData() {

    }

    @Override
    public void loadRemoteChangeByTime(String time) {
    }

    @Override
    public void loadSingleRemoteData(int id) {

    }

    @Override
    public void clearSingleRemoteData(String ids) {
    }

    @Override
    public void loadLocalData() {

    }

    /**
     * Existence is decided by id alone, so a member whose id is already indexed goes through
     * updateSilence even when it is now inactive; that path removes it.
     */
    public void loadMultipleRemoteData(List<DispMember> dispMembers) {
        for (DispMember dispMember : dispMembers) {
            if (dispMembersMap.containsKey(dispMember.getId())) {
                updateSilence(dispMember);
            } else {
                addSilence(dispMember);
            }

            if (dao != null) {
                // insertOrReplace overwrites any stored row with the same primary key, so
                // reloading the same member does not duplicate it.
                dao.insertOrReplace(dispMember);
            } else {
                continue;
            }
        }

    }

    @Override
    public void clearLocalData() {
    }

    /**
     * Deletes the whole list in one DAO transaction, then clears each map under its own lock. The
     * number keys removed are the ones carried by the passed entities, not the ones on the indexed
     * copies.
     */
    public void clearnMultipleRemoteData(List<DispMember> entitys) {
        if (dao != null) {
            dao.deleteInTx(entitys);
        }

        for (DispMember entity : entitys) {
            synchronized (dispMembersMap) {
                dispMembersMap.remove(entity.getId());
            }
            synchronized (telMembersMap) {
                telMembersMap.remove(entity.getMemTel2());
            }
            synchronized (mobileMembersMap) {
                mobileMembersMap.remove(entity.getMemMobile());
            }
        }
    }

    @Override
    public void updateRemoteById(long id) {
    }

    @Override
    public void batchUpdateSilence(Collection<DispMember> dispMembers) {

    }

    @Override
    public void updateSilence(DispMember entity) {
        // Read before the replace below so that the old numbers are still available for
        // comparison; the id must already be indexed, which loadMultipleRemoteData ensures.
        DispMember curMember = dispMembersMap.get(entity.getId());

        // Compares a boxed value with 1, so any other value, including 0, takes the removal
        // branch.
        if (entity.getIsActive().equals(1)) {
            synchronized (dispMembersMap) {
                dispMembersMap.put(entity.getId(), entity);
            }

            // Only number keys that changed are removed, and each non-empty number then points at
            // the new object. For example, an old MemTel2 of "100" and a new one of "200" removes
            // key "100" and adds "200", while an unchanged mobile key is kept for the new object.
            boolean updateTel = !ContactManager.equals(curMember.getMemTel2(), entity.getMemTel2());
            boolean updateMob = !ContactManager.equals(curMember.getMemMobile(), entity.getMemMobile());

            if (updateTel) {
                // The old key is removed only when it is non-empty, because empty numbers were
                // never inserted.
                if (!TextUtils.isEmpty(curMember.getMemTel2())) {
                    synchronized (telMembersMap) {
                        telMembersMap.remove(curMember.getMemTel2());
                    }
                }
            }
            if (!TextUtils.isEmpty(entity.getMemTel2())) {
                synchronized (telMembersMap) {
                    telMembersMap.put(entity.getMemTel2(), entity);
                }
            }

            if (updateMob) {
                if (!TextUtils.isEmpty(curMember.getMemMobile())) {
                    synchronized (mobileMembersMap) {
                        mobileMembersMap.remove(curMember.getMemMobile());
                    }
                }
            }
            if (!TextUtils.isEmpty(entity.getMemMobile())) {
                synchronized (mobileMembersMap) {
                    mobileMembersMap.put(entity.getMemMobile(), entity);
                }
            }
        } else {
            // Inactive member: drop its id and both of its current numbers from every map.
            synchronized (dispMembersMap) {
                dispMembersMap.remove(curMember.getId());
            }
            synchronized (telMembersMap) {
                telMembersMap.remove(curMember.getMemTel2());
            }
            synchronized (mobileMembersMap) {
                mobileMembersMap.remove(curMember.getMemMobile());
            }
        }

    }

    @Override
    public void addSilence(DispMember entity) {
        // Members with isActive 0 are never indexed.
        if (entity.getIsActive().equals(0)) {
            return;
        }

        synchronized (dispMembersMap) {
            dispMembersMap.put(entity.getId(), entity);
        }

        // Empty numbers are skipped so the number maps never hold empty keys.
        if (!TextUtils.isEmpty(entity.getMemTel2())) {
            synchronized (telMembersMap) {
                telMembersMap.put(entity.getMemTel2(), entity);
            }
        }
        if (!TextUtils.isEmpty(entity.getMemMobile())) {
            synchronized (mobileMembersMap) {
                mobileMembersMap.put(entity.getMemMobile(), entity);
            }
        }
    }

    @Override
    public void batchAddSilence(Collection<DispMember> entitys) {

    }

    @Override
    public void recycle() {
    }

    @Override
    public void sendEvent(String action, DispMember entity) {

    }

    @Override
    public void sendEvent(final String action) {
        // Listeners read the ContactEventArgs(TYPE_DISP_MEMBER) payload from the "Extra_AbsEventArgs" extra.
        Intent intent = new Intent(action);
        ContactEventArgs eventArgs = new ContactEventArgs(ContactEventArgs.TYPE_DISP_MEMBER);
        intent.putExtra("Extra_AbsEventArgs", eventArgs);
        context.sendBroadcast(intent);
    }

    /**
     * Splits a comma-separated id string and issues one asynchronous detail request. The list is
     * returned at once; the Retrofit callback appends the member later, and only when the body has
     * code 0 and non-null data.
     */
    public List<DispMember> getDispMemberByMemIds(String memIds) {
        final List<String> dispMemIds = new ArrayList<>();
        final List<DispMember> dispMemberList = new ArrayList<>();
        if (memIds.contains(",")) {
            String[] strIds = memIds.split(",");
            dispMemIds.addAll(Arrays.asList(strIds));
        } else {
            dispMemIds.add(memIds);
        }

        // only the first id is requested
        Iterator<String> iterator = dispMemIds.iterator();
        if (iterator.hasNext()) {
            // For "12,13" the split gives ["12","13"], and only 12 is requested; a non-numeric
            // part throws NumberFormatException here.
            int id = Integer.valueOf(iterator.next());
            Call<BaseObjectBean<DispMember>> call = retrofitWrapper.create(ContactApi.class).getDispMemberDetail(id);
            call.enqueue(new Callback<BaseObjectBean<DispMember>>() {
                @Override
                public void onResponse(Call<BaseObjectBean<DispMember>> call,
                                       Response<BaseObjectBean<DispMember>> response) {
                    BaseObjectBean<DispMember> objectBean = response.body();
                    if (objectBean != null && objectBean.getCode() == 0) {
                        if (objectBean.getData() != null) {
                            DispMember dispMember = objectBean.getData();
                            dispMemberList.add(dispMember);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseObjectBean<DispMember>> call, Throwable t) {
                    // On failure the error is logged and a short toast is shown, and the returned
                    // list receives nothing.
                    Log.w(TAG, t.toString());
                    Toast.makeText(context, "获取调度快捷组成员详情错误", Toast.LENGTH_SHORT).show();
                }
            });
        }

        return dispMemberList;
    }

    /**
     * memIds must be one numeric id, because no comma splitting happens here. onResponseSuccess
     * fires only for code 0 with non-null data; a non-zero code or an empty body triggers neither
     * callback.
     */
    public void getDispMemberByMemIds(String memIds, final ICallBack<DispMember> callBack) {
        int id = Integer.valueOf(memIds);
        Call<BaseObjectBean<DispMember>> call = retrofitWrapper.create(ContactApi.class).getDispMemberDetail(id);
        call.enqueue(new Callback<BaseObjectBean<DispMember>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<DispMember>> call,
                                   Response<BaseObjectBean<DispMember>> response) {
                if (callBack != null) {
                    BaseObjectBean<DispMember> objectBean = response.body();
                    if (objectBean != null && objectBean.getCode() == 0) {
                        if (objectBean.getData() != null) {
                            DispMember dispMember = objectBean.getData();
                            callBack.onResponseSuccess(dispMember);
                        }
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

    @Override
    public List<DispMember> getListByIds(String ids) {
        return null;
    }

    /**
     * Reads only the in-memory id map, with no network or DAO access. Unknown ids are skipped and
     * results keep input order: for "3,7" with only 7 indexed, the result is [member 7].
     * Long.parseLong throws on a non-numeric part.
     */
    public List<DispMember> getLocalDispMemberById(String memIds) {
        List<DispMember> dispMembers = new ArrayList<>();

        final List<String> dispMemIds = new ArrayList<>();
        if (memIds.contains(",")) {
            String[] strIds = memIds.split(",");
            dispMemIds.addAll(Arrays.asList(strIds));
        } else {
            dispMemIds.add(memIds);
        }
        for (String memId : dispMemIds) {
            long id = Long.parseLong(memId);
            // The lock is taken once per id, so the map may change between two ids of the same
            // call.
            synchronized (dispMembersMap) {
                if (dispMembersMap.containsKey(id)) {
                    DispMember dispMember = dispMembersMap.get(id);
                    dispMembers.add(dispMember);
                }
            }
        }

        return dispMembers;
    }

}
