package com.code.popchat.utils;

import android.util.SparseArray;

import com.code.popchat.bean.CoverBean;

import java.util.ArrayList;

/**
 * In-memory hand-over between screens: the user's cover list (an intent only carries the
 * selected index), the image paths a preview pager shows, and the country-code table loaded at
 * start. The lists are never null, so a screen opened before anything was set shows nothing.
 */
public class CoverUtils {

    private static ArrayList<CoverBean> coverList = new ArrayList<>();
    private static ArrayList<String> previewList = new ArrayList<>();
    private static SparseArray<String> mCountryList = new SparseArray<>();

    public static ArrayList<CoverBean> getCoverList() {
        return coverList;
    }

    public static void setCoverList(ArrayList<CoverBean> list) {
        coverList = list == null ? new ArrayList<>() : list;
    }

    public static ArrayList<String> getPreviewList() {
        return previewList;
    }

    public static void setPreviewList(ArrayList<String> list) {
        previewList = list == null ? new ArrayList<>() : list;
    }

    public static SparseArray<String> getMCountryList() {
        return mCountryList;
    }

    public static void setMCountryList(SparseArray<String> countryList) {
        mCountryList = countryList == null ? new SparseArray<>() : countryList;
    }
}
