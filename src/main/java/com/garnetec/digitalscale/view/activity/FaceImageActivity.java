/*
 * Shows the face-search image folder as a grid of thumbnails, newest first. It also lets the user
 * fill that folder with test faces, add one face image returned by another screen, and pick two
 * rotation values that are stored in the app configuration. loadImageList rebuilds faceImageList
 * from the folder. The adapter holds that same list, so every refresh clears and refills it in
 * place and then calls notifyDataSetChanged. initView fills the list before handing it to the
 * adapter, so the first layout already shows the folder contents.
 */
package com.garnetec.digitalscale.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.face.FaceAIConfig;
import com.ai.face.faceSearch.search.FaceSearchImagesManger;
import com.ai.face.search.CopyFaceImageUtils;
import com.ai.face.search.ImageBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FaceImageActivity extends TimerActivity {

    /**
     * onActivityResult compares against the literal 10086, which equals this value, so the two
     * have to change together.
     */
    public final static int REQUEST_ADD_FACE_IMAGE = 10086;

    /**
     * The adapter shares this list by reference; it is only ever cleared and refilled, never
     * replaced, so the adapter always sees the current items.
     */
    private final List<ImageBean> faceImageList = new ArrayList<>();

    private FaceImageListAdapter faceImageListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_image;
    }

    @Override
    public void initView() {
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so landscape gets 5 columns
        // and portrait gets 3.
        int orientation = getResources().getConfiguration().orientation;
        int spanCount = 3;
        if(orientation == 2) {
            spanCount = 5;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        loadImageList();

        faceImageListAdapter = new FaceImageListAdapter(faceImageList);
        recyclerView.setAdapter(faceImageListAdapter);
        // The empty view appears when the folder gave no files; tapping it starts the same batch
        // test-face copy as the menu item.
        faceImageListAdapter.setEmptyView(R.layout.empty_layout);
        faceImageListAdapter.getEmptyLayout().setOnClickListener(v->{
            copyFaceTestImage();
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Lists only the top level of the folder and skips subdirectories. If listFiles returns null,
     * for example because the folder is missing, the list stays empty and no count toast is shown.
     */
    private void loadImageList() {
        faceImageList.clear();
        File sdDir = new File(FaceAIConfig.CACHE_SEARCH_FACE_DIR);
        File[] files = sdDir.listFiles();

        if(files != null) {
            // newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long sub = o1.lastModified() - o2.lastModified();
                    if(sub > 0) {
                        return -1;
                    } else if(sub == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });

            int size = files.length;
            for(int i=0; i<size; i++) {
                File file = files[i];

                if(!file.isDirectory()) {
                    String fileName = file.getName();
                    String path = file.getPath();

                    // The full path is what Glide loads in convert, and the file name becomes the
                    // caption under the thumbnail.
                    ImageBean imageBean = new ImageBean(path, fileName);

                    faceImageList.add(imageBean);
                }
            }

            // Reports how many image files were loaded, including 0 when the folder exists but
            // holds only directories or nothing.
            Toast.makeText(getBaseContext(), "人脸库容量：" + faceImageList.size(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initEvent() {
        // Both rotation settings below read from and write to this shared configuration object,
        // and each save persists the whole object.
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();

        findView(R.id.iv_back).setOnClickListener(v->{
            finish();
        });

        // Picking from the popup only changes the label text; nothing is stored until the matching
        // setting button parses that text and saves it.
        TextView tv_degress = (TextView) findView(R.id.tv_degrees);
        tv_degress.setText(appConfiguration.getFaceCaptureDegrees()+"");
        tv_degress.setOnClickListener(v->{
            ArrayList<String> test = new ArrayList<>();
            test.add("0");
            test.add("90");
            test.add("180");
            test.add("270");
            SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(), test);
            popupwindow.setItemClick(i->{
                tv_degress.setText(test.get(i));
                popupwindow.dismiss();
            });
            popupwindow.showAsDropDown(v);
        });

        findView(R.id.tv_degrees_setting).setOnClickListener(v->{
            // The text is either the saved integer or one of the four popup values, so parseInt
            // receives a plain number.
            String degrees = tv_degress.getText().toString().trim();
            appConfiguration.setFaceCaptureDegrees(Integer.parseInt(degrees));
            appConfiguration.save();
        });

        // This repeats the pick-then-save pattern above, for the preview rotation instead of the
        // capture rotation.
        TextView tv_degrees_2 = (TextView) findView(R.id.tv_degrees_2);
        tv_degrees_2.setText(appConfiguration.getFacePreviewDegress()+"");
        tv_degrees_2.setOnClickListener(v->{
            ArrayList<String> test = new ArrayList<>();
            test.add("0");
            test.add("90");
            test.add("180");
            test.add("270");
            SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(), test);
            popupwindow.setItemClick(i->{
                tv_degrees_2.setText(test.get(i));
                popupwindow.dismiss();
            });
            popupwindow.showAsDropDown(v);
        });

        findView(R.id.tv_degrees_setting_2).setOnClickListener(v->{
            String degrees = tv_degrees_2.getText().toString().trim();
            appConfiguration.setFacePreviewDegress(Integer.parseInt(degrees));
            appConfiguration.save();
        });
    }

    @Override
    protected void onTimeout() {
        super.onTimeout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras carry the image bytes and a base name; the bytes are decoded to a Bitmap and
        // stored as name plus ".jpg". The path is plain concatenation, so the name "a" gives
        // CACHE_SEARCH_FACE_DIR immediately followed by "a.jpg".
        if(requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            byte[] imageData = data.getByteArrayExtra("picture_data");
            String fileName = data.getStringExtra("picture_name");
            fileName = fileName + ".jpg";
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            String filePath = FaceAIConfig.CACHE_SEARCH_FACE_DIR + fileName;
            FaceSearchImagesManger.Companion.getInstance(getApplication()).insertOrUpdateFaceImage(bitmap, filePath, new FaceSearchImagesManger.Callback() {
                @Override
                public void onSuccess() {
                    // Reloads from disk rather than appending one item, so the new file takes its
                    // place by modification time.
                    loadImageList();
                    faceImageListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(@Nullable String message) {
                    Toast.makeText(getBaseContext(), "人脸图入库失败：：" + message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The batch-copy item and the toolbar home button are handled here, and the event is still
        // passed on to super.
        if(id == R.id.action_add_many) {
            copyFaceTestImage();
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a toast and a floating window, then copies the test face images; on success the folder
     * is re-read and the grid redrawn, on failure a toast shows the message.
     */
    private void copyFaceTestImage() {
        Toast.makeText(getBaseContext(), "批量复制测试人脸", Toast.LENGTH_LONG).show();

        CopyFaceImageUtils.Companion.showAppFloat(getBaseContext());
        
        CopyFaceImageUtils.Companion.copyTestFaceImage(getApplication(), new CopyFaceImageUtils.Companion.Callback() {
            @Override
            public void onSuccess() {
                loadImageList();
                faceImageListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(@Nullable String message) {
                Toast.makeText(getBaseContext(), "人脸图入库失败：：" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class FaceImageListAdapter extends BaseQuickAdapter<ImageBean, BaseViewHolder> {

        public FaceImageListAdapter(@Nullable List<ImageBean> data) {
            super(R.layout.adapter_face_image_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ImageBean imageBean) {
            // Memory and disk caching are both skipped, so a file overwritten at the same path
            // shows its new content instead of a stale cached thumbnail.
            Glide.with(getBaseContext()).load(imageBean.path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView) holder.getView(R.id.face_image));
            ((TextView)holder.getView(R.id.face_name)).setText(imageBean.name);
        }
    }

}
