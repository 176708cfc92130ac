/*
 * Shows one profile card from a parcelled BatCardViewBean under the "data" argument: country,
 * gender icon, age, trimmed name, online status and a rounded cover image, and opens
 * ModelDetailActivity with the card's uid when tapped. Binding happens in initView, which is
 * called from onActivityCreated so that the view inflated in onCreateView already exists. For
 * image and video cards with a coverUrl, downloadPictureFile or downloadVideoFile turns it into a
 * path through S3OSSHelper. Each reuses a locally cached file when one exists, and otherwise
 * queues a download in the application-wide downLoadList and returns the resolved path. Glide then
 * loads whichever path came back.
 */
package com.code.popchat.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.code.library.utils.LogUtil
import com.code.library.utils.S3CommonHelper
import com.code.library.utils.S3OSSHelper
import com.code.library.utils.TimeUtils
import com.code.popchat.R
import com.code.popchat.activity.ModelDetailActivity
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.bean.BatCardViewBean
import com.code.popchat.utils.CountryUtils
import java.io.File

class ChildCardPagerFragment : Fragment() {
    private var videoPath = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView depends on view being non-null; running it before onCreateView has returned
        // would throw at the first view!!.
        initView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_child_card_pager,
            container, false)
    }

    private fun initView() {
        // Without a "data" parcelable the method returns at once, and every field keeps its layout
        // default.
        val batCardViewBean = arguments?.getParcelable<BatCardViewBean>("data") ?: return
        val countryName: String = CountryUtils.getCountryName(context!!, batCardViewBean.country)
        view!!.findViewById<TextView>(R.id.tv_host_country_name).text = countryName
        // Gender 1 shows the boy icon, 2 shows the girl icon, and any other value hides the icon.
        when (batCardViewBean.gender) {
            1 -> {
                view!!.findViewById<ImageView>(R.id.iv_host_gender_icon).setImageResource(R.mipmap.pony_ic_boy)
                view!!.findViewById<ImageView>(R.id.iv_host_gender_icon).visibility = View.VISIBLE
            }
            2 -> {
                view!!.findViewById<ImageView>(R.id.iv_host_gender_icon).setImageResource(R.mipmap.pony_ic_girl)
                view!!.findViewById<ImageView>(R.id.iv_host_gender_icon).visibility = View.VISIBLE
            }
            else -> view!!.findViewById<ImageView>(R.id.iv_host_gender_icon).visibility = View.GONE
        }
        // Values from 0 to 100 inclusive are shown as the age itself; anything else, such as 101
        // or -5, is passed to TimeUtils.getAge for conversion.
        if (batCardViewBean.birthday <= 100 && batCardViewBean.birthday >= 0)
            view!!.findViewById<TextView>(R.id.tv_host_age).text = batCardViewBean.birthday.toString()
        else
            view!!.findViewById<TextView>(R.id.tv_host_age).text = TimeUtils.getAge(batCardViewBean.birthday)
        // The trim predicate drops leading and trailing characters up to and including the space
        // character, which removes control characters as well as spaces.
        view!!.findViewById<TextView>(R.id.tv_card).text = batCardViewBean.name.trim { it <= ' ' }
        // Status values other than 0, 1 and 2 leave the status dot and text as the layout defines
        // them.
        when (batCardViewBean.status) {
            0 -> {
                view!!.findViewById<View>(R.id.view_line_status).background =
                    ContextCompat.getDrawable(context!!, R.drawable.back_shape_host_offline)
                view!!.findViewById<TextView>(R.id.tv_line_status).text = getText(R.string.card_host_offline)
            }
            1 -> {
                view!!.findViewById<View>(R.id.view_line_status).background =
                    ContextCompat.getDrawable(context!!, R.drawable.back_shape_host_online)
                view!!.findViewById<TextView>(R.id.tv_line_status).text = getText(R.string.card_host_online)
            }
            2 -> {
                view!!.findViewById<View>(R.id.view_line_status).background =
                    ContextCompat.getDrawable(context!!, R.drawable.back_shape_host_calling)
                view!!.findViewById<TextView>(R.id.tv_line_status).text = getText(R.string.card_host_calling)
            }
        }
        val cate = batCardViewBean.cate
        val coverUrl = batCardViewBean.coverUrl
        // An image card with no coverUrl loads cover directly; with a coverUrl, the resolved path
        // decides between a URL load and a File load. A video card loads a frame only when
        // coverUrl is set, and every other cate loads cover.
        if (cate == BatCardViewBean.IMAGE) {
            if (TextUtils.isEmpty(coverUrl)) {
                videoPath = batCardViewBean.cover
                Glide.with(context!!)
                    .load(batCardViewBean.cover)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(CenterCrop(), RoundedCorners(40))
                    .into(view!!.findViewById(R.id.iv_card))
            } else {
                val local = downloadPictureFile(coverUrl)
                videoPath = local
                // A result that matches neither URL check, such as a cached file path, is wrapped
                // in File so that Glide reads it from disk.
                if (Patterns.WEB_URL.matcher(local).matches() || URLUtil.isValidUrl(local)) {
                    Glide.with(context!!)
                        .load(local)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(CenterCrop(), RoundedCorners(40))
                        .into(view!!.findViewById(R.id.iv_card))
                } else {
                    Glide.with(context!!)
                        .load(File(local))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(CenterCrop(), RoundedCorners(40))
                        .into(view!!.findViewById(R.id.iv_card))
                }
            }
        } else if (cate == BatCardViewBean.VIDEO) {
            // A video card with an empty coverUrl loads nothing here, so iv_card keeps its layout
            // image.
            if (!TextUtils.isEmpty(coverUrl)) {
                val local = downloadVideoFile(coverUrl)
                videoPath = local
                // Glide's frame option takes microseconds, so the still image comes from the
                // one-second mark; the same default image serves as both placeholder and error
                // image.
                Glide.with(context!!)
                    .setDefaultRequestOptions(
                        RequestOptions()
                            .frame(1000000)
                            .transform(CenterCrop(), RoundedCorners(40))
                            .error(R.mipmap.tume_defalut_img_1)
                            .placeholder(R.mipmap.tume_defalut_img_1)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .load(local)
                    .into(view!!.findViewById(R.id.iv_card))
            }
        } else {
            Glide.with(context!!)
                .load(batCardViewBean.cover)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterCrop(), RoundedCorners(40))
                .into(view!!.findViewById(R.id.iv_card))
        }
        // The click handler captures this bean, so each tap opens ModelDetailActivity for the uid
        // bound here.
        view!!.findViewById<RelativeLayout>(R.id.main_item).setOnClickListener {
            val intent = Intent(
                activity,
                ModelDetailActivity::class
                    .java
            )
            intent.putExtra("modelUid", batCardViewBean.uid)
            startActivity(intent)
        }
    }

    /**
     * Resolves urlPath into a base path P, then works with P.png. If the local lookup finds that
     * file, its path is returned; otherwise P itself is returned after a download for P.png has
     * been queued or found already queued.
     */
    private fun downloadPictureFile(urlPath: String): String {
        LogUtil.d(TAG, "downloadPictureFile is start urlPath:$urlPath")
        val ossDownloadPath: String = S3OSSHelper.getInstance().getOssUrl(
            Iapplication.getInstance().ossClient,
            urlPath,
            "bat-cover"
        )
        // A resolved value of "default" ends the method with an empty result, without checking the
        // cache or queuing a download.
        if (ossDownloadPath == "default") {
            return ""
        }
        val ossDownloadImagePath = "$ossDownloadPath.png"
        // Picture lookups and downloads pass 0 here and to downloadWithTransferUtility, while the
        // video method passes 1.
        val localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(
            ossDownloadImagePath,
            0,
            TAG
        )
        if (localFile.exists()) {
            return localFile.path
        }
        LogUtil.d(
            TAG,
            "downloadPictureFile::showView::to download"
        )
        val downLoadList =
            Iapplication.getInstance().downLoadList
        // downLoadList is shared through Iapplication and keyed by the suffixed path, so a second
        // card with the same cover does not start another transfer from here.
        if (!downLoadList.containsKey(ossDownloadImagePath)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(
                Iapplication.getInstance().ossClient,
                ossDownloadImagePath,
                downLoadList,
                0,
                "bat-cover"
            )
        } else {
            LogUtil.d(
                TAG,
                "downloadPictureFile::showView::load image download cancel by task is exist"
            )
        }
        // The returned value lacks the .png suffix used as the cache and queue key, for example P
        // rather than P.png.
        return ossDownloadPath
    }

    /**
     * Returns the local file path if the video is cached, otherwise starts a download and returns the remote URL.
     * @param urlPath
     */
    private fun downloadVideoFile(urlPath: String): String {
        // Follows the same steps as downloadPictureFile but with the .mp4 suffix and media type 1;
        // a "default" resolution yields an empty string.
        LogUtil.d(TAG, "downloadFile is start urlPath:$urlPath")
        val ossDownloadPath: String = S3OSSHelper.getInstance().getOssUrl(
            Iapplication.getInstance().ossClient,
            urlPath,
            "bat-cover"
        )
        if (ossDownloadPath == "default") {
            return ""
        }
        val ossDownloadVideoPath = "$ossDownloadPath.mp4"
        val localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(
            ossDownloadVideoPath,
            1,
            TAG
        )
        if (localFile.exists()) {
            return localFile.path
        }
        val downLoadList =
            Iapplication.getInstance().downLoadList
        if (!downLoadList.containsKey(ossDownloadVideoPath)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(
                Iapplication.getInstance().ossClient,
                ossDownloadVideoPath,
                downLoadList,
                1,
                "bat-cover"
            )
        } else {
            LogUtil.d(TAG, "downloadFile::showView::load video download cancel by task is exist")
        }
        // As with pictures, the non-cached result is the resolved base path without the .mp4
        // suffix.
        return ossDownloadPath
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * TAG labels the log lines and is also passed to findLocalMediaFileByUrl.
         */
        const val TAG = "ChildCardPagerFragment"
    }
}
