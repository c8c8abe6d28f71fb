/*
 * Mutable holder for one row of the predefined-user table: a nullable Long id plus icon and
 * nickname strings. A null id makes UserPredefinedDao bind NULL for the key on insert, so SQLite
 * assigns one, which is then written back through setId.
 */
package com.pririvel.dao;

public class UserPredefined {

    private Long id;
    private String userIcon;
    private String nickname;

    public UserPredefined() {
    }

    public UserPredefined(Long id) {
        this.id = id;
    }

    public UserPredefined(Long id, String userIcon, String nickname) {
        this.id = id;
        this.userIcon = userIcon;
        this.nickname = nickname;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
