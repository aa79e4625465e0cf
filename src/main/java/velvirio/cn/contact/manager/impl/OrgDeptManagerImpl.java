/*
 * Synchronises department records between a remote contact API, a local DAO table and an in-memory
 * map of active departments keyed by id. Remote loads run through Retrofit callbacks: a full load
 * pages through every department, a time-based load applies only changes, and single-record loads
 * refresh one entry. Each sorts incoming records into updates or inserts by whether the map
 * already holds the id, then updates the map, writes the table and stores a sync time in shared
 * preferences under a key ending in the wrapper's token. Listeners learn of changes through
 * broadcast intents carrying a ContactEventArgs extra, and lookups are answered from the map.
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
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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
import velvirio.cn.contact.dao.OrgDeptDao;
import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.http.RetrofitWrapper;
import velvirio.cn.contact.manager.IBaseContactServer;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.sc_base.DateUtils;
import velvirio.cn.sc_base.SCLog;

public class OrgDeptManagerImpl implements IBaseContactServer<OrgDept> {
    private static final String TAG = OrgDeptManagerImpl.class.getName();

    private Context context;
    private DaoSession daoSession;
    /**
     * Stays null when the session is null or has no department DAO; only loadPageData and
     * updateRemoteById check for that before using it.
     */
    private OrgDeptDao dao;
    private RetrofitWrapper retrofitWrapper;

    /**
     * Holds only departments whose active flag allows them in; every access is guarded by
     * synchronizing on the map itself, since Retrofit callbacks and callers may touch it at the
     * same time.
     */
    private final Map<Long, OrgDept> departmentsMap = new HashMap<>();
    // page number -> whether that page was loaded successfully
    private final Map<Integer,Boolean> flags = new HashMap<>();

    public OrgDeptManagerImpl(Context context, RetrofitWrapper retrofitWrapper, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
        this.retrofitWrapper = retrofitWrapper;
        if (daoSession != null && daoSession.getOrgDeptDao() != null) {
            this.dao = daoSession.getOrgDeptDao();
        }

    }

    @Override
    public void loadRemoteData() {
        // This first request passes no page number and a page size of 500; only its page count is
        // used, and the records themselves are fetched page by page below.
        final Call<BasePageBean<OrgDept>> call = retrofitWrapper.create(ContactApi.class).queryOrgDeptList(null,500);
        call.enqueue(new Callback<BasePageBean<OrgDept>>() {
            @Override
            public void onResponse(final Call<BasePageBean<OrgDept>> call, final Response<BasePageBean<OrgDept>> response) {
                Log.e(TAG, "onResponse: call = "+call.request().url().toString() );
                final BasePageBean<OrgDept> body = response.body();
                // A missing body, a non-zero code, missing data or a page count of zero or less
                // all stop the load after a toast; the server's message is shown when present,
                // otherwise a fixed message.
                if (body==null||body.getCode() != 0 || body.getData() == null || body.getData().getPages()<=0) {
                    if(body==null||TextUtils.isEmpty(body.getMessage())){
                        Toast.makeText(context, "\u516c\u5171\u901a\u8baf\u5f55\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, body.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                final int pages = body.getData().getPages();
                ContactApi api = retrofitWrapper.create(ContactApi.class);

                // One counter array is shared by every page request of this load, so each page
                // keeps its own retry count keyed by page number.
                SparseIntArray downLoadFlag = new SparseIntArray();
                flags.clear();
                // Pages are numbered from 1; with 3 pages this enqueues requests for pages 1, 2
                // and 3, all at once and answered in any order.
                for(int i=1;i<=pages;i++){
                    loadPageData(api,i,500,downLoadFlag);
                }

            }
            @Override
            public void onFailure(Call<BasePageBean<OrgDept>> call, Throwable t) {
            }
        });
    }

    // Converts Gson's LinkedTreeMap entries into instances of the given class
    private List transLinkedTreeMaptoClass(List list, Class classType){
        List newList = new ArrayList();
        if (list == null || list.size() == 0) {
            return newList;
        }
        if(classType.isInstance(list.get(0))){
            return list;
        }

        // Each map is written back to a JSON tree and parsed into the target class, with dates
        // read in the pattern shown; elements that are not maps are left out of the result.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        for (Object obj : list) {
            if (obj instanceof LinkedTreeMap) {
                String str = gson.toJsonTree(obj).toString();
                Object javaBean = gson.fromJson(str, classType);
                newList.add(javaBean);
            }
        }
        return newList;
    }

    private void loadPageData(ContactApi api, final Integer currentPage,final Integer pageSize, final SparseIntArray downLoadFlag){
        Call<BasePageBean<OrgDept>> call =api.queryOrgDeptList(currentPage,pageSize);
        call.enqueue(new Callback<BasePageBean<OrgDept>>() {
            @Override
            public void onResponse(Call<BasePageBean<OrgDept>> call, Response<BasePageBean<OrgDept>> response) {
                final BasePageBean<OrgDept> bean = response.body();
                if (bean!=null && bean.getCode()==0 && bean.getData()!=null) {
                    List<OrgDept> orgDeptListOrgDeptUp = new ArrayList<>();
                    List<OrgDept> orgDeptListOrgDeptInsert = new ArrayList<>();

                    final List list = bean.getData().getList();
                    // Gson may hand back generic maps instead of OrgDept objects for this list, so
                    // the entries are converted before being sorted.
                    final List tempList = transLinkedTreeMaptoClass(list, OrgDept.class);
                    Iterator<OrgDept> resultListIterator = tempList.iterator();
                    while (resultListIterator.hasNext()){
                        OrgDept orgDept = resultListIterator.next();
                        // An id already in the map marks an update; any other id is an insert,
                        // whatever its active flag.
                        if(departmentsMap.containsKey(orgDept.getId())){
                            orgDeptListOrgDeptUp.add(orgDept);
                        }else{
                            orgDeptListOrgDeptInsert.add(orgDept);
                        }
                    }

                    // The map is updated before the table write is queued; the table write runs on
                    // an async session, so it may finish after this callback returns.
                    batchUpdateSilence(orgDeptListOrgDeptUp);
                    batchAddSilence(orgDeptListOrgDeptInsert);
                    // Without a DAO the page is never recorded in flags, so the completion step
                    // below does not run for this load.
                    if (dao == null) {
                        return;
                    }
                    daoSession.startAsyncSession().runInTx(new Runnable() {
                        public void run() {
                            dao.insertOrReplaceInTx(tempList);
                            dao.detachAll();
                        }
                    });
                    int pageNum = bean.getData().getPageNum();
                    flags.put(pageNum,true);
                    // all pages loaded: persist sync time and notify listeners
                    if(flags.size()==bean.getData().getPages() && !flags.containsValue(false)){
                        saveUpdateTime();
                        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
                        flags.clear();
                    }
                } else {
                    // Both branches record the page the same way; a failed page is not retried
                    // here, only transport failures are retried below.
                    if(bean==null||TextUtils.isEmpty(bean.getMessage())){
                        flags.put(currentPage,false);
                    }else{
                        flags.put(currentPage,false);;
                    }
                    return;
                }
            }

            @Override
            public void onFailure(Call<BasePageBean<OrgDept>> call, Throwable t) {
                Log.w(TAG, t.toString());
                // retry the page up to 3 times
                int value = downLoadFlag.get(currentPage);
                if(value<3){
                    Call<BasePageBean<OrgDept>> tt = call.clone();
                    tt.enqueue(this);
                    // The count rises after each clone, so counts 0, 1 and 2 retry and a page gets
                    // at most four attempts in all; after that nothing further is recorded for it.
                    downLoadFlag.put(currentPage,++value);
                }
            }
        });
    }

    @Override
    public void loadSingleRemoteData(int id) {
        Log.w(TAG, "loadRemoteNewlyData");
        Call<BaseObjectBean<OrgDept>> call = retrofitWrapper.create(ContactApi.class).getOrgDeptDetail(id);
        call.enqueue(new Callback<BaseObjectBean<OrgDept>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<OrgDept>> call, Response<BaseObjectBean<OrgDept>> response) {
                BaseObjectBean<OrgDept> bean = response.body();
                if (bean!=null && bean.getCode()==0 && bean.getData()!=null) {
                    OrgDept department = bean.getData();
                    if (department != null) {
                        // A known id is refreshed in the map and an unknown one added; in both
                        // cases an inactive record ends up absent from the map but is still
                        // written to the table.
                        if (departmentsMap.containsKey(department.getId())) {
                            updateSilence(department);
                        } else {
                            addSilence(department);
                        }
                        // This write is synchronous and does not check for a null DAO.
                        dao.insertOrReplace(department);
                        saveUpdateTime();
                    }
                }else if (bean!=null && !TextUtils.isEmpty(bean.getMessage())) {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "\u901a\u8baf\u5f55\u90e8\u95e8\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();
                }

                // The loaded event is sent after every response, including error responses, but
                // not after a transport failure.
                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            }

            @Override
            public void onFailure(Call<BaseObjectBean<OrgDept>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "\u901a\u8baf\u5f55\u90e8\u95e8\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadRemoteChangeByTime(String syncTime) {
        Log.w(TAG, "loadRemoteChangeByTime");
        // Fetches the departments changed since the given sync time; the list comes back whole,
        // without paging.
        final Call<BaseListBean<OrgDept>> call = retrofitWrapper.create(ContactApi.class).getOrgDepartmentList(null,null
                ,null,1,syncTime);
        call.enqueue(new Callback<BaseListBean<OrgDept>>() {
            @Override
            public void onResponse(Call<BaseListBean<OrgDept>> call, Response<BaseListBean<OrgDept>> response) {
                final BaseListBean<OrgDept> body = response.body();
                if (body!=null && body.getCode()==0 && body.getData()!=null) {
                    Log.i(TAG, "OrgDept size : " + body.getData().size());
                    final List<OrgDept> updates = new ArrayList<>();
                    final List<OrgDept> inserts = new ArrayList<>();
                    final List<OrgDept> deletes = new ArrayList<>();
                    Iterator<OrgDept> iterator = body.getData().iterator();
                    while (iterator.hasNext()){
                        OrgDept department = iterator.next();
                        // Known and active means update, known and inactive means delete; every
                        // other record, including unknown inactive ones and known ones with
                        // another flag value, falls through to inserts.
                        if (departmentsMap.containsKey(department.getId()) && department.getIsActive() == 1){
                            Log.e(TAG, "onResponse: updates.add(department) ");
                            updates.add(department);
                        } else if (departmentsMap.containsKey(department.getId()) && department.getIsActive() == 0){
                            Log.e(TAG, "onResponse: updates.deletes(department) ");
                            deletes.add(department);
                        } else{
                            Log.e(TAG, "onResponse: updates.inserts(department) ");
                            inserts.add(department);
                        }
                    }
                    batchUpdateSilence(updates);
                    // Deleted records carry an inactive flag, so passing them through the update
                    // path removes them from the map.
                    batchUpdateSilence(deletes);
                    batchAddSilence(inserts);
                    // Updates and inserts are replaced by key and deletes removed in one async
                    // transaction; detachAll drops the session's cached entities afterwards.
                    daoSession.startAsyncSession().runInTx(new Runnable() {
                        public void run() {
                            dao.insertOrReplaceInTx(updates);
                            dao.insertOrReplaceInTx(inserts);
                            dao.deleteInTx(deletes);
                            dao.detachAll();
                        }
                    });
                    // The sync time is saved as soon as the write is queued, before the
                    // transaction completes.
                    saveUpdateTime();
                } else if(body!=null && !TextUtils.isEmpty(body.getMessage())){
                    Toast.makeText(context, body.getMessage(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "\u901a\u8baf\u5f55\u90e8\u95e8\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();
                }

                sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            }
            @Override
            public void onFailure(Call<BaseListBean<OrgDept>> call, Throwable t) {
                Log.w(TAG, t.toString());
                Toast.makeText(context, "\u901a\u8baf\u5f55\u90e8\u95e8\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadLocalData() {
        Log.w(TAG, "loadLocalData");
        // The map is emptied first so that departments no longer active in the table do not linger
        // from an earlier load.
        synchronized (departmentsMap) {
            departmentsMap.clear();
        }

        // Only rows with an active flag of 1 are loaded back into memory.
        List<OrgDept> list = dao.queryBuilder().where(OrgDeptDao.Properties.IsActive.eq(1)).list();
        batchAddSilence(list);
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
    }

    @Override
    public void clearLocalData() {
        Log.w(TAG, "clearLocalData");
        dao.deleteAll();
        // The stored sync time is blanked alongside the table so a later load does not carry on
        // from the old timestamp.
        clearUpdateTime();
        synchronized (departmentsMap) {
            departmentsMap.clear();
        }
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
    }

    @Override
    public void clearSingleRemoteData(String ids) {
        Log.w(TAG, "clearSingleRemoteData");
        // Ids are resolved against the in-memory map, so an id absent from it is not deleted from
        // the table either.
        List<OrgDept> tempList = getListByIds(ids);
        dao.deleteInTx(tempList);
        synchronized (departmentsMap) {
            for (OrgDept department: tempList) {
                departmentsMap.remove(department.getId());
            }
        }
        saveUpdateTime();
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
    }

    @Override
    public void recycle() {
        Log.w(TAG, "recycle");
        // After this, calls that reach the network, the table, preferences or broadcasts
        // dereference these null fields, so this must be the last call on the instance.
        context = null;
        retrofitWrapper = null;
        dao = null;
        synchronized (departmentsMap) {
            departmentsMap.clear();
        }
    }

    /**
     * Any flag other than 1 removes the id, so a record turned inactive is evicted from the map.
     */
    @Override
    public void batchUpdateSilence(Collection<OrgDept> departments) {
        synchronized (departmentsMap) {
            for (OrgDept department: departments) {
                if (department.getIsActive().equals(1)) {
                    departmentsMap.put(department.getId(), department);
                } else {
                    departmentsMap.remove(department.getId());
                }
            }
        }
    }

    @Override
    public void updateSilence(OrgDept department) {
        synchronized (departmentsMap) {
            if (department.getIsActive().equals(1)) {
                departmentsMap.put(department.getId(), department);
            } else {
                departmentsMap.remove(department.getId());
            }
        }
    }

    @Override
    public void batchAddSilence(Collection<OrgDept> departments) {
        synchronized (departmentsMap) {
            for (OrgDept department: departments) {
                if (department.getIsActive().equals(0)) {
                    continue;
                }
                departmentsMap.put(department.getId(), department);
            }
        }
    }

    @Override
    public void addSilence(OrgDept department) {
        synchronized (departmentsMap) {
            if (department.getIsActive().equals(0)) {
                return;
            }

            departmentsMap.put(department.getId(), department);
        }
    }

    @Override
    public void sendEvent(String action, OrgDept department) {
        Intent intent = new Intent(action);
        // The department's id and the record itself travel in the extra, so receivers need not
        // look them up.
        ContactEventArgs args = new ContactEventArgs(ContactEventArgs.TYPE_ORG_DEPARTMENT, department.getId(), department);
        intent.putExtra("Extra_AbsEventArgs", args);
        this.context.sendBroadcast(intent);
    }

    @Override
    public void sendEvent(String action) {
        Intent intent = new Intent(action);
        // Same broadcast as above but without a specific department, for whole-list events.
        ContactEventArgs args = new ContactEventArgs(ContactEventArgs.TYPE_ORG_DEPARTMENT);
        intent.putExtra("Extra_AbsEventArgs", args);
        this.context.sendBroadcast(intent);
    }

    @Override
    public List<OrgDept> getListByIds(String ids) {
        List<OrgDept> list = new ArrayList<>();
        List strList = new ArrayList<>();
        // Ids are compared as strings, so "3,7" matches departments 3 and 7, while "3, 7" matches
        // only 3 because of the space before 7.
        if (ids.contains(",")) {
            strList = Arrays.asList(ids.split(","));
        } else {
            strList.add(ids);
        }
        synchronized (departmentsMap) {
            for (OrgDept department: departmentsMap.values()) {
                if (strList.contains(String.valueOf(department.getId()))) {
                    list.add(department);
                }
            }
        }
        return list;
    }

    @Override
    public void updateRemoteById(long id) {
        Call<BaseObjectBean<OrgDept>> call = retrofitWrapper.create(ContactApi.class).requestOrgDeptById(id);
        call.enqueue(new Callback<BaseObjectBean<OrgDept>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<OrgDept>> call, Response<BaseObjectBean<OrgDept>> response) {
                final BaseObjectBean<OrgDept> body = response.body();
                // Type 0 marks an update of a known id and 1 an insert; it decides which action
                // the broadcast uses.
                int type = -1;
                if(body!=null && body.getCode() == 0 && body.getData() != null){
                    List<OrgDept> orgDepts = Collections.singletonList(body.getData());
                    if (departmentsMap.containsKey((body.getData()).getId())) {
                        type = 0;
                        batchUpdateSilence(orgDepts);
                    } else {
                        type = 1;
                        batchAddSilence(orgDepts);
                    }

                    // Without a DAO the method returns before broadcasting, even though the map
                    // was already changed.
                    if (dao == null) {
                        return;
                    }

                    final OrgDept orgDept = body.getData();
                    // Written synchronously in its own transaction, unlike the async writes used
                    // by the bulk loads.
                    dao.insertOrReplaceInTx(orgDept);

                    String action = type ==0? "velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE":"velvirio.cn.contact.ContactEventArgs.ACTION_ADD";
                    sendEvent(action);

                }else{
                    if(body!=null && !TextUtils.isEmpty(body.getMessage())){
                        Toast.makeText(context, "\u901a\u8baf\u5f55\u90e8\u95e8\u66f4\u65b0\uff0c\u83b7\u53d6\u4fe1\u606f\u5f02\u5e38"+body.getMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, "\u901a\u8baf\u5f55\u90e8\u95e8\u66f4\u65b0\uff0c\u83b7\u53d6\u4fe1\u606f\u5f02\u5e38\uff1abody is null", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseObjectBean<OrgDept>> call, Throwable t) {
                // Transport failures here are only logged; no toast is shown and no event is sent.
                SCLog.i(TAG, "\u901a\u8baf\u5f55\u90e8\u95e8\u66f4\u65b0\uff0c\u83b7\u53d6\u4fe1\u606f\u5f02\u5e38\uff1a"+t.toString());
            }
        });
    }

    /**
     * Returns a copy so callers can iterate it while the map changes in other threads.
     */
    public List<OrgDept> getAllOrgDept() {
        synchronized (departmentsMap) {
            List<OrgDept> list = new ArrayList<>();
            list.addAll(this.departmentsMap.values());
            return list;
        }
    }

    /**
     * The map is checked first; on a miss the table is queried without an active filter, so this
     * can return an inactive department the map left out.
     */
    public OrgDept getOrgDeptById(long id) {
        synchronized (departmentsMap) {
            if (this.departmentsMap.containsKey(id)) {
                return this.departmentsMap.get(id);
            }
        }
        List<OrgDept> list = dao.queryBuilder().where(OrgDeptDao.Properties.Id.eq(id)).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Scans every cached department; inactive ones never appear because the map holds none.
     */
    public List<OrgDept> getOrgDeptsByParentId(long parentId) {
        List<OrgDept> list = new ArrayList<>();
        synchronized (departmentsMap) {
            for (OrgDept department: this.departmentsMap.values()) {
                if (department.getParentId().equals(parentId)) {
                    list.add(department);
                }
            }
        }
        return list;
    }


    /**
     * Returns the first match in the map's iteration order, which HashMap does not fix, so for
     * duplicate codes the result is not predictable; a null or empty code gives null.
     */
    public OrgDept getOrgDeptByOrgCode(String orgCode) {
        if(!TextUtils.isEmpty(orgCode)){
            synchronized (departmentsMap) {
                for (OrgDept department: this.departmentsMap.values()) {
                    if(department.getOrgCode().equals(orgCode)){
                        return department;
                    }
                }
            }
        }
        return null;
    }


    // Direct children only: the code after the parent prefix and separator has no further '.'
    public List<OrgDept> getOrgDeptsByParentOrgCode(String parentOrgCode) {
        List<OrgDept> list = new ArrayList<>();
        if(!TextUtils.isEmpty(parentOrgCode)){
            synchronized (departmentsMap) {
                for (OrgDept department: this.departmentsMap.values()) {
                    String orgCode = department.getOrgCode();
                    if(orgCode.length()>parentOrgCode.length()&& orgCode.startsWith(parentOrgCode)
                            && orgCode.charAt(parentOrgCode.length())=='.'){
                        // The extra 1 skips the separator after the parent prefix.
                        String subCode = orgCode.substring(parentOrgCode.length()+1);
                        int index = subCode.indexOf(".");
                        if(index==-1){
                            list.add(department);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * The time is stored to the second, under a key that ends in the wrapper's token, so each
     * token keeps its own sync time.
     */
    private void saveUpdateTime() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        String time = DateUtils.formatTimeSecond(DateUtils.now());
        editor.putString("velvirio.cn.contact.ContactEventArgs.KEY_ORG_DEPT_UPDATED"+retrofitWrapper.getToken(),time);
        editor.apply();
    }

    /**
     * The key is overwritten with an empty string rather than removed, under the same
     * token-specific key as saveUpdateTime.
     */
    private void clearUpdateTime(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        String time = "";
        editor.putString("velvirio.cn.contact.ContactEventArgs.KEY_ORG_DEPT_UPDATED"+retrofitWrapper.getToken(),time);
        editor.apply();
    }


}
