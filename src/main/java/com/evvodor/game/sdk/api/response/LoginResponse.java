/*
 * Parses the body of a sign-in answer into a LoginResponse. ApiClient maps each sign-in body
 * through fromJson, and PassportManager reads the getters. The fields are set only in fromJson, so
 * an instance does not change after parsing.
 */
package com.evvodor.game.sdk.api.response;

import com.evvodor.game.sdk.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a sign-in: its code and message, and on success the account.
 */
public class LoginResponse {

    private int code;
    private String message;
    private String userId;
    private String nick;
    private String sessionKey;

    public static LoginResponse fromJson(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        LoginResponse response = new LoginResponse();
        // getInt throws JSONException when the code is missing or not a number, so such a body
        // fails the whole parse; the other fields use optString, which gives "" when a key is
        // absent.
        response.code = json.getInt(ApiConstants.ParamKeys.code);
        response.message = json.optString(ApiConstants.ParamKeys.message);
        response.userId = json.optString(ApiConstants.ParamKeys.userId);
        response.nick = json.optString("nick");
        response.sessionKey = json.optString(ApiConstants.ParamKeys.sessionKey);
        return response;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String toString() {
        // Leaves out the nick and the session key.
        return "LoginResponse{code=" + code + ", msg=" + message + ", userId=" + userId + "}";
    }
}
