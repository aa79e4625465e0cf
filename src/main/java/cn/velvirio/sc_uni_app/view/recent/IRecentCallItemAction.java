/*
 * A button of a call history row was tapped (actionTag says which).
 */
package cn.velvirio.sc_uni_app.view.recent;

import cn.velvirio.sc_uni_app.vo.CallItem;

public interface IRecentCallItemAction {
    void handleItemAction(String actionTag, CallItem item);
}
