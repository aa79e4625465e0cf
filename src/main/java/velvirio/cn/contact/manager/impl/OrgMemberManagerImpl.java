/*
 * Keeps an in-memory and on-device copy of organisation members in step with a contact server, and
 * answers lookups from memory first, then from the database. Network calls go through ContactApi
 * built from retrofitWrapper; their callbacks sort each returned member into add, update or delete
 * and apply it to three shared maps (by id, by MemTel2, by MemMobile) via the silence methods,
 * then write the rows through the greenDAO OrgMemberDao. A full load first asks for the page
 * count, then fetches every page and tracks completion in flags. After a change it broadcasts an
 * Intent carrying ContactEventArgs and, on full or single loads, stores a per-token update time in
 * default SharedPreferences. recycle() drops context, retrofitWrapper and dao, and callbacks that
 * reach a null dao stop early.
 */
package velvirio.cn.contact.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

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
import velvirio.cn.contact.bean.BasePageBean;
import velvirio.cn.contact.dao.DaoSession;
import velvirio.cn.contact.dao.OrgMemberDao;
import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.http.RetrofitWrapper;
import velvirio.cn.contact.manager.IBaseContactServer;
import velvirio.cn.contact.model.AccountDetail;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.OrgMemberAccount;
import velvirio.cn.sc_base.DateUtils;
import velvirio.cn.sc_base.SCLog;

/**
 * 描述: 公共通讯成员管理
 */
public class OrgMemberManagerImpl implements IBaseContactServer<OrgMember> {

    private static final String TAG = OrgMemberManagerImpl.class.getName();

    /**
     * Used for Toasts, broadcasts and SharedPreferences; set to null by recycle().
     */
    private Context context;
    private RetrofitWrapper retrofitWrapper;
    /**
     * Only used to open async transactions; dao is taken from it in the constructor.
     */
    private DaoSession daoSession;
    /**
     * Stays null when no session or no OrgMemberDao was given, and becomes null after recycle();
     * every callback checks it before writing and then returns without sending its event.
     */
    private OrgMemberDao dao;

    /**
     * Id to member, holding only members whose isActive is 1; each of the three maps is locked on
     * its own monitor while it is written.
     */
    private final Map<Long, OrgMember> membersMap = new HashMap<>();
    /**
     * Keyed by MemTel2, not MemTel; members with an empty MemTel2 are left out, and when two
     * members share a number the one written last wins.
     */
    private final Map<String, OrgMember> telMembersMap = new HashMap<>();
    /**
     * Keyed by MemMobile under the same rules as telMembersMap.
     */
    private final Map<String, OrgMember> mobileMembersMap = new HashMap<>();

    /**
     * Page number to outcome for the paged load in progress: true for a stored page, false for an
     * error body or a page that failed every retry. Its size is compared with the page count to
     * detect the end, and it is cleared once that happens.
     */
    private final Map<Integer, Boolean> flags = new HashMap<>();

    /**
     * Page count of the paged load in progress, compared with the size of flags.
     */
    private int totalPages;

    public OrgMemberManagerImpl(Context context, RetrofitWrapper retrofitWrapper, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
        this.retrofitWrapper = retrofitWrapper;
        if (daoSession != null && daoSession.getOrgMemberDao() != null) {
            this.dao = daoSession.getOrgMemberDao();
        }
    }

    @Override
    public void loadRemoteData() {
        // The first request passes no page index and a page size of 500 only to learn the page
        // count; its own list is not stored, so page 1 is fetched again below.
        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        Integer constPerPageNum = 500;
        contactApi.queryOrgMemberList(null, null, constPerPageNum).enqueue(new Callback<BasePageBean<OrgMember>>() {

            @Override
            public void onResponse(Call<BasePageBean<OrgMember>> call, Response<BasePageBean<OrgMember>> response) {
                BasePageBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null && body.getData().getPages() > 0) {
                    int pages = body.getData().getPages();
                    totalPages = pages;
                    // recycle() may have nulled the wrapper while this request was in flight.
                    if (retrofitWrapper == null) {
                        return;
                    }
                    ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
                    // One retry counter per page index, shared by every page request of this load
                    // so each page counts its own failures.
                    SparseIntArray requestTime = new SparseIntArray();
                    // Pages are numbered from 1; if the server reports 3 pages, loadPageData runs
                    // for 1, 2 and 3, all in parallel.
                    for (int i = 1; i <= pages; i++) {
                        loadPageData(contactApi, null, i, constPerPageNum, requestTime);
                    }
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    Toast.makeText(context, body.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "公共通讯录加载错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BasePageBean<OrgMember>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "公共通讯录加载错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns a list that Gson filled with LinkedTreeMap objects (generic type lost) into objects of
     * target by writing each map back to JSON and parsing it with the server's date format. A null
     * or empty list gives a new empty list, a list whose first item is already a target is
     * returned as is, and items that are neither are dropped.
     */
    private List transLinkedTreeMaptoClass(List lst, Class target) {
        List molst = new ArrayList();
        if (lst == null || lst.size() == 0) {
            return molst;
        }
        if (target.isInstance(lst.get(0))) {
            return lst;
        }
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        for (Object t : lst) {
            if (t instanceof LinkedTreeMap) {
                JsonElement jsonElement = gson.toJsonTree(t);
                molst.add(gson.fromJson(jsonElement.toString(), target));
            }
        }
        return molst;
    }

    /**
     * Fetches one page, applies it to memory and the database, and records the page in flags.
     * teacherIds is passed through to the query as given; loadRemoteData always sends null.
     */
    private void loadPageData(ContactApi contactApi, Integer teacherIds, Integer pageIndex, Integer perPageNum, SparseIntArray requestTime) {
        contactApi.queryOrgMemberList(teacherIds, pageIndex, perPageNum).enqueue(new Callback<BasePageBean<OrgMember>>() {
            @Override
            public void onResponse(Call<BasePageBean<OrgMember>> call, Response<BasePageBean<OrgMember>> response) {
                BasePageBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {

                    List<OrgMember> updateLists = new ArrayList<>();
                    List<OrgMember> insertLists = new ArrayList<>();
                    // Ids already in membersMap count as updates, all others as inserts;
                    // batchUpdateSilence needs the id to be present because it reads the old
                    // entry.
                    List<OrgMember> temp = transLinkedTreeMaptoClass(body.getData().getList(), OrgMember.class);
                    for (OrgMember item : temp) {
                        if (membersMap.containsKey(item.getId())) {
                            updateLists.add(item);
                        } else {
                            insertLists.add(item);
                        }
                    }

                    batchUpdateSilence(updateLists);
                    batchAddSilence(insertLists);
                    if (dao == null) {
                        return;
                    }
                    // The database write runs in a greenDAO async transaction, so it may finish
                    // after the maps are updated and the event below is sent. detachAll empties
                    // the DAO's identity cache so later queries build fresh objects.
                    daoSession.startAsyncSession().runInTx(new Runnable() {
                        @Override
                        public void run() {
                            dao.insertOrReplaceInTx(temp);
                            dao.detachAll();
                        }
                    });

                    // Uses the page number from the response rather than pageIndex; a page that
                    // returned an error body was stored under its pageIndex as false and still
                    // counts toward the size.
                    int pageNum = body.getData().getPageNum();
                    flags.put(pageNum, true);
                    // Example with 3 pages: after pages 2, 1 and 3 answer in any order flags holds
                    // 3 entries, so only the last response sends ACTION_RESET and stores the
                    // update time.
                    checkPagesLoaded();
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    // Error bodies only mark the page; no Toast is shown for pages.
                    flags.put(pageIndex, false);
                    checkPagesLoaded();
                } else {
                    flags.put(pageIndex, false);
                    checkPagesLoaded();
                }
            }

            @Override
            public void onFailure(Call<BasePageBean<OrgMember>> call, Throwable t) {
                Log.w(TAG, t.toString());
                // A page with no failures yet reads 0. The counter goes 0→1→2→3 on the first three
                // failures, each re-sending the request, and the fourth failure sees 3 and stops,
                // so a page is tried at most four times.
                int currentTime = requestTime.get(pageIndex);
                // retry a failed page up to three times
                if (currentTime < 3) {
                    // A Retrofit Call can be executed only once, so a clone is enqueued with this
                    // same callback, which keeps pageIndex and requestTime.
                    Call<BasePageBean<OrgMember>> newCall = call.clone();
                    newCall.enqueue(this);
                    requestTime.put(pageIndex, ++currentTime);
                } else {
                    flags.put(pageIndex, false);
                    checkPagesLoaded();
                }
            }
        });
    }

    @Override
    public void loadRemoteChangeByTime(String time) {
        Log.w(TAG, "loadRemoteChangeByTime");
        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        // The 1 and time are the only filters passed; the first three arguments are left null.
        contactApi.getOrgMemberList(null, null, null, 1, time).enqueue(new Callback<BaseListBean<OrgMember>>() {

            @Override
            public void onResponse(Call<BaseListBean<OrgMember>> call, Response<BaseListBean<OrgMember>> response) {
                BaseListBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    Log.i(TAG, "OrgMember size : " + body.getData().size());

                    final List<OrgMember> updateLists = new ArrayList<>();
                    final List<OrgMember> insertLists = new ArrayList<>();
                    final List<OrgMember> deleteLists = new ArrayList<>();

                    for (OrgMember item : body.getData()) {
                        // Known and active becomes an update, known and inactive a delete;
                        // anything unknown goes to insertLists, where batchAddSilence skips
                        // inactive items, so an unknown deleted member is never added to memory.
                        if (membersMap.containsKey(item.getId()) && (1 == item.getIsActive())) {
                            updateLists.add(item);
                        } else if (membersMap.containsKey(item.getId()) && (0 == item.getIsActive())) {
                            deleteLists.add(item);
                        } else {
                            insertLists.add(item);
                        }
                    }

                    batchUpdateSilence(updateLists);
                    // Inactive items sent to batchUpdateSilence take its removal branch, which
                    // clears all three map entries using the stored member's numbers.
                    batchUpdateSilence(deleteLists);
                    batchAddSilence(insertLists);
                    if (dao == null) {
                        return;
                    }
                    // The transaction replaces changed and new rows and deletes rows for members
                    // that went inactive.
                    daoSession.startAsyncSession().runInTx(new Runnable() {
                        @Override
                        public void run() {
                            dao.insertOrReplaceInTx(updateLists);
                            dao.insertOrReplaceInTx(insertLists);
                            dao.deleteInTx(deleteLists);
                            dao.detachAll();
                        }
                    });
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    Toast.makeText(context, body.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "公共通讯录加载错误", Toast.LENGTH_SHORT).show();
                }
                // Sent after error bodies as well as successful ones, but skipped when dao is null
                // because of the early return above.
                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");

            }

            @Override
            public void onFailure(Call<BaseListBean<OrgMember>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "公共通讯录加载错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadSingleRemoteData(int id) {
        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        contactApi.getOrgMemberDetail(id).enqueue(new Callback<BaseObjectBean<OrgMember>>() {

            @Override
            public void onResponse(Call<BaseObjectBean<OrgMember>> call, Response<BaseObjectBean<OrgMember>> response) {
                BaseObjectBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    OrgMember orgMember = body.getData();
                    if (membersMap.containsKey(orgMember.getId())) {
                        // updateSilence reads the previous entry, which the containsKey check
                        // guarantees exists.
                        updateSilence(orgMember);
                    } else {
                        addSilence(orgMember);
                    }
                    if (dao == null) {
                        return;
                    }
                    dao.insertOrReplace(orgMember);
                    saveUpdateTime();//记录联系人更新的时间
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    Toast.makeText(context, body.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "公共通讯录加载错误", Toast.LENGTH_SHORT).show();
                }
                Log.e("zjy", "send ContactEventArgs.ACTION_LOADED");
                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            }

            @Override
            public void onFailure(Call<BaseObjectBean<OrgMember>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "公共通讯录加载错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadLocalData() {

        Log.w(TAG, "loadLocalData");

        // The maps are emptied first so members removed from the database do not survive the
        // reload.
        synchronized (membersMap) {
            membersMap.clear();
        }

        synchronized (telMembersMap) {
            telMembersMap.clear();
        }

        synchronized (mobileMembersMap) {
            mobileMembersMap.clear();
        }

        // Only rows with IsActive 1 are loaded, which keeps membersMap holding active members
        // only.
        if (dao != null) {
            List<OrgMember> lst = dao.queryBuilder().where(OrgMemberDao.Properties.IsActive.eq(1)).list();
            batchAddSilence(lst);
        }

        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");

    }

    @Override
    public void clearLocalData() {
        Log.w(TAG, "clearLocalData");
        if (dao != null) {
            dao.deleteAll();
        }
        clearUpdateTime();  //清空联系人更新时间，重置联系人

        synchronized (membersMap) {
            membersMap.clear();
        }

        synchronized (telMembersMap) {
            telMembersMap.clear();
        }

        synchronized (mobileMembersMap) {
            mobileMembersMap.clear();
        }

        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
    }

    @Override
    public void clearSingleRemoteData(String ids) {

        Log.w(TAG, "clearSingleRemoteData");
        List<OrgMember> lists = getListByIds(ids);
        if (dao != null) {
            dao.deleteInTx(lists);
        }
        // Stores the update time even when no id matched.
        saveUpdateTime();
        for (OrgMember item : lists) {
            synchronized (membersMap) {
                membersMap.remove(item.getId());
            }

            synchronized (telMembersMap) {
                // Removal uses the same keys the maps were filled with, MemTel2 and MemMobile.
                telMembersMap.remove(item.getMemTel2());
            }

            synchronized (mobileMembersMap) {
                mobileMembersMap.remove(item.getMemMobile());
            }
        }
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
    }

    @Override
    public void recycle() {

        Log.w(TAG, "recycle");
        context = null;
        retrofitWrapper = null;
        dao = null;

        synchronized (membersMap) {
            membersMap.clear();
        }

        synchronized (telMembersMap) {
            telMembersMap.clear();
        }

        synchronized (mobileMembersMap) {
            mobileMembersMap.clear();
        }
    }

    @Override
    public void batchUpdateSilence(Collection<OrgMember> lists) {
        for (OrgMember item : lists) {

            OrgMember org = membersMap.get(item.getId());

            if (item.getIsActive().equals(1)) {  //是否删除 0删除
                synchronized (membersMap) {
                    membersMap.put(item.getId(), item);
                }

                // The old key is removed only when a number changed; for example a mobile
                // changing from A to B removes key A and adds key B. When a number is unchanged
                // its key now points at the new object.
                boolean telFlag = !ContactManager.equals(org.getMemTel2(), item.getMemTel2());
                boolean mobileFlag = !ContactManager.equals(org.getMemMobile(), item.getMemMobile());

                if (telFlag) {
                    // Empty old numbers were never indexed, so there is nothing to remove.
                    if (!TextUtils.isEmpty(org.getMemTel2())) {
                        synchronized (telMembersMap) {
                            telMembersMap.remove(org.getMemTel2());
                        }
                    }
                }

                if (!TextUtils.isEmpty(item.getMemTel2())) {
                    synchronized (telMembersMap) {
                        telMembersMap.put(item.getMemTel2(), item);
                    }
                }

                if (mobileFlag) {

                    if (!TextUtils.isEmpty(org.getMemMobile())) {
                        synchronized (mobileMembersMap) {
                            mobileMembersMap.remove(org.getMemMobile());
                        }
                    }
                }

                if (!TextUtils.isEmpty(item.getMemMobile())) {
                    synchronized (mobileMembersMap) {
                        mobileMembersMap.put(item.getMemMobile(), item);
                    }
                }
            } else {
                // Removal uses org's stored id and numbers, so the entries go even if the incoming
                // item carries different numbers.
                synchronized (membersMap) {
                    membersMap.remove(org.getId());
                }

                synchronized (telMembersMap) {
                    telMembersMap.remove(org.getMemTel2());
                }

                synchronized (mobileMembersMap) {
                    mobileMembersMap.remove(org.getMemMobile());
                }
            }
        }
    }

    @Override
    public void batchAddSilence(Collection<OrgMember> lists) {

        for (OrgMember item : lists) {
            if (item.getIsActive().equals(0)) {
                continue;
            }

            synchronized (membersMap) {
                membersMap.put(item.getId(), item);
            }

            if (!TextUtils.isEmpty(item.getMemTel2())) {
                synchronized (telMembersMap) {
                    telMembersMap.put(item.getMemTel2(), item);
                }
            }

            if (!TextUtils.isEmpty(item.getMemMobile())) {
                synchronized (mobileMembersMap) {
                    mobileMembersMap.put(item.getMemMobile(), item);
                }
            }
        }
    }

    @Override
    public void updateSilence(OrgMember item) {

        OrgMember org = membersMap.get(item.getId());

        if (item.getIsActive().equals(1)) {  //是否删除 0删除
            synchronized (membersMap) {
                membersMap.put(item.getId(), item);
            }

            boolean telFlag = !ContactManager.equals(org.getMemTel2(), item.getMemTel2());
            boolean mobileFlag = !ContactManager.equals(org.getMemMobile(), item.getMemMobile());

            if (telFlag) {
                if (!TextUtils.isEmpty(org.getMemTel2())) {
                    synchronized (telMembersMap) {
                        telMembersMap.remove(org.getMemTel2());
                    }
                }
            }

            if (!TextUtils.isEmpty(item.getMemTel2())) {
                synchronized (telMembersMap) {
                    telMembersMap.put(item.getMemTel2(), item);
                }
            }

            if (mobileFlag) {

                if (!TextUtils.isEmpty(org.getMemMobile())) {
                    synchronized (mobileMembersMap) {
                        mobileMembersMap.remove(org.getMemMobile());
                    }
                }
            }

            if (!TextUtils.isEmpty(item.getMemMobile())) {
                synchronized (mobileMembersMap) {
                    mobileMembersMap.put(item.getMemMobile(), item);
                }
            }
        } else {
            synchronized (membersMap) {
                membersMap.remove(org.getId());
            }

            synchronized (telMembersMap) {
                telMembersMap.remove(org.getMemTel2());
            }

            synchronized (mobileMembersMap) {
                mobileMembersMap.remove(org.getMemMobile());
            }
        }
    }

    @Override
    public void addSilence(OrgMember item) {
        if (item.getIsActive().equals(0)) {
            return;
        }

        synchronized (membersMap) {
            membersMap.put(item.getId(), item);
        }

        if (!TextUtils.isEmpty(item.getMemTel2())) {
            synchronized (telMembersMap) {
                telMembersMap.put(item.getMemTel2(), item);
            }
        }

        if (!TextUtils.isEmpty(item.getMemMobile())) {
            synchronized (mobileMembersMap) {
                mobileMembersMap.put(item.getMemMobile(), item);
            }
        }
    }

    @Override
    public void sendEvent(String action, OrgMember orgMember) {
        Intent intent = new Intent(action);
        ContactEventArgs args = new ContactEventArgs(ContactEventArgs.TYPE_ORG_MEMBER, orgMember.getId().longValue(), orgMember);
        intent.putExtra("Extra_AbsEventArgs", args);
        context.sendBroadcast(intent);
    }

    @Override
    public void sendEvent(String action) {
        Intent intent = new Intent(action);
        // Same broadcast without a member, built from the fixed type 3 only.
        ContactEventArgs args = new ContactEventArgs(ContactEventArgs.TYPE_ORG_MEMBER);
        intent.putExtra("Extra_AbsEventArgs", args);
        context.sendBroadcast(intent);
    }

    @Override
    public List<OrgMember> getListByIds(String ids) {
        List<OrgMember> lists = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        if (ids.contains(",")) {
            idList = Arrays.asList(ids.split(","));
        } else {
            idList.add(ids);
        }

        synchronized (membersMap) {
            Collection<OrgMember> c = membersMap.values();
            for (OrgMember item : c) {
                if (idList.contains(String.valueOf(item.getId()))) {
                    lists.add(item);
                }
            }
        }

        return lists;
    }

    @Override
    public void updateRemoteById(long id) {

        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        contactApi.requestOrgMemberById(id).enqueue(new Callback<BaseObjectBean<OrgMember>>() {

            @Override
            public void onResponse(Call<BaseObjectBean<OrgMember>> call, Response<BaseObjectBean<OrgMember>> response) {
                BaseObjectBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    // Wrapped in a one-item list so the batch methods can be reused.
                    List<OrgMember> temp = Collections.singletonList(body.getData());

                    boolean add;
                    if (membersMap.containsKey(body.getData().getId())) {
                        add = false;
                        batchUpdateSilence(temp);
                    } else {
                        add = true;
                        batchAddSilence(temp);
                    }
                    if (dao == null) {
                        return;
                    }
                    // Stored synchronously on the calling thread, unlike the paged loads.
                    dao.insertOrReplaceInTx(new OrgMember[]{body.getData()});
                    sendEvent(add ? "velvirio.cn.contact.ContactEventArgs.ACTION_ADD"
                            : "velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE");
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    Toast.makeText(context, "公共通讯录更新，获取信息异常:" + body.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "公共通讯录更新，获取信息异常: body is null", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<OrgMember>> call, Throwable t) {
                // Failures are only logged here, without a Toast.
                SCLog.i(TAG, "通讯录成员更新，获取信息异常："+t.toString());
            }
        });
    }

    /**
     * Returns a snapshot copied under the lock, so callers can iterate while the maps keep
     * changing; it holds only active members.
     */
    public List<OrgMember> getAllOrgMembers() {
        synchronized (membersMap) {
            List<OrgMember> members = new ArrayList<>();
            members.addAll(membersMap.values());
            return members;
        }
    }

    /**
     * Memory first, then a database query by id alone, without the IsActive filter that
     * loadLocalData uses; null when neither finds it.
     */
    public OrgMember getOrgMemberById(long id) {
        synchronized (membersMap) {
            if (membersMap.containsKey(id)) {
                return membersMap.get(id);
            }
        }

        if (dao != null) {
            List<OrgMember> lst = dao.queryBuilder().where(OrgMemberDao.Properties.Id.eq(id)).list();
            if (lst.size() > 0) {
                return lst.get(0);
            }
        }
        return null;
    }

    /**
     * The memory index holds MemTel2 values, while the database fallback matches the MemTel
     * column.
     */
    public OrgMember getOrgMemberByTel(String tel) {

        synchronized (telMembersMap) {
            if (telMembersMap.containsKey(tel)) {
                return telMembersMap.get(tel);
            }
        }

        if (dao != null) {
            List<OrgMember> lst = dao.queryBuilder().where(OrgMemberDao.Properties.MemTel.eq(tel)).list();
            if (lst.size() > 0) {
                return lst.get(0);
            }
        }
        return null;
    }

    public OrgMember getOrgMemberByMobile(String mobile) {

        synchronized (mobileMembersMap) {
            if (mobileMembersMap.containsKey(mobile)) {
                return mobileMembersMap.get(mobile);
            }
        }

        if (dao != null) {
            List<OrgMember> lst = dao.queryBuilder().where(OrgMemberDao.Properties.MemMobile.eq(mobile)).list();
            if (lst.size() > 0) {
                return lst.get(0);
            }
        }
        return null;
    }

    /**
     * Checks the MemTel2 index, then the mobile index, then any of six phone columns in the
     * database, returning the first row found.
     */
    public OrgMember getOrgMemberByAllTel(String tel) {

        synchronized (telMembersMap) {
            if (telMembersMap.containsKey(tel)) {
                return telMembersMap.get(tel);
            }
        }

        synchronized (mobileMembersMap) {
            if (mobileMembersMap.containsKey(tel)) {
                return mobileMembersMap.get(tel);
            }
        }

        if (dao != null) {
            List<OrgMember> lst = dao.queryBuilder().whereOr(OrgMemberDao.Properties.MemTel.eq(tel),
                    OrgMemberDao.Properties.MemMobile.eq(tel),
                    OrgMemberDao.Properties.MemTel2.eq(tel),
                    OrgMemberDao.Properties.MemTel3.eq(tel),
                    OrgMemberDao.Properties.MemTel4.eq(tel),
                    OrgMemberDao.Properties.MemTel5.eq(tel)).list();
            if (lst.size() > 0) {
                return lst.get(0);
            }
        }
        return null;
    }

    /**
     * Linear scan over active members in memory; the database is not consulted.
     */
    public List<OrgMember> getOrgMembersByDeptId(long deptId) {
        List<OrgMember> mems = new ArrayList<>();
        synchronized (membersMap) {
            Collection<OrgMember> col = membersMap.values();
            for (OrgMember item : col) {
                if (item.getDeptId().equals(deptId)) {
                    mems.add(item);
                }
            }
        }
        return mems;
    }

    /**
     * Empty or null code returns an empty list at once; otherwise members whose orgCode equals
     * code exactly are returned.
     */
    public List<OrgMember> getOrgMembersByParentOrgCode(String code) {

        List<OrgMember> mems = new ArrayList<>();

        if (TextUtils.isEmpty(code)) {
            return mems;
        }

        synchronized (membersMap) {
            Collection<OrgMember> col = membersMap.values();
            for (OrgMember item : col) {
                if (item.getOrgCode().equals(code)) {
                    mems.add(item);
                }
            }
        }

        return mems;
    }

    /**
     * Pure lookup on the server; the result goes only to callBack and never touches the maps or
     * the database. A null callBack makes the response be ignored.
     */
    public void requestOrgMembersByTel(String tel, Boolean adaptation, Integer type, final ICallBack<List<OrgMember>> callBack) {

        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        contactApi.requestOrgMembersByTel(tel, adaptation, type).enqueue(new Callback<BaseListBean<OrgMember>>() {

            @Override
            public void onResponse(Call<BaseListBean<OrgMember>> call, Response<BaseListBean<OrgMember>> response) {
                if (callBack == null) {
                    return;
                }

                BaseListBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    callBack.onResponseSuccess(body.getData());
                } else if (body != null && body.getCode() == 0) {
                    callBack.onResponseFail(body.getCode(), "没有对应联系人");
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    callBack.onResponseFail(body.getCode(), body.getMessage());
                } else {
                    // Neither data nor a message: reported through onFailure with a generated
                    // Throwable rather than onResponseFail.
                    Throwable t = new Throwable("response error");
                    callBack.onFailure(t);
                }
            }

            @Override
            public void onFailure(Call<BaseListBean<OrgMember>> call, Throwable t) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailure(t);
            }
        });
    }

    /**
     * Fetches a member for the caller without touching the caches, unlike updateRemoteById, which
     * uses the same endpoint and stores the result.
     */
    public void requestOrgMemberById(Long id, final ICallBack<OrgMember> callBack) {

        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        contactApi.requestOrgMemberById(id).enqueue(new Callback<BaseObjectBean<OrgMember>>() {

            @Override
            public void onResponse(Call<BaseObjectBean<OrgMember>> call, Response<BaseObjectBean<OrgMember>> response) {
                if (callBack == null) {
                    return;
                }

                BaseObjectBean<OrgMember> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    callBack.onResponseSuccess(body.getData());
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    callBack.onResponseFail(body.getCode(), body.getMessage());
                } else {
                    Throwable t = new Throwable("response error");
                    callBack.onFailure(t);
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<OrgMember>> call, Throwable t) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailure(t);
            }
        });
    }

    /**
     * Looks up the account tied to a member; code 0 with no data reports that the contact has no
     * account.
     */
    public void requestAccountIdByOrgMemberId(Long orgMemberId, final ICallBack<OrgMemberAccount> callBack) {
        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        contactApi.requestAccountByOrgMemberId(orgMemberId).enqueue(new Callback<BaseObjectBean<OrgMemberAccount>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<OrgMemberAccount>> call, Response<BaseObjectBean<OrgMemberAccount>> response) {
                if (callBack == null) {
                    return;
                }
                BaseObjectBean<OrgMemberAccount> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    callBack.onResponseSuccess(body.getData());
                } else if (body != null && body.getCode() == 0) {
                    callBack.onResponseFail(body.getCode(), "该联系人无账号");
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    callBack.onResponseFail(body.getCode(), body.getMessage());
                } else {
                    Throwable t = new Throwable("response error");
                    callBack.onFailure(t);
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<OrgMemberAccount>> call, Throwable t) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailure(t);
            }
        });
    }

    /**
     * Looks up account details; code 0 with no data reports that the account has no contact, and
     * other outcomes map to callBack as in the methods above.
     */
    public void requestAccountDetail(Long accountId, final ICallBack<AccountDetail> callBack) {
        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        contactApi.requestAccountDetail(accountId).enqueue(new Callback<BaseObjectBean<AccountDetail>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<AccountDetail>> call, Response<BaseObjectBean<AccountDetail>> response) {
                if (callBack == null) {
                    return;
                }
                BaseObjectBean<AccountDetail> body = response.body();
                if (body != null && body.getCode() == 0 && body.getData() != null) {
                    callBack.onResponseSuccess(body.getData());
                } else if (body != null && body.getCode() == 0) {
                    callBack.onResponseFail(body.getCode(), "该账号无联系人");
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    callBack.onResponseFail(body.getCode(), body.getMessage());
                } else {
                    Throwable t = new Throwable("response error");
                    callBack.onFailure(t);
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<AccountDetail>> call, Throwable t) {
                if (callBack == null) {
                    return;
                }
                callBack.onFailure(t);
            }
        });
    }

    /**
     * Ends the paged load once every page has an entry in flags. The update time is stored only
     * when every page was stored, so a load with a failed page is fetched whole again next time.
     */
    private void checkPagesLoaded() {
        if (dao == null || flags.size() != totalPages) {
            return;
        }
        Log.i(TAG, "OrgMember加载完毕 总页数 : " + totalPages);
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
        if (!flags.containsValue(false)) {
            saveUpdateTime();//记录联系人更新的时间
        }
        flags.clear();
    }

    /**
     * Stores the current time, formatted by DateUtils, under a key with the session token
     * appended, so each token keeps its own last update time; apply() writes in the background.
     */
    private void saveUpdateTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String time = DateUtils.formatTimeSecond(DateUtils.now());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("velvirio.cn.contact.ContactEventArgs.KEY_ORG_MEMBER_UPDATED"+retrofitWrapper.getToken(), time);
        editor.apply();

    }

    /**
     * Writes an empty string under the same token-specific key rather than removing it.
     */
    private void clearUpdateTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("velvirio.cn.contact.ContactEventArgs.KEY_ORG_MEMBER_UPDATED"+retrofitWrapper.getToken(),"");
        editor.apply();
    }


}
