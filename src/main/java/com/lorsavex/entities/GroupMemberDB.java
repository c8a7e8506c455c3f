/*
 * An ORMLite entity for the group_data table. When reading a row, ORMLite creates the object with
 * the no-argument constructor and fills the annotated fields by reflection. App code uses the
 * eleven-argument constructor, which matches GroupMember's in order. Values are never changed
 * after construction, because the class has getters only.
 */
package com.lorsavex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * The cached copy of a GroupMember in the group table, keyed by the group's server id; the members
 * are stored serialized in one column.
 */
@DatabaseTable(tableName = "group_data")
public class GroupMemberDB {

    /**
     * The primary key is supplied by the caller rather than generated, so every row needs a
     * non-null id, unique within the table.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String group_id;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String status;
    @DatabaseField
    private String created_at;
    @DatabaseField
    private String modified_at;
    @DatabaseField
    private String invited_by;
    /**
     * SERIALIZABLE writes the whole list as Java-serialized bytes in one column. This works only
     * because User implements Serializable. The members cannot be queried column by column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<User> users;
    @DatabaseField
    private String title;
    @DatabaseField
    private String since;
    @DatabaseField
    private String groupImg;

    /**
     * ORMLite uses this no-argument constructor to create objects when it reads rows.
     */
    GroupMemberDB() {
    }

    public GroupMemberDB(String id, String group_id, String user_id, String status, String created_at, String modified_at, String invited_by, ArrayList<User> users, String title, String since, String groupImg) {
        this.id = id;
        this.group_id = group_id;
        this.user_id = user_id;
        this.status = status;
        this.created_at = created_at;
        this.modified_at = modified_at;
        this.invited_by = invited_by;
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
