package com.torneren.V3.user.model;

import java.util.List;

/**
 * One page of fans, follows or likers: the users and the cursor for the next page.
 */
public class UserRelationModel {
    private List<UserInfo> list;
    private long min_id;

    public List<UserInfo> getList() { return list; }
    public void setList(List<UserInfo> list) { this.list = list; }
    public long getMin_id() { return min_id; }
    public void setMin_id(long min_id) { this.min_id = min_id; }
}
