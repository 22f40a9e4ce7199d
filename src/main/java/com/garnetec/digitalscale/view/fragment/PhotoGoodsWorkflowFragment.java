/*
 * Shared base of the photo inbound, outbound and return pages. Subclasses choose the mode and
 * whether the left list is the day's plan or the house's stock. In outbound-stock mode, subclass
 * hooks also supply the material, batch and unit. Loading fills the left list, and a row click
 * sets the selection. While the weight row is shown, onTimeout refreshes the weight text from the
 * scale. The take button stores the captured bitmap in the preview's tag, and submit checks
 * selection, photo and amount before cropping, encoding and posting. The submitting flag blocks a
 * second submit until a reply callback clears it, and a successful reply clears the photo and
 * quantity.
 */
package com.garnetec.digitalscale.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.camera.PhotoWorkflowCameraConfig;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.CmdParamType;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.PhotoWorkflowInboundOutboundResp;
import com.garnetec.digitalscale.http.PhotoWorkflowRespParser;
import com.garnetec.digitalscale.http.PhotoWorkflowStockItem;
import com.garnetec.digitalscale.http.PhotoWorkflowStockListResp;
import com.garnetec.digitalscale.http.PhotoWorkflowWeightFields;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.PhotoWorkflowFankuReq;
import com.garnetec.digitalscale.http.req.PhotoWorkflowInboundReq;
import com.garnetec.digitalscale.http.req.PhotoWorkflowOutboundReq;
import com.garnetec.digitalscale.http.req.PhotoWorkflowStockListReq;
import com.garnetec.digitalscale.http.req.StoreListReq;
import com.garnetec.digitalscale.http.resp.MaterialItem;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.db.RecordDB;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.PhotoFramePrefs;
import com.garnetec.digitalscale.utils.PreviewCropUtil;
import com.garnetec.digitalscale.view.adapter.PhotoPlanListAdapter;
import com.garnetec.digitalscale.view.adapter.PhotoStockListAdapter;
import com.garnetec.digitalscale.view.widget.CropDraggableOverlayView;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 拍照出入库/返库的公共页面：左侧列表（入库、返库为当日计划，出库为库存），右侧按重量或数量、
 * 拍照（按设置用外接 UVC 或平板摄像头）并按取景框裁剪，提交 photoWorkflowInbound / Outbound / Fanku。
 * 模式：1 入库，2 出库，3 返库。
 */
public abstract class PhotoGoodsWorkflowFragment extends Camera2NoPreviewFragment implements View.OnClickListener {

    /** The crop frame is kept under this zoom level; the workflow has no zoom. */
    private static final int FRAME_ZOOM_TIMES = 1;

    /**
     * Shared with subclasses, which receive its row clicks through onStockItemPicked.
     */
    protected PhotoStockListAdapter stockAdapter;
    /**
     * Protected so subclass code can reach the mode buttons and the two amount rows.
     */
    protected RadioButton rbByWeight, rbByQty;
    protected View llWeightRow, llQtyRow;
    protected TextView tvPhotoWeightUnits;

    /**
     * Only one of the two adapters is ever attached; this one is used when usesPlanListForDate is
     * true.
     */
    private PhotoPlanListAdapter planAdapter;
    /**
     * The plan row picked in the left list. Inbound and return submits need it, and every plan
     * reload resets it to null so a row from an older list is not submitted.
     */
    private MaterialItem selectedPlan;
    private RecyclerView rvPhotoList;
    private TextView tvPhotoWeight;
    private TextView tvSelected;
    private EditText etQty;
    private ImageView ivPhoto;
    private CropDraggableOverlayView cropOverlay;
    /**
     * Child fragment that drives the UVC camera; onPause releases its cameras.
     */
    private PhotoUvcCaptureDelegate captureDelegate;
    /**
     * Set once a submit passes its checks and cleared on the UI thread in both reply paths. While
     * it is true, submit returns at once.
     */
    private boolean submitting = false;

    /** 1 入库，2 出库，3 返库。 */
    protected abstract int getWorkflowMode();

    /** True when the list is the day's plan rather than the house's stock. */
    protected boolean usesPlanListForDate() {
        // The default is the house's stock list; plan-based subclasses override it.
        return false;
    }

    /**
     * Runs on the UI thread after a successful reply has cleared the photo and quantity, so
     * subclasses can reset their own selection.
     */
    protected void onAfterSubmitReset() {
    }

    /**
     * An override may return another layout, but that layout must contain every view id that
     * initView and the other methods look up.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_photo_workflow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout before any findView call, so it has to come before initView.
        setContentView(getLayoutResId());
        argument = getArguments();
        // initView must come first because initData writes to the views and adapters it creates;
        // initEvent comes last so its listeners attach to existing adapters.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        rvPhotoList = findView(R.id.rv_photo_list);
        rvPhotoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        stockAdapter = new PhotoStockListAdapter(getContext());
        planAdapter = new PhotoPlanListAdapter(getContext());
        // The adapter is chosen only once here, while other methods re-read usesPlanListForDate,
        // so an override must return a constant value.
        rvPhotoList.setAdapter(usesPlanListForDate() ? planAdapter : stockAdapter);
        tvSelected = findView(R.id.tv_photo_selected_material);
        rbByWeight = findView(R.id.rb_photo_by_weight);
        rbByQty = findView(R.id.rb_photo_by_qty);
        llWeightRow = findView(R.id.ll_photo_weight_row);
        llQtyRow = findView(R.id.ll_photo_qty_row);
        tvPhotoWeight = findView(R.id.tv_photo_weight);
        tvPhotoWeightUnits = findView(R.id.tv_photo_weight_units);
        etQty = findView(R.id.et_photo_qty);
        ivPhoto = findView(R.id.iv_photo_preview);
        cropOverlay = findView(R.id.crop_photo_overlay);
        findView(R.id.ll_date, this);
        findView(R.id.tv_photo_take, this);
        findView(R.id.tv_photo_submit, this);
        // The material camera without a preview; it keeps its UVC session while this page lives.
        captureDelegate = PhotoUvcCaptureDelegate.newInstance();
        // Added with a tag and no container, so it has no view. commit is asynchronous, so the
        // delegate may not be attached yet when initData runs.
        getChildFragmentManager().beginTransaction().add(captureDelegate, "photo_uvc_capture").commit();
    }

    @Override
    public void initData() {
        ((TextView) findView(R.id.tv_date)).setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日");
        // Restores the crop frame saved under zoom level 1; when load returns null, the overlay
        // keeps its default rect.
        float[] frame = PhotoFramePrefs.load(getContext(), FRAME_ZOOM_TIMES);
        if (frame != null) {
            cropOverlay.setNormalizedRect(frame[0], frame[1], frame[2], frame[3]);
        }
        // The mode UI is set before the first load, so the date row and button text are correct
        // when the list arrives.
        adjustUiForMode();
        loadStockList();
    }

    @Override
    public void initEvent() {
        // Stock row clicks go straight to the subclass hook; the base class keeps no stock
        // selection of its own.
        stockAdapter.setOnStockClickListener(this::onStockItemPicked);
        // Picking a plan row selects it for submit and checks the weight or quantity button by the
        // material's kind. The radio group listener then shows the matching row.
        planAdapter.setOnPlanClickListener((item, position) -> {
            selectedPlan = item;
            tvSelected.setText(item.getName());
            (item.isWeighMaterial() ? rbByWeight : rbByQty).setChecked(true);
            // The weight is always labelled in jin, matching the conversion in onTimeout.
            tvPhotoWeightUnits.setText("斤");
            ((TextView) findView(R.id.tv_photo_qty_label)).setText("数量（" + (TextUtils.isEmpty(item.getUnitName()) ? "件" : item.getUnitName()) + "）");
        });
        ((RadioGroup) findView(R.id.rg_photo_mode)).setOnCheckedChangeListener((group, checkedId) -> {
            // Exactly one of the two rows is visible, and onTimeout reads the scale only while it
            // is the weight row.
            llWeightRow.setVisibility(checkedId == R.id.rb_photo_by_weight ? View.VISIBLE : View.GONE);
            llQtyRow.setVisibility(checkedId == R.id.rb_photo_by_weight ? View.GONE : View.VISIBLE);
        });
        // Every change to the frame is saved at once under the same zoom key that initData loads,
        // so the next opening of the page restores it.
        cropOverlay.setOnCropRectChangeListener((l, t, r, b) -> PhotoFramePrefs.save(getContext(), FRAME_ZOOM_TIMES, l, t, r, b));
    }

    /**
     * Subclasses return true when submit should take the material, batch and unit from the
     * outbound-stock hooks instead of selectedPlan.
     */
    protected boolean isPhotoOutboundStockMode() {
        return false;
    }

    /** The date applies to the plan list only; the submit button names the mode. */
    protected void adjustUiForMode() {
        findView(R.id.ll_date).setVisibility(usesPlanListForDate() ? View.VISIBLE : View.GONE);
        // Mode 1 labels the button as inbound and mode 2 as outbound; every other value gets the
        // return label.
        int mode = getWorkflowMode();
        ((TextView) findView(R.id.tv_photo_submit)).setText(mode == 1 ? "拍照入库" : mode == 2 ? "拍照出库" : "拍照返库");
    }

    /**
     * In outbound-stock mode, submit uses this instead of the radio buttons to choose between
     * weight and quantity.
     */
    protected boolean isOutboundStockWeightMode() {
        return false;
    }

    /**
     * Called by submit in outbound-stock mode. Returning false aborts the submit without any
     * message from the base class, so an override must tell the user why.
     */
    protected boolean validateOutboundStockSelection() {
        return true;
    }

    /**
     * These defaults feed the outbound request; a subclass in outbound-stock mode overrides them
     * with the stock row it picked.
     */
    protected String getOutboundStockMaterialName() {
        return "";
    }

    protected int getOutboundStockMaterialId() {
        return 0;
    }

    protected int getOutboundStockBatchId() {
        return 0;
    }

    protected int getOutboundStockUnitId() {
        return 0;
    }

    protected String getOutboundStockUnitName() {
        return "";
    }

    /**
     * Runs on the UI thread with the list just given to stockAdapter, which may be null.
     */
    protected void onStockListLoaded(List<PhotoWorkflowStockItem> list) {
    }

    /**
     * Receives stock row clicks from stockAdapter through the listener set in initEvent.
     */
    protected void onStockItemPicked(PhotoWorkflowStockItem item, int position) {
    }

    /** Loads the left list: the day's inbound (mode 1) or outbound (mode 3) plan, or the house's stock. */
    protected void loadStockList() {
        // The company id is parsed as an int in both branches, so a non-numeric configured value
        // throws NumberFormatException.
        AppConfiguration cfg = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        if (usesPlanListForDate()) {
            // Clearing the selection on every reload keeps a row picked for another date from
            // being submitted with the new list.
            selectedPlan = null;
            tvSelected.setText("");
            StoreListReq req = new StoreListReq();
            req.setCompanyId(Integer.parseInt(cfg.getCompanyId()));
            // The list is for the date held in the shared calendar, which the date dialog changes.
            req.setDate(DateUtils.getDate(calendar.getTime()));
            req.setMember_no(cfg.getMember());
            req.setEquipmentNo(cfg.getEquipmentNo());
            req.setMemberType("" + cfg.getMemberType().intValue());
            req.setHouseId(cfg.getHouseid());
            // Any mode other than 3 falls back to the inbound plan list.
            RequestManager.doRequest_(getWorkflowMode() == 3 ? request.outboundList(token.get("token"), token.get("time"), req)
                    : request.storeList(token.get("token"), token.get("time"), req), new RequestCallback<List<MaterialItem>>() {
                @Override
                public void callback(List<MaterialItem> data, String msg) {
                    // Adapter updates are posted to the UI thread because the reply may arrive on
                    // another thread.
                    runUiThread(() -> planAdapter.setItems(data));
                }

                @Override
                public void error(int code, String msg) {
                    runUiThread(() -> MyApplication.getInstance().toast(msg));
                }
            });
            // Returning here keeps the plan branch from also loading the stock list.
            return;
        }
        PhotoWorkflowStockListReq req = new PhotoWorkflowStockListReq();
        req.setCompanyId(Integer.parseInt(cfg.getCompanyId()));
        req.setHouse_id(cfg.getHouseid());
        req.setEquipmentNo(cfg.getEquipmentNo());
        // The stock list arrives as raw JSON and is parsed by PhotoWorkflowRespParser rather than
        // by a typed callback.
        RequestManager.doRequest_(request.photoWorkflowStockList(token.get("token"), token.get("time"), req), new RequestCallback<JsonElement>() {
            @Override
            public void callback(JsonElement data, String msg) {
                // Parsed before posting to the UI thread; a null parse result becomes a null list.
                PhotoWorkflowStockListResp resp = PhotoWorkflowRespParser.parseStockList(data);
                runUiThread(() -> {
                    List<PhotoWorkflowStockItem> list = resp != null ? resp.getList() : null;
                    stockAdapter.setItems(list);
                    onStockListLoaded(list);
                });
            }

            @Override
            public void error(int code, String msg) {
                runUiThread(() -> MyApplication.getInstance().toast(msg));
            }
        });
    }

    @Override
    protected void refreshListData() {
        // The base-class refresh reloads whichever list this page shows.
        loadStockList();
    }

    /** Reads the scale while the weight row is shown, in jin. */
    @Override
    protected void onTimeout() {
        // Skips the serial request unless the weight row is visible, so quantity mode does not
        // poll the scale; the null check covers calls made before initView.
        if (llWeightRow == null || llWeightRow.getVisibility() != View.VISIBLE) {
            return;
        }
        SerialportManager.trySend(CmdParamType.SCALE_getWeight, null, (data) -> runUiThread(() -> {
            if (data.getCmdParamType() == CmdParamType.SCALE_getWeight && data.getData() != null) {
                // The raw reading passes through the application's scale adjustment and is then
                // treated as grams.
                int grams = MyApplication.getInstance().adjustScaleWeight((int) data.getData());
                // Grams divided by 500 gives jin to two places, rounding half up; for example,
                // 1234 g shows as 2.47.
                tvPhotoWeight.setText(new BigDecimal(grams).divide(new BigDecimal(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP).toString());
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the UVC cameras every time the page pauses, so they are not held while the page
        // is in the background.
        if (captureDelegate != null) {
            captureDelegate.forceReleaseAllCameras();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date:
                showDateDialog();
                break;
            case R.id.tv_photo_take:
                capturePhoto();
                break;
            case R.id.tv_photo_submit:
                submit();
                break;
        }
    }

    /** Takes the goods photo with the camera that the settings name. */
    private void capturePhoto() {
        // The dialog stays up until the callback, which dismisses it on both success and failure.
        showLoadingDialog("正在拍照...");
        TakePhoteCallBack callback = (success, bitmap) -> runUiThread(() -> {
            dismissLoadingDialog();
            if (success && bitmap != null) {
                ivPhoto.setImageBitmap(bitmap);
                // The bitmap is kept in the view's tag and submit reads it from there, so clearing
                // the tag discards the photo.
                ivPhoto.setTag(bitmap);
            } else {
                MyApplication.getInstance().toast("拍照失败");
            }
        });
        // The settings choose between the external UVC camera, through the delegate, and the
        // tablet camera, through the base class.
        if (PhotoWorkflowCameraConfig.useUvcMaterialCamera(MyApplication.getInstance().getAppConfiguration())) {
            captureDelegate.captureMaterial(callback);
        } else {
            takePhoto(callback, true);
        }
    }

    private void submit() {
        // A second tap while a request is in flight is ignored.
        if (submitting) {
            return;
        }
        // Outbound-stock mode checks its selection through the subclass; the other modes need a
        // picked plan row.
        if (isPhotoOutboundStockMode()) {
            if (!validateOutboundStockSelection()) {
                return;
            }
        } else if (selectedPlan == null) {
            MyApplication.getInstance().toast("请从左侧列表选择物料");
            return;
        }
        Bitmap photo = (Bitmap) ivPhoto.getTag();
        if (photo == null) {
            MyApplication.getInstance().toast("请先拍照");
            return;
        }
        // Outbound-stock mode gets the weight-or-quantity choice from the subclass; the other
        // modes read the radio button.
        boolean byWeight = isPhotoOutboundStockMode() ? isOutboundStockWeightMode() : rbByWeight.isChecked();
        // The shown jin value is sent both as text and converted to grams.
        String jin = tvPhotoWeight.getText().toString().trim();
        String grams = null;
        int number = 0;
        if (byWeight) {
            try {
                // Only a positive jin value reaches jinToGrams. Zero, negative or unparsable text
                // leaves grams null and stops the submit, so "0.00" is rejected.
                grams = Double.parseDouble(jin) > 0 ? PhotoWorkflowWeightFields.jinToGrams(jin) : null;
            } catch (NumberFormatException ignored) {
            }
            if (grams == null) {
                MyApplication.getInstance().toast("重量必须大于0");
                return;
            }
        } else {
            try {
                // Empty or non-integer text leaves number at 0, which the next check rejects.
                number = Integer.parseInt(etQty.getText().toString().trim());
            } catch (NumberFormatException ignored) {
            }
            if (number < 1) {
                MyApplication.getInstance().toast("数量须为整数 ≥1");
                return;
            }
        }
        // Set only after every check passes, so a rejected submit never leaves the button blocked.
        submitting = true;
        showLoadingDialog("正在提交...");
        // The photo is cropped to the frame and JPEG-encoded on the UI thread before the request
        // is built.
        String base64 = toBase64(cropped(photo));
        AppConfiguration cfg = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        // Mode 2 sends an outbound, mode 3 a return, and any other value an inbound.
        int mode = getWorkflowMode();
        if (mode == 2) {
            PhotoWorkflowOutboundReq req = new PhotoWorkflowOutboundReq();
            req.setCompanyId(Integer.parseInt(cfg.getCompanyId()));
            req.setHouse_id(cfg.getHouseid());
            req.setDate(DateUtils.getDate(calendar.getTime()));
            req.setMember_no(cfg.getMember());
            req.setMemberType("" + cfg.getMemberType().intValue());
            req.setEquipmentNo(cfg.getEquipmentNo());
            // Outbound takes its material, batch and unit from the subclass hooks rather than
            // selectedPlan.
            req.setMaterial_id(getOutboundStockMaterialId());
            req.setMaterial_name(getOutboundStockMaterialName());
            req.setBatch_id(getOutboundStockBatchId());
            req.setUnit_id(getOutboundStockUnitId());
            req.setUnit_name(getOutboundStockUnitName());
            req.setPhoto_base64(base64);
            // Weight mode sends grams and jin and sets the number to zero; quantity mode sends
            // only the number.
            if (byWeight) {
                req.setWeight(grams);
                req.setWeight_jin(jin);
                req.setNumberZero();
            } else {
                req.setNumber(number);
            }
            // Each mode passes its own success text to the shared reply handler.
            RequestManager.doRequest_(request.photoWorkflowOutbound(token.get("token"), token.get("time"), req), savedCallback("出库成功"));
        } else if (mode == 3) {
            // Unlike the other two bodies, the return body has no date and sends memberType as an
            // int.
            PhotoWorkflowFankuReq req = new PhotoWorkflowFankuReq();
            req.setCompanyId(Integer.parseInt(cfg.getCompanyId()));
            req.setHouse_id(cfg.getHouseid());
            req.setMember_no(cfg.getMember());
            req.setMemberType(cfg.getMemberType().intValue());
            req.setEquipmentNo(cfg.getEquipmentNo());
            // Return and inbound name the material and unit from the picked plan row.
            req.setMaterial_name(selectedPlan.getName());
            req.setUnit_name(selectedPlan.getUnitName());
            req.setPhoto_base64(base64);
            if (byWeight) {
                req.setWeight(grams);
                req.setWeight_jin(jin);
                req.setNumberZero();
            } else {
                req.setNumber(number);
            }
            RequestManager.doRequest_(request.photoWorkflowFanku(token.get("token"), token.get("time"), req), savedCallback("返库成功"));
        } else {
            PhotoWorkflowInboundReq req = new PhotoWorkflowInboundReq();
            req.setCompanyId(Integer.parseInt(cfg.getCompanyId()));
            req.setHouse_id(cfg.getHouseid());
            req.setDate(DateUtils.getDate(calendar.getTime()));
            req.setMember_no(cfg.getMember());
            req.setMemberType("" + cfg.getMemberType().intValue());
            req.setEquipmentNo(cfg.getEquipmentNo());
            req.setMaterial_name(selectedPlan.getName());
            req.setUnit_name(selectedPlan.getUnitName());
            req.setPhoto_base64(base64);
            if (byWeight) {
                req.setWeight(grams);
                req.setWeight_jin(jin);
                req.setNumberZero();
            } else {
                req.setNumber(number);
            }
            RequestManager.doRequest_(request.photoWorkflowInbound(token.get("token"), token.get("time"), req), savedCallback("入库成功"));
        }
    }

    /** A saved inbound or outbound joins the local record list; the form is then cleared. */
    private RequestCallback<JsonElement> savedCallback(String done) {
        // The mode is read once, when the handler is built before the request goes out.
        int mode = getWorkflowMode();
        return new RequestCallback<JsonElement>() {
            @Override
            public void callback(JsonElement data, String msg) {
                // Only inbound and outbound successes are written to the local record database, so
                // a return adds no local row.
                PhotoWorkflowInboundOutboundResp resp = PhotoWorkflowRespParser.parseInboundOutbound(data);
                if (resp != null && mode == 1) {
                    RecordDB.getInstance().addInbound(resp.toRecordRow());
                } else if (resp != null && mode == 2) {
                    RecordDB.getInstance().addOutbound(resp.toRecordRow());
                }
                runUiThread(() -> {
                    submitting = false;
                    // When the server marks the record as pending audit, the audit dialog replaces
                    // the timed success message.
                    if (resp != null && Boolean.TRUE.equals(resp.getPendingAudit())) {
                        dismissLoadingDialog();
                        showPendingAuditDialogIfNeeded(resp, null, done + "，请等待审核");
                    } else {
                        // Success dismisses with a 1000 delay value, and errors use 2000.
                        dismissLoadingDialogWait(1000, done);
                    }
                    // The photo and quantity are cleared even when the record is pending audit;
                    // the weight text is left for onTimeout to refresh.
                    ivPhoto.setImageDrawable(null);
                    ivPhoto.setTag(null);
                    etQty.setText("");
                    onAfterSubmitReset();
                });
            }

            @Override
            public void error(int code, String msg) {
                runUiThread(() -> {
                    // On error the photo and inputs stay in place, so the user can submit again.
                    submitting = false;
                    dismissLoadingDialogWait(2000, TextUtils.isEmpty(msg) ? "提交失败" : msg);
                });
            }
        };
    }

    /** The part of the photo inside the crop frame, the photo being shown scaled to fit. */
    private Bitmap cropped(Bitmap photo) {
        // The overlay rect is truncated to ints and treated as coordinates inside ivPhoto.
        // PreviewCropUtil maps it to bitmap pixels from the view's size and the bitmap's size.
        RectF frame = cropOverlay.getCropRectPx();
        Rect r = PreviewCropUtil.mapViewRectToBitmap((int) frame.left, (int) frame.top, (int) frame.width(), (int) frame.height(),
                ivPhoto.getWidth(), ivPhoto.getHeight(), photo.getWidth(), photo.getHeight());
        // createBitmap throws if the mapped rect reaches outside the photo, so the mapping must
        // keep it within the bitmap's bounds.
        return Bitmap.createBitmap(photo, r.left, r.top, r.width(), r.height());
    }

    private static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85, then Base64 without line breaks so the result fits in a single
        // request field.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
