package com.code.popchat.utils

import android.content.Context
import androidx.annotation.ColorRes

/**
 * Day and night mode of the screens. Setting a different mode calls every registered listener;
 * setting the mode it already has calls none.
 */
object ThemeManager {

    private val mThemeChangeListenerList = ArrayList<OnThemeChangeListener>()

    var themeMode: ThemeMode = ThemeMode.DAY
        set(value) {
            if (field != value) {
                field = value
                // A copy, so a listener may unregister itself while being called.
                for (listener in ArrayList(mThemeChangeListenerList)) {
                    listener.onThemeChanged()
                }
            }
        }

    /**
     * The resource to use in the current mode. In day mode that is resId itself. In night mode it
     * is the resource of the same type named with "_night" appended (color_F5F5F5 ->
     * color_F5F5F5_night), or resId when no such resource exists.
     */
    fun getCurrentThemeRes(context: Context, @ColorRes resId: Int): Int {
        if (themeMode == ThemeMode.DAY) {
            return resId
        }
        val resources = context.resources
        val entryName = resources.getResourceEntryName(resId)
        val typeName = resources.getResourceTypeName(resId)
        val nightResId = resources.getIdentifier(entryName + "_night", typeName, context.packageName)
        return if (nightResId == 0) resId else nightResId
    }

    fun registerThemeChangeListener(listener: OnThemeChangeListener) {
        if (!mThemeChangeListenerList.contains(listener)) {
            mThemeChangeListenerList.add(listener)
        }
    }

    fun unregisterThemeChangeListener(listener: OnThemeChangeListener) {
        mThemeChangeListenerList.remove(listener)
    }

    interface OnThemeChangeListener {
        fun onThemeChanged()
    }

    enum class ThemeMode {
        DAY, NIGHT
    }
}
