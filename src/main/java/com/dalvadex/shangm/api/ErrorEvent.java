/*
 * Error code strings for a null parameter and an illegal parameter.
 */
package com.dalvadex.shangm.api;

public class ErrorEvent {
    public static final String PARAM_NULL = "PARAM_NULL";
    public static final String PARAM_ILLEGAL = "PARAM_ILLEGAL";
}
