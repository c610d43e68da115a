/*
 * Holds a recipient's user name and creation time as given; only the name has a getter.
 */
package com.dalmevik.model;

/**
 * One recent transfer recipient from getRecentUserNameList.php.
 */
public class RecentModel {

    private String user_name;
    private String created_at;

    public RecentModel(String user_name, String created_at) {
        this.user_name = user_name;
        this.created_at = created_at;
    }

    public String getUser_name() {
        return user_name;
    }
}
