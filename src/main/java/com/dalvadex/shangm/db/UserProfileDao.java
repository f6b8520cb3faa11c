/*
 * Persists the signed-in user's profile and photo album in a local xUtils database, built around
 * one stored LoginUser row. saveLoginUserInfo merges the incoming user into the stored row through
 * matchLoginData, replaces the table contents with the result and rewrites the album when images
 * are supplied. getLoginUserInfo reads the row back and reattaches the album in rankId order.
 * Single-field setters patch bv, zb, bs or mp on every LoginUser row, and deleteLoginInfo empties
 * the login, album and user tables. Database failures are logged and swallowed rather than thrown.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.pesonIntr.PersonIntr;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 登录信息
 */
public class UserProfileDao {
    /**
     * 保存登录信息
     */
    public static LoginUser saveLoginUserInfo(DbManager db, LoginUser mLoginUser) {
        LoginUser dbLoginUser = mLoginUser;
        try {
            // The merge must run before the delete below, because it reads the stored row that the
            // delete removes.
            dbLoginUser = matchLoginData(db, mLoginUser);
            // Clears every LoginUser row so that after the save the table holds only the merged
            // user.
            db.delete(LoginUser.class);
            // Empty bv, bs and zb flags are stored as "N", so readers always find a value after a
            // successful save.
            if (StringUtils.isEmpty(dbLoginUser.getBv())) {
                dbLoginUser.setBv("N");
            }

            if (StringUtils.isEmpty(dbLoginUser.getBs())) {
                dbLoginUser.setBs("N");
            }

            if (StringUtils.isEmpty(dbLoginUser.getZb())) {
                dbLoginUser.setZb("N");
            }

            db.save(dbLoginUser);
            // The album is rewritten only when the incoming user carries images; a null or empty
            // list leaves the stored images as they are.
            if (mLoginUser.getImgs() != null && mLoginUser.getImgs().size() > 0) {
                savePersonImg(db, mLoginUser.getImgs(), true);
            }

        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
            // On failure the caller gets the unmerged input back; if the error came after the
            // delete, the table may now hold no user row.
            dbLoginUser = mLoginUser;
        }
        return dbLoginUser;
    }

    /**
     * 匹配登录的数据
     */
    private static LoginUser matchLoginData(DbManager db, LoginUser newItem) {
        // Starts from newItem, which is returned unchanged when no stored row exists or the lookup
        // fails. Otherwise the stored row takes each non-empty field of newItem and keeps its own
        // value for empty ones. Example: stored nm "A", incoming nm empty and mp "1" gives nm "A"
        // and mp "1".
        LoginUser loginUser = newItem;
        try {
            LoginUser temp = db.findFirst(LoginUser.class);
            // A stored row without a uoid counts as absent, so the incoming user replaces it
            // wholesale.
            if (temp != null && !StringUtils.isEmpty(temp.getUoid())) {
                if (!StringUtils.isEmpty(newItem.getImg())) {
                    temp.setImg(newItem.getImg());
                }
                if (!StringUtils.isEmpty(newItem.getNm())) {
                    temp.setNm(newItem.getNm());
                }
                if (!StringUtils.isEmpty(newItem.getMp())) {
                    temp.setMp(newItem.getMp());
                }
                if (!StringUtils.isEmpty(newItem.getUoid())) {
                    temp.setUoid(newItem.getUoid());
                }
                if (!StringUtils.isEmpty(newItem.getBno())) {
                    temp.setBno(newItem.getBno());
                }
                if (!StringUtils.isEmpty(newItem.getWurl())) {
                    temp.setWurl(newItem.getWurl());
                }
                if (!StringUtils.isEmpty(newItem.getHurl())) {
                    temp.setHurl(newItem.getHurl());
                }
                if (!StringUtils.isEmpty(newItem.getBv())) {
                    temp.setBv(newItem.getBv());
                }
                if (!StringUtils.isEmpty(newItem.getSx())) {
                    temp.setSx(newItem.getSx());
                }
                if (!StringUtils.isEmpty(newItem.getIntr())) {
                    temp.setIntr(newItem.getIntr());
                }
                if (!StringUtils.isEmpty(newItem.getUt())) {
                    temp.setUt(newItem.getUt());
                }
                if (!StringUtils.isEmpty(newItem.getBs())) {
                    temp.setBs(newItem.getBs());
                }
                if (!StringUtils.isEmpty(newItem.getOurl())) {
                    temp.setOurl(newItem.getOurl());
                }
                if (!StringUtils.isEmpty(newItem.getProdurl())) {
                    temp.setProdurl(newItem.getProdurl());
                }
                if (!StringUtils.isEmpty(newItem.getInfoOpenStatus())) {
                    temp.setInfoOpenStatus(newItem.getInfoOpenStatus());
                }

                if (!StringUtils.isEmpty(newItem.getBkImg())) {
                    temp.setBkImg(newItem.getBkImg());
                }

                if (!StringUtils.isEmpty(newItem.getZb())) {
                    temp.setZb(newItem.getZb());
                }

                if (!StringUtils.isEmpty(newItem.getIsSilent())) {
                    temp.setIsSilent(newItem.getIsSilent());
                }

                // Unlike the other fields, an empty incoming em does not keep the stored value but
                // resets it to "N".
                if (!StringUtils.isEmpty(newItem.getEm())) {
                    temp.setEm(newItem.getEm());
                } else {
                    temp.setEm("N");
                }
                // The assignment comes after all setters, so an exception midway still returns
                // newItem rather than a half-merged row.
                loginUser = temp;
            }
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
        return loginUser;
    }

    /**
     * 获取登录信息
     */
    public static LoginUser getLoginUserInfo(DbManager db) {
        LoginUser loginUser = null;
        try {
            // Returns the first stored user. Its imgs list is null when the album query fails.
            loginUser = db.findFirst(LoginUser.class);
            if (loginUser != null) {
                List<PersonIntr> listTemp = getAllPersonintrImg(db);
                loginUser.setImgs(listTemp);
            }
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
            // Any failure yields null, the same as having no stored user.
            loginUser = null;
        }
        return loginUser;
    }

    /**
     * 保存登录用户的bv标识
     */
    public static void saveLoginUserBv(DbManager db, String bv) {
        try {
            if (!StringUtils.isEmpty(bv)) {
                // A null where clause updates every LoginUser row. An empty bv is ignored, not
                // written.
                db.update(LoginUser.class, null, new KeyValue("bv", bv));
            }
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }

    /**
     * 保存登录用户的zb标识
     */
    public static void saveLoginUserZb(DbManager db, String zb) {
        try {
            if (!StringUtils.isEmpty(zb)) {
                db.update(LoginUser.class, null, new KeyValue("zb", zb));
            }
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }

    /**
     * 获取登录用户的bv标识，无数据时返回"2"
     */
    public static String getLoginUserBv(DbManager db) {
        LoginUser log = getLoginUserInfo(db);
        if (log != null && !StringUtils.isEmpty(log.getBv())) {
            return log.getBv();
        } else {
            // "2" covers both the no-user case and an empty bv.
            return "2";
        }
    }

    /**
     * 保存个人相册
     */
    public static List<PersonIntr> savePersonImg(DbManager db, List<PersonIntr> mData, boolean isCleanAll) {
        Log.i("DATA", "savePersonImg===>");
        try {
            // All stored images are deleted first, whatever the flag says. Each image is then
            // saved with rankId 1..n in list order. Example: [a, b, c] gets rankIds 1, 2, 3. A
            // null list throws after the delete; the error is logged, leaving the album empty.
            db.delete(PersonIntr.class);
            int imgCount = 0;
            for (PersonIntr img : mData) {
                imgCount = imgCount + 1;
                img.setRankId(imgCount);
                db.save(img);
            }
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
        return mData;
    }

    /**
     * 获取个人所有相册
     */
    public static List<PersonIntr> getAllPersonintrImg(DbManager db) {
        List<PersonIntr> listTemp = null;
        try {
            // Ascending rankId returns images in the order savePersonImg saved them. The result is
            // null on failure.
            listTemp = db.selector(PersonIntr.class).orderBy("rankId", false).findAll();
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
        return listTemp;
    }

    /**
     * 删除一条个人相册
     */
    public static PersonIntr DelPersonImg(DbManager db, String igId) {
        try {
            if (!StringUtils.isEmpty(igId)) {
                // Removes every album row whose igId matches. An empty id deletes nothing. The
                // method always returns null.
                db.delete(PersonIntr.class, WhereBuilder.b("igId", "=", igId));
            }
        } catch (Exception ex) {
            Log.e("DATA", "NewFriendDAO=>" + ex.getMessage(), ex);
        }
        return null;
    }

    // 将登录用户的bs标识设为"Y"
    public static void updateLoginUserBs(DbManager db) {
        try {
            // Sets bs to "Y" on every LoginUser row unconditionally.
            db.update(LoginUser.class, null, new KeyValue("bs", "Y"));
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }

    /**
     * 退出账号清除登录信息
     */
    public static void deleteLoginInfo(DbManager db) {
        try {
            // The three deletes share one try, so a failure skips the tables after it.
            db.delete(LoginResponse.class);
            db.delete(PersonIntr.class);
            db.delete(LoginUser.class);
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }

    /**
     * 修改手机信息
     */
    public static void saveLoginUserPhone(DbManager db, String phone) {
        try {
            if (!StringUtils.isEmpty(phone)) {
                // The phone number is stored in the mp column; empty input is ignored.
                db.update(LoginUser.class, null, new KeyValue("mp", phone));
            }
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }




}
