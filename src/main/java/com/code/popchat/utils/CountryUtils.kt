/*
 * Loads country data from the code.json asset into a SparseArray and resolves flags and names from
 * it. Each entry is keyed by the hashCode of the lowercased locale, and its value is a
 * "drawable|name|code" string. The name column is chosen by the device language. getCountryName
 * looks a region code up in the list held by CoverUtils and returns the name part, or "Unknown".
 * getRegionFlag resolves a flag drawable by resource name and falls back to flag_unknow.
 */
package com.code.popchat.utils

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.code.library.utils.LogUtil
import com.code.popchat.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

class CountryUtils {

    companion object {
        const val TAG = "CountryUtils"

        /**
         * 从assets文件夹中读取并加载国家码，国家名称，国家国旗信息
         *
         * @param ctx
         * @return
         */
        fun initCountryList(ctx: Context): SparseArray<String> {
            // Keys are String.hashCode of the lowercased locale, so every lookup must lowercase
            // the same way; two locales with equal hashes would overwrite each other.
            val country_list = SparseArray<String>()

            try {
                // The whole asset is read into one string before parsing; on IOException or
                // JSONException the trace is printed and the entries added so far are returned.
                val reader = BufferedReader(InputStreamReader(ctx.resources.assets.open("code.json")))
                var line: String?
                val sb = StringBuilder()
                line = reader.readLine()
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }
                reader.close()

                val ja = JSONArray(sb.toString())
                val len = ja.length()
                var i = 0
                var drawable: Int
                // The do-while body runs once before its first check, so this guard keeps an empty
                // array from failing on index 0.
                if (len > 0) {
                    do {
                        // getString throws JSONException for any missing field, which stops
                        // loading at that entry while keeping the earlier ones.
                        val jo = ja.getJSONObject(i)
                        val countryCode = jo.getString("locale")
                        //某些语言的国家国旗图片名称是缩写，有的时候成全小写，使用.toLowerCase()给它调正
                        val flag_country_code = countryCode.lowercase(Locale.getDefault())

                        // getIdentifier returns 0 when no drawable named flag_<code> exists, so
                        // drawable can be 0 even for a non-empty locale.
                        drawable = if (!TextUtils.isEmpty(countryCode)) {
                            val resId = ctx.resources.getIdentifier("flag_$flag_country_code", "drawable", ctx.packageName)
                            resId
                        } else {
                            0
                        }
                        // The name field is picked by the device language and region. For example,
                        // Chinese in region "HK" reads the "tw" field.
                        val localeName = jo.getString(getLocaleKey(ctx))

                        val num = jo.getString("code")
                        LogUtil.d(TAG, "initCountryList::countryCode is: $num")

                        // Example: locale "US", a flag drawable id of 42, name "United States" and
                        // code "1" are stored under "us".hashCode() as "42|United States|1".
                        country_list.put(flag_country_code.hashCode(), "$drawable|$localeName|$num")
                        i++
                    } while (i < len)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return country_list
        }

        /**
         * 获取当前语言的key
         *
         * @param ctx
         * @return
         */
        private fun getLocaleKey(ctx: Context): String {

            // The language of the configuration locale picks the key, and the region separates
            // Traditional Chinese (TW, HK) from Simplified Chinese.
            val lang = ctx.resources.configuration.locale.language
            val country = ctx.resources.configuration.locale.country

            // The non-short-circuit and/or still give the plain boolean result. Examples: zh-HK
            // and zh-TW give "tw", zh-CN gives "zh", ar-EG gives "ar", and fr-FR falls back to
            // "en".
            return if (lang.equals("ZH", ignoreCase = true) and (country.equals("TW", ignoreCase = true) or country.equals("HK", ignoreCase = true))) {
                "tw"
            } else if (lang.equals("ZH", ignoreCase = true)) {
                "zh"
            } else if (lang.equals("AR", ignoreCase = true)) {
                "ar"
            } else {
                "en"
            }
        }

        /**
         * 获取国家简写
         *
         * @param context
         * @param countrycode
         * @return
         */
        private fun getSimpleName(context: Context, countrycode: String?): String {
            // Returns the middle name field of a "drawable|name|code" value. The "-1|*|*"
            // not-found marker, an empty code, or a value that does not split into exactly three
            // parts gives "Unknown".
            var regionSimpleName = "Unknown"
            LogUtil.d(TAG, "getSimpleName::countrycode is: $countrycode")
            if (!TextUtils.isEmpty(countrycode)) {  //如果地区码为null的话，那就直接返回不处理了
                val code = countrycode?.split("|")
                if (code != null) {
                    if (code.size == 3 && code[0]!="-1") {
                        regionSimpleName = code[1]
                    }
                }
            }
            return regionSimpleName
        }

        /**
         * 根据国家码获取国家信息
         *
         * @param country_list
         * @param country_code
         * @return
         */
        private fun getRegionName(country_list: SparseArray<String>, country_code: String): String {
            LogUtil.d(TAG, "getRegionName::country_code is: $country_code")
            // Lowercasing with the same default locale as initCountryList produces the same key;
            // for example "US" becomes "us" and matches the stored entry.
            val idx = country_code.lowercase(Locale.getDefault()).hashCode()
            return if (country_list.indexOfKey(idx) >= 0) {
                country_list[idx]
            } else {
                "-1|*|*"
            }
        }

        fun getRegionFlag(ctx: Context, country_code: String?): Int {
            var drawable: Int

            if (TextUtils.isEmpty(country_code)) {
                drawable = R.mipmap.flag_unknow
            } else {
                val resId = ctx.resources.getIdentifier("flag_${country_code?.lowercase(Locale.getDefault())}", "drawable", ctx.packageName)
                // Both a null or empty code and a code with no flag_<code> drawable end at
                // R.mipmap.flag_unknow.
                drawable = if (resId != 0) resId else R.mipmap.flag_unknow

                LogUtil.d(TAG, "getRegionFlag::country_code is: $country_code and identifier is: $resId")
            }

            return drawable
        }

        fun getCountryName(context: Context, regionCode: String): String {
            // The list comes from CoverUtils rather than a fresh initCountryList call; a region
            // code missing from it ends as "Unknown".
            val mCountryList = CoverUtils.getMCountryList()
            return getSimpleName(context, getRegionName(mCountryList, regionCode))
        }
    }
}
