/*
 * Holds one credit usage row as nine strings set only in the constructor, with no parsing. The
 * amount, creation time, action and the two is_ flags have getters. The user, owner, owner type
 * and id are stored without one.
 */
package com.dalmevik.model;

/**
 * One credit usage row from getUserDetail.php.
 */
public class StaticsModel {

    private String str_user_id;
    private String str_credit_amt;
    private String str_created_at;
    private String str_owner_id;
    private String str_action;
    private String str_owner_type;
    private String str_id;
    private String is_unlimited;
    private String is_loyalty;

    /**
     * Nine String parameters in field order; the compiler cannot catch two that are swapped.
     */
    public StaticsModel(String str_user_id, String str_credit_amt, String str_created_at, String str_owner_id,
                        String str_action, String str_owner_type, String str_id, String is_unlimited,
                        String is_loyalty) {
        this.str_user_id = str_user_id;
        this.str_credit_amt = str_credit_amt;
        this.str_created_at = str_created_at;
        this.str_owner_id = str_owner_id;
        this.str_action = str_action;
        this.str_owner_type = str_owner_type;
        this.str_id = str_id;
        this.is_unlimited = is_unlimited;
        this.is_loyalty = is_loyalty;
    }

    public String getStr_credit_amt() {
        return str_credit_amt;
    }

    public String getStr_created_at() {
        return str_created_at;
    }

    public String getStr_action() {
        return str_action;
    }

    public String getIs_unlimited() {
        return is_unlimited;
    }

    public String getIs_loyalty() {
        return is_loyalty;
    }
}
