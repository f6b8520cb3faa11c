/*
 * Base response model holding the server's result code and error text. The static fromJson turns a
 * raw response into an instance, mapping network or authorization failure text and unparsable
 * replies to three shared preset instances. getCode replaces an empty code with 500, so callers
 * never see an empty code.
 */
package com.dalvadex.shangm.model;

import java.io.Serializable;

import com.dalvadex.shangm.utils.StringUtils;
import org.xutils.db.annotation.Column;

public class EntityData implements Serializable {

    private static final long serialVersionUID = -2163001932239973759L;
    /**
     * Codes are compared as strings; the presets use 500 for unparsable replies, 1000 for no
     * network and 401 for unauthorized.
     */
    public static final String CODE_SUCCESS = "0";
    public static final String CODE_FAIL = "-1";
    public static final String CODE_ERRO = "-8";
    public static final String CODE_REFUSE = "-2";
    public static final String CODE_CHARGE = "-7";
    public static final String CODE_1000 = "1000";
    public static final String CODE_200="200";
    public static final String CODE_401="401";
    public static final String CODE_500="500";
    public static final String CODE_600="600";
    /**
     * Shared objects built in the static block; fromJson hands the same instance to every caller,
     * so calling setCode or setError on one changes it for all callers.
     */
    public static EntityData badResponse = null;
    public static EntityData noNetWorkResponse = null;
    public static EntityData noAuthResponse = null;

    public static final String YES = "Y";
    public static final String NO = "N";


    /**
     * Marked isId for the xUtils database layer, so subclasses that are stored get this as their
     * primary key column.
     */
    @Column(isId = true, name = "id")
    protected long id;

    protected String code;
    protected String error;
    protected String error_description;

    public EntityData() {
    }

    static {
        badResponse = new EntityData();
        badResponse.setCode(CODE_500);
        noNetWorkResponse=new EntityData();
        noNetWorkResponse.setCode(CODE_1000);
        noAuthResponse=new EntityData();
        noAuthResponse.setCode(CODE_401);
    }

    public EntityData(String code) {
        this.code = code;
    }

    public String getCode() {
        // When StringUtils.isEmpty reports the code empty, it is treated as a server error: 500 is
        // stored into the field itself, so later reads also return 500.
        if (StringUtils.isEmpty(code)) {
            code = CODE_500;
        }
        return code;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public static EntityData fromJson(Object json) {
        EntityData data = null;
        // Checks run in order on json.toString(), before any parsing: text containing the host
        // resolution message gives noNetWorkResponse, then text containing Unauthorized gives
        // noAuthResponse, so even a valid JSON body holding that word is reported as 401.
        if (null != json && json.toString().indexOf("can't resovle host") > -1) {
            data = noNetWorkResponse;
        } else if (null != json && json.toString().indexOf("Unauthorized") > -1) {
            data = noAuthResponse;
        } else {
            // Only text that StringUtils.isGoodJson accepts is parsed; null input, rejected text
            // and a parsing exception all give badResponse with code 500.
            if (null != json && StringUtils.isGoodJson(json.toString())) {
                try {
                    data = DataGson.getInstance().fromJson(json.toString(), EntityData.class);
                } catch (Exception ex) {
                    data = badResponse;
                }
            } else {
                data = badResponse;
            }
        }

        return data;
    }
}
