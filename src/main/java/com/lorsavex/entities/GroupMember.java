/*
 * A read-only holder for one chat group: every field is set once in the constructor and exposed
 * only through a getter, with no setters. Its fields and constructor arguments match
 * GroupMemberDB's one for one and in the same order. That is the form in which the group cache
 * stores a group.
 */
package com.lorsavex.entities;

import java.util.ArrayList;

/**
 * A chat group as the web service sends it: its id, title, image, the id of the user who made it
 * (invited_by) and its members.
 */
public class GroupMember {

    private String id;
    private String group_id;
    private String user_id;
    private String status;
    private String created_at;
    private String modified_at;
    private String invited_by;
    private ArrayList<User> users;
    private String title;
    private String since;
    private String groupImg;

    public GroupMember(String id, String group_id, String user_id, String status, String created_at, String modified_at, String invited_by, ArrayList<User> users, String title, String since, String groupImg) {
        this.id = id;
        this.group_id = group_id;
        this.user_id = user_id;
        this.status = status;
        this.created_at = created_at;
        this.modified_at = modified_at;
        this.invited_by = invited_by;
        // The list reference is stored as given, so later changes by the caller show through
        // getUsers.
        this.users = users;
        this.title = title;
        this.since = since;
        this.groupImg = groupImg;
    }

    public String getId() {
        return id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getModified_at() {
        return modified_at;
    }

    public String getInvited_by() {
        return invited_by;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public String getTitle() {
        return title;
    }

    public String getSince() {
        return since;
    }

    public String getGroupImg() {
        return groupImg;
    }
}
