package com.caldanor.comp_user_center.address.contract;

import com.caldanor.comp_user_center.address.bean.AddressBean;

import io.reactivex.Observable;

/**
 * 收货地址：列表、新增/编辑、删除
 */
public interface AddressContract {
    interface DataSource {
        Observable<String> addOrEditAddress(AddressBean addressBean);

        Observable<String> getAddressList();

        Observable<String> deleteAddress(int id);
    }
}
