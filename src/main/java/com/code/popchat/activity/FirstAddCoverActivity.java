/*
 * Collects the nickname, gender and birthday that a profile needs, plus an optional first cover
 * photo, and sends them. Submit checks the fields, shows a progress dialog, then either uploads
 * the photo or sends the profile directly. The steps chain through callbacks: oss_success adds the
 * uploaded key as a cover, the add-cover reply sends the profile, and the profile reply stores the
 * values locally and leaves the page. The fields coverPath, nickName, gender and birthday are
 * shared between submit and these replies. An OSS failure or a request error dismisses the dialog.
 */
package com.code.popchat.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import batprotobuf.UsersMid;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.code.library.encryption.ShaEncryUtils;
import com.code.library.utils.AppManager;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.ImgUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.InitAvatarUtil;
import com.code.popchat.utils.MediaUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 首次完善资料: after registering (or when the main screen finds the profile incomplete, "from"
 * 1) the user gives a nickname, gender and birthday and may add a first cover photo. The photo is
 * uploaded and added as a cover first (addCover, a8000025), then the profile is sent
 * (updateUserInfoV2, a800002d). A new account then enters the main screen with the registration
 * bonus tip ("from" 0); from the main screen this page just closes.
 */
public class FirstAddCoverActivity extends MvpActivity implements MsgService.ResDataListener, S3OSSHelper.IOSSFileRquest {
    public static final String TAG = "FirstAddCoverActivity";
    /**
     * Request code under which the picked photo returns to onActivityResult.
     */
    private static final int REQUEST_PHOTO = 100;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Gender codes sent to the server; 0 means not chosen, and submit refuses it.
     */
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    /**
     * Only the camera permission is checked before the picker opens.
     */
    private final String[] permissionList = {Manifest.permission.CAMERA};

    /**
     * 1 means opened from the main screen; any other value, 0 by default, is handled as a new
     * account.
     */
    private int from;
    private ImageView ivCover;
    private EditText etNickname;
    private TextView tvBirthday;
    /**
     * The compressed copy of the chosen photo. While it is "", submit skips the upload and sends
     * the profile directly.
     */
    private String coverPath = "";
    /**
     * Trimmed at submit and kept here, because the profile reply stores it.
     */
    private String nickName = "";
    private int gender = 0;
    /**
     * Unix time in seconds; 0 while not chosen.
     */
    private long birthday = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_add_cover);
        from = getIntent().getIntExtra("from", 0);
        MsgService.setDataListener(this, TAG);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsgService.setDataListener(this, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgService.closeListener(TAG);
        // Drops this page as the upload listener when it closes.
        S3OSSHelper.getInstance().removeLisener();
    }

    private void initView() {
        ivCover = findViewById(R.id.iv_cover);
        etNickname = findViewById(R.id.et_nickname);
        tvBirthday = findViewById(R.id.tv_birthday);
        RadioGroup rgGender = findViewById(R.id.rg_gender);
        // What is already known is filled in.
        etNickname.setText(SPUserUtils.getInstance().getNickName());
        gender = SPUserUtils.getInstance().getGender();
        if (gender == GENDER_MALE) {
            rgGender.check(R.id.rb_male);
        } else if (gender == GENDER_FEMALE) {
            rgGender.check(R.id.rb_female);
        }
        // Only a stored value above 100 is taken as a birthday in seconds. A value of 100 or less
        // leaves birthday at 0 and the field empty, so the user must choose one.
        long age = SPUserUtils.getInstance().getAge();
        if (age > 100) {
            birthday = age;
            showBirthday();
        }
        rgGender.setOnCheckedChangeListener((group, checkedId) ->
                gender = checkedId == R.id.rb_male ? GENDER_MALE : GENDER_FEMALE);
        ivCover.setOnClickListener(v -> mediaSale());
        tvBirthday.setOnClickListener(v -> chooseBirthday());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void chooseBirthday() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the known birthday, or else on the default day set below.
        if (birthday > 0) {
            calendar.setTimeInMillis(birthday * 1000L);
        } else {
            calendar.set(2000, Calendar.JANUARY, 1);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            // clear() zeroes the time fields, so the stored value is local midnight of the chosen
            // day, converted to seconds.
            chosen.clear();
            chosen.set(year, month, dayOfMonth);
            birthday = chosen.getTimeInMillis() / 1000L;
            showBirthday();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Nobody is born in the future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void showBirthday() {
        // Seconds are turned back into ms for formatting.
        tvBirthday.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(birthday * 1000L));
    }

    private void submit() {
        // The checks run in order, and the first one that fails shows its toast and sends nothing.
        nickName = etNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastShow(getResources().getString(R.string.name_not_null));
            return;
        }
        if (gender != GENDER_MALE && gender != GENDER_FEMALE) {
            ToastShow(getResources().getString(R.string.choose_gender_tip));
            return;
        }
        if (birthday <= 0) {
            ToastShow(getResources().getString(R.string.choose_birthday_tip));
            return;
        }
        // The dialog stays up until the profile reply arrives or an error or upload failure
        // dismisses it.
        DialogUtils.getInstence().showDialog(this, null);
        // With a photo, the cover is added first, and the profile is sent only after the add-cover
        // reply.
        if (!TextUtils.isEmpty(coverPath)) {
            uploadCover(coverPath);
        } else {
            sendUserInfo();
        }
    }

    private void sendUserInfo() {
        TcpRequestHelper.getInstance().updateUserInfoV2(nickName, gender, birthday);
    }

    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void mediaSale() {
        if (checkPermissionAllGranted(permissionList)) {
            MediaUtils.getPhoto(this, null, 1, REQUEST_PHOTO, true);
        } else {
            ActivityCompat.requestPermissions(this, permissionList, MY_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Picking resumes only when every permission is granted; a denial leaves the page
        // unchanged.
        if (requestCode == MY_PERMISSION_REQUEST_CODE && checkPermissionAllGranted(permissionList)) {
            mediaSale();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data and changes nothing.
        if (requestCode != REQUEST_PHOTO || data == null) {
            return;
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList == null || selectList.isEmpty()) {
            return;
        }
        LocalMedia localMedia = selectList.get(0);
        // The compressed copy is preferred over the cropped one, and the cropped one over the original.
        String picturePath = localMedia.isCompressed() ? localMedia.getCompressPath()
                : localMedia.isCut() ? localMedia.getCutPath() : localMedia.getRealPath();
        if (TextUtils.isEmpty(picturePath)) {
            return;
        }
        // The photo folder is created on demand before the compressed copy is written there.
        File fileDir = new File(InitAvatarUtil.mPotohsPath);
        if (!fileDir.exists()) {
            InitAvatarUtil.getInstance().initNativeResourceFolder();
        }
        // The name comes from the current time in ms, so each pick writes a new file.
        File dstFile = new File(InitAvatarUtil.mPotohsPath + File.separator + System.currentTimeMillis() + ".jpg");
        String compressed = ImgUtils.compressionPicture(this, picturePath, dstFile);
        // coverPath changes only when compression produced an existing file; otherwise the earlier
        // choice, if any, stays.
        if (!TextUtils.isEmpty(compressed) && new File(compressed).exists()) {
            coverPath = compressed;
            Glide.with(this).load(new File(coverPath)).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(ivCover);
        }
    }

    private void uploadCover(String path) {
        File file = new File(path);
        // The limit is 30 * 1024 * 1000 = 31,457,280 bytes. A missing or larger file dismisses the
        // dialog and shows a toast, and nothing is sent.
        if (!file.exists() || file.length() > 30 * 1024 * 1000) {
            DialogUtils.getInstence().dismiss();
            ToastShow(getResources().getString(R.string.file_tobig));
            return;
        }
        // Registered before the upload starts, so the result reaches oss_success or oss_error
        // here.
        S3OSSHelper.getInstance().setFileRquestLisener(this);
        // Same file, same object name: the key comes from the path, time and size.
        String shaEncry = ShaEncryUtils.shaEncry(path + file.lastModified() + file.length(), "SHA-1");
        // Dots and underscores are removed from the hash text before it becomes the object name.
        String name = shaEncry.replace(".", "").replace("_", "");
        String fileName = file.getName();
        // The extension is the text after the last dot, so "a.b.jpg" gives "jpg", and a name with
        // no dot gets "jpg". The key becomes "picture/" + name + "." + extension.
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "jpg";
        S3OSSHelper.getInstance().uploadWithTransferUtility(Iapplication.getInstance().getOssClient(), path, 1, "picture/" + name + "." + extension, false);
    }

    @Override
    public void oss_success(boolean upload, String key, int type) {
        LogUtil.d(TAG, "oss_success key:" + key + " type:" + type);
        // Only type-1 results, the type uploadCover passes, lead to addCover, and the uploaded key
        // is what gets added.
        if (type == 1) {
            TcpRequestHelper.getInstance().addCover(1, key);
        }
    }

    @Override
    public void oss_error(boolean upload, int errorCode, String errorMsg) {
        LogUtil.d(TAG, "oss_error code:" + errorCode + " msg:" + errorMsg);
        // The dialog and toast are handled on the UI thread.
        runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            ToastShow(getResources().getString(R.string.request_failed_by_network));
        });
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        runOnUiThread(() -> {
            // Only the add-cover reply addressed to this page moves the flow on.
            if (targetImpl.toString().contains(TAG) && "a8000025".equals(code)) {
                LogUtil.d(TAG, "CRC_ADD_COVER_ACK id:" + ((UsersMid.AddCoverRes) data).getId());
                // The local flag is set only after the server has confirmed the cover.
                SPUserUtils.getInstance().setHasCover(true);
                sendUserInfo();
            }
        });
    }

    @Override
    public void ResNoData(String code, boolean success, Object targetImpl) {
        runOnUiThread(() -> {
            // The profile reply is the last step: the sent values are stored locally and the page
            // finishes.
            if (targetImpl.toString().contains(TAG) && "a800002d".equals(code)) {
                DialogUtils.getInstence().dismiss();
                SPUserUtils.getInstance().putNickName(nickName);
                SPUserUtils.getInstance().setGender(gender);
                // The birthday is stored in seconds, the value initView reads back as a birthday
                // when it is above 100.
                SPUserUtils.getInstance().setAge(birthday);
                finishProfile();
            }
        });
    }

    private void finishProfile() {
        // From the main screen, the page only closes; any other "from" value opens the main screen
        // for a new account first.
        if (from != 1) {
            // A new account: the main screen shows the registration bonus.
            SPCommonUtils.getInstance().putWhetherToGoOut(false);
            SPCommonUtils.getInstance().putIsRegisted(true);
            Intent intent = new Intent(this, HaloMainActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("check_pass_code", true);
            intent.putExtra("missNum", 0);
            AppManager.getAppManager().simpleStartActivity(this, intent);
        }
        // Runs in both cases, so the page never stays open behind the main screen.
        AppManager.getAppManager().simpleFinishActivity(this);
    }

    @Override
    public void Error(int code, String errText, Object targetImpl) {
        // Any error dismisses the dialog and leaves the form filled. Submitting again uploads the
        // cover again, under the same object name as long as the file is unchanged.
        runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            ToastShow(errText);
        });
    }
}
