package com.torneren.V3.user.model;

import com.torneren.V3.social.model.Social;

import java.util.List;

/**
 * One page of /mix/collect_list: the posts and the cursor for the next page.
 */
public class CollectModel {
    private List<Social> list;
    private long max_id;

    public List<Social> getList() { return list; }
    public void setList(List<Social> list) { this.list = list; }
    public long getMax_id() { return max_id; }
    public void setMax_id(long max_id) { this.max_id = max_id; }
}
