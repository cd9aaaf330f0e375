/*
 * Screen for editing one grow-record memory, a text note plus at most one replacement photo.
 * initView reads the note and record ids from the launching Intent and seeds the image grid with a
 * "0" entry that acts as the add tile. The OK button takes one of two paths. If only the "0" entry
 * is present, a changed note is posted to saveContent and the ids and new note go back to the
 * caller. If a photo was picked, the note and photo are handed to GrowRecordMemoryMultiPost for a
 * background upload. Photos come back through onActivityResult: request 1 is the camera, 2 the
 * album picker and 3 the preview screen, and each result edits the adapter's list.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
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
import com.valritia.productions.gardenworld.maa.adapter.GrowRecordMemoryEditAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.components.GrowRecordMemoryMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class GrowRecordMemoryEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static so the path survives until the camera result arrives; set just before launching the
     * camera and read back in onActivityResult for request 1.
     */
    public static String image_path;
    private UnSlideGridView imgGridView;
    private GrowRecordMemoryEditAdapter addImgsAdapter;
    private AddCircleImageView choiseImgDialog;
    private GrowRecordMemoryMultiPost post = null;
    private EditText tvcontent;
    /**
     * Original note from the Intent; the OK button compares the trimmed edit text against it to
     * detect "no change".
     */
    private String imgNote = "";
    private String mainid = "";
    private String pageid = "";
    private String ctrlid = "";
    private String textctrlid = "";
    private String imgUrl = "";
    private TextView tvTitle;
    private Button btnOk;
    /**
     * Grid index of the photo opened for preview, used to remove that entry if the preview screen
     * reports a delete (request 3).
     */
    private int currentOnclickPosition;//条目的位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record_photo_add);
        // Views must be bound before initView, which writes to tvTitle and tvcontent and sets the
        // grid adapter.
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
        Intent intent = getIntent();
        imgNote = intent.getStringExtra("imgNote");
        mainid = intent.getStringExtra("mainid");
        pageid = intent.getStringExtra("pageid");
        ctrlid = intent.getStringExtra("ctrlid");
        textctrlid = intent.getStringExtra("textctrlid");
        imgUrl = intent.getStringExtra("imgUrl");

        tvTitle.setText("编辑活动");
        tvcontent.setText(imgNote);

        // A data size of 1 means the list holds only the "0" add tile, so this is a text-only
        // edit; otherwise a photo was picked and a non-empty description is required before
        // uploading.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addImgsAdapter.getData().size() == 1) {
                    // The comparison uses trimmed text, so adding only surrounding spaces counts
                    // as unchanged.
                    if (imgNote.equals(tvcontent.getText().toString().trim())) {
                        CommonTools.showShortToast(GrowRecordMemoryEditActivity.this, "未更改描述，无需编辑");
                    } else {
                        editMemoryNote();
                    }
                } else {
                    if ("".equals(tvcontent.getText().toString().trim())) {
                        CommonTools.showShortToast(GrowRecordMemoryEditActivity.this, "请添加描述");
                    } else {
                        // The picked photo sits before the "0" add-tile entry, so get(0) is the
                        // picked photo path that gets uploaded.
                        addPhotoHttpResponse(addImgsAdapter.getData().get(0).toString());
                    }
                }
            }
        });

        // Created after the click listener is attached; that is fine because the listener only
        // reads the adapter when clicked, by which point it exists.
        addImgsAdapter = new GrowRecordMemoryEditAdapter(this);
        // The "0" sentinel is the add tile and is expected to stay the last entry, which
        // onItemClick relies on.
        addImgsAdapter.getData().add("0");
        imgGridView.setAdapter(addImgsAdapter);
        imgGridView.setOnItemClickListener(this);

        // Only warns when there is no session; the screen stays open and usable.
        if (StringUtils.isEmpty(baseApplication.getSessionId())) {
            CommonTools.showShortToast(GrowRecordMemoryEditActivity.this, GlobalVariables.UNLLOGIN);
        }
    }


    /**
     * 封装参数，然后调用接口
     */
    public void editMemoryNote() {
        // Text-only update: builds form parameters and posts them asynchronously, and the handler
        // decides whether to finish.
        RequestParams params = new RequestParams();

        // The child id is Base64-encoded before sending.
        params.add("ouId", Base64Util.encode(BaseApplication.currentChild.getNkId()));
        params.add("pageId", pageid);
        params.add("ctrlId", textctrlid);
        // Sends the untrimmed text, although the change check above trimmed it.
        params.add("value", tvcontent.getText().toString());
        params.add("mainid", mainid);

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                String object = data.getDataContent();
                // The server reports success as the data content string "1"; any other value,
                // including null, is treated as failure.
                if ("1".equals(object)) {
                    CommonTools.showShortToast(GrowRecordMemoryEditActivity.this, "编辑成功");
                    // Returns the incoming ids unchanged along with the new note, so the caller
                    // can update its matching entry.
                    Intent intent = new Intent();
                    intent.putExtra("ctrlid", ctrlid);
                    intent.putExtra("textctrlid", textctrlid);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("imgNote", tvcontent.getText().toString());
                    intent.putExtra("mainid", mainid);
                    intent.putExtra("pageid", pageid);
                    GrowRecordMemoryEditActivity.this.setResult(RESULT_OK, intent);
                    GrowRecordMemoryEditActivity.this.finish();
                } else {
                    CommonTools.showShortToast(GrowRecordMemoryEditActivity.this, "编辑失败");
                }
            }

            @Override
            public void onFailure(String respCode, String errMessage) {
                CommonTools.showShortToast(GrowRecordMemoryEditActivity.this, "编辑失败");
            }
        });
        HttpClientUtil.asyncPost(
                "http://www.gardenworld.example:8091/rest/albumSchool/saveContent",
                params, responseHandler);
    }

    /**
     * 添加成长记录记忆
     *
     * @param photoUrl
     */
    private void addPhotoHttpResponse(String photoUrl) {
        // Network and session are checked first; upload only starts when both pass.
        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            CommonTools.showShortToast(this, "无网络连接");
        } else if (StringUtils.isEmpty(baseApplication
                .getSessionId())) {
            CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
        } else {
            // List.remove(Object) drops the "0" add-tile entry by value, not by index.
            addImgsAdapter.getData().remove("0");
            // Upload list with exactly one path, the photo taken from the front of the adapter
            // data.
            ArrayList<String> urlStrings = new ArrayList<>();
            urlStrings.add(photoUrl);
            // 调用接口
            HashMap<String, String> dataMap = new HashMap<>();
            // Same fields as editMemoryNote, but keyed "ouid" and carrying both ctrlId and
            // textctrlid, since the photo control and the text control are both addressed.
            dataMap.put("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
            dataMap.put("pageId", pageid);
            dataMap.put("ctrlId", ctrlid);
            dataMap.put("textctrlid", textctrlid);
            dataMap.put("value", tvcontent.getText().toString());
            dataMap.put("mainid", mainid);
            post = new GrowRecordMemoryMultiPost(
                    urlStrings, dataMap, this);
            // Runs the post on a new cached thread pool; the toast shows at once and the activity
            // does not finish or set a result here.
            post.executeOnExecutor(Executors.newCachedThreadPool());
            CommonTools.showShortToast(this, "正在后台进行上传处理...");
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    public void onBackBtn(View v) {
        finish();
    }

    /**
     * No-op; only the item-click listener is registered on the grid.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Dispatches on the parent view id; only gridView1 is handled.
        int pid = parent.getId();
        switch (pid) {
            case R.id.gridView1:
                // Hides the soft keyboard left over from the note field before a dialog or the
                // preview opens.
                InputMethodManager imm = (InputMethodManager) view
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // The last position is the add tile. A count of 2 means one photo plus the tile,
                // so another pick is refused; otherwise the user must confirm replacing the
                // original photo.
                if (position == addImgsAdapter.getCount() - 1) {// 如果点击的是最后一个
                    if (addImgsAdapter.getCount() == 2) {
                        CommonTools.showShortToast(this, "最多选择一张图片");
                    } else {
                        MessageDialog.confirmDialog(GrowRecordMemoryEditActivity.this, "确认",
                                "确认替换掉原照片？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addPhoto();
                                        // The confirm callback dismisses the shared static dialog
                                        // itself after opening the picker popup.
                                        if (MessageDialog.dialogDel.isShowing()) {
                                            MessageDialog.dialogDel.dismiss();
                                        }
                                    }
                                });
                    }
                } else {// 要预览图片
                    // Any other position is a picked photo: it opens in the preview with a
                    // "file:/" prefix added to the local path, and the position is stored for the
                    // request-3 result.
                    Intent intent = new Intent(this, ImageSingleEditActivity.class);
                    intent.putExtra("imgMainUrl", "file:/" + addImgsAdapter.getData().get(position));
                    startActivityForResult(intent, 3);
                    currentOnclickPosition = position;
                }
                break;
        }
    }

    /**
     * Shows a bottom popup whose buttons start the album picker (request 2) or the camera (request
     * 3 is for previews); cancel does nothing.
     */
    public void addPhoto() {
        //实例化选择图片的弹窗
        choiseImgDialog = new AddCircleImageView(GrowRecordMemoryEditActivity.this, new View.OnClickListener() {
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.btn_photo) {// 从相册
                    Intent intent = new Intent(GrowRecordMemoryEditActivity.this, ImgSingleCheckActivity.class);
                    Bundle bundle = new Bundle();
                    // The "0" sentinel is filtered out so the picker sees only real selected
                    // paths.
                    ArrayList<String> hasFile = new ArrayList<>();
                    for (String url : addImgsAdapter.getData()) {
                        if (!url.equals("0")) {
                            hasFile.add(url);
                        }
                    }
                    bundle.putStringArrayList("selectedList", hasFile);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);

                } else if (id == R.id.btn_cameia) {// 启动照相机
                    Intent intent_cameia = new Intent("android.media.action.IMAGE_CAPTURE");

                    // A random UUID name gives each capture a new file under Constants.CAMERAIMG;
                    // any file already at that path is deleted first.
                    String temName = UUID.randomUUID().toString() + ".jpg";
                    image_path = Constants.CAMERAIMG + temName;
                    File file = new File(image_path);
                    if (file.exists()) {
                        file.delete();
                    }

                    Uri u = Uri.fromFile(file);
                    // EXTRA_OUTPUT makes the camera write the full-size image to image_path
                    // instead of returning a thumbnail.
                    intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent_cameia, 1);
                } else if (id == R.id.btn_cancel) {
                }
            }
        }, false);
        choiseImgDialog.showAtLocation(findViewById(R.id.lay_addbabyshow),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs RESULT_OK, so a cancelled camera, picker or preview leaves the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && resultCode == RESULT_OK) {// 相机
                File file = new File(image_path);
                try {
                    Uri uri = Uri.fromFile(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // The first pass reads only dimensions; they are not used afterwards, because
                    // the sample size below is fixed.
                    options.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
                    InputStream boundsStream = getContentResolver()
                            .openInputStream(uri);
                    try {
                        BitmapFactory.decodeStream(boundsStream, null, options);
                    } finally {
                        closeQuietly(boundsStream);
                    }

                    // 固定缩放比
                    options.inSampleSize = 4;
                    options.inJustDecodeBounds = false;
                    Bitmap map;
                    InputStream imageStream = getContentResolver()
                            .openInputStream(uri);
                    try {
                        map = BitmapFactory.decodeStream(imageStream, null, options);
                    } finally {
                        closeQuietly(imageStream);
                    }
                    // 把得到的图片保存到系统相册
                    MediaStore.Images.Media.insertImage(
                            getContentResolver(), map, null,
                            null);

                    // Asks the media scanner to index the captured file so it appears in gallery
                    // apps.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    addImgsAdapter.addTofirst(image_path);
                    addImgsAdapter.notifyDataSetChanged();
                } catch (FileNotFoundException e) {
                    CommonTools.showShortToast(this, "图片读取失败");
                }
            }
            if (requestCode == 2) {//相册的照片
                // An album result replaces the whole selection: the list is reset to just the add
                // tile, then each returned path is added.
                addImgsAdapter.getData().clear();
                addImgsAdapter.getData().add("0");
                List<String> listfile = data.getExtras().getStringArrayList(
                        "files");
                for (String url : listfile) {
                    addImgsAdapter.addTofirst(url);
                }
                addImgsAdapter.notifyDataSetChanged();
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {//查看大图回来的照片
                // The preview returns "isCanle" true when the user removed the photo; the stored
                // position selects which entry to drop.
                boolean isCanle = data.getExtras().getBoolean("isCanle", false);
                if (isCanle) {
                    addImgsAdapter.removeItem(currentOnclickPosition);
                    addImgsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Closes a stream without failing on null or on a close error, so the finally blocks above
     * never replace a decode result or exception with one from close.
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
