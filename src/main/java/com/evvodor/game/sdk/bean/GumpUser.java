package com.evvodor.game.sdk.bean;

import com.evvodor.game.sdk.passport.GumpSessionKey;

/**
 * The signed-in account handed to the game: its account type (GumpPreference's ACCOUNT_TYPE_*
 * or the third-party type), uid and session.
 */
public class GumpUser {

    private int accountType;
    private String uid;
    private GumpSessionKey sessionKey;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public GumpSessionKey getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(GumpSessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }
}
