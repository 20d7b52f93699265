/*
 * One page of notifications: a success flag and the items. Each item carries the id, title,
 * description, image and created_at as the server sends them.
 */
package com.miratix.rana567.models;

import java.util.List;

public class NotificationsResponse {

    private boolean success;
    private List<NotificationItem> data;

    public boolean isSuccess() { return success; }
    public List<NotificationItem> getData() { return data; }

    public static class NotificationItem {

        private int id;
        private String title;
        private String description;
        private String image;
        /**
         * The field is named after its JSON key, so it needs no annotation. The time stays a
         * String and is never parsed here.
         */
        private String created_at;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getImage() { return image; }
        public String getCreated_at() { return created_at; }
    }
}
