/*
 * Turns the user's own trip shares into local group-message records attributed to the logged-in
 * user, one message per share, with the share serialized to JSON as the message body.
 */
package com.dalvadex.shangm.utils;

import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GMsgUtils {

    /**
     * Returns null, not an empty list, when tss is null or empty. The login user is read from the
     * database once and its name, image and uoid are copied onto every message when non-empty;
     * with no stored user those fields stay unset.
     */
    public static List<GMsg> myTsToMsg(List<TripShare> tss) {
        List<GMsg> msgs = null;
        LoginUser user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
        GMsg msg;
        TripShare ts;
        if (tss != null && tss.size() > 0) {
            msgs = new ArrayList<>();
            for (int i = 0; i < tss.size(); i++) {
                msg = new GMsg();
                ts = tss.get(i);
                if (user != null) {
                    if (!StringUtils.isEmpty(user.getNm())) {
                        msg.setNm(user.getNm());
                    }
                    if (!StringUtils.isEmpty(user.getImg())) {
                        msg.setImg(user.getImg());
                    }
                    if (!StringUtils.isEmpty(user.getUoid())) {
                        msg.setOid(user.getUoid());
                    }
                    // isVl defaults to N and becomes Y only when the user's bv is exactly Y.
                    msg.setIsVl("N");
                    if (!StringUtils.isEmpty(user.getBv()) && "Y".equals(user.getBv())) {
                        msg.setIsVl("Y");
                    }
                }


                msg.setTp("10");
                msg.setGno("LOC_MY_TRIPSHARE");
                msg.setGmid(getGmid());
                msg.setBf("N");
                msg.setSt("Y");
                // A null element still yields a message carrying only the fixed fields, so the
                // result has one entry per input element, nulls included.
                if (ts != null) {
                    msg.setMsg(DataGson.getInstance().toJson(ts));
                    if (!StringUtils.isEmpty(ts.getMid())) {
                        msg.setMid(ts.getMid());
                    }
                    msg.setFvr(ts.getFvr());
                    msg.setLts(ts.getLts());
                    msg.setUlts(ts.getUlts());
                    if (!StringUtils.isEmpty(ts.getSid())) {
                        msg.setSid(ts.getSid());
                    }
                }
                msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * Prefixing a random UUID with the same constant used for gno gives each message a distinct
     * id.
     */
    private static String getGmid() {
        return "LOC_MY_TRIPSHARE" + StringUtils.getUUID();
    }
}
