/*
 * Collects a report reason and up to nine images, then sends a report against the user or group
 * identified by guid. Picked images go into a three-column grid that ends with an add tile. On
 * submit, each existing image file is uploaded through uploadGImagePresenter, and its success and
 * error callbacks post ReportImageInfoBean events. sendImageToServer counts these events against
 * count and then sends one report over TcpRequestHelper; with no images the report goes out at
 * once. The server's reply arrives through MsgService and closes the screen on success.
 */
package com.code.popchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.code.data.presenter.filepresenter.UploadGImagePresenter;
import com.code.library.bean.requestbean.ReportIamgeBean;
import com.code.library.bean.requestbean.ReportImageInfoBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.FontUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.adapter.ReportGroupAdapter;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.bean.CountryBean;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.dagger.component.DaggerReportComponent;
import com.code.popchat.dagger.module.ReportModule;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.GlideEngine;
import com.code.popchat.utils.ImmersionUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.view.dialog.ReportUserDialog;
import com.code.popchat.view.pop.GroupDeleteImageClick;
import com.code.popchat.widget.easyrecyclerview.EasyRecyclerView;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportGroupActivity extends MvpActivity implements MsgService.ResDataListener, UploadGImagePresenter.uploadGroupImageView {
    /**
     * Used as the log tag, as the key under which MsgService holds this listener, and as the
     * marker ResNoData looks for in a response's data.
     */
    public static String TAG = "ReportGroupActivity";

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.submit_btn)
    Button submit_btn;
    @BindView(R.id.list)
    EasyRecyclerView mRecyclerView;
    @BindView(R.id.reasons_tv)
    TextView reasons_tv;
    @Inject
    UploadGImagePresenter uploadGImagePresenter;
    /**
     * Number of upload events expected for the current submit. getDataList sets it to the image
     * count, and each failed upload lowers it by one.
     */
    private int count;


    /**
     * Reason code sent with the report, set by the reason dialog or the option picker; it stays 0
     * until one is chosen.
     */
    private int reportType;
    private RecyclerArrayAdapter mRecyclerArrayAdapter;
    /**
     * Beans built from the latest picked paths, rebuilt by each initData call before they are
     * added to the grid.
     */
    private ArrayList<ReportIamgeBean> datalist = new ArrayList<>();
    private ArrayList<CountryBean> cardItem = new ArrayList<>();
    private OptionsPickerView pvCustomOptions;
    /**
     * Paths of the images picked last, filled by getReportImage. The list is untyped, so initData
     * casts each entry to String.
     */
    private ArrayList fileList;
    /**
     * Server paths of the images uploaded for the current submit.
     */
    private ArrayList<String> evbusDataList = new ArrayList<>();
    /**
     * Id of the reported user or group, or -1 when the intent has no "guid" extra.
     */
    private int guid;
    /**
     * "user" selects REPORT_USER and "group" selects REPORT_GROUP. Any other value, including null
     * when the extra is missing, sends no report.
     */
    private String fromType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_group);
        ImmersionUtils.immersive(this);
        // Registration is guarded because registering the same subscriber twice makes EventBus
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        guid = intent.getIntExtra("guid", -1);
        fromType = intent.getStringExtra("fromType");
        fileList = new ArrayList<>();
        // initView creates mRecyclerArrayAdapter and must run before initData, which reads it.
        // With the empty fileList, initData only adds the add tile.
        initView();
        initData(fileList);
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so the listener is in place whenever this screen is in front;
        // onDestroy removes it under the same TAG key.
        MsgService.setDataListener(this, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadGImagePresenter.detach();
        MsgService.closeListener(TAG);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().removeStickyEvent(this);
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void injectIn(AppComponent appComponent) {
        // The module is given this activity before the component is built, and inject then fills
        // uploadGImagePresenter.
        ReportModule reportModule = new ReportModule();
        reportModule.setmView1(this);
        DaggerReportComponent.builder()
                .reportModule(reportModule)
                .appComponent(appComponent)
                .build()
                .inject(this);
    }

    /**
     * Turns picked paths into NOMAL beans and places them before the add tile, keeping at most
     * nine images; on an empty adapter only the add tile is added. Example: three images plus the
     * tile make 4 entries, and picking six gives 4 + 6 = 10, which is allowed. The six are
     * inserted at index 3, and because the grid now holds 10 entries, the entry at index 9 (the
     * add tile) is removed. Picking seven gives 11 and only shows a toast.
     */
    private void initData(ArrayList datalist) {
        this.datalist.clear();
        if (datalist.size() > 0) {
            for (int i = 0; i < datalist.size(); i++) {
                ReportIamgeBean reportIamgeBean = new ReportIamgeBean();
                reportIamgeBean.setFile((String) datalist.get(i));
                reportIamgeBean.setType(ReportIamgeBean.NOMAL);
                this.datalist.add(reportIamgeBean);
            }
        }

        if (this.datalist != null) {
            if (mRecyclerArrayAdapter.getCount() == 0) {
                ReportIamgeBean reportIamgeBean = new ReportIamgeBean();
                reportIamgeBean.setFile("add");
                mRecyclerArrayAdapter.add(reportIamgeBean);
            } else {
                if (mRecyclerArrayAdapter.getAllData().size() + this.datalist.size() > 10) {
                    toastShow(getResources().getString(R.string.pic_num_ivaild));
                } else {
                    mRecyclerArrayAdapter.insertAll(this.datalist, mRecyclerArrayAdapter.getCount() - 1);
                    if (mRecyclerArrayAdapter.getAllData().size() >= 10) {
                        mRecyclerArrayAdapter.remove(9);
                    }
                }
            }

        }
    }

    private void initListener() {
        iv_back.setOnClickListener(v -> AppManager.getAppManager().simpleFinishActivity(mActivity));
    }

    private void initView() {
        FontUtils.getInstance().setFont(this, submit_btn, "fonts/TypoPRO-Muli-Light.TTF");
        initCustomOptionPicker();
        getCountryList();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mRecyclerArrayAdapter = new RecyclerArrayAdapter<String>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ReportGroupAdapter(parent, ReportGroupActivity.this);
            }
        });

        // Only the add tile opens the picker; taps on images do nothing.
        mRecyclerArrayAdapter.setOnItemClickListener(position -> {
            ReportIamgeBean reportIamgeBean = (ReportIamgeBean) mRecyclerArrayAdapter.getItem(position);
            int type = reportIamgeBean.getType();
            if (ReportIamgeBean.ADD == type) {
                mediaSale();
            }
        });
        // A long press on an image opens a delete popup anchored on that cell's view. The lambda
        // returns false, so the long press is not reported as consumed.
        mRecyclerArrayAdapter.setOnItemLongClickListener((position, view) -> {
            ReportIamgeBean reportIamgeBean = (ReportIamgeBean) mRecyclerArrayAdapter.getItem(position);
            int type = reportIamgeBean.getType();
            if (ReportIamgeBean.NOMAL == type) {
                GroupDeleteImageClick groupImageClick = new GroupDeleteImageClick(this);
                groupImageClick.setChatMessagePopListener(mRecyclerView.getRecyclerView().getLayoutManager().findViewByPosition(position), () -> {
                    mRecyclerArrayAdapter.remove(position);
                    int size = mRecyclerArrayAdapter.getAllData().size();
                    // After a delete, an add tile is appended if the grid has fewer than nine
                    // entries and its last entry is not already one. Example: nine images with no
                    // tile, delete one, leaves eight, so a tile goes back at index 8.
                    if (size < 9) {
                        ReportIamgeBean endReportIamgeBean = (ReportIamgeBean) mRecyclerArrayAdapter.getItem(size - 1);
                        int type1 = endReportIamgeBean.getType();
                        if (ReportIamgeBean.ADD != type1) {
                            ReportIamgeBean reportIamgeBean1 = new ReportIamgeBean();
                            reportIamgeBean1.setType(ReportIamgeBean.ADD);
                            reportIamgeBean1.setFile("add");
                            mRecyclerArrayAdapter.insert(reportIamgeBean1, size);
                        }
                    }
                    mRecyclerArrayAdapter.notifyDataSetChanged();
                    // Any remaining entry, the add tile included, keeps the submit button visible.
                    if (mRecyclerArrayAdapter.getAllData().size() != 0) {
                        submit_btn.setVisibility(View.VISIBLE);
                    } else {
                        submit_btn.setVisibility(View.INVISIBLE);
                    }
                }
                );

            }
            return false;
        });
    }

    @OnClick({R.id.llReason, R.id.submit_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llReason:
                ReportUserDialog reportUserDialog = new ReportUserDialog(this);
                reportUserDialog.setListener(new ReportUserDialog.OnSelectClickListener() {
                    @Override
                    public void onOnSelect(int reportCode, String reportReason) {
                        // Stores the chosen code for the report and shows its text as the reason.
                        reportType = reportCode;
                        reasons_tv.setText(reportReason);
                    }
                });
                reportUserDialog.show();
                break;
            case R.id.submit_btn:
                getDataList();
                break;
        }

    }

    /**
     * Called with the picker's result. It keeps only images with a non-empty path and drops
     * videos. fileList is replaced, not appended to, so each pick adds only its own images to the
     * grid. The submit button is shown only when at least one path was kept.
     */
    public void getReportImage(ReportIamgeBean bean) {
        List<LocalMedia> result = (List<LocalMedia>) bean.getResult();
        fileList = new ArrayList();
        for (int i = 0; i < result.size(); i++) {
            LocalMedia localMedia = result.get(i);
            if (PictureMimeType.isHasImage(localMedia.getMimeType())) {
                String path = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = localMedia.getAndroidQToPath();
                } else {
                    path = localMedia.getPath();
                }
                if (!TextUtils.isEmpty(path)) {
                    fileList.add(path);
                }
            } else if (PictureMimeType.isHasVideo(localMedia.getMimeType())) {
            }
        }

        if (fileList.size() != 0) {
            submit_btn.setVisibility(View.VISIBLE);
        }
        initData(fileList);
    }

    /**
     * Runs on the main thread for each upload event. Uploaded paths are collected until their
     * number equals count, then a single report is sent. An ERROR event adds nothing to the list
     * and lowers count by one, so the report goes out with the images that did upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendImageToServer(ReportImageInfoBean reportImageInfoBean) {
        // The value this.count had when the upload callback posted the event.
        int count = reportImageInfoBean.getCount();
        String path = reportImageInfoBean.getPath();
        int type = reportImageInfoBean.getType();
        if (ReportImageInfoBean.ERROR == type) {
            // A failed upload is left out, so the report is sent with the other images.
            count = --this.count;
        } else if (ReportImageInfoBean.SUCCESS == type && evbusDataList.size() < count) {
            evbusDataList.add(path);
        }
        // Example with three uploads and one failure: the failure lowers count to 2, and the
        // second stored path makes the size equal 2, so the report is sent. If every upload fails,
        // count falls to 0 and the empty list matches it, so the report is sent without images.
        if (evbusDataList.size() == count) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < evbusDataList.size(); i++) {
                String max = evbusDataList.get(i);
                // Keeps a path only when the text after its last dot is exactly bmp, jpg, jpeg,
                // png or gif. The compare is case-sensitive, so "a.JPG" is dropped, and a path
                // with no dot is compared whole.
                String substring = max.substring(max.lastIndexOf(".") + 1);
                if (substring.equals("bmp") || substring.equals("jpg") || substring.equals("jpeg") || substring.equals("png") || substring.equals("gif")) {
                    list.add(max);
                }
            }
            if ("user".equals(fromType)) {
                TcpRequestHelper.getInstance().report(SPUserUtils.getInstance().getUid(), TcpRequestHelper.getInstance().REPORT_USER, reportType, list, guid);
            } else if ("group".equals(fromType)) {
                TcpRequestHelper.getInstance().report(SPUserUtils.getInstance().getUid(), TcpRequestHelper.getInstance().REPORT_GROUP, reportType, list, guid);
            }
            // Cleared so a later submit starts counting from zero.
            evbusDataList.clear();
        }
    }


    private void mediaSale() {
        // Up to nine items per pick, and initData still rejects a pick whose total would exceed
        // the grid limit. Videos can be chosen, but getReportImage ignores them.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_custom_style)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isWithVideoImage(true)//视频和图片一起显示
                .maxSelectNum(9)
                .imageSpanCount(4)
                .isReturnEmpty(true) // 点击确定时，即使没有选择照片也返回
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .isZoomAnim(true)
                .isAndroidQTransform(true)// getReportImage reads the copy's path, getAndroidQToPath
                .compress(true)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // The result is wrapped in a bean only to pass it to getReportImage.
                        ReportIamgeBean reportIamgeBean = new ReportIamgeBean();
                        reportIamgeBean.setResult(result);
                        getReportImage(reportIamgeBean);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }


    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        // On confirm, the picked row's text becomes the reason shown, and its code, parsed with
        // Integer.valueOf, becomes reportType; a non-numeric code would throw
        // NumberFormatException.
        pvCustomOptions = new OptionsPickerView.Builder(this, (options1, option2, options3, v) -> {
            String cardName = cardItem.get(options1).getPickerViewText();
            String reportCode = cardItem.get(options1).getCountryNumber();
            reportType = Integer.valueOf(reportCode);
            reasons_tv.setText(cardName);
            submit_btn.setVisibility(View.VISIBLE);
        }).setLayoutRes(R.layout.pickerview_custom_options, v -> {
            final TextView tvFinish = v.findViewById(R.id.tv_finish);
            final TextView tvCancel = v.findViewById(R.id.iv_cancel);
            tvFinish.setOnClickListener(v1 -> {
                // returnData fires the selection callback above before the picker closes.
                pvCustomOptions.returnData();
                pvCustomOptions.dismiss();
            });
            tvCancel.setOnClickListener(v12 -> pvCustomOptions.dismiss());
        })
                .isDialog(false)
                .setTextColorOut(0xFFB5B5B5)
                .setDividerColor(0xFFECECEC)
                .setTextColorCenter(0xFF08020E)
                .build();
        pvCustomOptions.setPicker(cardItem);
    }

    private void getCountryList() {
        // Each entry of resons_code_list must hold a name and a code joined by '*'; an entry
        // without '*' makes combine[1] throw.
        String[] countryArray = getResources().getStringArray(R.array.resons_code_list);
        for (int i = 0, len = countryArray.length; i < len; i++) {
            String[] combine = countryArray[i].split("\\*");
            String countryName = combine[0];
            String countryCode = combine[1];
            CountryBean countryBean = new CountryBean(i, countryName, countryCode);
            cardItem.add(countryBean);
        }
        for (int i = 0; i < cardItem.size(); i++) {
            // Names longer than 20 characters are cut to their first 20 plus "...", so a
            // 25-character name becomes 23 characters.
            if (cardItem.get(i).getCountryName().length() > 20) {
                String countryname = cardItem.get(i).getCountryName().substring(0, 20) + "...";
                cardItem.get(i).setCountryName(countryname);
            }
        }
    }

    /**
     * With no NOMAL image whose file exists, the report is sent at once with an empty image list.
     * Otherwise each such file is uploaded, and sendImageToServer sends the report later.
     */
    private void getDataList() {
        ArrayList<ReportIamgeBean> allData = (ArrayList<ReportIamgeBean>) mRecyclerArrayAdapter.getAllData();
        ArrayList<ReportIamgeBean> fileLists = new ArrayList<>();
        for (int i = 0; i < allData.size(); i++) {
            ReportIamgeBean reportIamgeBean = allData.get(i);
            int type = reportIamgeBean.getType();
            // An image whose file no longer exists is left out, as nothing can be uploaded for it.
            if (ReportIamgeBean.NOMAL == type && new File(reportIamgeBean.getFile()).exists()) {
                fileLists.add(reportIamgeBean);
            }
        }

        if (fileLists.size() <= 0) {
            ArrayList<String> images = new ArrayList<>();
            if ("user".equals(fromType)) {
                TcpRequestHelper.getInstance().report(SPUserUtils.getInstance().getUid(), TcpRequestHelper.getInstance().REPORT_USER, reportType, images, guid);
            } else if ("group".equals(fromType)) {
                TcpRequestHelper.getInstance().report(SPUserUtils.getInstance().getUid(), TcpRequestHelper.getInstance().REPORT_GROUP, reportType, images, guid);
            }
        } else {
            // Cleared so paths from an earlier submit are not counted.
            evbusDataList.clear();
            // count is the number of images uploaded, one for each entry of fileLists.
            count = fileLists.size();
            for (int i = 0; i < fileLists.size(); i++) {
                String uri = fileLists.get(i).getFile();
                File file = new File(uri);
                if (file.exists()) {
                    uploadGImagePresenter.request(file);
                }
            }

        }
    }

    /**
     * 图片上传成功，通过 EventBus 通知发送举报
     *
     * @param response
     */
    @Override
    public void setuploadGroupImageSuccess(String response) {
        // An empty response posts no event.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        // Strips every double quote, so a quoted body such as "\"/a/b.png\"" becomes /a/b.png
        // before it is posted.
        String path = response.replaceAll("\"", "");
        ReportImageInfoBean reportImageInfoBean = new ReportImageInfoBean();
        reportImageInfoBean.setType(ReportImageInfoBean.SUCCESS);
        // count is copied into the event so the subscriber compares against the total in force
        // when the event was posted.
        reportImageInfoBean.setCount(count);
        reportImageInfoBean.setPath(path);
        EventBus.getDefault().post(reportImageInfoBean);
    }

    @Override
    public void setuploadGroupImageError(String errorMsg) {
        ReportImageInfoBean reportImageInfoBean = new ReportImageInfoBean();
        reportImageInfoBean.setType(ReportImageInfoBean.ERROR);
        reportImageInfoBean.setCount(count);
        // The error message travels in the path field, and sendImageToServer does not store paths
        // from ERROR events.
        reportImageInfoBean.setPath(errorMsg);
        EventBus.getDefault().post(reportImageInfoBean);
    }

    @Override
    public void ResNoData(String method, boolean result, Object data) {
        runOnUiThread(() -> {
            // Only responses whose data text contains TAG are handled here. For the one method key
            // handled, a success toast is shown and the screen closes.
            if (data.toString().contains(TAG)) {
                switch (method) {
                    case "a7778c15":
                        Toast.makeText(this, getResources().getString(R.string.Report_success), Toast.LENGTH_SHORT).show();
                        AppManager.getAppManager().simpleFinishActivity(this);
                        break;
                }
            }

        });
    }

    @Override
    public void ResWithData(String method, Object result, Object data) {

    }

    @Override
    public void Error(int statusCode, String errorStr, Object data) {
        // Runs on the UI thread, which Toast needs, and shows the server's error text as received.
        runOnUiThread(() -> {
            LogUtil.d(TAG, "request error: " + errorStr);
            ToastShow(errorStr);
        });
    }

    /**
     * 全面屏状态栏
     */
    private void immersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
