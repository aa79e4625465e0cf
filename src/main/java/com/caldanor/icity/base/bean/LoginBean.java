/*
 * A plain data holder with public fields and no logic, grouping the token, customer, corporate,
 * real-name check and government-user parts of a login result along with binding and verification
 * flags. Nothing here converts its data into the user beans; values are read straight from the
 * public fields.
 */
package com.caldanor.icity.base.bean;

public class LoginBean {

    public AccessToken accessToken;
    public CustomerBean customer;
    public boolean isBindingZfb;
    public boolean faceRealNameCheck;
    public boolean isBindingWx;
    public boolean phoneRealNameCheck;
    public CorporateBean corporate;
    public Check check;
    public GovUser govUser;



    public CustomerBean getCustomer() {
        return customer;
    }

    /**
     * Check, CustomerBean, AccessToken and CorporateBean are inner classes, so each instance needs
     * an enclosing LoginBean; GovUser is static and can be created on its own.
     */
    public class Check{
        public String idCard;
        public String custName;

    }


    public class CustomerBean {
        public String mobilePhone;
        public String unionId;
        public int id;
        public boolean isLegalPerson;
        public boolean isGovUser;
        public String imgUrl;
        public String cityAccount;
        public String nickName;


    }

    public class AccessToken{
        public  String accessToken;
        public int deviceId;
        public String scope;

    }
    public static class GovUser {
    public  String govStruId;
    public  String govStruIdStr;
    public  String govUserId;
    public  String govUserRoleIds;
    public  String govUserRoleIdsStr;
    public  String idType;
    public  String position;
    public  String positionStr;
    public  String station;
    public  String stationStr;
    public  String id ;

    }


    public class CorporateBean {
    public String corporateCode;
    public String corporateName;
    public String  corporateType;
    public int custId;
    public String loginName;
    public long createTime;
    public long updateTime;
    public String mobilePhone;
    public String representativeCardNo;
    public String representativeCardType;
    public String representativeName;
    public String representativeNation;
    public String registerType;
    public String isRealName;
    public int id;

    }

}
