/*
 * Gson model of a notification list response: the success flag, a list of notifications, an unread
 * count and the shared errors. The unread count is parsed but has no getter. Each notification
 * keeps its creation date as a raw string. setCreationDate and setIsReaded are its only mutators,
 * so a parsed entry can have its date string or read flag replaced after parsing.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList = null;
    @SerializedName("NumberofUnreadNotification")
    @Expose
    private Integer numberofUnreadNotification;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    public List<Errors> getErrors() { return errors; }
    public class NotificationList {

        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("Id")
        @Expose
        private Integer id;
        /**
         * Boxed Boolean, so an absent "IsReaded" key leaves this null and getIsReaded hands that
         * null back; unboxing it directly then throws.
         */
        @SerializedName("IsReaded")
        @Expose
        private Boolean isReaded;
        @SerializedName("Message")
        @Expose
        private String message;
        @SerializedName("Subject")
        @Expose
        private String subject;
        @SerializedName("TriggerId")
        @Expose
        private Integer triggerId;
        @SerializedName("TriggerTypeId")
        @Expose
        private Integer triggerTypeId;

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public Integer getId() {
            return id;
        }

        public Boolean getIsReaded() {
            return isReaded;
        }



        public String getMessage() {
            return message;
        }


        public String getSubject() {
            return subject;
        }

        public Integer getTriggerId() {
            return triggerId;
        }


        public Integer getTriggerTypeId() {
            return triggerTypeId;
        }


        /**
         * Accepts null as well, which puts the entry back in the same state as a missing key.
         */
        public void setIsReaded(Boolean isReaded) {
            this.isReaded = isReaded;
        }
    }
}
