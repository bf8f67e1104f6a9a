// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.users.model;

/** A user: login, password and, once known, its id. */
public class QBUser {

    private Integer id;
    private String login;
    private String password;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
