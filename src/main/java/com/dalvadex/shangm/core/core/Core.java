/*
 * Declares an empty class with no members or behavior.
 */
package com.dalvadex.shangm.core.core;

public class Core {
}
