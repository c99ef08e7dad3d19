/*
 * Holds a single relative handler path shared as a URL constant.
 */
package welnonor.com.gktapp.common;

/**
 * @描述:公用的URL地址
 */

public interface CommonURL {

    public final static String GRIDURL = "whereis.ashx";
}
