package com.code.library.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Where an install came from ("CPS"): the attribution's conversion data, or the Play install
 * referrer. Each field takes the value of the key of its own name.
 */
public class CpsBean {

    /**
     * Host of the app's OneLink (attribution) links.
     */
    public static final String OneLinkCustomDomain = "127.0.0.1";

    /**
     * Template of the invite links.
     */
    public static final String AppInviteOneLink = "invite";

    // attribution conversion data
    private String af_status;
    private String media_source;
    private String campaign;
    private String af_channel;
    private String af_adset;
    private String af_ad;
    private String af_siteid;
    private String af_sub1;
    private String install_time;
    private String is_first_launch;
    // Play install referrer
    private String utm_source;
    private String utm_medium;
    private String utm_campaign;
    private String utm_term;
    private String utm_content;

    /**
     * From the attribution's conversion data.
     */
    public static CpsBean CpsUtils(Map<String, Object> conversionData) throws IllegalAccessException {
        CpsBean bean = new CpsBean();
        fill(bean, conversionData);
        return bean;
    }

    /**
     * From a decoded install referrer, "key=value&key=value".
     */
    public static CpsBean referrerDecode(String referrer) throws IllegalAccessException {
        Map<String, Object> values = new HashMap<>();
        if (referrer != null) {
            for (String pair : referrer.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    values.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        CpsBean bean = new CpsBean();
        fill(bean, values);
        return bean;
    }

    private static void fill(CpsBean bean, Map<String, Object> values) throws IllegalAccessException {
        if (values == null) {
            return;
        }
        for (Field field : CpsBean.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = values.get(field.getName());
            if (value != null) {
                field.set(bean, String.valueOf(value));
            }
        }
    }
}
