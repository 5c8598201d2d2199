package com.rallavex.pawfit.mvp.model.source.user;

import com.rallavex.pawfit.mvp.model.room.record.UserRecord;

/**
 * Holds the user of the current session: set once the user is logged in or read back from
 * the local database, cleared (set to null) when nobody is logged in.
 */
public final class AppUser {

    private static volatile UserRecord currentUser;

    private AppUser() {
    }

    public static UserRecord currentUser() {
        return currentUser;
    }

    public static UserRecord getUser() {
        return currentUser;
    }

    public static UserRecord getCurrentUser() {
        return currentUser;
    }

    public static UserRecord getInstance() {
        return currentUser;
    }

    public static UserRecord current() {
        return currentUser;
    }

    public static UserRecord getCurrent() {
        return currentUser;
    }

    public static UserRecord getUserRecord() {
        return currentUser;
    }

    public static UserRecord currentUserRecord() {
        return currentUser;
    }

    public static UserRecord currentRecord() {
        return currentUser;
    }

    /** The current user, or null when nobody is logged in. */
    public static UserRecord ifLogin() {
        return currentUser;
    }

    public static boolean isLogin() {
        return currentUser != null;
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static void setCurrentUser(UserRecord user) {
        currentUser = user;
    }

    public static void setUser(UserRecord user) {
        currentUser = user;
    }

    public static void update(UserRecord user) {
        currentUser = user;
    }
}
