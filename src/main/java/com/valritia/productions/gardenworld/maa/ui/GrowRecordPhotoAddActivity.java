/*
 * Collects one child photo and a description, then starts a background multipart upload of that
 * photo. The grid adapter's list holds local image paths followed by a "0" placeholder. The grid
 * treats its last cell as the add button, and a list of size 2 means a photo is already chosen,
 * which caps the selection at one. Photos arrive through onActivityResult: request code 1 from the
 * camera, 2 from the gallery picker and 3 from the editor, which may ask for removal. The confirm
 * button checks the list and the description before building the upload.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.GrowRecordPhotoAddAdapter;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.components.GrowRecordPhotoMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class GrowRecordPhotoAddActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {


    private UnSlideGridView imgGridView;
    private AddCircleImageView choiseImgDialog;
    private GrowRecordPhotoAddAdapter addImgsAdapter;
    private TextView tvTitle;
    private Button btnOk;
    /**
     * Path the camera is told to write to. It is set when the camera is launched and read back
     * under request code 1, so it must be set before that result arrives; being static, it is
     * shared by every instance.
     */
    public static String image_path;
    private EditText tvcontent;
    /**
     * Grid position that was opened in the editor, kept so that a removal request under request
     * code 3 drops the same entry.
     */
    private int currentOnclickPosition;
    /**
     * Upload task from the last confirm, replaced on each new upload.
     */
    private GrowRecordPhotoMultiPost post = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record_photo_add);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
        tvcontent = (EditText) findViewById(R.id.tvcontent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);

    }

    @Override
    protected void initView() {
        tvTitle.setText("成长相册");
        btnOk.setText("添加");
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A size of 1 means only the "0" placeholder is present, so no photo has been
                // picked yet.
                if (addImgsAdapter.getData().size() == 1) {
                    CommonTools.showShortToast(GrowRecordPhotoAddActivity.this,
                            "请先选择儿童照片");
                } else {
                    // The description is required and whitespace-only text counts as empty, but
                    // the untrimmed text is what gets sent.
                    if ("".equals(tvcontent.getText().toString().trim())) {
                        CommonTools
                                .showShortToast(GrowRecordPhotoAddActivity.this,
                                        "请添加描述");
                    } else {
                        // The chosen path sits before the placeholder, at index 0.
                        addPhotoHttpResponse(addImgsAdapter.getData().get(0)
                                .toString());
                    }
                }
            }
        });
        // The adapter must exist before the placeholder is appended and before the grid is bound,
        // since both the grid and the confirm button read its list.
        addImgsAdapter = new GrowRecordPhotoAddAdapter(this);
        // "0" 作为添加图片按钮的占位项
        addImgsAdapter.getData().add("0");
        imgGridView.setAdapter(addImgsAdapter);
        imgGridView.setOnItemClickListener(this);
        // Only a warning at startup; the session is checked again before any upload.
        if (StringUtils.isEmpty(baseApplication.getSessionId()))
            CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);

    }

    /**
     * 后台上传成长照片
     */
    private void addPhotoHttpResponse(String img) {
        // Network is checked first, then the session; either failure leaves the list and its
        // placeholder untouched so the user can retry.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            CommonTools.showShortToast(this, "无网络连接");
        } else {
            if (StringUtils.isEmpty(baseApplication.getSessionId())) {
                CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
                return;
            }
            // Dropping the placeholder only once the upload really starts.
            addImgsAdapter.getData().remove("0");
            // The upload task takes a list of paths, though only one is passed here.
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(img);
            HashMap<String, String> params = new HashMap<String, String>();
            // The ouid field carries the Base64-encoded nk id while childid carries the plain id;
            // both come from BaseApplication.currentChild, which must be non-null here.
            params.put("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
            params.put("note", tvcontent.getText().toString());
            params.put("childid", BaseApplication.currentChild.getId());
            post = new GrowRecordPhotoMultiPost(arrayList, params, GrowRecordPhotoAddActivity.this);
            // Each upload runs on a newly created cached thread pool, so the toast appears at once
            // while the task proceeds off the UI thread.
            post.executeOnExecutor(Executors.newCachedThreadPool());
            CommonTools.showShortToast(this, "正在后台进行上传处理...");
        }
    }

    public void onBackBtn(View v) {
        this.finish();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.gridView1:
                // Hides the keyboard raised by the description field before a picker or the editor
                // opens.
                InputMethodManager imm = (InputMethodManager) view
                        .getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // The last cell is the placeholder, and a count of 2 means a photo already exists,
                // so the add button only warns. Example: the list ["0"] has a count of 1, so a tap
                // at position 0 equals 1-1 and addPhoto runs.
                if (position == addImgsAdapter.getCount() - 1) {
                    if (addImgsAdapter.getCount() == 2) {
                        CommonTools.showShortToast(this, "最多选择一张图片");
                    } else {
                        addPhoto();
                    }
                } else {
                    Intent intent = new Intent(GrowRecordPhotoAddActivity.this,
                            ImageSingleEditActivity.class);
                    // The editor receives the stored path prefixed with "file:/".
                    intent.putExtra("imgMainUrl", "file:/" + addImgsAdapter.getData().get(position));
                    // 通过startActivityForResult 返回
                    startActivityForResult(intent, 3);
                    // Saved just after launching; the result arrives later on the same thread, so
                    // the position is in place when request code 3 is handled.
                    currentOnclickPosition = position;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows a bottom popup offering camera, gallery or cancel. Each of the first two starts an
     * activity whose result comes back to onActivityResult, and cancel starts nothing.
     */
    public void addPhoto() {

        // 弹出选择图片来源的窗口
        choiseImgDialog = new AddCircleImageView(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_cameia:
                        Intent intent_cameia = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // A random UUID name gives each capture its own file under
                        // Constants.CAMERAIMG. Any file already at that path is deleted first, so
                        // the camera writes fresh output through EXTRA_OUTPUT.
                        String temName = UUID.randomUUID().toString() + ".jpg";
                        image_path = Constants.CAMERAIMG + temName;
                        File file = new File(image_path);
                        if (file.exists()) {
                            file.delete();
                        }
                        Uri u = Uri.fromFile(file);
                        intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent_cameia, 1);
                        break;
                    case R.id.btn_cancel:

                        break;
                    case R.id.btn_photo:
                        Intent intentPhoto = new Intent(GrowRecordPhotoAddActivity.this,
                                ImgSingleCheckActivity.class);
                        Bundle bd=new Bundle();
                        // Passes the paths already chosen, without the placeholder, as
                        // "selectedList" so the picker can start from the current selection.
                        ArrayList<String> idList = new ArrayList<String>();
                        for (String id : addImgsAdapter.getData()) {
                            if (!id.equals("0")) {
                                idList.add(id);
                            }
                        }
                        bd.putStringArrayList("selectedList", idList);
                        intentPhoto.putExtras(bd);
                        startActivityForResult(intentPhoto, 2);
                        break;

                    default:
                        break;
                }

            }
        }, false);
        // 显示窗口
        // 设置layout在PopupWindow中显示的位置
        choiseImgDialog.showAtLocation(findViewById(R.id.lay_addbabyshow),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // 拍照
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // For a camera result the photo is read from image_path, not from the returned
                // intent, because EXTRA_OUTPUT told the camera where to write.
                File file = new File(image_path);
                try {
                    Uri uri = Uri.fromFile(file);

                    // The first decode only reads the image bounds. The second decodes pixels at a
                    // quarter of each side, so a 4000x3000 shot becomes a 1000x750 bitmap for the
                    // media-library copy.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    InputStream boundsIn = getContentResolver().openInputStream(uri);
                    try {
                        BitmapFactory.decodeStream(boundsIn, null, opts);
                    } finally {
                        closeQuietly(boundsIn);
                    }
                    opts.inSampleSize = 4;
                    opts.inJustDecodeBounds = false;
                    InputStream bitmapIn = getContentResolver().openInputStream(uri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(bitmapIn, null,
                                opts);
                    } finally {
                        closeQuietly(bitmapIn);
                    }
                    // 保存到本地 并扫描到媒体库
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            bitmap, null, null);
                    // The scan broadcast makes the file at image_path visible to media apps; the
                    // grid receives that full-size path, not the downsampled bitmap.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    addImgsAdapter.addTofirst(image_path);
                    addImgsAdapter.notifyDataSetChanged();
                } catch (FileNotFoundException e) {
                    // If either stream cannot be opened, the grid is left unchanged.
                    CommonTools.showShortToast(this, "照片读取失败");
                }
            }
             //选择相册
             if (requestCode == 2) {
                 // A gallery result replaces the whole selection: the list is reset to just the
                 // placeholder, and each returned path is inserted before it.
                 addImgsAdapter.getData().clear();
                 addImgsAdapter.getData().add("0");
                 List<String> listfile = data.getExtras().getStringArrayList("files");
                 for (String url : listfile) {
                     addImgsAdapter.addTofirst(url);
                 }
                 addImgsAdapter.notifyDataSetChanged();
            }
            // 修图返回
            if (requestCode == 3 && resultCode == RESULT_OK) {
                // A true "isCanle" extra from the editor removes the entry that was opened; any
                // other result keeps it.
                boolean isCanle = data.getExtras().getBoolean("isCanle", false);
                if (isCanle) {
                    addImgsAdapter.removeItem(currentOnclickPosition);
                    addImgsAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Closes a stream while tolerating null and swallowing IOException, so the finally blocks
     * above cannot throw over the decode result.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
