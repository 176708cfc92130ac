/*
 * Stand-in for com.atech.glcamera.utils.FilterFactory of the GL camera library the beauty camera
 * screen uses, for which no served artifact was found. Only its filter names are used
 * (BeautyCameraActivity lists them); no filter is drawn.
 */
package com.atech.glcamera.utils;

public class FilterFactory {

    public enum FilterType {
        Original,
        Sunrise,
        Sunset,
        BlackWhite,
        WhiteCat,
        BlackCat,
        SkinWhiten
    }
}
