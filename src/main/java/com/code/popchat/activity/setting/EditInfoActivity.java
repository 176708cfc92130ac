/*
 * Lets the signed-in user see their profile fields and manage a strip of up to six cover photos,
 * held as adapter slots where type 1 marks an empty slot and type 0 a filled one. A chosen picture
 * is compressed and passed through a face check for users whose gender value is 2. It is then put
 * into the first empty slot and uploaded to object storage. oss_success registers the upload over
 * TCP, and the add-cover reply in ResWithData writes the server id into the slot at
 * uploadImageIndex. An avatar change runs uploadAvatar, then the presenter upload,
 * setUploadUserAvatarSuccess, updateUserInfo and finally success. The fields mType, localImage,
 * mCoverId and uploadImageIndex carry state between these asynchronous callbacks, and each new
 * upload overwrites them.
 */
package com.code.popchat.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import batprotobuf.UsersMid;

import butterknife.BindView;
import butterknife.OnClick;

import com.code.data.presenter.filepresenter.UploadUAvatarPresenter;
import com.code.library.encryption.ShaEncryUtils;
import com.code.library.utils.AppManager;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.ImgUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.ThreadPoolUtil;
import com.code.popchat.CoverChangeListener;
import com.code.popchat.R;
import com.code.popchat.UpdateStoryListener;
import com.code.popchat.activity.AuditFaceActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.bean.CoverBean;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.dagger.component.DaggerModifyNickNameComponent;
import com.code.popchat.dagger.module.ModifyNickNameModule;
import com.code.popchat.holder.base.CoverChooseHolder;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.CoverUtils;
import com.code.popchat.utils.InitAvatarUtil;
import com.code.popchat.utils.MediaUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.UiChangeControlUtils;
import com.code.popchat.utils.UserNameUtils;
import com.code.popchat.utils.msgutils.FaceCompareUtils;
import com.code.popchat.view.dialog.GoLiveDialog;
import com.code.popchat.view.dialog.PhotoTipsActivity;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Listens for TCP replies, avatar-upload results, loading-dialog timeouts, cover changes made on
 * other screens, object-storage transfers and story updates. These listeners are registered in
 * onCreate, onResume or uploadCover and released in onDestroy.
 */
public class EditInfoActivity extends MvpActivity implements  MsgService.ResDataListener, UploadUAvatarPresenter.uploadUserAvatarView, DialogUtils.IDialogTimeOut, CoverChangeListener, S3OSSHelper.IOSSFileRquest, UpdateStoryListener {

    /**
     * Besides logging, TAG is the key this screen registers under with MsgService and the text
     * that reply tags are checked against with contains().
     */
    public final static String TAG = "EditInfoActivity";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Request code handed to MediaUtils.getPhoto; onActivityResult treats it as the
     * picture-selector result.
     */
    private static final int REQUEST_PHOTO = 100;
    private boolean isOpen = false;
    /**
     * Server id of the cover being made the avatar. It is set in dataChange or from the add-cover
     * reply, sent with updateUserInfo, and used by success to move the avatar flag.
     */
    private int mCoverId = 0;
    /**
     * Slot that addData filled last. The add-cover reply writes the returned id into this slot, so
     * the slot must still sit at this index when the reply arrives.
     */
    private int uploadImageIndex = 0;
    /**
     * Nickname re-read when the update reply carries no data.
     */
    String mName = "";
    @BindView(R.id.picture_list)
    RecyclerView photo_list;
    @BindView(R.id.tvGender)
    TextView tvGender;
    @BindView(R.id.nick_name_text)
    TextView nickNameText;
    @BindView(R.id.birthday_text)
    TextView birthdayText;
    @BindView(R.id.Region)
    TextView Region;
    @BindView(R.id.photo_tips)
    LinearLayout photo_tips;
    private RecyclerArrayAdapter<CoverBean> photoAdapter;
    private CoverChooseHolder photoHolder;
    /**
     * Backing list that initPhotoData seeds with six empty slots and setPhotoShowView copies into
     * the adapter; setPhotoData refills it from the server covers.
     */
    ArrayList<CoverBean> photoList = new ArrayList<>();
    /**
     * Decides how oss_success treats a finished transfer: uploadCover sets 1 (register a cover)
     * and uploadAvatar sets 0 (avatar path).
     */
    private int mType = 0;

    /**
     * Supplied by injectIn; it uploads the avatar file and answers through
     * setUploadUserAvatarSuccess or setUploadUserAvatarError.
     */
    @Inject
    UploadUAvatarPresenter uploadUAvatarPresenter;

    /**
     * Nickname editing starts with request 101, which onActivityResult answers by re-reading the
     * stored nickname. The add button shows a toast instead of the picker once no empty slot is
     * left. The tips screen returns through request 2987.
     */
    @OnClick({R.id.edit_nickname, R.id.back_btn, R.id.add_more_photos, R.id.photo_tips})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.edit_nickname:
                Intent intent= new Intent(EditInfoActivity.this, ModifyNickNameActivity.class);
                AppManager.getAppManager().simpleStartActivityForResult(this, intent ,101);
                break;
            case R.id.add_more_photos:
                if (isPhotoFull()){
                    ToastShow(getResources().getString(R.string.add_to_much));
                }else
                mediaSale();
                break;
            case R.id.photo_tips:
                AppManager.getAppManager().simpleStartActivityForResult(EditInfoActivity.this, new Intent(this, PhotoTipsActivity.class), 2987);
                break;
            default:
                break;
        }

    }

    /**
     * check current  have permissions
     *
     * @param permissions
     * @return
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // An empty array returns true, because the loop never meets a denied permission.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the camera permission is checked before the picker opens.
     */
    private String[] permissionList = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * the callback of Permissions
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only MY_PERMISSION_REQUEST_CODE is handled. If grantResults is empty, as Android reports
        // for an interrupted request, isAllGranted stays true and mediaSale runs, and mediaSale
        // checks the permission again itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                mediaSale();
                return;
            }
            // After any denial, the dialog's positive button asks again with the same request
            // code; Cancel does nothing, so the picker stays closed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.Permission_title_camera));
            builder.setPositiveButton(getResources().getString(R.string.Set), (dialog, which) -> {
                ActivityCompat.requestPermissions(EditInfoActivity.this, permissionList, MY_PERMISSION_REQUEST_CODE);
            });
            builder.setNegativeButton(getResources().getString(R.string.Cancel), (dialog, which) -> {
            });
            builder.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Result code 5826 is set up front, so the caller receives it however the screen is
        // closed, unless something later sets another result.
        setResult(5826);
        FaceCompareUtils.Companion.initCompare();
        immersive();
        DialogUtils.getInstence().setDialogTimeOutListener(this);
        UiChangeControlUtils.Companion.setCoverChangeListener(this);
        UiChangeControlUtils.Companion.setUpdateStoryListener(this);
        // Must run before setPhotoShowView, which copies photoList into the new adapter; otherwise
        // the strip would start with no slots.
        initPhotoData();

        if (SPUserUtils.getInstance().isBestNum()){
            UserNameUtils.getInstance().setTextColorStyles(nickNameText);
        }

        nickNameText.setText(SPUserUtils.getInstance().getNickName());
        LogUtil.d(TAG,"----getAge---"+SPUserUtils.getInstance().getAge());
        // The stored age value is treated as a timestamp by secondToDate and shown in English as
        // day, short month and year.
        birthdayText.setText(secondToDate(SPUserUtils.getInstance().getAge(),"d MMM yyyy"));
        // The stored contact country wins; if it is null or empty, getCountryCode falls back to
        // the SIM country and then to the locale.
        if (SPUserUtils.getInstance().getContactCountryNum() == null
                || SPUserUtils.getInstance().getContactCountryNum().isEmpty()) {
            Region.setText(CountryUtils.Companion.getCountryName(EditInfoActivity.this, getCountryCode(EditInfoActivity.this)));
        } else {
            Region.setText(CountryUtils.Companion.getCountryName(EditInfoActivity.this, SPUserUtils.getInstance().getContactCountryNum()));
        }
        // Gender value 1 shows the male label; any other value shows the female label.
        tvGender.setText(SPUserUtils.getInstance().getGender() == 1 ? getResources().getString(R.string.male) : getResources().getString(R.string.female));
        setPhotoShowView();
        // The "isOpen" extra opens the picker at once. It has to come after setPhotoShowView,
        // because it reads photoAdapter.
        if (getIntent().getBooleanExtra("isOpen", false)){
            if (photoAdapter.getAllData().size()>6){
                ToastShow(getResources().getString(R.string.add_to_much));
            }else
            mediaSale();
        }
        MsgService.setDataListener(this,TAG); // before the cover request, so its reply finds this screen
        // The get-cover reply arrives in ResWithData, where setPhotoData replaces the six empty
        // slots with the saved covers.
        TcpRequestHelper.getInstance().getCover(SPUserUtils.getInstance().getUid());
        photo_list.setVisibility(View.VISIBLE);
        photo_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the path into the first empty slot, turning it into a filled slot, and records its
     * index for the add-cover reply. When no empty slot exists, nothing changes and
     * uploadImageIndex keeps its old value.
     */
    private void addData(String path){
        List<CoverBean> list = photoAdapter.getAllData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType()==1){
                uploadImageIndex = i;
                CoverBean copLinkBean1 = list.get(i);
                copLinkBean1.setAvatar(false);
                copLinkBean1.setImagePath(path);
                copLinkBean1.setType(0);
                photoAdapter.update(copLinkBean1,i);
                break;
            }

        }
    }

    /**
     * Packs the strip after a deletion: filled slots keep their order and empty slots pad it to
     * six. For example, three remaining photos give three photos followed by three empty slots.
     * The filled covers are also handed to CoverUtils for the browser screen.
     */
    private void loadData() {
        List<CoverBean> list2 = new ArrayList<>();
        List<CoverBean> list = photoAdapter.getAllData();
        for(CoverBean coverBean:list){
            if (coverBean.getType()==0){
                list2.add(coverBean);
            }
        }
        photoAdapter.clear();
        for (int i = 0; i < 6; i++) {
            if (i<=list2.size()-1){
                photoAdapter.add(list2.get(i));
            }else {
                CoverBean copLinkBean1 = new CoverBean();
                copLinkBean1.setType(1);
                copLinkBean1.setImagePath("");
                photoAdapter.add(copLinkBean1);
            }
        }
        photoAdapter.notifyDataSetChanged();
        ArrayList<CoverBean> list1 = new ArrayList<>();
        for(CoverBean coverBean:list){
            if (coverBean.getType()==0){
                list1.add(coverBean);
            }
        }
        CoverUtils.setCoverList(list1);
    }

    /**
     * True when no slot has type 1; an empty adapter therefore counts as full.
     */
    private boolean isPhotoFull() {
        for (CoverBean coverBean : photoAdapter.getAllData()) {
            if (coverBean.getType() == 1) {
                return false;
            }
        }
        return true;
    }

    //click the icon actions
    private void mediaSale() {
        // With the camera permission granted, the picker opens for a single image under
        // REQUEST_PHOTO. Otherwise the permission is requested, and onRequestPermissionsResult
        // calls back here once it is granted.
        if (checkPermissionAllGranted(permissionList)) {
            MediaUtils.getPhoto(EditInfoActivity.this, null, 1, REQUEST_PHOTO, true);
        } else {
            ActivityCompat.requestPermissions(this, permissionList, MY_PERMISSION_REQUEST_CODE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered again on every resume, not only in onCreate.
        MsgService.setDataListener(this,TAG);
    }

    private void immersive() {  //set stateBar
        // On API 21 and above, the status bar is made transparent and the layout extends under it;
        // older versions use the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);//顶部状态栏整体颜色，
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            int vis = decorView.getSystemUiVisibility() | option;
            decorView.setSystemUiVisibility(vis);
        } else {
            Window window = EditInfoActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "the resultCode is: " + requestCode);
        if (requestCode == 101 && resultCode == 101) {
            nickNameText.setText(String.valueOf(SPUserUtils.getInstance().getNickName()));
        } else if (requestCode == 102 && resultCode == 102) {
            TextUtils.isEmpty(data.getStringExtra("ImgPath"));
        } else if (requestCode == 117 && resultCode == 117) {
            String path = data.getStringExtra("ImgPath");
            LogUtil.d(TAG,"onActivityResult COVER:"+path);
            if (!TextUtils.isEmpty(path)) {
                localImage = path;
                //check whether have cover
                if (SPUserUtils.getInstance().getGender()==2&&!SPUserUtils.getInstance().hasCover()){
                    Intent intent1 = new Intent(this, AuditFaceActivity.class);
                    intent1.putExtra("compare",path);
                    AppManager.getAppManager().simpleStartActivityForResult(this,intent1 ,7693);
                }else if (SPUserUtils.getInstance().hasCover()&&SPUserUtils.getInstance().getGender()==2){
                    // The loading dialog gets a 20000 ms delay; if that runs out, dialogTimeOut
                    // (registered in onCreate) closes it and reports a network failure.
                    DialogUtils.getInstence().setmDelayTime(20000);
                    DialogUtils.getInstence().showDialog(this,null);
                    compareFace(path);
                }else {
                    DialogUtils.getInstence().setmDelayTime(20000);
                    DialogUtils.getInstence().showDialog(this,null);
                    addData(path);
                    uploadCover(path);
                }
            }
        } else if (requestCode == REQUEST_PHOTO) {
            // the callback of Picture selector
            List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
            if (mSelectList.size() > 0) {
                for (int i = 0; i < mSelectList.size(); i++) {
                    LocalMedia localMedia = mSelectList.get(i);
                    String mNewPath = "";
                    // The compressed path is preferred, then the cropped path, then the original
                    // file.
                    if (localMedia.isCompressed()) {
                        mNewPath = localMedia.getCompressPath();
                    } else if (localMedia.isCut()) {
                        mNewPath = localMedia.getCutPath();
                    } else {
                        mNewPath = localMedia.getRealPath();
                    }
                    // An empty path returns from the whole method, so any later selected items are
                    // skipped as well.
                    if (TextUtils.isEmpty(mNewPath)) {
                        return;
                    }
                    // The photos folder is created on demand before compression writes into it.
                    File file = new File(InitAvatarUtil.mPotohsPath);
                    if (!file.exists()) {
                        InitAvatarUtil.getInstance().initNativeResourceFolder();
                    }
                    // The compressed copy is named after the current time in milliseconds, and it
                    // is used only if that output file exists.
                    String mCompress = ImgUtils.compressionPicture(this, mNewPath,
                            new File(InitAvatarUtil.mPotohsPath + File.separator + System.currentTimeMillis() + ".jpg"));
                    File file1 = new File(mCompress);
                    if (file1.exists()){
                        String  mCompressNewPath = file1.getAbsolutePath();

                        // Kept in localImage because the face-audit result (7693) and the
                        // add-cover reply read it later.
                        localImage = mCompressNewPath;
                        //check whether have cover
                        if (SPUserUtils.getInstance().getGender()==2&&!SPUserUtils.getInstance().hasCover()){
                            Intent intent1 = new Intent(this, AuditFaceActivity.class);
                            intent1.putExtra("compare",mCompressNewPath);
                            AppManager.getAppManager().simpleStartActivityForResult(this,intent1 ,7693);
                        }else if (SPUserUtils.getInstance().hasCover()&&SPUserUtils.getInstance().getGender()==2){
                            DialogUtils.getInstence().setmDelayTime(20000);
                            DialogUtils.getInstence().showDialog(this,null);
                            compareFace(mCompressNewPath);
                        }else {
                            DialogUtils.getInstence().setmDelayTime(20000);
                            DialogUtils.getInstence().showDialog(this,null);
                            addData(mCompressNewPath);
                            uploadCover(mCompressNewPath);
                        }
                    }
                }
            }
        }else if (requestCode==2987){
            if (isPhotoFull()){
                Intent intent = new Intent(this, UploadCoverSuccessActivity.class);
                intent.putExtra("type",5);
                AppManager.getAppManager().simpleStartActivity(this,intent);
            }else
            mediaSale();
        }else if (requestCode==7693){
            // Result code 1 means the audit passed, and the image saved in localImage is placed in
            // a slot and uploaded; any other code only shows a toast.
            if (resultCode==1){
                addData(localImage);
                uploadCover(localImage);
            }else {
                toastShow("check face fail");
            }
        }
    }

    /**
     * Runs the face comparison on the thread pool and handles the result on the UI thread. A pass
     * reopens the dialog, fills a slot and uploads; a failure shows a toast and closes the dialog.
     * With no stored reference image, it falls back to the audit screen under 7693.
     */
    private void compareFace(String localImage) {
        FaceCompareUtils.Companion.initCompare();
        String nativeImageUrl = SPUserUtils.getInstance().getComparePath();
        if (!TextUtils.isEmpty(nativeImageUrl)){
            ThreadPoolUtil.execute(()->{
                boolean isPass = FaceCompareUtils.Companion.compareTwoFaces(nativeImageUrl,localImage);
                runOnUiThread(()->{
                    if (isPass){
                        DialogUtils.getInstence().setmDelayTime(20000);
                        DialogUtils.getInstence().showDialog(this,null);
                        addData(localImage);
                        uploadCover(localImage);
                    }else {
                        toastShow("check face fail");
                        //fail
                        DialogUtils.getInstence().dismiss();
                    }
                });

            });
        }else {
            DialogUtils.getInstence().dismiss();
            Intent intent1 = new Intent(this, AuditFaceActivity.class);
            intent1.putExtra("compare",localImage);
            AppManager.getAppManager().simpleStartActivityForResult(this,intent1 ,7693);
        }
    }

    @Override
    protected void injectIn(AppComponent appComponent) {
        //setapp inject
        ModifyNickNameModule mModifyNickNameModule = new ModifyNickNameModule();
        mModifyNickNameModule.setmView5(this);
        DaggerModifyNickNameComponent.builder()
                .appComponent(appComponent)
                .modifyNickNameModule(mModifyNickNameModule)
                .build()
                .inject(this);
    }


    /**
     * Last step of an avatar change. Double quotes are removed from the URL, so a reply of "abc"
     * in quotes is stored as abc; an empty URL is stored as "5". Each cover loses its avatar flag
     * except the one whose id equals mCoverId. Any exception is printed and otherwise ignored.
     */
    public void success(String avatarUrl) {
        DialogUtils.getInstence().dismiss();
        try {
            if (!TextUtils.isEmpty(avatarUrl)){
               String mNower = avatarUrl.replaceAll("\"","");
                avatarUrl = mNower;
            }
            if (TextUtils.isEmpty(avatarUrl))
                avatarUrl = String.valueOf(5);
            SPUserUtils.getInstance().putAvatar(avatarUrl);

            for (CoverBean coverBean:photoAdapter.getAllData()) {
                if (coverBean.isAvatar()){
                    coverBean.setAvatar(false);
                }
                if (coverBean.getId()==mCoverId){
                    coverBean.setAvatar(true);
                }
            }
            photoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error callback for the avatar flow: shows the message and closes the loading dialog.
     */
    public void error(String error_msg) {
        toastShow(error_msg);
        DialogUtils.getInstence().dismiss();
    }
    /**
     * Path of the most recently chosen and compressed image, shared between onActivityResult, the
     * face-audit result and the add-cover reply.
     */
    private String localImage;

    /**
     * Sets mType to 0 first. A web URL is looked up in the local cache under the URL plus ".png"
     * and uploaded if found. If it is not cached, a download starts unless one for that key is
     * already in the shared map, and no upload happens in this call. A local path is uploaded
     * directly if the file exists.
     */
    private void uploadAvatar(String mUrl) {
        LogUtil.d(TAG,"upload filepath:"+mUrl);
        mType = 0;
        if (Patterns.WEB_URL.matcher(mUrl).matches() || URLUtil.isValidUrl(mUrl)) {
            String urlStr = mUrl + ".png";
            File mDownLoadFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(urlStr, 0, TAG);
            if (mDownLoadFile.exists()) {
                String toBit = mDownLoadFile.getPath();
                File file = new File(toBit);
                if (file.exists()){
                    uploadUAvatarPresenter.request(file);
                }
            } else {
                LogUtil.d(TAG, "downloadPictureFile::showView::to download");
                ConcurrentHashMap<String, Long> downLoadListMap = Iapplication.getInstance().getDownLoadList();
                if (!downLoadListMap.containsKey(urlStr)) {
                    S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), urlStr, downLoadListMap, 0, "bat-cover");
                } else {
                    LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist");
                }
            }
        } else {
            //use the native picture to upload
            File files= new File(mUrl);
            if (files.exists()){
                uploadUAvatarPresenter.request(files);
            }

        }
    }

    /**
     * Text after the last dot. "a.b.jpg" gives "jpg"; a name with no dot such as "photo", or one
     * whose only dot is first such as ".nomedia", gives "".
     */
    private static String getFileExtension(File f) {
        String ext = "";
        String fileName = f.getName();
        final int index = fileName.lastIndexOf(".");

        if (index == -1) {
            return ext;
        } else if (index == 0) {
            return ext;
        }

        ext = fileName.substring(index + 1);

        return ext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadUAvatarPresenter.detach();
        MsgService.closeListener(TAG);
        S3OSSHelper.getInstance().removeLisener();
        UiChangeControlUtils.Companion.closeUpdateStoryListener();
        UiChangeControlUtils.Companion.closeCoverChangeListener();
        DialogUtils.getInstence().dismiss();
        DialogUtils.getInstence().removeDialogTimeOutListener();
    }

    @Override
    public void setUploadUserAvatarSuccess(String url) {
        try {
            TcpRequestHelper.getInstance().updateUserInfo(TcpRequestHelper.getInstance().AVATAR,url,mCoverId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUploadUserAvatarError(String error_msg) {
        toastShow(error_msg);
        DialogUtils.getInstence().dismiss();
    }


    @Override
    public void ResNoData(String msgId, boolean calAgain, Object tag) {
        runOnUiThread(()->{
            if (tag.toString().contains(TAG)) {
                DialogUtils.getInstence().dismiss();
                if ("a7778b17".equals(msgId)){
                    mName = SPUserUtils.getInstance().getNickName();
                    SPUserUtils.getInstance().putNickName(mName);
                    nickNameText.setVisibility(View.VISIBLE);
                    nickNameText.setText(mName);
                }

            }
        });

    }

    @Override
    public void ResWithData(String msgId, Object data, Object tag) {
        // The dialog is dismissed before the tag check, so any reply closes it, even one meant for
        // another screen.
        runOnUiThread(()->{
            DialogUtils.getInstence().dismiss();
            if (tag.toString().contains(TAG)) {
                switch (msgId) {
                    case "a8000025": //add cover
                        UsersMid.AddCoverRes mRes = (UsersMid.AddCoverRes) data;
                        photoAdapter.getAllData().get(uploadImageIndex).setId(mRes.getId());
                        photoAdapter.notifyDataSetChanged();
                        if (SPUserUtils.getInstance().hasCover()){
                            Intent intent = new Intent(this, UploadCoverSuccessActivity.class);
                            intent.putExtra("type",1);
                            AppManager.getAppManager().simpleStartActivity(this,intent);
                        }else {
                            if (SPUserUtils.getInstance().getGender()==2){
                                SPUserUtils.getInstance().putUserType(3);
                                showLiveTips();
                            }else {
                                Intent intent = new Intent(this, UploadCoverSuccessActivity.class);
                                intent.putExtra("type",1);
                                AppManager.getAppManager().simpleStartActivity(this,intent);
                            }
                        }
                        SPUserUtils.getInstance().setHasCover(true);
                        // With no avatar stored yet, the new cover becomes the avatar by uploading
                        // the same local image.
                        if (TextUtils.isEmpty(SPUserUtils.getInstance().getAvatar())){
                            mCoverId = mRes.getId();
                            uploadAvatar(localImage);
                        }
                        break;
                    case "a8000023":  //get cover
                        LogUtil.d(TAG, "CRC_GET_COVER_ACK");
                        UsersMid.GetCoverRes getRes = (UsersMid.GetCoverRes) data;
                        setPhotoData(getRes.getPicturesList());
                        break;
                    case "a8000021":
                        break;
                    case "a7778b17": //update user information
                        // action upload avatar
                        String mNewAvatarUrl = (String) data;
                        // An empty URL is ignored, so success is never called with one from here.
                        if (!TextUtils.isEmpty(mNewAvatarUrl))
                            success(mNewAvatarUrl);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void showLiveTips() {
        LogUtil.d(TAG,"showLiveTips is start");
        // Both dialog buttons only close it.
        GoLiveDialog goLiveDialog = new GoLiveDialog(this, false);
        goLiveDialog.show();
        goLiveDialog.setOnGeneralDialogListener(new GoLiveDialog.OnGeneralDialogListener() {
            @Override
            public void onEnsure() {
                goLiveDialog.dismiss();
            }

            @Override
            public void onCancel() {
                goLiveDialog.dismiss();
            }
        });
    }


    private void setPhotoData(List<UsersMid.UserCover> photoList) {
        // An empty server list leaves the current strip untouched. Otherwise hasCover is set, both
        // lists are cleared and rebuilt from the server covers, and the rest is padded to six
        // slots. A cover for which getOssUrl returns "default" is skipped.
        LogUtil.d(TAG,"setPhotoData photoList size:"+photoList);
        if (photoList.size() > 0) {
            SPUserUtils.getInstance().setHasCover(true);
            photoAdapter.clear();
            this.photoList.clear();

            for (UsersMid.UserCover userCover : photoList) {
                downloadPictureFile(userCover, this.photoList);
            }
            loadPhoto();
        }
    }

    private void loadPhoto() {
        LogUtil.d(TAG,"loadPhoto photoList size:"+photoList.size());
        // Pads with empty slots up to six: four covers get two empty slots, and six or more get
        // none.
        int index =6-photoList.size();
        for (int i = 1; i <= index; i++) {
            CoverBean coverBean = new CoverBean();
            coverBean.setType(1);
            photoList.add(coverBean);
        }
        photoAdapter.addAll(photoList);
        LogUtil.d(TAG,"loadPhoto photoList size:"+photoList.size());
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void Error(int errorCode, String message, Object tag) {
        runOnUiThread(()->{
            LogUtil.d(TAG,"request error: "+message);
            ToastShow(message);
        });
    }

    @Override
    public void dialogTimeOut() {
        DialogUtils.getInstence().dismiss();
        toastShow(getResources().getString(R.string.request_failed_by_network));
    }


    /**
     * Chooses the unit by digit count. A positive value with 9 or 10 digits, or a negative one
     * whose text is 10 or 11 characters long, is taken as seconds and multiplied by 1000. Anything
     * else is taken as milliseconds, so a 13-digit value is used as is, and 0 (one character)
     * means the epoch itself.
     */
    private String secondToDate(long second, String pattern) {
        //时间戳-秒 长度是10 -豪秒长度是13
        Calendar calendar = Calendar.getInstance();
        String str_time = second + "";
        if (str_time.startsWith("-")) {
            if (str_time.length() == 10 || str_time.length() == 11) {
                calendar.setTimeInMillis(second * 1000L);
            } else {
                calendar.setTimeInMillis(second);
            }
        } else {
            if (str_time.length() == 9 || str_time.length() == 10) {
                calendar.setTimeInMillis(second * 1000L);
            } else {
                calendar.setTimeInMillis(second);
            }
        }
        Date date = calendar.getTime();
        //format是指定格式
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String finalDate = format.format(date);
        return finalDate;
    }

    @Override
    public void dataChange(int type, int coverId) {
        LogUtil.d(TAG,"dataChange type:"+type+" position:"+coverId);
        if (type == 0) {
            for (int i = 0; i < photoAdapter.getAllData().size(); i++) {
                if (photoAdapter.getAllData().get(i).getId()==coverId){
                    photoAdapter.remove(i);
                    break;
                }
            }


            //delete cover action
            TcpRequestHelper.getInstance().deleteCover(coverId);
            loadData();
        } else {
            // If no slot has that id, path stays "" and mCoverId keeps its old value; uploadAvatar
            // then finds no file and uploads nothing.
            String path="";
            for (int i =0;i<photoAdapter.getAllData().size();i++){
                if (photoAdapter.getAllData().get(i).getId()==coverId){
                    path = photoAdapter.getAllData().get(i).getImagePath();
                    mCoverId = photoAdapter.getAllData().get(i).getId();
                    break;
                }
            }

            uploadAvatar(path);
        }

    }

    private void uploadCover(String path) {
        // Sets mType to 1 and becomes the storage listener before the transfer starts.
        LogUtil.d(TAG,"uploadCover is start urlPath:"+path);
        mType = 1;
        S3OSSHelper.getInstance().setFileRquestLisener(this);
        long fileSize = 0;
        File parentFile = new File(path);
        fileSize = parentFile.length();
        // The limit is 1024 * 30000 = 30,720,000 bytes. A missing file reports length 0, so it
        // passes this check and reaches the toast below.
        if (fileSize > 1024 * 30000) {
            ToastShow(getResources().getString(R.string.file_tobig));
            return;
        }
        if (parentFile.exists()) {
            // The object key is the SHA-1 of the path, last-modified time and length joined
            // together, with dots and underscores removed, then "picture/" in front and the file
            // extension after. A .jpg file gives "picture/<hash>.jpg", and an unchanged file
            // always gives the same key.
            String str = path + parentFile.lastModified() + parentFile.length();
            String result = ShaEncryUtils.shaEncry(str, "SHA-1");
            result = result.replace(".", "");
            result = result.replace("_", "");
            S3OSSHelper.getInstance().uploadWithTransferUtility(Iapplication.getInstance().getOssClient(), path, 1, "picture/" + result + "." + getFileExtension(parentFile), false);
        } else {
            ToastShow("upload fail!try again");
        }
    }


    @Override
    public void oss_success(boolean upload, String fid, int type) {
        LogUtil.d(TAG,"oss_success key:"+fid+" type:"+type);
        // When mType is 1, only transfers reported with type 1 register a cover through addCover,
        // whose reply is the add-cover case in ResWithData.
        if (mType == 1) {  //type 1:upload cover
            if (type == 1) TcpRequestHelper.getInstance().addCover(1, fid);
        } else {   //type 0:update avatar
            // When mType is 0, the key is resolved to a URL and the cached ".png" copy is uploaded
            // as the avatar if present. The first such file also becomes the face reference when
            // none is stored yet.
            String ossUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), fid, "bat-cover");
            if (ossUrl.equals("default")) return;
            else {
                String urlStr = ossUrl + ".png";
                File mDownLoadFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(urlStr, 0, TAG);
                if (mDownLoadFile.exists()) {
                    String toBit = mDownLoadFile.getPath();
                    if (TextUtils.isEmpty(SPUserUtils.getInstance().getComparePath())){
                        SPUserUtils.getInstance().setComparePath(toBit);
                    }
                    File file = new File(toBit);
                    if (file.exists()){
                        uploadUAvatarPresenter.request(file);
                    }
                }
            }
        }
    }

    @Override
    public void oss_error(boolean error_upload, int error_code, String error_msg) {
        LogUtil.d(TAG,"oss_error upload:"+error_upload+" error_code:"+error_code+" error_msg:"+error_msg);
        if (error_upload) {
            runOnUiThread(() -> {
                DialogUtils.getInstence().dismiss();
                ToastShow("upload fail!try again");
            });
        }
    }


    /**
     * Returns the SIM country in upper case, so "us" becomes "US". With no SIM country or no
     * TelephonyManager, it returns the country of the first locale, using getLocales on API 24 and
     * above.
     */
    public String getCountryCode(Context context) {
        TelephonyManager ts = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ts != null) {
            String simCountryIso = ts.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountryIso)) {
                LogUtil.d(TAG,"simCountryIso:"+simCountryIso);
                return simCountryIso.toUpperCase();
            } else {
                String country = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    country = context.getResources().getConfiguration().locale.getCountry();
                }
                LogUtil.d(TAG,"getCountryCode country:"+country);
                return country;
            }
        } else {
            String country = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                country = context.getResources().getConfiguration().locale.getCountry();
            }
            LogUtil.d(TAG,"getCountryCode country:"+country);
            return country;
        }
    }


    /**
     * Adds one filled slot per cover unless getOssUrl returns "default". A cached file is used by
     * local path, and the first one found becomes the face reference if none is stored. Otherwise
     * the slot holds the remote URL, and a download starts unless one for that key is already in
     * the shared map.
     */
    private void downloadPictureFile(UsersMid.UserCover url, ArrayList<CoverBean> mPhotoList) {
        LogUtil.d(TAG, "downloadPictureFile is start urlPath:" + url);
        String ossUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), url.getUrl(), "bat-cover");
        if (ossUrl.equals("default")) return;
        else {
            String urlStr = ossUrl + ".png";
            File mDownLoadFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(urlStr, 0, TAG);
            if (mDownLoadFile.exists()) {
                String toBit = mDownLoadFile.getPath();
                if (TextUtils.isEmpty(SPUserUtils.getInstance().getComparePath())){
                    SPUserUtils.getInstance().setComparePath(toBit);
                }
                LogUtil.d(TAG, "downloadPictureFile::showView::local file is exist path is: $path");
                    CoverBean copLinkBean = new CoverBean();
                    copLinkBean.setType(0);
                    copLinkBean.setImagePath(toBit);
                    copLinkBean.setStatus(url.getStatus());
                    copLinkBean.setId(url.getId());
                    copLinkBean.setAvatar(url.getIsAvatar());
                    mPhotoList.add(copLinkBean);
            } else {
                LogUtil.d(TAG, "downloadPictureFile::showView::to download");
                    CoverBean copLinkBean1 = new CoverBean();
                    copLinkBean1.setType(0);
                    copLinkBean1.setImagePath(ossUrl);
                    copLinkBean1.setId(url.getId());
                    copLinkBean1.setStatus(url.getStatus());
                    copLinkBean1.setAvatar(url.getIsAvatar());
                    mPhotoList.add(copLinkBean1);

                ConcurrentHashMap<String, Long> downLoadListMap = Iapplication.getInstance().getDownLoadList();
                if (!downLoadListMap.containsKey(urlStr)) {
                    S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), urlStr, downLoadListMap, 0, "bat-cover");
                } else {
                    LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist");
                }
            }
        }
    }

    private void initPhotoData() {
        // Appends six empty slots to photoList; onCreate calls it before the adapter is built.
        for (int i = 0; i < 6; i++) {
            CoverBean coverBean = new CoverBean();
            coverBean.setType(1);
            photoList.add(coverBean);
        }
    }

    private void setPhotoShowView() {
        // Each new view holder is also kept in photoHolder, so that field refers to the last
        // holder created.
        photoAdapter = new RecyclerArrayAdapter<CoverBean>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
                photoHolder = new CoverChooseHolder(viewGroup);
                return photoHolder;
            }
        };

        // Tapping an empty slot opens the picker. Tapping a filled slot hands all filled covers to
        // CoverUtils and opens the browser at the tapped adapter position in edit mode.
        photoAdapter.setOnItemClickListener(position -> {
            if (photoAdapter.getAllData().get(position).getType()==1){
                mediaSale();
            }else {
                ArrayList<CoverBean> list = new ArrayList<>();
                for (int i = 0; i < photoAdapter.getAllData().size(); i++) {
                    CoverBean copLinkBean1 = photoAdapter.getAllData().get(i);
                    if (copLinkBean1.getType()==0){
                        list.add(copLinkBean1);
                    }

                }
             CoverUtils.setCoverList(list);
            Intent intent = new Intent(this, CoverBrowserActivity.class);
            intent.putExtra("selectPosition",position);
            intent.putExtra("isOnlyShow",false);
            AppManager.getAppManager().simpleStartActivity(this,intent);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photo_list.setLayoutManager(linearLayoutManager);
        photoAdapter.addAll(photoList);
        photo_list.setAdapter(photoAdapter);
    }

    @Override
    public void updateSuccess(int mPosition, String s) {
        LogUtil.d(TAG,"updateSuccess coverId:"+mPosition+" storyUrl:"+s);
    }
}
