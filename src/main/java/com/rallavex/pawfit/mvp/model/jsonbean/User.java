package com.rallavex.pawfit.mvp.model.jsonbean;

import java.util.List;

/**
 * A signed-in user as the server hands it over: the account and password used, the login reply
 * (user and session ids), the user data and the user's pets.
 */
public class User {

    private String account;
    private String password;
    private UserID userID;
    private UserData data;
    private List<PetData> pets;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserID getUserID() {
        return userID;
    }

    public void setUserID(UserID userID) {
        this.userID = userID;
    }

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    public UserData getUserData() {
        return data;
    }

    public List<PetData> getPets() {
        return pets;
    }

    public void setPets(List<PetData> pets) {
        this.pets = pets;
    }
}
