/*
 * Declares the contact-book facade used by callers. init receives the server address, user token,
 * org ID and user ID. The load methods sync departments, members and dispatch groups from the
 * server, and the get methods answer synchronously from local data. The request methods ask the
 * server directly and hand results to an ICallBack. It also exposes the three concrete entity
 * managers, and shutdown closes the facade.
 */
package velvirio.cn.contact.manager;

import java.util.Collection;
import java.util.List;

import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.DispGroupManagerImpl;
import velvirio.cn.contact.manager.impl.OrgDeptManagerImpl;
import velvirio.cn.contact.manager.impl.OrgMemberManagerImpl;
import velvirio.cn.contact.model.AccountDetail;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.OrgMemberAccount;

/**
 * 获取调度通讯录接口
 */
public interface IContactManager {

    /**
     * 初始化
     * @param serverUrl 服务器地址
     * @param usedToken 网络服务器的用户token
     * @param orgId 单位ID
     * @param userId 用户ID
     */
    public void init(String serverUrl, String usedToken, int orgId, int userId) throws Exception;

    /**
     * 加载本地数据
     */
    public void loadLocalData();

    /**
     * 加载远程数据
     */
    public void loadRemoteData() throws Exception;

    /**
     * MC部门数据同步
     * @throws Exception
     */
    public void loadOrgDeptRemoteData(int refresh) throws Exception;

    /**
     * MC用户数据同步
     * @throws Exception
     */
    public void loadOrgMemberRemoteData(int refresh) throws Exception;

    /**
     * 中调群组数据同步
     * @throws Exception
     */
    public void loadDispGroupRemoteData(int refresh) throws Exception;

    /**
     * 清空本地数据
     */
    public void clearLocalData();

    /**
     * 获取 Local Contact
     *
     * @param id
     * @return 本地通讯录
     */
    public LocalContact getLocalContactById(int id);

    /** 获取 Local Contact */
    public LocalContact getLocalContactByAllTel(String tel);

    /** 获取 Local Contact */
    public LocalContact getLocalContactByTel(String tel);

    /**
     * 获取本地组织架构部门
     *
     * @param id
     * @return 本地组织架构部门
     */
    public OrgDept getOrgDeptById(long id);

    /** 获取本地组织架构部门 */
    public OrgDept getOrgDeptByOrgCode(String orgCode);

    /** 获取所有本地组织架构部门 */
    public List<OrgDept> getAllOrgDept();

    /** 按ID获取本地组织架构成员 */
    public OrgMember getOrgMemberById(long id);

    /** 按电话获取本地组织架构成员 */
    public OrgMember getOrgMemberByTel(String tel);

    /** 按手机号获取本地组织架构成员 */
    public OrgMember getOrgMemberByMobile(String mobile);

    /** 按所有号码获取本地组织架构成员 */
    public OrgMember getOrgMemberByAllTel(String tel);

    /** 按ID获取本地调度组 */
    public DispGroup getDispGroupById(long id);

    /** 按号码获取本地调度组 */
    public DispGroup getDispGroupByTel(String tel);

    /** 按类型获取本地调度组 */
    public List<DispGroup> getDispGroupByType(Integer groupType);

    /** 获取所有本地调度组 */
    public List<DispGroup> getAllDispGroup();

    /**
     * 获取所有本地通讯录
     */
    public List<LocalContact> getAllLocalContacts();

    /** 获取所有本地组织架构成员 */
    public List<OrgMember> getAllOrgMembers();

    /**
     * 获取指定父部门下的组织架构部门
     *
     * @param parentId 父部门ID
     * @return 指定父部门下的组织架构部门
     */
    public List<OrgDept> getOrgDeptsByParentId(long parentId);


    /**
     * 获取指定部门下的组织架构成员
     *
     * @param deptId 部门ID
     * @return 指定部门下的组织架构成员
     */
    public List<OrgMember> getOrgMembersByDeptId(long deptId);

    /**
     * 获取指定父部门下的组织架构部门
     *
     * @param orgCode 父部门编码
     * @return 指定父部门下的组织架构部门
     */
    public List<OrgDept> getOrgDeptsByParentOrgCode(String orgCode);

    /** 获取指定部门下的组织架构成员 */
    public List<OrgMember> getOrgMembersByParentOrgCode(String orgCode);

    /** dispGroup manager */
    public DispGroupManagerImpl getDispGroupManager();

    /**
     * Returns the concrete OrgDeptManagerImpl rather than an interface, so callers depend on that
     * class directly.
     */
    public OrgDeptManagerImpl getOrgDeptManager();

    /**
     * Same as above, for org members.
     */
    public OrgMemberManagerImpl getOrgMemberManager();

    /**
     * Both this and getTempDispGroup return lists of DispGroup with no filter argument, unlike
     * getDispGroupByType.
     */
    public List<DispGroup> getPocDispGroup();

    public List<DispGroup> getTempDispGroup();

    /** 关闭 */
    public void shutdown();

    /**
     * Asynchronous counterpart of getOrgMemberById: the member arrives through the callback
     * instead of being returned, and the ID is a boxed Long.
     */
    void requestOrgMemberById(Long userId, ICallBack<OrgMember> callback);

    /**
     * exact is passed as a boxed Boolean; the callback receives a List rather than the single
     * member that getOrgMemberByTel returns.
     */
    void requestOrgMembersByTel(String tel, Boolean exact, ICallBack<List<OrgMember>> callback);

    /**
     * Both IDs are boxed Longs; the members come back as a List of DispMember.
     */
    void requestDispGroupMembers(Long groupId, Long msgMaxId, ICallBack<List<DispMember>> callback);

    /**
     * Takes the group's settings as separate arguments and delivers a Long to the callback.
     */
    void requestAddDispGroup(long id, String name, int orgId, int type, String icon, int remainingTime, long interval, ICallBack<Long> callBack);

    /**
     * Members are passed as a Collection of OrgMember together with the creator's ID; the callback
     * also receives a Long.
     */
    void requestAddTempGroup(String name, String remark, long creatorId, Collection<OrgMember> values, ICallBack<Long> callBack);

    /**
     * Void callbacks carry no result value.
     */
    void requestDeleteDispGroup(long grpId, ICallBack<Void> callBack);

    void requestDeleteDispMember(long id, ICallBack<Void> callBack);

    /**
     * Maps an org member ID to an OrgMemberAccount; requestAccountDetail takes an account ID and
     * yields an AccountDetail.
     */
    void requestAccountIdByOrgMemberId(Long userId, ICallBack<OrgMemberAccount> requestAccount);

    void requestAccountDetail(Long accountIds, ICallBack<AccountDetail> requestAccountDetail);

    /**
     * Takes the group, account and org member IDs together; the callback receives an Integer.
     */
    void requestAddDispMember(long dispGroupId, long accountId, long orgMemberId, ICallBack<Integer> callBack);
}
