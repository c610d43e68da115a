/*
 * Holds one transfer's fields as the server's strings, with no parsing. There are no setters, so
 * the constructor is the only place the fields are set. transactionId, fromUserId and createdAt
 * are stored but have no getter.
 */
package com.dalmevik.model;

/**
 * One minute transfer from getTransactionHistory.php.
 */
public class HistoryModel {

    private String transactionId;
    private String fromUserId;
    private String toUserId;
    private String minutes;
    private String createdAt;
    private String fromFirstName;
    private String fromLastName;
    private String toFirstName;
    private String toLastName;
    private String expire_date;

    /**
     * The parameters follow the field order. All ten are Strings, so the compiler does not catch
     * two swapped arguments.
     */
    public HistoryModel(String transactionId, String fromUserId, String toUserId, String minutes, String createdAt,
                        String fromFirstName, String fromLastName, String toFirstName, String toLastName,
                        String expire_date) {
        this.transactionId = transactionId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.minutes = minutes;
        this.createdAt = createdAt;
        this.fromFirstName = fromFirstName;
        this.fromLastName = fromLastName;
        this.toFirstName = toFirstName;
        this.toLastName = toLastName;
        this.expire_date = expire_date;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getFromFirstName() {
        return fromFirstName;
    }

    public String getFromLastName() {
        return fromLastName;
    }

    public String getToFirstName() {
        return toFirstName;
    }

    public String getToLastName() {
        return toLastName;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
