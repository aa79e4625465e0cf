/*
 * Declares the per-entity contract, generic in the model type T, for loading data from the local
 * store and the server, clearing it, and applying updates or additions either silently or
 * alongside sendEvent, which takes an action name and optional data.
 */
package velvirio.cn.contact.manager;

import java.util.Collection;
import java.util.List;

/**
 * 联系人业务处理基类
 */
public interface IBaseContactServer<T> {

    /** 加载本地数据 */
    void loadLocalData();

    /** 加载远程数据 */
    void loadRemoteData();

    /**
     * 加载在此时间点之后的数据
     * @param time 时间
     */
    void loadRemoteChangeByTime(String time);

    /**
     * 远程加载指定ID的数据
     * @param id ID
     */
    void updateRemoteById(long id);

    /**
     * 加载远程的指定数据
     * @param id id
     */
    void loadSingleRemoteData(int id);

    /**
     * Takes the member ID as a String, whereas the single-item load and update methods take
     * numeric IDs.
     */
    void clearSingleRemoteData(String selfOrgMemberId);

    /** 清空本地数据 */
    void clearLocalData();

    /**
     * 静默更新列表数据
     * @param list 数据列表
     */
    void batchUpdateSilence(Collection<T> list);

    /**
     * 静默更新数据
     * @param data 更新数据
     */
    void updateSilence(T data);

    /**
     * 批量新增静默数据
     * @param lstData 数据列表
     */
    void batchAddSilence(Collection<T> lstData);

    /**
     * 新增静默数据
     * @param data 数据
     */
    void addSilence(T data);

    /**
     * 发送事件
     * @param actionName 事件名称
     * @param data 数据
     */
    void sendEvent(String actionName, T data);

    /**
     * 发送事件
     * @param actionName 事件名称
     */
    void sendEvent(String actionName);

    void recycle();

    /** 按IDs批量取值 */
    List<T> getListByIds(String idPrefix);

}
