/*
 * Stores and reads SuperGpModel rows through xUtils, filtering by superType and optionally by gno.
 * Each method logs exceptions. The two readers return null on failure instead of the empty list
 * they start with.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.group.SuperGpModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

public class SuperGpModelDao {

    public static void save(DbManager db, SuperGpModel superGpModel) {

        try {

            // Plain insert, with no delete of matching rows first, so saving equal data twice
            // keeps both rows.
            db.save(superGpModel);

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }
    }

    public static  List<SuperGpModel> get(DbManager db,String gno,String superType) {
        List<SuperGpModel> addressList = new ArrayList<>();

        try {

            // Both superType and gno must match. The query result replaces the initial empty list.
            addressList=db.selector(SuperGpModel.class).where("superType","=",superType).and("gno","=",gno).findAll();

        } catch (Exception ex) {
            Log.e("DATA", "SyAddrDao=>findAllAddress",ex);
            addressList=null;
        }

        return addressList;

    }

    public static  List<SuperGpModel> getAllWithTp(DbManager db,String superType) {
        List<SuperGpModel> addressList = new ArrayList<>();

        try {

            // Filters by superType only, across every gno.
            addressList=db.selector(SuperGpModel.class).where("superType","=",superType).findAll();

        } catch (Exception ex) {
            Log.e("DATA", "SyAddrDao=>findAllAddress",ex);
            addressList=null;
        }

        return addressList;

    }

    public static void delAllData(DbManager db){
        try {

            // Deletes every SuperGpModel row.
            db.delete(SuperGpModel.class);

        }catch (Exception ex){
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }
}
