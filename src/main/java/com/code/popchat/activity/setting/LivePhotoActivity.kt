/*
 * Lets the user pick a cover photo, checks it against a face when required, uploads it to object
 * storage, registers it as a cover over TCP and then also uploads it as the avatar. On start the
 * activity registers as the MsgService listener and asks for the existing cover, which is shown
 * when the reply arrives. A picked image is compressed, then routed by the stored gender and cover
 * flag: through AuditFaceActivity, through an on-device face comparison, or straight to upload.
 * After upload, oss_success sends the add-cover request. Its reply stores mCoverId and starts the
 * HTTP avatar upload, whose success sends a TCP user-info update carrying that id.
 */
package com.code.popchat.activity.setting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import batprotobuf.UsersMid
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.code.data.api.HttpApiService
import com.code.data.retrofit.RetrofitHelper
import com.code.data.retrofit.RxObserver
import com.code.library.encryption.ShaEncryUtils
import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.ImgUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.S3CommonHelper
import com.code.library.utils.S3OSSHelper
import com.code.library.utils.SPUserUtils
import com.code.library.utils.ThreadPoolUtil
import com.code.popchat.R
import com.code.popchat.activity.AuditFaceActivity
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.MsgService
import com.code.popchat.utils.InitAvatarUtil
import com.code.popchat.utils.MediaUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.msgutils.FaceCompareUtils
import com.code.popchat.view.dialog.GoLiveDialog
import com.luck.picture.lib.PictureSelector
import kotlinx.android.synthetic.main.activity_live_photo.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Implements MsgService.ResDataListener to receive TCP replies and S3OSSHelper.IOSSFileRquest to
 * receive upload and download callbacks. Both listeners are registered against this activity and
 * removed in onDestroy.
 */
class LivePhotoActivity : MvpActivity(),MsgService.ResDataListener,S3OSSHelper.IOSSFileRquest{

    /**
     * Set by addData only when a local file is displayed.
     */
    private var filePath: File? = null
    /**
     * Id of the cover returned by the add-cover reply; uploadFile later sends it with the avatar
     * URL, so it stays 0 until that reply has arrived.
     */
    private var mCoverId: Int = 0
    /**
     * Holds the storage key of the last successful type 1 upload.
     */
    private var uploadAvatar: String = ""
    /**
     * Path waiting on AuditFaceActivity; read with !! when that activity returns result code 1, so
     * it must be set before that activity is started.
     */
    private var localImage: String? = ""
    private val permissionList = arrayOf(Manifest.permission.CAMERA)
    /**
     * Path last passed to uploadCover; the add-cover reply hands it to uploadAvatar, so the avatar
     * is the same image as the cover.
     */
    private var avatarLocal = ""

    /**
     * REQUEST_PHOTO tags the picker result and MY_PERMISSION_REQUEST_CODE tags the camera
     * permission request; TAG also filters TCP replies in ResWithData.
     */
    companion object{
        const val TAG="LivePhotoActivity"
        const val REQUEST_PHOTO = 100
        const val MY_PERMISSION_REQUEST_CODE = 10000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_photo)

        // The listener is registered before getCover is sent, so the cover reply reaches
        // ResWithData.
        MsgService.setDataListener(this, TAG)
        TcpRequestHelper.getInstance().getCover(SPUserUtils.getInstance().uid)

        back_iv.setOnClickListener { finish() }
        add_face.setOnClickListener { mediaSale() }
    }
    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
    /**
     * An empty grantResults leaves hasAllGranted true, so mediaSale runs and checks the permission
     * again itself.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            var hasAllGranted = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false
                    break
                }
            }
            if (hasAllGranted) {
                mediaSale()
            } else {
                // On denial the positive button asks for the same permission again; the negative
                // button only closes the dialog.
                val dialog = AlertDialog.Builder(this)
                dialog.setMessage(resources.getString(R.string.Permission_title_camera))
                dialog.setPositiveButton(resources.getString(R.string.Set)) { dialog, id ->
                    ActivityCompat.requestPermissions(this, permissionList, MY_PERMISSION_REQUEST_CODE)
                }
                dialog.setNegativeButton(resources.getString(R.string.Cancel)) { dialog, id -> }
                dialog.show()
            }
        }
    }
    /**
     * Sends the file as multipart form field "avatar" with the stored token and uid. The server's
     * returned string is passed as the avatar value of a TCP user-info update, together with
     * mCoverId.
     */
    private fun uploadFile(file:File){
        val token= SPUserUtils.getInstance().token
        val myId = "" + SPUserUtils.getInstance().uid
        // The part is always labelled image/png, whatever the file's real format.
        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("image/png"),file)
        //定义一个part就是给它一个表单的名字和上传的文件的名字
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData("avatar", file.name, requestFile)
        RetrofitHelper().createApi(
            HttpApiService::class.java,
            this,
            RetrofitHelper.FILE_API
            )
            .requestuploadUserAvatar(part, token, myId)
            .compose<String>(RetrofitHelper.schedulersTransformer<String>())
            .subscribe(object : RxObserver<String>() {
                override fun Success(requestBean: String, msg: String) {
                    try {
                        //上传成功后发送tcp通知，带上后台返回的url路径
                        TcpRequestHelper.getInstance().
                            updateUserInfo(TcpRequestHelper.getInstance().AVATAR,requestBean,mCoverId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // On HTTP failure the message is shown and the shared progress dialog is closed;
                // Success leaves the dialog for the later TCP reply to dismiss.
                override fun error(code: Int, error: String) {
                    toastShow(error)
                    DialogUtils.getInstence().dismiss()
                }
                override fun FeedSuccess(t: Any?) {
                }
            })
    }

    /**
     * Accepts either a URL or a local path. A URL is only uploaded if its cached copy (URL plus
     * ".png") is already on disk; otherwise a download is started and nothing is uploaded in this
     * call.
     */
    private fun uploadAvatar(filepath:String){
        LogUtil.d(TAG,"upload filepath:$filepath")
        if (Patterns.WEB_URL.matcher(filepath).matches() || URLUtil.isValidUrl(filepath)) {
            val findLocalMediaFileByUrl = S3CommonHelper.getInstance()
                .findLocalMediaFileByUrl(filepath+".png", 0, TAG)
            // A cache hit is turned back into a File and uploaded just like a local path.
            if (findLocalMediaFileByUrl.exists()) {
                val filepath = findLocalMediaFileByUrl.path
                val file = File(filepath)
                if (file.exists()) {
                    uploadFile(file)
                }
            }else {
                LogUtil.d(TAG, "downloadPictureFile::showView::to download")
                val downLoadList = Iapplication.getInstance().downLoadList
                // The download list is keyed by URL plus ".png", so a second call for the same URL
                // does not start a duplicate download.
                if (!downLoadList.containsKey(filepath+".png")) {
                    S3OSSHelper.getInstance().downloadWithTransferUtility(
                        Iapplication.getInstance().ossClient, filepath+".png", downLoadList, 0, "bat-cover"
                    )
                } else {
                    LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist")
                }
            }
        }else{
            // A missing local file is skipped without any message.
            val file=File(filepath)
            if(file.exists()){
                uploadFile(file)
            }
        }
    }

    /**
     * Opens the picker for one image only when the camera permission is held; otherwise the
     * permission result callback calls this method again after a grant.
     */
    private fun mediaSale(){
        if (checkPermissionAllGranted(permissionList)){
            MediaUtils.getPhoto(this,null,1, REQUEST_PHOTO,true);
        } else {
            ActivityCompat.requestPermissions(this, permissionList, MY_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Handles three results: request and result code 117 with an "ImgPath" extra, the picker
     * result, and the AuditFaceActivity result under 7693.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d(TAG,"the resultCode is: "+ requestCode)
        if(requestCode==117 && resultCode == 117){
            val stringExtra = data!!.getStringExtra("ImgPath")
            LogUtil.d(TAG,"onActivityResult COVER:$stringExtra")
            if (!TextUtils.isEmpty(stringExtra)){
                localImage = stringExtra
                // Routing, used again for picker results: gender 2 without a cover goes to
                // AuditFaceActivity; gender 2 with a cover goes to compareFace; every other case
                // is displayed and uploaded at once.
                if (SPUserUtils.getInstance().gender==2 && !SPUserUtils.getInstance().hasCover()){
                    val intent = Intent(this@LivePhotoActivity, AuditFaceActivity::class.java)
                    intent.putExtra("compare", stringExtra)
                    AppManager.getAppManager().simpleStartActivityForResult(
                        this@LivePhotoActivity,intent,7693)
                }else if (SPUserUtils.getInstance().hasCover() && SPUserUtils.getInstance().gender==2){
                    DialogUtils.getInstence().setmDelayTime(200000)
                    DialogUtils.getInstence().showDialog(this@LivePhotoActivity, null)
                    compareFace(stringExtra)
                }else{
                    DialogUtils.getInstence().setmDelayTime(200000)
                    DialogUtils.getInstence().showDialog(this@LivePhotoActivity, null)
                    addData(stringExtra)
                    uploadCover(stringExtra)
                }
            }
        }else if (requestCode == REQUEST_PHOTO) {
            //图片，视频，音频选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Each picked item takes the compressed path first, then the cropped path, then the
            // real path; an empty path stops the loop.
            if (selectList.size > 0) {
                for (localMedia in selectList) {
                    var picturePath = ""
                    picturePath = when {
                        localMedia.isCompressed -> localMedia.compressPath
                        localMedia.isCut -> localMedia.cutPath
                        else -> localMedia.realPath
                    }
                    if (TextUtils.isEmpty(picturePath)) {
                        break
                    }
                    // Recreates the photos folder if it is missing so the compressed copy has
                    // somewhere to go.
                    val fileDir = File(InitAvatarUtil.mPotohsPath)
                    if (!fileDir.exists()) {
                        InitAvatarUtil.getInstance().initNativeResourceFolder()
                    }
                    // The destination is named by the current time in milliseconds; the file
                    // actually used is the path returned by compressionPicture, which is checked
                    // for existence.
                    var dstFile = File(InitAvatarUtil.mPotohsPath + File.separator + System.currentTimeMillis() + ".jpg")
                    val compressionPicture = ImgUtils.compressionPicture(this, picturePath, dstFile)
                    val file = File(compressionPicture)
                    if (file.exists()) {
                        val addCoverPath = file.absolutePath
                        localImage=addCoverPath
                        // Same three-way routing as for the 117 result, applied to the compressed
                        // copy.
                        if (SPUserUtils.getInstance().gender==2 && !SPUserUtils.getInstance().hasCover()){
                            val intent = Intent(this@LivePhotoActivity, AuditFaceActivity::class.java)
                            intent.putExtra("compare", addCoverPath)
                            AppManager.getAppManager().simpleStartActivityForResult(
                                this@LivePhotoActivity,intent,7693)
                        }else if (SPUserUtils.getInstance().hasCover() && SPUserUtils.getInstance().gender==2){
                            DialogUtils.getInstence().setmDelayTime(200000)
                            DialogUtils.getInstence().showDialog(this@LivePhotoActivity, null)
                            compareFace(addCoverPath)
                        }else{
                            DialogUtils.getInstence().setmDelayTime(200000)
                            DialogUtils.getInstence().showDialog(this@LivePhotoActivity, null)
                            addData(addCoverPath)
                            uploadCover(addCoverPath)
                        }
                    }
                }
            }
        }else if (requestCode == 7693){
            // Result code 1 uploads the image saved in localImage, 3 shows a gender error, and any
            // other code, including a cancel, shows a face-check failure.
            when(resultCode){
                1->{
                    addData(localImage!!)
                    uploadCover(localImage!!)
                }
                3->{
                    toastShow("gender error")
                }
                else ->{
                    toastShow("check face fail")
                }
            }
        }
    }
    /**
     * The comparison runs on a pool thread and its result is handled on the UI thread, because it
     * touches views and the dialog.
     */
    private fun compareFace(path:String){
        FaceCompareUtils.initCompare()
        val comparePath = SPUserUtils.getInstance().comparePath
        // With no stored reference image, the picked image goes through AuditFaceActivity, as a
        // first cover does.
        if (!TextUtils.isEmpty(comparePath)){
            // Example: a stored comparePath plus a matching face leads to addData and uploadCover;
            // a mismatch closes the dialog that onActivityResult opened.
            ThreadPoolUtil.execute {
                val compareTwoFaces = FaceCompareUtils.compareTwoFaces(comparePath, path)
                runOnUiThread {
                    if(compareTwoFaces){
                        DialogUtils.getInstence().setmDelayTime(200000)
                        DialogUtils.getInstence().showDialog(this@LivePhotoActivity, null)
                        addData(path)
                        uploadCover(path)
                    }else{
                        toastShow("check face fail")
                        DialogUtils.getInstence().dismiss()
                    }
                }
            }
        }else{
            // The progress dialog is closed before the audit screen opens, because that screen's
            // result reopens the flow under 7693.
            DialogUtils.getInstence().dismiss()
            val intent = Intent(this@LivePhotoActivity, AuditFaceActivity::class.java)
            intent.putExtra("compare", path)
            AppManager.getAppManager().simpleStartActivityForResult(
                this@LivePhotoActivity,intent,7693)
        }
    }
    /**
     * Uploads a local image under a storage key made from its content details; completion arrives
     * in oss_success or oss_error, so the listener is set before the upload starts.
     */
    private fun uploadCover(urlPath: String) {
        LogUtil.d(TAG, "uploadCover is start urlPath:$urlPath")
        avatarLocal=urlPath
        S3OSSHelper.getInstance().setFileRquestLisener( this@LivePhotoActivity)
        val file = File(urlPath)
        // The limit is 30 × 1024 × 1000 = 31,457,280 bytes; a larger file shows a message and
        // stops with the progress dialog still open.
        if (file.length() > 30 * 1024 * 1000) {
            ToastShow(this.resources.getString(R.string.file_tobig))
            return
        }
        if(file.exists()){
            // The key hashes the path, modification time and size, so the same unchanged file
            // always gives the same key. Dots and underscores are stripped from the hash before
            // "picture/" and the extension are added.
            val shaEncry = ShaEncryUtils.shaEncry(urlPath+file.lastModified()+file.length(),
                "SHA-1")
            val replace = shaEncry.replace(".", "").replace("_", "")
            S3OSSHelper.getInstance().uploadWithTransferUtility(
                Iapplication.getInstance().ossClient,urlPath,1,
                "picture/"+replace+"."+getFileExtension(file), false)
        }else{
            ToastShow("upload fail!try again")
        }
    }
    /**
     * Only type 1, the type uploadCover passes, triggers the add-cover TCP request with the
     * storage key.
     */
    override fun oss_success(doubleImage: Boolean, key:String, type: Int) {
        LogUtil.d(TAG,"oss_success key:$key type:$type")
        if (type==1){
            uploadAvatar=key
            TcpRequestHelper.getInstance().addCover(1,key)
        }
    }

    override fun oss_error(upload: Boolean, error_code: Int, error_msg: String) {
        LogUtil.d(TAG,"oss_error upload:$upload error_code:$error_code error_msg:$error_msg")
        // Only upload failures close the dialog and show a message; download failures are only
        // logged.
        if (upload) {
            runOnUiThread {
                DialogUtils.getInstence().dismiss()
                ToastShow("upload fail!try again")
            }
        }
    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
        TODO("Not yet implemented")
    }

    /**
     * Every reply dismisses the progress dialog, even one meant for another listener; only replies
     * whose targetImpl text contains TAG are then handled.
     */
    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            DialogUtils.getInstence().dismiss()
            if (targetImpl.toString().contains(TAG) && state!=null){
                when(state){
                    "a7778b17" -> {
                        // A non-empty string in this reply is stored as the avatar.
                        val str = data as String
                        if (!TextUtils.isEmpty(str)) {
                            SPUserUtils.getInstance().putAvatar(str)
                        }
                    }
                    "a8000025"->{ //添加封面返回
                        // Besides storing the cover id, this sets user type 3 and the cover flag,
                        // then sends the same image as the avatar through uploadAvatar.
                        mCoverId=(data as UsersMid.AddCoverRes).id
                        SPUserUtils.getInstance().putUserType(3)
                        showLiveTips()
                        SPUserUtils.getInstance().setHasCover(true)
                        uploadAvatar(avatarLocal)
                    }
                    "a8000023"->{ //获取用户封面
                        LogUtil.d(TAG,"CRC_GET_COVER_ACK")
                        // Only the first picture is shown; an empty list leaves the add button
                        // visible.
                        val pictures = (data as UsersMid.GetCoverRes).picturesList
                        if (pictures.size>0){
                            SPUserUtils.getInstance().setHasCover(true)
                            val cover = pictures[0]
                            addData(downloadPictureFile(cover))
                        }
                    }

                }
            }
        }
    }
    /**
     * Returns what addData should display: the cached local path if the cover is on disk,
     * otherwise the remote URL while a download starts in the background. Returns "" when the
     * storage helper answers "default".
     */
    private fun downloadPictureFile(userCover: UsersMid.UserCover): String {
        LogUtil.d(TAG, "downloadPictureFile is start urlPath:$userCover")
        val urlPath = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().ossClient,userCover.url,
            "bat-cover")
        var path = urlPath
        if (path=="default"){
            return ""
        }
        var findLocalMediaFileByUrl =
            S3CommonHelper.getInstance().findLocalMediaFileByUrl(path+".png", 0, TAG)
        if (findLocalMediaFileByUrl.exists()) {
            path = findLocalMediaFileByUrl.path
            // The first cached cover becomes the face reference for compareFace, but only if no
            // reference has been stored yet.
            if (TextUtils.isEmpty(SPUserUtils.getInstance().comparePath)){
                SPUserUtils.getInstance().comparePath=path
            }
            LogUtil.d(TAG, "downloadPictureFile::showView::local file is exist path is:$path")
        } else {
            LogUtil.d(TAG, "downloadPictureFile::showView::to download")
            val downLoadList = Iapplication.getInstance().downLoadList
            if (!downLoadList.containsKey(urlPath+".png")) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(
                    Iapplication.getInstance().ossClient, urlPath+".png", downLoadList, 0, "bat-cover"
                )
            } else {
                LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist")
            }
        }
        return path
    }
    /**
     * Any request error is shown as a toast on the UI thread; the progress dialog is not dismissed
     * here.
     */
    override fun Error(state: Int, error: String?, targetImpl: Any?) {
        runOnUiThread {
            LogUtil.d(TAG, "request error: $error")
            ToastShow(error)
        }
    }
    /**
     * Both buttons only close the dialog.
     */
    private fun showLiveTips(){
        LogUtil.d(TAG, "showLiveTips is start")
        val dialog=GoLiveDialog(this,false)
        dialog.show()
        dialog.setOnGeneralDialogListener(object : GoLiveDialog.OnGeneralDialogListener {
            override fun onEnsure() {
                dialog.dismiss()
            }
            override fun onCancel() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Unregisters the TCP and storage listeners and closes the shared dialog, so late callbacks no
     * longer reach this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
        S3OSSHelper.getInstance().removeLisener()
        DialogUtils.getInstence().dismiss()
        DialogUtils.getInstence().removeDialogTimeOutListener()
    }

    /**
     * Example: "a.b.jpg" gives "jpg"; ".hidden" and "name" give "", because a dot at index 0 or no
     * dot counts as no extension.
     */
    private fun getFileExtension(file: File): String? {
        val fileName: String = file.name
        return if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) fileName.substring(
            fileName.lastIndexOf(".") + 1
        ) else ""
    }
    /**
     * Swaps the add button for the image view and loads either a URL or a file path into it,
     * center-cropped with 40-pixel rounded corners. The fallback image covers failures such as an
     * empty path. Nothing is done once the activity is finishing.
     */
    fun addData(imagePath: String) {
        if (!isFinishing) {
            add_face.setVisibility(View.GONE)
            face_iv.setVisibility(View.VISIBLE)
            LogUtil.d(TAG,"addData imagePath:$imagePath")
            if (Patterns.WEB_URL.matcher(imagePath).matches() || URLUtil.isValidUrl(imagePath)) {
                Glide.with(this)
                    .load(imagePath)
                    .error(R.mipmap.cover_default_bg)
                    .placeholder(R.mipmap.cover_default_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(CenterCrop(), RoundedCorners(40))
                    .into(face_iv)
            }else{
                filePath = File(imagePath)
                Glide.with(this)
                    .load(filePath)
                    .error(R.mipmap.cover_default_bg)
                    .placeholder(R.mipmap.cover_default_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(CenterCrop(), RoundedCorners(40))
                    .into(face_iv)
            }
        }
    }
}
