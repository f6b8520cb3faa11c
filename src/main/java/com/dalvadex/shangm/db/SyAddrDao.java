/*
 * Persists Address rows keyed by addrId. save replaces any row with the same addrId, updateAddress
 * rewrites chosen columns in place, and findAllAddress lists default addresses first. Each method
 * logs exceptions instead of propagating them.
 */
package com.dalvadex.shangm.db;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.shangm.model.address.Address;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class SyAddrDao {

    public static void save(DbManager db, Address address) {

        try {
            // A null address or an empty addrId is skipped silently.
            if (address != null && !TextUtils.isEmpty(address.getAddrId())) {

                // Deleting then saving replaces any row with this addrId. If the save fails, the
                // old row is already gone.
                db.delete(Address.class,WhereBuilder.b("addrId","=",address.getAddrId()));
                db.save(address);

            }
        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }
    }

    public static Address getAddress(DbManager db) {
        Address add = null;

        try {

             // Returns the first row with isDefault "Y", with no ordering applied if several
             // qualify. Returns null when none exists or on error.
             add = db.selector(Address.class).where(WhereBuilder.b("isDefault","=","Y")).findFirst();

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }

        return add;

    }

    public static void deleteAddress(DbManager db,String addrId){
        try {

            db.delete(Address.class,WhereBuilder.b("addrId","=",addrId));

        }catch (Exception e){
            Log.e("DATA","",e);
        }
    }

    public static  void updateAddress(DbManager db,Address address){
        // A null address is a no-op. If no row has this addrId, nothing changes and no error is
        // raised.
        if(address!=null) {
            try {

                // Writes the six listed columns exactly as the getters return them, nulls
                // included. Other columns are untouched.
                db.update(Address.class, WhereBuilder.b("addrId", "=", address.getAddrId()),
                        new KeyValue("areaName1", address.getAreaName1()),
                        new KeyValue("areaName2", address.getAreaName2()),
                        new KeyValue("nm", address.getNm()),
                        new KeyValue("mobile", address.getMobile()),
                        new KeyValue("addr", address.getAddr()),
                        new KeyValue("isDefault", address.getIsDefault())
                );

            } catch (Exception ex) {
                Log.e("DATA", "",ex);
            }
        }
    }

    public static List<Address> findAllAddress(DbManager db){
        List<Address> addr = new ArrayList<>();
        try {

            // Two separate queries build the order: all "Y" rows, then all "N" rows. For example,
            // A(Y), B(N), C(N) comes back as [A, B, C]. Rows with any other isDefault value,
            // including NULL, are left out.
            List<Address> ad = db.selector(Address.class).where("isDefault","=","Y").findAll();
            if(ad!=null && ad.size()>0) {
                addr.addAll(ad);
            }
            List<Address> ad1 = db.selector(Address.class).where("isDefault","=","N").findAll();
            if(ad1!=null && ad1.size()>0) {
                addr.addAll(ad1);
            }

        }catch (Exception ex){
            Log.e("DATA","SyAddrDao=>findAllAddress",ex);
            // On any failure the method returns null rather than a partially filled list.
            addr = null;
        }
        return addr;
    }

}
