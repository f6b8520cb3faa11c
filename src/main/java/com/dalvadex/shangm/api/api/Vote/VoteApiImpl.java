/*
 * Sends the vote list request through the shared HttpEngine singleton. Parameters go into a string
 * map, the reply is parsed against the raw ApiResponse type, and an IOException becomes a local
 * time-out response instead of being thrown.
 */
package com.dalvadex.shangm.api.api.Vote;

import com.google.gson.reflect.TypeToken;
import com.dalvadex.shangm.api.ApiResponse;
import com.dalvadex.shangm.api.api.Api;
import com.dalvadex.shangm.api.net.HttpEngine;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VoteApiImpl implements VoteApi {

    private HttpEngine httpEngine;

    public VoteApiImpl() {
        this.httpEngine = HttpEngine.getInstance();
    }

    @Override
    public ApiResponse getMyVoteListData(String access_token, int pn) {
        ApiResponse response;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("pn", String.valueOf(pn));
        paramMap.put("access_token", access_token);

        Type type = new TypeToken<ApiResponse>() {
        }.getType();

        try {
            // Only IOException is converted here; any other exception from postHandle reaches the
            // caller. Callers recognise a time-out by error equal to Api.TIME_OUT_EVENT.
            response = (ApiResponse) httpEngine.postHandle(paramMap, type, "/god/vote/199597");
        } catch (IOException e) {
            response = new ApiResponse(Api.TIME_OUT_EVENT, Api.TIME_OUT_EVENT_MSG);
        }
        return response;
    }
}
