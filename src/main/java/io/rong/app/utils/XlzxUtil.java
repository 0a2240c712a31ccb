/*
 * Base URLs read once, when the class loads, from system properties, with a local default for
 * each; both stay mutable statics.
 */
package io.rong.app.utils;

/**
 * 服务器地址。由系统属性 xlzx.main / xlzx.image 设定，缺省指向本机的后台。
 */
public class XlzxUtil {
    public static String HTTP_MAIN_URL = System.getProperty("xlzx.main", "http://127.0.0.1:8089/");
    public static String HTTP_IMAGE_URL = System.getProperty("xlzx.image", "http://127.0.0.1:8089/");
}
