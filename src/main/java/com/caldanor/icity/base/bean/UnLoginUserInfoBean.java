/*
 * Represents the logged-out user, the starting state of the user bean chain. It can be made empty,
 * from JSON, or from any other user bean on logout, in which case it keeps custId and the
 * superclass data. login then builds a LoginUserInfoBean carrying the given account fields.
 */
package com.caldanor.icity.base.bean;

import org.json.JSONObject;

/**
 * 用户数据，用户信息，未登录用户信息
 */
public class UnLoginUserInfoBean extends UserInfoBean {


    UnLoginUserInfoBean(JSONObject data) {
        super(data);
    }

    public UnLoginUserInfoBean(UserInfoBean userInfoBean) {
        // Runs after super(userInfoBean), so these values replace anything set there: userType 2,
        // personType 0 and not verified. custId comes from getCustId, so a logged-out bean keeps
        // the last customer id.
        super(userInfoBean);
        userType = 2;
        personType = 0;
        isAuthenticate = false;
        custId = userInfoBean.getCustId();
    }

    UnLoginUserInfoBean() {
        isAuthenticate = false;
        isUserHaveLocation = false;
    }


    /**
     * 未登录用户执行登录操作，返回携带用户信息的对象
     * @param phoneNumber 用户手机号码
     * @param custId 用户ID
     * @param unionId 用户在全市联合注册的ID
     */
    LoginUserInfoBean login(String phoneNumber, int personType, int custId, String unionId,
                              boolean isBindingWx,boolean  isBindingZfb) {

        // The new bean starts as userType 1 and not verified; personType is assigned only after
        // construction, so the constructor itself never branches on it.
        LoginUserInfoBean mLoginUserBean = new LoginUserInfoBean(this);
        mLoginUserBean.phoneNum = phoneNumber;
        mLoginUserBean.custId = custId;
        mLoginUserBean.personType = personType;
        mLoginUserBean.unionId = unionId;
        mLoginUserBean.isBindingWx=isBindingWx;
        mLoginUserBean.isBindingZfb=isBindingZfb;

     return mLoginUserBean;
    }

    LoginUserInfoBean login(String phoneNumber, int personType, int custId, String unionId,
                            boolean isBindingWx,boolean  isBindingZfb,
                            String corporateCode,
                            String corporateName,
                            String representativeCardNo,
                            String representativeName) {

        // Corporate fields are set whatever personType is, but LoginUserInfoBean writes them to
        // JSON or a Parcel only when personType is 1.
        LoginUserInfoBean mLoginUserBean = new LoginUserInfoBean(this);
        mLoginUserBean.phoneNum = phoneNumber;
        mLoginUserBean.custId = custId;
        mLoginUserBean.personType = personType;
        mLoginUserBean.unionId = unionId;
        mLoginUserBean.isBindingWx=isBindingWx;
        mLoginUserBean.isBindingZfb=isBindingZfb;
        mLoginUserBean.corporateCode = corporateCode ;
        mLoginUserBean.corporateName = corporateName ;
        mLoginUserBean.representativeCardNo = representativeCardNo ;
        mLoginUserBean.representativeName= representativeName ;
        return mLoginUserBean;
    }



    @Override
    public String toString() {
        // Prints the shared fields directly instead of calling super.toString().
        return "UserInfoBean{" +
                "userType=" + userType +
                "personType=" + personType +
                ", isAuthenticate=" + isAuthenticate +
                ", isLoginTypeChange=" + isLoginTypeChange +
                ", version='" + version + '\'' +
                ", userLocationBean=" + userLocationBean +
                ", realLocationBean=" + realLocationBean +
                ", isUserHaveLocation=" + isUserHaveLocation +
                ", custId=" + custId +
                '}';
    }
}
