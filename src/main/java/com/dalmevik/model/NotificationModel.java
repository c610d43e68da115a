/*
 * Holds one offer's fields as strings, set only in the constructor. str_notification_id is stored
 * but has no getter.
 */
package com.dalmevik.model;

/**
 * One offer from getPushNotificationsApi.php.
 */
public class NotificationModel {

    private String str_notification_image;
    private String str_created_at;
    private String str_notification_id;
    private String str_title;
    private String str_message;

    /**
     * Five String parameters in field order; a swapped pair still compiles.
     */
    public NotificationModel(String str_notification_image, String str_created_at, String str_notification_id,
                             String str_title, String str_message) {
        this.str_notification_image = str_notification_image;
        this.str_created_at = str_created_at;
        this.str_notification_id = str_notification_id;
        this.str_title = str_title;
        this.str_message = str_message;
    }

    public String getStr_notification_image() {
        return str_notification_image;
    }

    public String getStr_created_at() {
        return str_created_at;
    }

    public String getStr_title() {
        return str_title;
    }

    public String getStr_message() {
        return str_message;
    }
}
