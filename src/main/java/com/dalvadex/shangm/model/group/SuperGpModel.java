/*
 * Maps to the xUtils database table "SuperGpModel", with two string columns, gno and superType,
 * which are set and read only through plain accessors.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SuperGpModel")
public class SuperGpModel extends EntityData {
    @Column(name = "gno")
    private String gno;
    @Column(name = "superType")
    private String superType;

    public String getGno() {
        return gno;
    }

    public String getSuperType() {
        return superType;
    }

    public void setGno(String gno) {
        this.gno = gno;
    }

    public void setSuperType(String superType) {
        this.superType = superType;
    }
}
