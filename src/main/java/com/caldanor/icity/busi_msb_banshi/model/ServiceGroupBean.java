/*
 * Named top-level group that wraps a list of ServiceBean categories; serializable like them.
 */
package com.caldanor.icity.busi_msb_banshi.model;

import java.io.Serializable;
import java.util.List;

public class ServiceGroupBean implements Serializable {

    public String name;
    public List<ServiceBean> lowerList;
}
