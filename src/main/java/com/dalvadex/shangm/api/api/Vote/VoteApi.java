/*
 * Contract for fetching the member's vote list by access token and pn.
 */
package com.dalvadex.shangm.api.api.Vote;

import com.dalvadex.shangm.api.ApiResponse;

public interface VoteApi {
    /**
     * 获取会员投票列表信息
     */
    ApiResponse getMyVoteListData(String access_token, int pn);
}
