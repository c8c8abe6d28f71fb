/*
 * Mutable holder for one key–value setting row: a nullable Long row id, the id of the user it
 * belongs to, and a property key and value, all as strings. No field is checked or required;
 * UserPropertyDao stores nulls as SQL NULL, and a null id lets the database assign one on insert.
 */
package com.pririvel.dao;

public class UserProperty {

    private Long id;
    private String userId;
    private String propertyKey;
    private String propertyValue;

    public UserProperty() {
    }

    public UserProperty(Long id) {
        this.id = id;
    }

    public UserProperty(Long id, String userId, String propertyKey, String propertyValue) {
        this.id = id;
        this.userId = userId;
        this.propertyKey = propertyKey;
        this.propertyValue = propertyValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

}
