/*
 * Collects an overall rating, up to three sub-scores, optional text and up to three photos for an
 * order, then posts them as a comment. Order data and the comma-separated comment items come from
 * intent extras; the item count decides how many sub-score rows are shown and which sub-scores
 * must be non-zero. Each photo picked from the gallery or camera is compressed, written as a PNG
 * temp file, and its path is kept in fileNames by slot. On submit, any images are uploaded first
 * and the returned address is passed to submit; with no images, submit runs directly. A successful
 * comment dispatches a MessageEvent with the order id, then the screen finishes.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.mode.event.MessageEvent;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.CommentGroupHttpIn;
import com.dg11185.nearshop.net.support.CommentGroupHttpOut;
import com.dg11185.nearshop.net.support.CommentImageHttpIn;
import com.dg11185.nearshop.net.support.CommentImageHttpOut;
import com.dg11185.nearshop.utils.BitmapUtil;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.SystemUtil;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEvaluateActivity extends Activity implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {

    // 用来标识请求照相功能的activity
    private static final int CAMERA_REQUEST_CODE = 1;
    // 用来标识请求gallery的activity
    private static final int IMAGE_REQUEST_CODE = 0;

    private String orderId;
    private String productId;
    private String industryId;

    private String logo;
    private String name;
    private String total;
    private String number;
    private String[] commentItems;

    /**
     * Shared scratch file. It holds the camera output path between pickPictureDialog and
     * onActivityResult, is reused for writing the compressed PNG and for deleting a cleared slot's
     * file, and is set to null after a successful write.
     */
    private File tempFile;

    private RatingBar rb_total;
    private RatingBar rb_taste;
    private RatingBar rb_service;
    private RatingBar rb_environment;
    private Button btn_submit;

    /**
     * tv_items and view_scores are the labels and rows of the three sub-scores. index is the slot
     * (0 to 2) that the next picked image fills. fileNames holds each slot's compressed PNG path,
     * or null when the slot is empty.
     */
    private TextView tv_items[];
    private View view_scores[];
    private int index;
    private String fileNames[];

    private ImageView iv_logo;
    private TextView tv_name;
    private TextView tv_resume;
    private TextView tv_address;
    private TextView tv_time;
    private EditText et_evaluate;
    private CheckBox cb_anonymous;
    /**
     * Six views: 0 to 2 are the thumbnails and 3 to 5 their clear buttons, so slot i's clear
     * button is i + 3.
     */
    private ImageView iv_image[];

    /**
     * Labels indexed by the rounded overall score; entry 0 is shown before any rating.
     */
    private String ratingTitle[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_evaluate);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_group_evaluate);
        initData();
        initUi();
        combine();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are handled alike. A gallery result supplies a Uri in data; when
        // there is no Uri, the photo is read from tempFile, where the camera intent was told to
        // write it.
        if (resultCode == RESULT_OK) {
            // 如果是直接从相册获取
            Uri uri = null;

            if (data != null) {
                uri = data.getData();
            }

            Bitmap bitmap;
            try {
                if (uri != null) {
                    bitmap = BitmapUtil.getInstance().compressBitmap(uri, 600, 600);
                } else {
                    if (tempFile != null && tempFile.exists()) {
                        bitmap = BitmapUtil.getInstance().compressBitmap(tempFile.getAbsolutePath(), 600, 600);
                        // The full-size camera original is no longer needed once it has been read
                        // and compressed.
                        tempFile.delete();// 拍照的原图已读入，删除
                    } else {
                        Tools.showToast("获取图片异常");
                        return;
                    }
                }

                // Shows the thumbnail in the current slot and reveals its clear button at index +
                // 3.
                iv_image[index].setImageBitmap(bitmap);
                iv_image[index + 3].setVisibility(View.VISIBLE);

                FileOutputStream fos = null;
                try {
                    // Each slot gets a new temp path for its compressed copy; the quality argument
                    // has no effect for lossless PNG.
                    fileNames[index] = SystemUtil.getInstance().getTempFile();
                    tempFile = new File(fileNames[index]);
                    fos = new FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // Cleared so that a later result without a Uri does not treat this compressed
                    // copy as a camera photo.
                    tempFile = null;
                } catch (FileNotFoundException e) {
                    // Restores the empty slot: a camera icon for slot 0 and an add icon for the
                    // others, with the clear button hidden.
                    fileNames[index] = null;
                    iv_image[index].setImageResource(index == 0 ? R.drawable.ic_camera : R.drawable.ic_add);
                    iv_image[index + 3].setVisibility(View.INVISIBLE);
                    Tools.showToast("获取图片异常");
                    e.printStackTrace();
                } finally {
                    // Flushing and closing in finally closes the stream even when the write path
                    // fails.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                Tools.showToast("获取图片异常");
                e.printStackTrace();
            }

        }
    }

    private void initData() {
        orderId = getIntent().getStringExtra("orderId");
        productId = getIntent().getStringExtra("productId");
        industryId = getIntent().getStringExtra("industryId");

        logo = getIntent().getStringExtra("productCover");
        name = getIntent().getStringExtra("name");
        total = getIntent().getStringExtra("price");
        number = getIntent().getStringExtra("number");
        // Example: "A,B" gives two items, so the third sub-score row is hidden and the third score
        // is not required on submit.
        commentItems = getIntent().getStringExtra("commentItem").split(",");
        tv_items = new TextView[3];
        view_scores = new View[3];
        index = 0;
        fileNames = new String[3];
        ratingTitle = getResources().getStringArray(R.array.rating_title);
    }

    private void initUi() {
        iv_logo = (ImageView) findViewById(R.id.shop_logo);
        tv_name = (TextView) findViewById(R.id.shop_name);
        tv_address = (TextView) findViewById(R.id.shop_address);
        tv_time = (TextView) findViewById(R.id.check_time);

        tv_resume = (TextView) findViewById(R.id.shop_evaluate_resume);
        rb_total = (RatingBar) findViewById(R.id.shop_evaluate_score);
        rb_taste = (RatingBar) findViewById(R.id.shop_taste_score);
        rb_environment = (RatingBar) findViewById(R.id.shop_environment_score);
        rb_service = (RatingBar) findViewById(R.id.shop_service_score);
        btn_submit = (Button) findViewById(R.id.submit);
        et_evaluate = (EditText) findViewById(R.id.shop_evaluate_content);
        cb_anonymous = (CheckBox) findViewById(R.id.shop_evaluate_anonymous);

        iv_image = new ImageView[6];
        iv_image[0] = (ImageView) findViewById(R.id.group_evaluate_image1);
        iv_image[1] = (ImageView) findViewById(R.id.group_evaluate_image2);
        iv_image[2] = (ImageView) findViewById(R.id.group_evaluate_image3);
        iv_image[3] = (ImageView) findViewById(R.id.group_evaluate_clear1);
        iv_image[4] = (ImageView) findViewById(R.id.group_evaluate_clear2);
        iv_image[5] = (ImageView) findViewById(R.id.group_evaluate_clear3);

        tv_items[0] = (TextView) findViewById(R.id.shop_score1_name);
        tv_items[1] = (TextView) findViewById(R.id.shop_score2_name);
        tv_items[2] = (TextView) findViewById(R.id.shop_score3_name);
        view_scores[0] = findViewById(R.id.shop_score1);
        view_scores[1] = findViewById(R.id.shop_score2);
        view_scores[2] = findViewById(R.id.shop_score3);
    }

    private void combine() {
        // Loads the order's cover image into the logo view through the shared ImageLoader.
        ImageLoader.getInstance().displayImage(logo, iv_logo, ImageLoaderConfig.init(2).getDisplayImageOptions(),
                new ImageShowListener());
        tv_name.setText(name);
        // The address view is reused for a line showing the total price and the quantity.
        tv_address.setText("总价：" + total + "元" + "\t\t\t\t" + "数量：" + number);
        tv_time.setText("已使用");
        btn_submit.setOnClickListener(this);
        rb_total.setOnRatingBarChangeListener(this);
        // Starts from a zero rating, with label 0 as the summary text.
        rb_total.setRating(0);
        tv_resume.setText(ratingTitle[0]);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.group_evaluate_image_content).setVisibility(View.VISIBLE);
        // All six image views share onClick, which dispatches by view id.
        for (ImageView iv : iv_image) {
            iv.setOnClickListener(this);
        }
        // 评论项目标题
        for (int i = 0; i < 3; i++) {
            // Labels one row per comment item; any rows beyond the item count are hidden.
            if (i < commentItems.length) {
                tv_items[i].setText(commentItems[i]);
            } else {
                view_scores[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上传图片
     */
    private boolean uploadImage() {
        // Keeps the button disabled while requests are in flight. The failure callbacks and the
        // validation checks in submit enable it again.
        btn_submit.setEnabled(false);
        CommentImageHttpIn commentImageHttpIn = new CommentImageHttpIn();
        List<File> imageFiles = new ArrayList<File>();
        boolean haveImage = false;
        // Collects the filled slots in slot order; for example, slots 0 and 2 filled give two
        // files.
        for (String imageUrl : fileNames) {
            if (imageUrl != null) {
                imageFiles.add(new File(imageUrl));
                haveImage = true;
            }
        }

        if (haveImage) {
            File[] fileArr = new File[imageFiles.size()];
            // Returning true means submit will be called from this upload's success callback;
            // false tells the caller to submit directly.
            commentImageHttpIn.addData("imgs", imageFiles.toArray(fileArr), true);
            commentImageHttpIn.setActionListener(new HttpIn.ActionListener<CommentImageHttpOut>() {
                @Override
                public void onSuccess(CommentImageHttpOut result) {
                    submit(result.imgsAddr);
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    btn_submit.setEnabled(true);
                    Tools.showToast(errInfo + "，图片上传失败");
                }
            });
            HttpClient.post(commentImageHttpIn);
            return true;
        }
        return false;
    }

    /**
     * 点击提交
     */
    private void submit(String fileUrl) {
        // 总分
        int total = (int) (rb_total.getRating() + 0.5);
        // Scores are rounded with (int)(rating + 0.5), so 3.5 becomes 4 and 2.4 becomes 2; a zero
        // overall score blocks submission.
        if (total == 0) {
            Tools.showToast("您未完成评分");
            btn_submit.setEnabled(true);
            return;
        }
        // 口味总分
        int taste = (int) (rb_taste.getRating() + 0.5);
        // The three sub-scores are required only when commentItems has at least 1, 2 or 3 entries
        // respectively, matching the rows left visible.
        if (taste == 0 && (0 < commentItems.length)) {
            Tools.showToast("您未完成评分");
            btn_submit.setEnabled(true);
            return;
        }
        // 环境分
        int environment = (int) (rb_environment.getRating() + 0.5);
        if (environment == 0 && (1 < commentItems.length)) {
            Tools.showToast("您未完成评分");
            btn_submit.setEnabled(true);
            return;
        }
        // 服务分
        int service = (int) (rb_service.getRating() + 0.5);
        if (service == 0 && (2 < commentItems.length)) {
            Tools.showToast("您未完成评分");
            btn_submit.setEnabled(true);
            return;
        }

        CommentGroupHttpIn httpIn = new CommentGroupHttpIn();
        httpIn.addData("userId", UserData.getInstance().id, true);
        httpIn.addData("productId", productId, true);
        httpIn.addData("industryId", industryId, true);
        httpIn.addData("orderId", orderId, true);

        // Every score is sent; a sub-score whose row is hidden goes as its rounded rating,
        // normally 0.
        httpIn.addData("mainScore", total, true);
        httpIn.addData("score1", taste, true);
        httpIn.addData("score2", environment, true);
        httpIn.addData("score3", service, true);
        if (cb_anonymous.isChecked()) {
            // When the anonymous box is checked, a fixed name is sent instead of the user's name.
            httpIn.addData("userName", "匿名", true);
        } else {
            httpIn.addData("userName", UserData.getInstance().name, true);
        }

        String conmment = et_evaluate.getText().toString();
        // The comment text is sent only when non-empty, and the image address only when the upload
        // returned one.
        if (conmment.length() > 0) {
            httpIn.addData("cmtContent", et_evaluate.getText().toString(), true);
        }

        if (fileUrl != null && fileUrl.length() > 0) {
            httpIn.addData("imgsAddr", fileUrl, true);
        }

        httpIn.setActionListener(new HttpIn.ActionListener<CommentGroupHttpOut>() {
            @Override
            public void onSuccess(CommentGroupHttpOut result) {
                Tools.showToast("评论成功");
                JSONObject jsonObject = new JSONObject();
                try {
                    // Tells other listeners about this order through DataModel: event type 3 with
                    // ORDER_ID and ORDER_STATE 2.
                    jsonObject.put("ORDER_ID", orderId);
                    jsonObject.put("ORDER_STATE", 2);
                    DataModel.getInstance().dispatch(new MessageEvent(3, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Locks the button and the rating bars before closing the screen.
                btn_submit.setEnabled(false);
                rb_total.setIsIndicator(true);
                rb_taste.setIsIndicator(true);
                rb_service.setIsIndicator(true);
                rb_environment.setIsIndicator(true);
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                btn_submit.setEnabled(true);
                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(httpIn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:   // 提交评论
                // With images, submission continues from uploadImage's success callback; without
                // images, it happens here with no address.
                if (!uploadImage()) {
                    submit(null);
                }
                break;
            case R.id.group_evaluate_image1:
                index = 0;
                pickPictureDialog();
                break;
            case R.id.group_evaluate_clear1:
                iv_image[0].setImageResource(R.drawable.ic_camera);
                // Clearing a slot deletes its compressed file, restores the placeholder icon,
                // empties the path and hides the clear button; slots 2 and 3 below do the same.
                tempFile = new File(fileNames[0]);
                if (tempFile.exists())
                    tempFile.delete();
                fileNames[0] = null;
                iv_image[3].setVisibility(View.INVISIBLE);
                break;
            case R.id.group_evaluate_image2:
                index = 1;
                pickPictureDialog();
                break;
            case R.id.group_evaluate_clear2:
                iv_image[1].setImageResource(R.drawable.ic_add);
                tempFile = new File(fileNames[1]);
                if (tempFile.exists())
                    tempFile.delete();
                fileNames[1] = null;
                iv_image[4].setVisibility(View.INVISIBLE);
                break;
            case R.id.group_evaluate_image3:
                index = 2;
                pickPictureDialog();
                break;
            case R.id.group_evaluate_clear3:
                iv_image[2].setImageResource(R.drawable.ic_add);
                tempFile = new File(fileNames[2]);
                if (tempFile.exists())
                    tempFile.delete();
                fileNames[2] = null;
                iv_image[5].setVisibility(View.INVISIBLE);
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    /**
     * 图片来源选择对话框
     */
    private void pickPictureDialog() {
        // The dialog items come from the portrait_selector array: position 0 opens the gallery and
        // position 1 the camera.
        new AlertDialog.Builder(this).setTitle("选择图片")
                .setItems(MainApp.getContext().getResources().getStringArray(R.array.portrait_selector),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                switch (which) {
                                    case 0: // 打开相册
                                        intent = new Intent(Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                        break;
                                    case 1: // 打开摄像头
                                        // tempFile gets its path before launch so onActivityResult
                                        // can read the photo from it. The camera starts only if an
                                        // SD card is present; otherwise the dialog just closes.
                                        tempFile = new File(SystemUtil.getInstance().getTempFile());
                                        if (SystemUtil.getInstance().isSdcardExist()) { // 判断sd卡是否存在
                                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                        }
                                        break;
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only the overall bar has this listener, and the id check keeps the summary tied to it.
        // Example: a rating of 4.6 rounds to 5 and shows ratingTitle[5].
        if (ratingBar.getId() == R.id.shop_evaluate_score) {
            int score = (int) (rating + 0.5);
            tv_resume.setText(ratingTitle[score]);
        }
    }

}
