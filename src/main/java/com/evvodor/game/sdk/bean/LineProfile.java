package com.evvodor.game.sdk.bean;

import com.evvodor.game.sdk.ApiConstants;

import org.json.JSONObject;

/**
 * The Gump account that the server gives for a LINE login.
 */
public class LineProfile {

    public String userId;
    public String nickName;
    public String sessionKey;

    /**
     * Null unless the response carries the success code.
     */
    public static LineProfile fromJson(JSONObject response) {
        if (response == null || response.optInt(ApiConstants.ParamKeys.code) != ApiConstants.ResultCode.SUCCESS) {
            return null;
        }
        LineProfile profile = new LineProfile();
        profile.userId = response.optString("userId");
        profile.nickName = response.optString("nick");
        profile.sessionKey = response.optString(ApiConstants.ParamKeys.sessionKey);
        return profile;
    }
}
