/*
 * Declares the Retrofit endpoints for logging in, reading organisation corps, departments and
 * members, and reading or editing dispatch centres, operators, groups and members. Every method
 * returns an unexecuted Call whose relative path is resolved against the Retrofit instance's base
 * URL, and which the caller must execute or enqueue exactly once. All arguments travel as URL
 * query parameters, even on POST requests, and replies are unwrapped from BaseObjectBean,
 * BaseListBean or BasePageBean.
 */
package velvirio.cn.contact.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import velvirio.cn.contact.bean.BaseListBean;
import velvirio.cn.contact.bean.BaseObjectBean;
import velvirio.cn.contact.bean.BasePageBean;
import velvirio.cn.contact.model.AccountDetail;
import velvirio.cn.contact.model.CorpResponseBean;
import velvirio.cn.contact.model.DispCenter;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.DispOperator;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.OrgMemberAccount;

public interface ContactApi {

    /**
     * Username and password are both sent as query parameters, and the reply carries a single
     * String payload.
     */
    @POST("data/system/authManage/loginTo")
    Call<BaseObjectBean<String>> getTokenBean(@Query("accUsername") String userName,
                                              @Query("accPassword") String password);

    @POST("data/contacts/orgCorpManage/listOrgCorpByParent")
    Call<BaseListBean<CorpResponseBean>> getOrgCorpList();

    @POST("data/contacts/orgDeptManage/listOrgDept")
    Call<BaseListBean<OrgDept>> getOrgDepartmentList(@Query("parentId") Integer parentId,
                                                     @Query("orgCode") String orgCode, @Query("deptType") Integer deptType,
                                                     @Query("isActive") Integer isActive, @Query("modifyTimeStart") String modifyTimeStart);

    @POST("data/contacts/orgMemberManage/listOrgMember")
    Call<BaseListBean<OrgMember>> getOrgMemberList(@Query("deptId") Integer deptId,
                                                   @Query("keyword") String keyword, @Query("ids") String ids, @Query("isActive") Integer isActive,
                                                   @Query("modifyTimeStart") String modifyTimeStart);

    /**
     * Returns one page wrapped in BasePageBean rather than a flat list; currentPage and pageSize
     * are boxed, so null leaves them out.
     */
    @POST("data/contacts/orgDeptManage/queryOrgDept")
    Call<BasePageBean<OrgDept>> queryOrgDeptList(@Query("currentPage") Integer currentPage, @Query("pageSize") Integer pageSize);


    @POST("data/contacts/orgMemberManage/queryOrgMember")
    Call<BasePageBean<OrgMember>> queryOrgMemberList(@Query("deptId") Integer deptId, @Query("currentPage") Integer currentPage,
                                                     @Query("pageSize") Integer pageSize);

    /**
     * The id is a primitive int, so it is always sent; requestOrgMemberById below posts to the
     * same path with a nullable Long.
     */
    @POST("data/contacts/orgMemberManage/getOrgMemberDetail")
    Call<BaseObjectBean<OrgMember>> getOrgMemberDetail(@Query("id") int id);


    /**
     * Hits the same path as requestDispGroupById, but with POST and a primitive int id instead of
     * GET and a Long.
     */
    @POST("data/dispatch/dispGroupManage/getDispGroupDetail")
    Call<BaseObjectBean<DispGroup>> getDispGroupDetail(@Query("id") int id);

    @POST("data/dispatch/dispGroupManage/listAccountDispGroup")
    Call<BaseListBean<DispGroup>> getDispGroupList(@Query("centerId") Integer centerId,
                                                   @Query("groupType") String groupType, @Query("modifyTimeStart") String modifyTimeStart);

    /**
     * Same path as requestOrgDeptById, which uses GET and a Long id instead of POST and an int.
     */
    @POST("data/contacts/orgDeptManage/getOrgDeptDetail")
    Call<BaseObjectBean<OrgDept>> getOrgDeptDetail(@Query("id") int id);


    @POST("data/dispatch/dispMemberManage/getDispMemberDetail")
    Call<BaseObjectBean<DispMember>> getDispMemberDetail(@Query("id") Integer id);

    /**
     * A null id drops the parameter, so the request is sent with no id at all.
     */
    @POST("data/system/accountManage/getAccountDetail")
    Call<BaseObjectBean<AccountDetail>> requestAccountDetail(@Query("id") Long id);

    @POST("data/contacts/orgMemberManage/findAccountByOrgMemberId")
    Call<BaseObjectBean<OrgMemberAccount>> requestAccountByOrgMemberId(@Query("orgMemberId") Long orgMemberId);


    /**
     * All three filters are boxed, so each one is omitted from the query when it is null.
     */
    @POST("data/contacts/orgMemberManage/findOrgMemberByTel")
    Call<BaseListBean<OrgMember>> requestOrgMembersByTel(@Query("tel") String tel,
                                                         @Query("all") Boolean all, @Query("type") Integer type);

    @POST("data/dispatch/dispCenterManage/listDispCenter")
    Call<BaseListBean<DispCenter>> requestSearchDispCenter(@Query("centerTel") String centerTel);

    /**
     * centerId is a primitive long, so it is always sent and cannot be left out.
     */
    @POST("data/dispatch/dispOperManage/listDispOper")
    Call<BaseListBean<DispOperator>> requestDispOperator(@Query("centerId") long centerId);

    /**
     * Each id is boxed, so a null groupId or centerId is dropped and only the other filter is
     * sent.
     */
    @POST("data/dispatch/dispMemberManage/listDispMember")
    Call<BaseListBean<DispMember>> requestDispGroupMembers(@Query("groupId") Long groupId, @Query("centerId") Long centerId);

    /**
     * Shares its path with getDispGroupDetail, but uses GET with a Long id.
     */
    @GET("data/dispatch/dispGroupManage/getDispGroupDetail")
    Call<BaseObjectBean<DispGroup>> requestDispGroupById( @Query("id") Long id);

    /**
     * 查询调度成员详情
     */
    @GET("data/dispatch/dispMemberManage/getDispMemberDetail")
    Call<BaseObjectBean<DispMember>> requestDispGroupMember(@Query("id") Long id);

    @GET("data/contacts/orgDeptManage/getOrgDeptDetail")
    Call<BaseObjectBean<OrgDept>> requestOrgDeptById(@Query("id") Long id);

    @POST("data/contacts/orgMemberManage/getOrgMemberDetail")
    Call<BaseObjectBean<OrgMember>> requestOrgMemberById(@Query("id") Long id);

    /**
     * Every parameter except groupName and groupNo is primitive and always sent; the reply payload
     * is a Long.
     */
    @POST("data/dispatch/dispGroupManage/saveDispGroup")
    Call<BaseObjectBean<Long>> requestAddDispGroup(@Query("centerId") long centerId,
                                                   @Query("groupName") String groupName, @Query("groupLevel") int groupLevel,
                                                   @Query("groupType") int groupType, @Query("groupNo") String groupNo,
                                                   @Query("autGourpNo") int autGourpNo, @Query("accId") long accId);

    /**
     * All three ids are primitive longs, and the reply payload is typed as Integer.
     */
    @POST("data/dispatch/dispMemberManage/saveDispMember")
    Call<BaseObjectBean<Integer>> requestAddDispMember(@Query("centerId") long centerId,
                                                       @Query("groupId") long groupId, @Query("orgMemId") long orgMemId);

    /**
     * Member ids are passed as one String in memIds, and the raw BaseObjectBean leaves the payload
     * untyped, so callers must cast it themselves.
     */
    @POST("data/dispatch/dispMemberManage/saveMultiDispMember")
    Call<BaseObjectBean> requestAddDispMembers(@Query("centerId") long centerId,
                                               @Query("groupId") long groupId, @Query("memIds") String memIds);

    /**
     * Although the parameter is named ids, this takes a single long; the Void payload means only
     * the wrapper's status fields carry information.
     */
    @POST("data/dispatch/dispGroupManage/deleteDispGroup")
    Call<BaseObjectBean<Void>> requestDeleteDispGroup(@Query("ids") long ids);

    /**
     * Here ids is a String rather than a number, so the caller decides how to format it.
     */
    @POST("data/dispatch/dispMemberManage/deleteDispMember")
    Call<BaseObjectBean<Void>> requestDeleteDispMember(@Query("ids") String id);
}
