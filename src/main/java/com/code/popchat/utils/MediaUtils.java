/*
 * Static helpers that set up and open the PictureSelector gallery and preview screens and the
 * UCrop cropper, plus two video tools. Each picker method ends in forResult(type), so the chosen
 * media comes back to the caller's onActivityResult under the request code it passed; nothing is
 * returned directly. The gallery builders share the static animationMode and the same
 * up-in/down-out window animation. The crop methods instead read the library's static
 * PictureSelectionConfig.windowAnimationStyle. getFirstFrame pulls one frame from a local video
 * file, and compressVideoFile shrinks files over 30720000 bytes on a worker thread and reports the
 * final path through CompressListener.
 */
package com.code.popchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.code.library.silicompressorr.FileUtils;
import com.code.library.silicompressorr.SiliCompressor;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.ThreadPoolUtil;
import com.code.popchat.R;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.utils.glide.GlideCacheEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds no per-instance state: every field, method and the nested interface is static, so callers
 * never need an object of this class.
 */
public class MediaUtils {
    /**
     * Log tag used by compressVideoFile; getFirstFrame logs under the class name instead.
     */
    private static String TAG = "MediaUtils";
    /**
     * Passed to setRecyclerAnimationMode by each gallery builder below; it is not final, so
     * reassigning it changes the grid animation of every picker opened afterwards.
     */
    private static int animationMode = 2;

    /**
     * 选择图片
     *
     * @param activity
     * @param selectData
     * @param maxSelectNum
     * @param type
     */
    public static void getPhoto(Activity activity, List<LocalMedia> selectData, int maxSelectNum, int type, boolean isCrop) {
        //资源使用的ID
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        // Uses one resource pair for the enter and exit of every picker page; each builder repeats
        // this step on its own new style object, so editing one method's animation leaves the
        // others alone.
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        // Image-only picker whose crop, when isCrop is true, uses a fixed 1:1 frame with rotation
        // allowed; selectData marks items already chosen. selectionMode follows maxSelectNum: 1
        // gives mode 1, any other value such as 9 gives mode 2. The language argument is 2 when
        // the stored user language is "en" and 0 otherwise.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_custom_style)
                .isWeChatStyle(false)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 设置相册动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(false)// 图片和视频是否可以同选,只针对compose主题no weChatStyle
                .isMaxSelectEnabledMask(false)// 选择数到了时，是否开启蒙层
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频时长为0是否判定无效
                .setRequestedOrientation(-1)// 选择屏幕方向
                .isOriginalImageControl(false)// 是否给原图选项添加限制提示
                .selectionMode(maxSelectNum == 1 ? 1 : 2)// 单选多选
                .isSingleDirectReturn(false)// 单选情况下,是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过
                .isMultipleRecyclerAnimation(true)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat("image/png")// 拍照保存图片格式
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4") // 拍照保存视频格式后缀
                .setCameraAudioFormat(".amr")
                .isEnableCrop(isCrop)// 是否裁剪
                .isCompress(true)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(false)//同步true或异步false 压缩
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .selectionData(selectData)// 是否传入已选图片
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(50)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(type);//结果回调onActivityResult code
    }

    /**
     * 选择图片
     *
     * @param fragment
     * @param selectData
     * @param maxSelectNum
     * @param type
     */
    public static void getFeedPhoto(Fragment fragment, List<LocalMedia> selectData, int maxSelectNum, int type, boolean isCrop) {
        //资源使用的ID
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        // Feed picker started from a Fragment: it lists all media types, shows GIFs, masks the
        // grid once maxSelectNum is reached, and crops with a draggable free-style frame but no
        // rotation and no fixed aspect ratio. Results go to the fragment's onActivityResult.
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_custom_style)
                .isWeChatStyle(false)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 设置相册动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(false)// 图片和视频是否可以同选,只针对compose主题no weChatStyle
                .isMaxSelectEnabledMask(true)// 选择数到了时，是否开启蒙层
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1)// 视频最大选择数量
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频时长为0是否判定无效
                .setRequestedOrientation(-1)// 选择屏幕方向
                .isOriginalImageControl(false)// 是否给原图选项添加限制提示
                .selectionMode(maxSelectNum == 1 ? 1 : 2)// 单选多选
                .isSingleDirectReturn(false)// 单选情况下,是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过
                .isMultipleRecyclerAnimation(true)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat("image/png")// 拍照保存图片格式
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4") // 拍照保存视频格式后缀
                .setCameraAudioFormat(".amr")
                .isEnableCrop(isCrop)// 是否裁剪
                .isCompress(true)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(false)//同步true或异步false 压缩
                .hideBottomControls(true)
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .selectionData(selectData)// 是否传入已选图片
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(50)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(type);//结果回调onActivityResult code
    }

    /**
     * 选择图片
     *
     * @param activity
     * @param selectData
     * @param maxSelectNum
     * @param type
     */
    public static void getFeedPhoto(Activity activity, List<LocalMedia> selectData, int maxSelectNum, int type, boolean isCrop) {
        //资源使用的ID
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        // Same settings as the Fragment overload except isCompress(false), so pictures picked here
        // skip compression; results go to the activity's onActivityResult.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_custom_style)
                .isWeChatStyle(false)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 设置相册动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(false)// 图片和视频是否可以同选,只针对compose主题no weChatStyle
                .isMaxSelectEnabledMask(true)// 选择数到了时，是否开启蒙层
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1)// 视频最大选择数量
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频时长为0是否判定无效
                .setRequestedOrientation(-1)// 选择屏幕方向
                .isOriginalImageControl(false)// 是否给原图选项添加限制提示
                .selectionMode(maxSelectNum == 1 ? 1 : 2)// 单选多选
                .isSingleDirectReturn(false)// 单选情况下,是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过
                .isMultipleRecyclerAnimation(true)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat("image/png")// 拍照保存图片格式
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4") // 拍照保存视频格式后缀
                .setCameraAudioFormat(".amr")
                .isEnableCrop(isCrop)// 是否裁剪
                .isCompress(false)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(false)//同步true或异步false 压缩
                .hideBottomControls(true)
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .selectionData(selectData)// 是否传入已选图片
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(50)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(type);//结果回调onActivityResult code
    }

    /**
     * 选择头像
     *
     * @param activity
     * @param type
     */
    public static void getHeadPhoto(Activity activity, int type) {
        //资源使用的ID
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        // Avatar picker: exactly one image, crop forced on with a fixed 1:1 frame, GIFs hidden,
        // and no selectionData, so nothing starts preselected.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_custom_style)
                .isWeChatStyle(false)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 设置相册动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .isWithVideoImage(false)// 图片和视频是否可以同选,只针对compose主题no weChatStyle
                .isMaxSelectEnabledMask(false)// 选择数到了时，是否开启蒙层
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4)// 每行显示个数
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频时长为0是否判定无效
                .setRequestedOrientation(-1)// 选择屏幕方向
                .isOriginalImageControl(false)// 是否给原图选项添加限制提示
                .selectionMode(1)// 单选多选
                .isSingleDirectReturn(false)// 单选情况下,是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过
                .isMultipleRecyclerAnimation(true)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat("image/png")// 拍照保存图片格式
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4") // 拍照保存视频格式后缀
                .setCameraAudioFormat(".amr")
                .isEnableCrop(true)// 是否裁剪
                .isCompress(true)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(false)//同步true或异步false 压缩
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(50)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(type);//结果回调onActivityResult code
    }

    /**
     * 选择视频
     *
     * @param activity
     * @param type
     */
    public static void getVideo(Activity activity, int type) {
        //资源使用的ID
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        // Single-video picker: isEnableCrop is never set here, and the grid is limited by the size
        // cap and the 10 to 60 second window configured below.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_custom_style)
                .isWeChatStyle(false)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 设置相册动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(false)// 图片和视频是否可以同选,只针对compose主题no weChatStyle
                .isMaxSelectEnabledMask(false)// 选择数到了时，是否开启蒙层
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频时长为0是否判定无效
                .setRequestedOrientation(-1)// 选择屏幕方向
                .isOriginalImageControl(false)// 是否给原图选项添加限制提示
                .selectionMode(1)// 单选多选
                .isSingleDirectReturn(false)// 单选情况下,是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过
                .isMultipleRecyclerAnimation(true)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat("image/png")// 拍照保存图片格式
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4") // 拍照保存视频格式后缀
                .setCameraAudioFormat(".amr")
                .isCompress(true)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(false)//同步true或异步false 压缩
                .queryMaxFileSize(10F)// 只查多少M以内的图片、视频、音频  单位M
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .recordVideoSecond(60)//视频秒数录制
                .videoMaxSecond(60)//显示多少秒以内的视频
                .videoMinSecond(10)//显示多少秒以上的视频
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(50)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .videoQuality(1)// 视频录制质量 0 or 1
                .forResult(type);//结果回调onActivityResult code
    }

    /**
     * 选择图片和视频
     *
     * @param activity
     * @param type
     */
    public static void getImageAndVideo(Activity activity, int type) {
        //资源使用的ID
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        // Chat attachment picker: images, GIFs and videos with maxSelectNum 4 and
        // maxVideoSelectNum 1, compression off, and isAndroidQTransform on so the chat can read
        // the copied file's path.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_custom_style)
                .isWeChatStyle(false)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 设置相册动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(false)// 图片和视频是否可以同选,只针对compose主题no weChatStyle
                .isMaxSelectEnabledMask(true)// 选择数到了时，是否开启蒙层
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(4)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频时长为0是否判定无效
                .setRequestedOrientation(-1)// 选择屏幕方向
                .isOriginalImageControl(false)// 是否给原图选项添加限制提示
                .selectionMode(1)// 单选多选
                .isSingleDirectReturn(false)// 单选情况下,是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过
                .isMultipleRecyclerAnimation(true)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat("image/png")// 拍照保存图片格式
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4") // 拍照保存视频格式后缀
                .setCameraAudioFormat(".amr")
                .isAndroidQTransform(true)// the chat reads the copy's path, getAndroidQToPath
                .isCompress(false)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(false)//同步true或异步false 压缩
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .recordVideoSecond(60)//视频秒数录制
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(50)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .videoQuality(1)// 视频录制质量 0 or 1
                .forResult(type);//结果回调onActivityResult code
    }


    /**
     * 预览图片
     *
     * @param activity
     * @param medias
     * @param index
     */
    public static void previewPhoto(Activity activity, List<LocalMedia> medias, int index) {
        // Null or empty lists return without opening anything; index is passed on unchecked, so
        // callers must keep it within the bounds of medias.
        if (medias == null || medias.size() == 0)
            return;
        // Preview uses picture_default_style, not the picture_custom_style that the pickers use.
        PictureSelector.create(activity).themeStyle(R.style.picture_default_style).openExternalPreview(index, medias);
    }

    /**
     * 预览图片
     *
     * @param activity
     * @param imgsPath
     * @param index
     */
    private static void previewPhoto(Activity activity, String[] imgsPath, int index) {
        // Same empty guard as the list overload, applied before any LocalMedia is built.
        if (imgsPath == null || imgsPath.length == 0)
            return;
        List<LocalMedia> medias = new ArrayList<>();
        // Wraps each path in a LocalMedia with only its path set; for paths {a, b} and index 1 the
        // preview opens on b.
        for (int i = 0; i < imgsPath.length; i++) {
            LocalMedia media = new LocalMedia();
            media.setPath(imgsPath[i]);
            medias.add(media);
        }
        // Delegates to the list overload, whose own guard then sees a non-empty list.
        previewPhoto(activity, medias, index);
    }


    /**
     * 预览视频
     *
     * @param activity
     */
    public static void previewVideo(Activity activity, String videoPath) {
        // Passes videoPath straight to the library's player with no existence or null check here.
        PictureSelector.create(activity).externalPictureVideo(videoPath);
    }

    /**
     * 拍照
     *
     * @param activity
     */
    public static void takePhoto(Activity activity, int type) {
        // 跳转到拍照界面
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_custom_style)//选择器样式
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)// 最大图片选择数量
                .isUseCustomCamera(false)// 是否使用自定义相机
                .minSelectNum(1)// 最小选择数量
                .setLanguage(SPUserUtils.getInstance().getLanguage().equals("en") ? 2 : 0)
                .closeAndroidQChangeWH(true)//如果图片或视频宽高为0是否判定无效
                .closeAndroidQChangeVideoWH(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) //如果视频时长为0是否判定无效
                .selectionMode(1)// 单选多选模式
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(false)// 是否可预览视频
                .isEnablePreviewAudio(false)// 是否可预览音频
                .isCamera(false)// 是否显示拍照按钮
                .isEnableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .compressQuality(60)// 图片压缩后输出质量 0~ 100
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(type);
    }

    /**
     * 设置些单独干裁剪功能
     *
     * @param activity
     * @param cropPath
     */
    public static void startCrop(Activity activity, String cropPath) {
        // True when cropPath carries an http scheme; together with the content check below it
        // decides whether the string is already a URI.
        boolean isHttp = PictureMimeType.isHasHttp(cropPath);
        // 裁剪后图片的绝对路径
        String cutPath = new File(PictureFileUtils.getDiskCacheDir
                (activity.getApplicationContext()), DateUtils.getCreateFileName("IMG_CROP_") + ".png").getAbsolutePath();
        Uri uri = isHttp || PictureMimeType.isContent(cropPath) ? Uri.parse(cropPath) : Uri.fromFile(new File(cropPath));

        // All crop settings go into this one Options object, which withOptions hands to the crop
        // screen: free-style frame, no rotation, hidden bottom controls and output quality 50.
        UCrop.Options options = new UCrop.Options();
        options.isOpenWhiteStatusBar(false);
        // Toolbar, status bar and nav bar all use picture_color_grey, with white toolbar widgets.
        options.setToolbarColor(ActivityCompat.getColor(activity, R.color.picture_color_grey));
        options.setStatusBarColor(ActivityCompat.getColor(activity, R.color.picture_color_grey));
        options.setToolbarWidgetColor(ActivityCompat.getColor(activity, R.color.white));
        // 是否开启圆形裁剪
        options.setCircleDimmedLayer(false);
        //裁剪框
        options.setShowCropFrame(true);
        // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
        options.setShowCropGrid(false);
        // 是否隐藏底部容器
        options.setHideBottomControls(true);
        // 图片压缩后输出质量
        options.setCompressionQuality(50);
        // 是否可拖动裁剪框(固定)
        options.setFreeStyleCropEnabled(true);
        // 是否相机页
        options.isCamera(false);
        // 只能裁剪单图，视频与图片不能同选
        options.isWithVideoImage(false);
        // 设置底部导航条色值
        options.setNavBarColor(ActivityCompat.getColor(activity, R.color.picture_color_grey));
        // 设置圆形裁剪边框宽度
        options.setCircleStrokeWidth(5);
        // 给裁剪后的图片命名
        options.setRenameCropFileName(DateUtils.getCreateFileName("IMG_CROP_") + ".png");
        // 是否开启矩形裁剪框拖动是否与图片对齐效果
        options.setDragFrameEnabled(true);
        // 是否开启缩放功能
        options.setScaleEnabled(true);
        //可旋转图片
        options.setRotateEnabled(false);
        // 矩形裁剪框拖动是否努力与图片中心对齐
        options.setCropDragSmoothToCenter(true);
        // 多图裁剪时是否支持跳过
        options.isMultipleSkipCrop(false);
        // The exit animation, like the enter animation passed at start, comes from the library's
        // static windowAnimationStyle rather than from a style built in this method.
        options.setCropExitAnimation(PictureSelectionConfig.windowAnimationStyle.activityCropExitAnimation);
        // Crops from uri into a file URI for cutPath and starts the crop screen from the activity
        // with the shared enter animation; the result returns to that activity's onActivityResult.
        UCrop.of(uri, Uri.fromFile(new File(cutPath)))
                .withOptions(options)
                .startAnimationActivity(activity, PictureSelectionConfig.windowAnimationStyle.activityCropEnterAnimation);
    }

    /**
     * 裁剪图片
     *
     * @param mContext
     * @param fragment
     * @param cropPath
     */
    public static void startCrop(Context mContext, Fragment fragment, String cropPath) {
        // Same source and output handling as the Activity overload; only the way the crop screen
        // is started differs.
        boolean isHttp = PictureMimeType.isHasHttp(cropPath);
        // 裁剪后图片的绝对路径
        String cutPath = new File(PictureFileUtils.getDiskCacheDir
                (mContext.getApplicationContext()), DateUtils.getCreateFileName("IMG_CROP_") + ".png").getAbsolutePath();
        Uri uri = isHttp || PictureMimeType.isContent(cropPath) ? Uri.parse(cropPath) : Uri.fromFile(new File(cropPath));

        UCrop.Options options = new UCrop.Options();
        options.isOpenWhiteStatusBar(false);
        // mContext supplies the colors and cache dir, while fragment is the one that receives the
        // result.
        options.setToolbarColor(ActivityCompat.getColor(mContext, R.color.picture_color_grey));
        options.setStatusBarColor(ActivityCompat.getColor(mContext, R.color.picture_color_grey));
        options.setToolbarWidgetColor(ActivityCompat.getColor(mContext, R.color.white));
        // 是否开启圆形裁剪
        options.setCircleDimmedLayer(false);
        //裁剪框
        options.setShowCropFrame(true);
        // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
        options.setShowCropGrid(false);
        // 是否隐藏底部容器
        options.setHideBottomControls(true);
        // 图片压缩后输出质量
        options.setCompressionQuality(50);
        // 是否可拖动裁剪框(固定)
        options.setFreeStyleCropEnabled(true);
        // 是否相机页
        options.isCamera(false);
        // 只能裁剪单图，视频与图片不能同选
        options.isWithVideoImage(false);
        // 设置底部导航条色值
        options.setNavBarColor(ActivityCompat.getColor(mContext, R.color.picture_color_grey));
        // 设置圆形裁剪边框宽度
        options.setCircleStrokeWidth(5);
        // 给裁剪后的图片命名
        options.setRenameCropFileName(DateUtils.getCreateFileName("IMG_CROP_") + ".png");
        // 是否开启矩形裁剪框拖动是否与图片对齐效果
        options.setDragFrameEnabled(true);
        // 是否开启缩放功能
        options.setScaleEnabled(true);
        //可旋转图片
        options.setRotateEnabled(false);
        // 矩形裁剪框拖动是否努力与图片中心对齐
        options.setCropDragSmoothToCenter(true);
        options.isMultipleSkipCrop(false);
        options.setCropExitAnimation(PictureSelectionConfig.windowAnimationStyle.activityCropExitAnimation);
        // Starts the crop through the fragment with request code 0x45 (69 decimal), so the
        // fragment's onActivityResult must match that code; no enter animation is passed here,
        // unlike the Activity overload.
        UCrop.of(uri, Uri.fromFile(new File(cutPath)))
                .withOptions(options).start(mContext, fragment, 0x45);
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void CacheClear(Context context) {
        // Deletes every cache directory that the picture selector library manages for this
        // context.
        PictureCacheManager.deleteAllCacheDirFile(context);
    }

    /**
     * Returns null when no file exists at videoPath; otherwise hands back whatever frame
     * MediaMetadataRetriever returns, which can itself be null.
     */
    public static Bitmap getFirstFrame(String videoPath) {
        LogUtil.d(MediaUtils.class.getName(), "path ：" + videoPath);
        File file = new File(videoPath);
        if (file.exists()) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoPath);
                // getFrameAtTime takes microseconds, so 1L asks for the very start of the video;
                // OPTION_CLOSEST_SYNC snaps to the nearest sync frame instead of decoding an exact
                // one.
                Bitmap bitmap = media.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                return bitmap;
            } finally {
                // release is wrapped on its own so a failure while freeing the retriever is only
                // printed and does not replace the returned bitmap.
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return null;
        }
    }


    /**
     * Receives the final video path from compressVideoFile: the original path for small files, the
     * last compressor output otherwise, or an empty string if the first pass hit a
     * URISyntaxException.
     */
    public interface CompressListener {
        void compressComplete(String path);
    }

    /**
     * w and h are passed to every compression pass as the target size. Files of 30720000 bytes or
     * less skip compression: a 20000000-byte clip is reported at once, while a 50000000-byte one
     * goes to the worker.
     */
    public static void compressVideoFile(Context context, String path, int w, int h, CompressListener compressListener) {
        //内存占用 视频超过30M使用压缩
        if (new File(path).length() > 30720000) {
            // Outputs go into a videocache/ folder under the app's external cache dir;
            // requireNonNull throws NullPointerException on the calling thread when that dir is
            // unavailable, before any work is queued.
            String destPath = Objects.requireNonNull(Iapplication.getInstance().getExternalCacheDir()).getPath() + File.separator + "videocache/";
            File fileDir = new File(destPath);
            // mkdirs creates the folder and any missing parents on first use.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Compression runs through ThreadPoolUtil so the caller is not blocked; the listener
            // then runs on the thread that executes this task rather than the caller's, so UI work
            // inside it must be posted to the main thread.
            ThreadPoolUtil.execute(() -> {
                String compressPath = "";
                // newPath is the input of the current pass and lastLength the size that pass must
                // beat; both start from the caller's original file.
                String newPath = path;
                long lastLength = new File(path).length();
                // 反复压缩，直到结果不超过阈值
                try {
                    while (true) {
                        // Each pass recompresses the previous output to w x h at a bitrate of
                        // 1200000 (1.2 Mbps). It stops once the result fits under the limit, or
                        // once a pass no longer makes the file smaller.
                        compressPath = SiliCompressor.with(context).compressVideo(FileUtils.getUri(new File(newPath)), destPath, w, h, 1200000);
                        // Deletes the previous pass's output once it has been recompressed, but
                        // never the caller's original and never the file just written. Pass 1
                        // reads path and deletes nothing; pass 2 reads out1 and then deletes out1.
                        if (!newPath.equals(path) && !newPath.equals(compressPath)) {
                            new File(newPath).delete();
                        }
                        File file = new File(compressPath);
                        // If the compressor wrote no file, the task returns here and the listener
                        // is not called at all.
                        if (!file.exists()) return;
                        // Example: an 80 MB original gives 40 MB, still over the limit but
                        // smaller, so it loops; the next pass gives 25 MB and stops. Had that pass
                        // given 41 MB instead, the loop would also stop and report the 41 MB file,
                        // since the 40 MB input was already deleted.
                        if (file.length() <= 30720000 || file.length() >= lastLength) {
                            break;
                        } else {
                            // The smaller output becomes the next pass's input and its size the
                            // new bar to beat.
                            newPath = compressPath;
                            lastLength = file.length();
                        }
                    }
                } catch (URISyntaxException e) {
                    // A URISyntaxException ends the loop, but the listener below still runs with
                    // whatever compressPath held last.
                    e.printStackTrace();
                }
                // Logs the path about to be delivered, which is empty if the first pass failed.
                LogUtil.d(TAG, "--compressPath---:" + compressPath);
                compressListener.compressComplete(compressPath);
            });
        } else {
            // Small files report the original path synchronously on the calling thread, before
            // this method returns.
            compressListener.compressComplete(path);
        }
    }

}
