/*
 * Caches SyGoods rows locally. Saving replaces rows by prodId, and lookups go by prodId, keyWord,
 * gno or free text, with list results sorted ascending by sortLetters. Bulk saving reuses the
 * single-item path. Errors are logged and result in null.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.goods.SyGoods;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;

public class SyGoodsDao {

    public static void saveSyGood(DbManager db, SyGoods goods){

            try {

                // Only a non-empty prodId triggers the delete, so goods without one are inserted
                // fresh each time and can pile up. A null goods throws here, and the exception is
                // caught and logged.
                if (!StringUtils.isEmpty(goods.getProdId())){
                    db.delete(SyGoods.class, WhereBuilder.b("prodId", "=", goods.getProdId()));
                }

                db.save(goods);

            }catch (Exception e){
                Log.e("DATA", "SyGoodsDao=>" + e.getMessage(),e);
            }
    }


    public static void saveGoods(DbManager db, List<SyGoods> goods){

        try {

            // Each item is saved independently, and saveSyGood catches its own errors, so one bad
            // item does not stop the loop. A null list fails at iteration and is caught below.
            for (SyGoods good:goods){
                saveSyGood(db,good);
            }

        }catch (Exception e){
            Log.e("DATA", "SyGoodsDao=>" + e.getMessage(),e);
        }
    }


    public static SyGoods getSyGoods(DbManager db,String prodId){
        SyGoods goods = null;
        try {

            goods = db.selector(SyGoods.class).where("prodId","=",prodId).findFirst();

        }catch (Exception e){
            Log.e("DATA", "SyGoodsDao=>"+prodId,e);
        }

        return goods;
    }

    public static void deleteSyGoods(DbManager db){
        try {
            // Deletes every SyGoods row. Errors are ignored silently.
            db.delete(SyGoods.class);
        }catch (Exception e){
        }
    }

    public static List<SyGoods> getAllGoods(DbManager db){

        List<SyGoods> allGoods = null;
        try {

            // Returns all goods ascending by sortLetters, or null on error.
            allGoods = db.selector(SyGoods.class).orderBy("sortLetters", false)
                    .findAll();

        } catch (Exception e) {
            Log.e("DATA", "SyGoodsDao=>" + e.getMessage(),e);

        }

        return allGoods;
    }

    public static List<SyGoods> getGoodsByKeyWord(DbManager db,String keyWord,String type){
        List<SyGoods> goods = null;
        try {
            // keyWord must match exactly while type is a substring match: type "a" matches "ab"
            // and "ca". A null type becomes the literal pattern "%null%" through Java string
            // concatenation.
            goods = db.selector(SyGoods.class).where("keyWord","=",keyWord)
                    .and(WhereBuilder.b("type","LIKE",("%"+type+"%"))).orderBy("sortLetters", false)
                    .findAll();

        }catch (Exception e){
            Log.e("DATA", "SyGoodsDao=>" + e.getMessage(),e);
        }

        return goods;
    }

    public static List<SyGoods> getGoodsByGno(DbManager db,String gno,String type){
        List<SyGoods> goods = null;
        try {
            // Same as getGoodsByKeyWord but keyed by exact gno instead of keyWord.
            goods = db.selector(SyGoods.class).where("gno","=",gno)
                    .and(WhereBuilder.b("type","LIKE",("%"+type+"%"))).orderBy("sortLetters", false)
                    .findAll();

        }catch (Exception e){
            Log.e("DATA", "SyGoodsDao=>" + e.getMessage(),e);
        }

        return goods;
    }

    //按nm、con模糊查询或按spelling前缀查询
    public static List<SyGoods> getSyGoodsByChar(DbManager db, String searchStr) {
        List<SyGoods> goods = null;
        try {
            // Matches when nm or con contains searchStr, or when spelling starts with its
            // lower-cased form. A null searchStr throws on toLowerCase, is caught, and the method
            // returns null.
            Selector<SyGoods> selector = db.selector(SyGoods.class)
                    .where(WhereBuilder.b("nm", "LIKE", "%" + searchStr + "%"))
                    .or("con", "LIKE", "%" + searchStr + "%")
                    .or("spelling","LIKE",searchStr.toLowerCase()+"%").orderBy("sortLetters", false);

            goods = selector.findAll();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return goods;
    }
}
