/*
 * Acts as a single entry point for the contact directory by building sub-managers for org members,
 * org departments, dispatch groups, dispatch members, local contacts and often-used contacts, and
 * passing most calls straight to them. init must run first: it creates the RetrofitWrapper from
 * the token, address and port, and opens the per-user database through DBManager. After that, the
 * lazy getters build each sub-manager from the wrapper and DAO session current at that moment.
 * Remote loads check the wrapper and its token before doing anything. Some flows, such as
 * temporary group creation, chain several asynchronous requests and turn each step's failure into
 * one result for the caller's ICallBack. shutdown recycles the sub-managers and destroys the
 * database manager, so init is needed again before any remote work.
 */
package velvirio.cn.contact.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.contact.api.ContactApi;
import velvirio.cn.contact.bean.BaseObjectBean;
import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.http.RequestConfig;
import velvirio.cn.contact.http.RetrofitWrapper;
import velvirio.cn.contact.manager.DBManager;
import velvirio.cn.contact.manager.IContactManager;
import velvirio.cn.contact.model.AccountDetail;
import velvirio.cn.contact.model.DispCenter;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.DispOperator;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OftenContact;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.OrgMemberAccount;

public class ContactManager implements IContactManager {
    /**
     * Process-wide singleton, created on the first getInstance call and never replaced, so a later
     * call with another Context still returns the first instance.
     */
    private static ContactManager INSTANCE = null;

    /**
     * Only the first caller's Context is used, and only its application context is kept, so
     * holding the singleton does not pin an Activity in memory.
     */
    public static ContactManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ContactManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ContactManager(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Application context, passed to every sub-manager and used to read the default
     * SharedPreferences.
     */
    private Context context;                        // 系统上下文
    private DBManager dbManager;                    // 数据库管理对象
    /**
     * Null until init and again after shutdown; the remote methods treat null here as "not
     * initialized".
     */
    private RetrofitWrapper retrofitWrapper;     // Retrofit包装实例
    /**
     * Each sub-manager field is filled lazily by its getter and captures the wrapper and DAO
     * session that exist when it is built.
     */
    private OrgMemberManagerImpl orgMemberManager;    // 组织成员管理对象
    private OrgDeptManagerImpl orgDeptManager;        // 组织部门管理对象
    private DispGroupManagerImpl dispGroupManager;    // 调度组管理对象
    private LocalContactManagerImpl localContactManager;// 本地联系人管理对象

    private OftenContactManagerImpl oftenContactManager;//常用联系人管理对象
    private DispMemberManagerImpl dispMemberManager;    // 调度成员管理对象

    private ContactManager(Context context) {
        this.context = context.getApplicationContext();
        this.dbManager = DBManager.getInstance();
        // Database debug mode follows the app's FLAG_DEBUGGABLE bit, so debug builds turn it on
        // and release builds leave it off.
        this.dbManager.setDebug((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Set by init and passed on to getPocDispGroup; it stays 0 until init runs.
     */
    private int userId;

    /**
     * 初始化通讯录管理对象，传入参数
     *
     * @param token  TOKEN信息,字符串形式
     * @param baseIp 数据API的服务器地址
     * @param port   数据API的端口
     * @param userId 用户ID
     */
    @Override
    public synchronized void init(String token, String baseIp, int port, int userId) throws MalformedURLException {
        // Builds a new request configuration on each call, so calling init again with a new token
        // or server gives a fresh RetrofitWrapper rather than changing the old one.
        RequestConfig config = new RequestConfig();
        // setBaseIp is declared to throw MalformedURLException, so a bad address or port stops
        // init here, before the wrapper, userId or database change.
        config.setBaseIp(baseIp, port);
        config.setToken(token);
        this.userId = userId;
        retrofitWrapper = new RetrofitWrapper(context, config);
        this.token = token;
        // 组合已创建的对象
        orgMemberManager = null;
        orgDeptManager = null;
        dispGroupManager = null;
        localContactManager = null;
        oftenContactManager = null;
        dispMemberManager = null;
        // Opens the database scoped to this userId; getDaoSession is then called at once so the
        // session exists before any getter passes it to a sub-manager.
        dbManager.initManager(context, userId);
        dbManager.getDaoSession();
    }

    /**
     * Public copy of the token given to init; remote calls use the wrapper's own token, not this
     * field.
     */
    public String token;

    /**
     * 是否有了Token
     * return boolean
     */
    public boolean hasToken() {
        // Returns false both before init and after shutdown, because both leave retrofitWrapper
        // null.
        return retrofitWrapper != null && retrofitWrapper.hasToken();
    }

    /**
     * 加载远程数据
     */
    @Override
    public void loadRemoteData() throws Exception {
        // The two precondition checks are the only exceptions the caller sees; anything thrown
        // later by the sub-managers is caught below and only printed.
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        // Each preference key ends with the current token, so sync timestamps are tracked per
        // token and a new token starts again from a full load.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mDispGroupTime = preferences.getString("velvirio.cn.contact.ContactEventArgs.KEY_DISP_GROUP_UPDATED" + retrofitWrapper.getToken(), "");
        String mDispMemberTime = preferences.getString("velvirio.cn.contact.ContactEventArgs.KEY_ORG_MEMBER_UPDATED" + retrofitWrapper.getToken(), "");
        String mOrgDept = preferences.getString("velvirio.cn.contact.ContactEventArgs.KEY_ORG_DEPT_UPDATED" + retrofitWrapper.getToken(), "");
        // Groups, then members, then departments load in order inside one try block, so a failure
        // in an earlier step skips the later ones while the method still returns normally.
        try {
            // An empty stored time means nothing has been synced yet and a full download runs;
            // otherwise only changes since that stored time are fetched.
            if (TextUtils.isEmpty(mDispGroupTime)) {
                getDispGroupManager().loadRemoteData();//本地数据为空，全部拉取
            } else {
                getDispGroupManager().loadRemoteChangeByTime(mDispGroupTime);//本地数据不为空，开始拉变化数据
            }
            if (TextUtils.isEmpty(mDispMemberTime)) {
                getOrgMemberManager().loadRemoteData();
            } else {
                getOrgMemberManager().loadRemoteChangeByTime(mDispMemberTime);
            }
            if (TextUtils.isEmpty(mOrgDept)) {
                getOrgDeptManager().loadRemoteData();
            } else {
                getOrgDeptManager().loadRemoteChangeByTime(mOrgDept);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fetches only changes since timeStr for org members and departments, not dispatch groups;
     * errors after the token checks are printed and swallowed, as in loadRemoteData.
     */
    public void loadRemoteDataChange(String timeStr) throws Exception {
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        try {
            getOrgMemberManager().loadRemoteChangeByTime(timeStr);
            getOrgDeptManager().loadRemoteChangeByTime(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadOrgDeptRemoteData(int deptId) throws Exception {
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        try {
            getOrgDeptManager().loadSingleRemoteData(deptId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadOrgMemberRemoteData(int memberId) throws Exception {
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        try {
            getOrgMemberManager().loadSingleRemoteData(memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDispGroupRemoteData(int groupId) throws Exception {
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        try {
            getDispGroupManager().loadSingleRemoteData(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载本地数据
     */
    @Override
    public void loadLocalData() {
        getDispGroupManager().loadLocalData();
        getOrgMemberManager().loadLocalData();
        getOrgDeptManager().loadLocalData();
    }

    /**
     * 清除本地数据
     */
    @Override
    public void clearLocalData() {
        getDispGroupManager().clearLocalData();
        getOrgMemberManager().clearLocalData();
        getOrgDeptManager().clearLocalData();
        getLocalContactManager().clearLocalData();
    }

    /**
     * Deletes the locally stored department with this id; the id is passed on as the given string.
     */
    public void clearOrgDeptRemoteData(String id) {
        getOrgDeptManager().clearSingleRemoteData(id);
    }

    /**
     * Deletes the locally stored org member with this id, without any network request.
     */
    public void clearOrgMemberRemoteData(String id) {
        getOrgMemberManager().clearSingleRemoteData(id);
    }

    /**
     * 关闭所有服务，释放系统资源
     */
    @Override
    public synchronized void shutdown() {
        // 关闭Retrofit对象
        retrofitWrapper = null;
        // Each sub-manager is recycled before its field is cleared, so a later getter builds a new
        // one instead of reusing released resources.
        if (orgMemberManager != null) {
            orgMemberManager.recycle();
            orgMemberManager = null;
        }
        if (orgDeptManager != null) {
            orgDeptManager.recycle();
            orgDeptManager = null;
        }
        if (dispGroupManager != null) {
            dispGroupManager.recycle();
            dispGroupManager = null;
        }
        if (localContactManager != null) {
            localContactManager.recycle();
            localContactManager = null;
        }
        if (oftenContactManager != null) {
            oftenContactManager.recycle();
            oftenContactManager = null;
        }
        dispMemberManager = null;
        // The database manager is destroyed last, after the sub-managers that use its session have
        // been recycled.
        dbManager.destroy();
    }


    @Override
    public OrgMemberManagerImpl getOrgMemberManager() {
        if (orgMemberManager == null) {
            // Locks on the class object, the same lock getInstance uses, so sub-manager creation
            // is serialized with singleton creation.
            synchronized (ContactManager.class) {
                if (orgMemberManager == null) {
                    orgMemberManager = new OrgMemberManagerImpl(context, retrofitWrapper, dbManager.getDaoSession());
                }
            }
        }
        return orgMemberManager;
    }

    @Override
    public OrgDeptManagerImpl getOrgDeptManager() {
        if (orgDeptManager == null) {
            synchronized (ContactManager.class) {
                if (orgDeptManager == null) {
                    orgDeptManager = new OrgDeptManagerImpl(context, retrofitWrapper, dbManager.getDaoSession());
                }
            }
        }
        return orgDeptManager;
    }

    @Override
    public DispGroupManagerImpl getDispGroupManager() {
        if (dispGroupManager == null) {
            synchronized (ContactManager.class) {
                if (dispGroupManager == null) {
                    dispGroupManager = new DispGroupManagerImpl(context, retrofitWrapper, dbManager.getDaoSession());
                }
            }
        }
        return dispGroupManager;
    }

    /**
     * Built from the same wrapper and DAO session as the other remote-backed managers.
     */
    public DispMemberManagerImpl getDispMemberManager() {
        if (dispMemberManager == null) {
            synchronized (ContactManager.class) {
                if (dispMemberManager == null) {
                    dispMemberManager = new DispMemberManagerImpl(context, retrofitWrapper, dbManager.getDaoSession());
                }
            }
        }
        return dispMemberManager;
    }

    /**
     * Needs only the Context, so it does not depend on init or on the database session.
     */
    public LocalContactManagerImpl getLocalContactManager() {
        if (localContactManager == null) {
            synchronized (ContactManager.class) {
                if (localContactManager == null) {
                    localContactManager = new LocalContactManagerImpl(context);
                }
            }
        }
        return localContactManager;
    }

    /**
     * Built from the DAO session only, with no wrapper, because often-used contacts are stored
     * locally.
     */
    public OftenContactManagerImpl getOftenContactManager() {
        if (oftenContactManager == null) {
            synchronized (ContactManager.class) {
                if (oftenContactManager == null) {
                    oftenContactManager = new OftenContactManagerImpl(context, dbManager.getDaoSession());
                }
            }
        }
        return oftenContactManager;
    }

    /**
     * Null-safe string comparison: two nulls are equal through the reference check, one null is
     * never equal to a non-null value, and otherwise String.equals decides. For example,
     * equals(null, null) is true and equals(null, "1") is false.
     */
    static boolean equals(String str1, String str2) {
        if (str1 == str2) {
            return true;
        }
        return str1 != null && str2 != null && str1.equals(str2);
    }

    @Override
    public List<DispGroup> getDispGroupByType(Integer type) {
        return getDispGroupManager().getDispGroupByType(type);
    }

    @Override
    public List<DispGroup> getAllDispGroup() {
        return getDispGroupManager().getAllDispGroup();
    }

    @Override
    public DispGroup getDispGroupById(long id) {
        return getDispGroupManager().getDispGroupById(id);
    }

    @Override
    public DispGroup getDispGroupByTel(String tel) {
        return getDispGroupManager().getDispGroupByTel(tel);
    }

    @Override
    public void requestDispGroupMembers(Long groupId, Long count, ICallBack<List<DispMember>> callBack) {
        getDispGroupManager().requestDispGroupMembers(groupId, count, callBack);
    }

    /** The members of a dispatch group of the dispatch centre centerId. */
    public void requestDispGroupMembers(Long groupId, int centerId, ICallBack<List<DispMember>> callBack) {
        requestDispGroupMembers(groupId, (long) centerId, callBack);
    }

    @Override
    public List<OrgMember> getAllOrgMembers() {
        return getOrgMemberManager().getAllOrgMembers();
    }

    @Override
    public OrgMember getOrgMemberById(long id) {
        return getOrgMemberManager().getOrgMemberById(id);
    }

    @Override
    public OrgMember getOrgMemberByTel(String tel) {
        return getOrgMemberManager().getOrgMemberByTel(tel);
    }

    @Override
    public OrgMember getOrgMemberByMobile(String mobile) {
        return getOrgMemberManager().getOrgMemberByMobile(mobile);
    }

    @Override
    public OrgMember getOrgMemberByAllTel(String tel) {
        return getOrgMemberManager().getOrgMemberByAllTel(tel);
    }

    @Override
    public List<OrgMember> getOrgMembersByDeptId(long deptId) {
        return getOrgMemberManager().getOrgMembersByDeptId(deptId);
    }

    @Override
    public List<OrgMember> getOrgMembersByParentOrgCode(String parentOrgCode) {
        return getOrgMemberManager().getOrgMembersByParentOrgCode(parentOrgCode);
    }

    @Override
    public void requestOrgMembersByTel(String key, Boolean all, ICallBack<List<OrgMember>> callBack) {
        // Always passes 0 as the extra third argument of the sub-manager call.
        getOrgMemberManager().requestOrgMembersByTel(key, all, 0, callBack);
    }

    @Override
    public void requestOrgMemberById(Long id, ICallBack<OrgMember> callBack) {
        getOrgMemberManager().requestOrgMemberById(id, callBack);
    }

    @Override
    public void requestAccountIdByOrgMemberId(Long id, ICallBack<OrgMemberAccount> callBack) {
        getOrgMemberManager().requestAccountIdByOrgMemberId(id, callBack);
    }

    @Override
    public void requestAccountDetail(Long id, ICallBack<AccountDetail> callBack) {
        getOrgMemberManager().requestAccountDetail(id, callBack);
    }

    @Override
    public List<OrgDept> getAllOrgDept() {
        return getOrgDeptManager().getAllOrgDept();
    }

    @Override
    public OrgDept getOrgDeptById(long id) {
        return getOrgDeptManager().getOrgDeptById(id);
    }

    @Override
    public List<OrgDept> getOrgDeptsByParentId(long parentId) {
        return getOrgDeptManager().getOrgDeptsByParentId(parentId);
    }

    @Override
    public OrgDept getOrgDeptByOrgCode(String orgCode) {
        return getOrgDeptManager().getOrgDeptByOrgCode(orgCode);
    }

    @Override
    public List<OrgDept> getOrgDeptsByParentOrgCode(String parentOrgCode) {
        return getOrgDeptManager().getOrgDeptsByParentOrgCode(parentOrgCode);
    }

    @Override
    public List<LocalContact> getAllLocalContacts() {
        return getLocalContactManager().getAllLocalContacts();
    }

    @Override
    public LocalContact getLocalContactById(int id) {
        return getLocalContactManager().getLocalContactById(id);
    }

    @Override
    public LocalContact getLocalContactByTel(String tel) {
        return getLocalContactManager().getLocalContactByTel(tel);
    }

    @Override
    public LocalContact getLocalContactByAllTel(String tel) {
        return getLocalContactManager().getLocalContactByAllTel(tel);
    }

    public List<OftenContact> getMeetingOftenContact() {
        return getOftenContactManager().getMeetingOftenContact();
    }

    public void insertOrUpdate(OftenContact.DataType dataType, long localId, String name, String tel, OftenContact.DataFromType fromType) {
        getOftenContactManager().insertOrUpdate(dataType, localId, name, tel, fromType);
    }

    /**
     * Hands the id string to the dispatch member manager unchanged; results arrive through
     * callBack.
     */
    public void getDispMembersByMemberIds(String memIds, ICallBack<DispMember> callBack) {
        getDispMemberManager().getDispMemberByMemIds(memIds, callBack);
    }

    /**
     * Stores the given dispatch members through the dispatch member manager after the usual init
     * and token checks; failures after the checks are printed, not rethrown.
     */
    public void saveDispMemberRemoteData(List<DispMember> dispMemberList) throws Exception {
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        try {
            getDispMemberManager().loadMultipleRemoteData(dispMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the given dispatch members with the same checks and error handling as
     * saveDispMemberRemoteData.
     */
    public void clearnDispMemberRemoteData(List<DispMember> dispMemberList) throws Exception {
        if (retrofitWrapper == null) {
            throw new Exception("ContactManager not initialized");
        }
        if (!retrofitWrapper.hasToken()) {
            throw new Exception("ContactManager can't loadRemoteData without token");
        }
        try {
            getDispMemberManager().clearnMultipleRemoteData(dispMemberList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one locally stored dispatch group by its id string.
     */
    public void clearDispGroupRemoteData(String id) {
        getDispGroupManager().clearSingleRemoteData(id);
    }

    /**
     * Needs init first, because it dereferences retrofitWrapper without checking it.
     */
    public void requestLogin(String account, String password, final ICallBack<String> callBack) {
        ContactApi contactApi = retrofitWrapper.create(ContactApi.class);
        Call<BaseObjectBean<String>> call = contactApi.getTokenBean(account, password);
        call.enqueue(new Callback<BaseObjectBean<String>>() {
            @Override
            public void onResponse(Call<BaseObjectBean<String>> call, Response<BaseObjectBean<String>> response) {
                BaseObjectBean<String> dispTokenBean = response.body();
                // Success requires a body, code 0 and non-null data. A body with another code but
                // a non-empty message goes to onResponseFail with that code and message. A null
                // body, such as from an HTTP error, or a failure with no message goes to onFailure
                // with "response error".
                if (dispTokenBean != null && dispTokenBean.getCode() == 0 && dispTokenBean.getData() != null) {
                    if (callBack != null) {
                        callBack.onResponseSuccess(dispTokenBean.getData());
                    }
                } else {
                    if (dispTokenBean != null && !TextUtils.isEmpty(dispTokenBean.getMessage())) {
                        if (callBack != null) {
                            callBack.onResponseFail(dispTokenBean.getCode(), dispTokenBean.getMessage());
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onFailure(new Throwable("response error"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObjectBean<String>> call, Throwable e) {
                if (callBack != null) {
                    callBack.onFailure(e);
                }
            }
        });
    }

    @Override
    public List<DispGroup> getPocDispGroup() {
        // Uses the userId saved by init to choose the groups.
        return getDispGroupManager().getPocDispGroup((long) userId);
    }

    @Override
    public List<DispGroup> getTempDispGroup() {
        return getDispGroupManager().getTempDispGroup();
    }

    public void updateDispGroupById(long groupId) {
        // Refreshes one dispatch group from the server by its numeric id through the dispatch
        // group manager.
        getDispGroupManager().updateRemoteById(groupId);
    }

    /**
     * Removes several dispatch groups by id through the dispatch group manager.
     */
    public void deleteDispGroupsById(List<Long> ids) {
        getDispGroupManager().deleteByIds(ids);
    }

    @Override
    public void requestAddDispGroup(long centerId, String groupName, int groupType, int groupTopSort, String groupUinfo, int transmitMode, long remoteId, ICallBack<Long> callBack) {
        getDispGroupManager().requestAddDispGroup(centerId, groupName, groupType, groupTopSort, groupUinfo, transmitMode, remoteId, callBack);
    }

    @Override
    public void requestDeleteDispGroup(long groupId, ICallBack<Void> callBack) {
        getDispGroupManager().requestDeleteDispGroup(groupId, callBack);
    }

    @Override
    public void requestAddDispMember(long groupId, long memberId, long remoteId, ICallBack<Integer> callBack) {
        getDispGroupManager().requestAddDispMember(groupId, memberId, remoteId, callBack);
    }

    public void requestAddDispMembers(long remoteId, long groupId, List<Long> memberIds, ICallBack<Void> callBack) {
        getDispGroupManager().requestAddDispMembers(remoteId, groupId, memberIds, callBack);
    }

    @Override
    public void requestDeleteDispMember(long id, ICallBack<Void> callBack) {
        // The numeric member id is converted to a string because the sub-manager takes a String.
        getDispGroupManager().requestDeleteDispMember(String.valueOf(id), callBack);
    }

    @Override
    public void requestAddTempGroup(String centerNo, final String groupName, final long remoteId, final Collection<OrgMember> members, final ICallBack<Long> callBack) {
        getDispGroupManager().requestSearchDispCenter(centerNo, new ICallBack<DispCenter>() {
            @Override
            public void onResponseSuccess(final DispCenter dispCenter) {
                // Uses the found center's id together with the fixed arguments 10, 1, null and 1
                // for the group fields, plus the caller's name and remoteId.
                requestAddDispGroup(dispCenter.getId(), groupName, 10, 1, null, 1, remoteId, new ICallBack<Long>() {
                    @Override
                    public void onResponseSuccess(final Long groupId) {
                        // Collects member ids in iteration order; an empty collection still sends
                        // an empty list to requestAddDispMembers.
                        List<Long> memberIds = new ArrayList<>(members.size());
                        for (OrgMember member : members) {
                            memberIds.add(member.getId());
                        }
                        // Passes the dispatch center id in the remoteId position of
                        // requestAddDispMembers.
                        requestAddDispMembers(dispCenter.getId(), groupId, memberIds, new ICallBack<Void>() {
                            @Override
                            public void onResponseSuccess(Void aVoid) {
                                if (callBack != null) {
                                    callBack.onResponseSuccess(groupId);
                                }
                            }

                            @Override
                            public void onResponseFail(int stateCode, String message) {
                                if (callBack != null) {
                                    callBack.onResponseFail(stateCode, "批量添加临时组成员出错：" + message);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // A transport failure while adding members is turned into
                                // onResponseFail with code -1 and the throwable's message, not
                                // onFailure.
                                if (callBack != null) {
                                    callBack.onResponseFail(-1, t.getMessage());
                                }
                            }
                        });

                    }

                    @Override
                    public void onResponseFail(int stateCode, String message) {
                        if (callBack != null) {
                            callBack.onFailure(new Throwable("创建临时组出错：[" + stateCode + "]" + message));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (callBack != null) {
                            callBack.onFailure(t);
                        }
                    }
                });


            }

            @Override
            public void onResponseFail(int i, String s) {
                if (callBack != null) {
                    callBack.onFailure(new Throwable("搜索调度中心出错：[" + i + "]" + s));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callBack != null) {
                    callBack.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Fetches one dispatch group member by id asynchronously through the dispatch group manager.
     */
    public void requestDispGroupMember(Long id, ICallBack<DispMember> callBack) {
        getDispGroupManager().requestDispGroupMember(id, callBack);
    }

    /**
     * Two-step lookup: find the dispatch center by number, then request its operators by the
     * center's id. Each step's success or failure is passed to the caller unchanged.
     */
    public void requestDispOperators(String centerNo, final ICallBack<List<DispOperator>> callBack) {
        getDispGroupManager().requestSearchDispCenter(centerNo, new ICallBack<DispCenter>() {
            @Override
            public void onResponseSuccess(DispCenter dispCenter) {
                // The operator request starts only after the center lookup succeeds, because it
                // needs the returned center id.
                getDispGroupManager().requestDispOperator(dispCenter.getId(), new ICallBack<List<DispOperator>>() {
                    @Override
                    public void onResponseSuccess(List<DispOperator> dispOperators) {
                        if (callBack != null) {
                            callBack.onResponseSuccess(dispOperators);
                        }
                    }

                    @Override
                    public void onResponseFail(int stateCode, String message) {
                        if (callBack != null) {
                            callBack.onResponseFail(stateCode, message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        if (callBack != null) {
                            callBack.onFailure(exception);
                        }
                    }
                });
            }

            @Override
            public void onResponseFail(int i, String s) {
                if (callBack != null) {
                    callBack.onResponseFail(i, s);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callBack != null) {
                    callBack.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Returns the operators held by the dispatch group manager, without making a network request.
     */
    public List<DispOperator> getDispOperators() {
        return getDispGroupManager().getDispOperators();
    }

}
