/*
 * Content for a welcome popup: title, body, image URL and button label. Content, image_url and
 * button_text have setters, so they can be replaced after parsing. Title has no setter, so it
 * keeps the value it was parsed or built with.
 */
package com.miratix.rana567.models;

public class WelcomePopup {

    private String title;
    private String content;
    private String image_url;
    private String button_text;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getImage_url() { return image_url; }
    public String getButton_text() { return button_text; }

    public void setContent(String content) { this.content = content; }
    public void setImage_url(String image_url) { this.image_url = image_url; }
    public void setButton_text(String button_text) { this.button_text = button_text; }
}
