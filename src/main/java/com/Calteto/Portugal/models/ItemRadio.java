/*
 * One station's data, read through getters. The one-argument constructor fills only the id and
 * leaves the rest null, and the URL is the only field with a setter. Being Serializable lets a
 * station be put in a Bundle or an Intent extra.
 */
package com.Calteto.Portugal.models;

import java.io.Serializable;

/**
 * One station. The field names are the web API's JSON keys, so Gson fills it directly.
 */
public class ItemRadio implements Serializable {

    private String radio_id;
    private String radio_name;
    private String radio_image;
    private String radio_url;
    private String category_name;
    /**
     * No constructor or setter here assigns duration, so it stays null unless it is filled during
     * parsing.
     */
    private String duration;

    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getDuration() {
        return duration;
    }
}
