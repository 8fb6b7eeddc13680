/*
 * Shows the signed-in user's profile and security summary, and handles changing the portrait,
 * nickname and password, plus logging out. Profile values come from the shared UserData instance.
 * Edits are posted to the server and, on success, written back into UserData, synced and redrawn.
 * A portrait change runs as a chain: the gallery or camera, then CropImageActivity, then an upload
 * that returns an image URL, then a second request that assigns that URL to the account.
 * setResult(RESULT_OK) marks that the profile changed or that the session ended.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.data.VoucherData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.AlterNameHttpIn;
import com.dg11185.nearshop.net.support.AlterNameHttpOut;
import com.dg11185.nearshop.net.support.AlterPortraitHttpIn;
import com.dg11185.nearshop.net.support.AlterPortraitHttpOut;
import com.dg11185.nearshop.net.support.UploadPortraitHttpIn;
import com.dg11185.nearshop.net.support.UploadPortraitHttpOut;
import com.dg11185.nearshop.ui.ShopDialog;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.SystemUtil;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 用户设置页面
 */
public class UserActivity extends Activity implements View.OnClickListener {
    private UserData userData;
    private TextView tv_name, tv_security_level, tv_bind_tel, tv_password_security_level;
    private ImageView iv_portrait;
    /**
     * Points earned from password strength. It is reset to 0 in initData before combine adds to
     * it, and the password is the only contributor.
     */
    private int security_level;
    /**
     * Camera capture target created in the portrait dialog. It is kept as a field because the
     * capture and crop results arrive later in onActivityResult.
     */
    private File tempFile;

    /**
     * The request codes are distinct so onActivityResult can tell the gallery, camera, password
     * and crop results apart.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    private final int PASSWORD_REQUEST_CODE = 2;
    private final int CROP_REQUEST_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_user);

        initData();
        initUI();
        combine();

    }

    private void initData() {
        userData = UserData.getInstance();
        security_level = 0;
    }

    private void initUI() {
        iv_portrait = (ImageView) findViewById(R.id.user_portrait);
        tv_name = (TextView) findViewById(R.id.user_name);
        tv_security_level = (TextView) findViewById(R.id.user_security_level);
        tv_bind_tel = (TextView) findViewById(R.id.user_telephone_bind);
        tv_password_security_level = (TextView) findViewById(R.id.user_password_level);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.user_logout).setOnClickListener(this);
        findViewById(R.id.user_alter_portrait).setOnClickListener(this);
        findViewById(R.id.user_alter_name).setOnClickListener(this);
        findViewById(R.id.user_manage_card).setOnClickListener(this);
        findViewById(R.id.user_manage_address).setOnClickListener(this);
        findViewById(R.id.user_bind_tel).setOnClickListener(this);
        findViewById(R.id.user_alter_password).setOnClickListener(this);

        ImageLoader.getInstance().displayImage(userData.portrait, iv_portrait, ImageLoaderConfig.init(1)
                .getDisplayImageOptions(), new ImageShowListener());
        tv_name.setText(userData.name);
        tv_bind_tel.setText(userData.telephone);

        // Worked cases: "高" adds 2 and falls to the default branch below (high); "中" adds 1
        // (middle); any other value leaves 0 (low). So the overall label follows the password
        // level.
        if(userData.passwordLevel.equals("高")){
            tv_password_security_level.setTextColor(getResources().getColor(R.color.security_high));
            security_level += 2;
        }
        else if(userData.passwordLevel.equals("中")){
            tv_password_security_level.setTextColor(getResources().getColor(R.color.security_middle));
            security_level += 1;
        }
        else{
            tv_password_security_level.setTextColor(getResources().getColor(R.color.security_low));
        }
        tv_password_security_level.setText(userData.passwordLevel);

        // The default branch covers 2 and any larger score.
        switch(security_level){
            case 0:
                tv_security_level.setTextColor(getResources().getColor(R.color.security_low));
                tv_security_level.setText("低");
                break;
            case 1:
                tv_security_level.setTextColor(getResources().getColor(R.color.security_middle));
                tv_security_level.setText("中");
                break;
            default:
                tv_security_level.setTextColor(getResources().getColor(R.color.security_high));
                tv_security_level.setText("高");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_alter_portrait:
                showPortraitSettingDialog();
                break;
            case R.id.user_alter_name:
                popEditDialog();
                break;
            case R.id.user_manage_card:
                intent = new Intent(this, BindCardActivity.class);
                startActivity(intent);
                break;
            case R.id.user_manage_address:
                intent = new Intent(this, AddressActivity.class);
                startActivity(intent);
                break;
            case R.id.user_bind_tel:
                Tools.showToast("此功能暂未开放");
                break;
            case R.id.user_alter_password:
                intent = new Intent(this, AlterPasswordActivity.class);
                startActivityForResult(intent, PASSWORD_REQUEST_CODE);
                break;
            // Logging out clears both the user session and the voucher state before returning
            // RESULT_OK to the caller.
            case R.id.user_logout:
                UserData.logout();
                VoucherData.reset();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled sub-activities are ignored, including a cancelled crop, so the portrait chain
        // simply stops.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case IMAGE_REQUEST_CODE:
                // The gallery result intent already carries the picked image's URI. It is
                // retargeted at the cropper instead of a new intent being built, and tempFile is
                // added as an extra.
                data.setClass(this, CropImageActivity.class);
                data.putExtra("IMAGE_FILE",tempFile);
                startActivityForResult(data, CROP_REQUEST_CODE);
                break;
            case CAMERA_REQUEST_CODE:
                // The camera wrote its image into tempFile through EXTRA_OUTPUT, so only that file
                // is handed to the cropper.
                Intent intent = new Intent();
                intent.setClass(this, CropImageActivity.class);
                intent.putExtra("IMAGE_FILE",tempFile);
                startActivityForResult(intent, CROP_REQUEST_CODE);
                break;
            case PASSWORD_REQUEST_CODE:
                // After a password change the user is logged out and the screen closes with
                // RESULT_OK.
                UserData.logout();
                setResult(RESULT_OK);
                finish();
                break;
            case CROP_REQUEST_CODE:
                // The cropper reports the cropped image's path in FILE_PATH, which starts the
                // upload.
                if(data != null){
                    uploadPortrait(data.getStringExtra("FILE_PATH"));
                }
                break;
        }

    }

    private void showPortraitSettingDialog(){
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(MainApp.getContext().getResources().getStringArray(R.array.portrait_selector),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indexes follow the order of the portrait_selector array: 0
                                // opens the gallery, 1 opens the camera.
                                switch (which) {
                                    case 0:
                                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                        break;
                                    case 1:
                                        // The temp file object is made before the storage check.
                                        // Without an SD card no camera is launched and no message
                                        // appears.
                                        tempFile = new File(SystemUtil.getInstance().getTempFile());
                                        if (SystemUtil.getInstance().isSdcardExist()) {
                                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                        }
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void popEditDialog() {
        // The anonymous subclass fills the editor layout with the current portrait and name before
        // calling the base onCreate.
        ShopDialog dialog = new ShopDialog(this,R.style.ShopDialog){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                setContentView(R.layout.dialog_editor);
                ImageView imageView = (ImageView)findViewById(R.id.dialog_user_portrait);
                EditText editText = (EditText)findViewById(R.id.dialog_user_name);
                ImageLoader.getInstance().displayImage(userData.portrait,imageView,
                        ImageLoaderConfig.init(1).getDisplayImageOptions(),
                        new ImageShowListener());
                editText.setText(userData.name);
                super.onCreate(savedInstanceState);
            }
        };
        dialog.setOnClickListener(new ShopDialog.OnClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                String name = ((EditText)dialog.findViewById(R.id.dialog_user_name)).getText()
                        .toString().trim();
                // The limits count bytes in the default charset, not characters. With UTF-8, "abc"
                // (3 bytes) is too short, two Chinese characters (6 bytes) pass, and eight Chinese
                // characters (24 bytes) are the most that fit under 25.
                if(name.length() == 0){
                    Tools.showToast("昵称为空");
                }
                else if(name.getBytes().length < 4){
                    Tools.showToast("昵称太短");
                }
                else if(name.getBytes().length > 25){
                    Tools.showToast("昵称太长");
                }
                else if(name.equals(userData.name)){
                    Tools.showToast("昵称未修改");
                }
                else{
                    // The dialog closes only once the input is valid, so any rejected name keeps
                    // it open for correction. The server's answer arrives later as a toast.
                    alterUserName(name);
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * First step of the portrait update: uploads the cropped file together with the user id. A
     * path that is not an existing file shows a failure toast and sends nothing.
     */
    private void uploadPortrait(String filePath){
        final File headFile = new File(filePath);
        if(headFile.isFile() && headFile.exists()){
            UploadPortraitHttpIn in = new UploadPortraitHttpIn();
            in.addData("imgFile",headFile,false);
            in.addData("userId",userData.id,true);
            in.setActionListener(new HttpIn.ActionListener<UploadPortraitHttpOut>() {
                @Override
                public void onSuccess(UploadPortraitHttpOut result) {
                    // The new URL is stored, synced and displayed before alterPortrait runs, so
                    // the local portrait changes even if the account update that follows fails.
                    userData.portrait = result.getImageUrl();
                    userData.syncData();
                    ImageLoader.getInstance().displayImage(userData.portrait, iv_portrait,
                            ImageLoaderConfig.init(1).getDisplayImageOptions(),
                            new ImageShowListener());

                    alterPortrait(userData.portrait);
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
        else{
            Tools.showToast("修改失败");
        }
    }

    /**
     * Second step: assigns the uploaded image URL to the account identified by its telephone login
     * name. Success only marks RESULT_OK, since the local data was already updated after the
     * upload.
     */
    private void alterPortrait(String portraitUrl){
        AlterPortraitHttpIn in = new AlterPortraitHttpIn();
        in.addData("loginName", userData.telephone, true);
        in.addData("minPhoto", portraitUrl,true);
        in.setActionListener(new HttpIn.ActionListener<AlterPortraitHttpOut>() {
            @Override
            public void onSuccess(AlterPortraitHttpOut result) {
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * The name is final so the callback can apply it after the server confirms.
     */
    private void alterUserName(final String name){
        AlterNameHttpIn in = new AlterNameHttpIn();
        in.addData("loginName", userData.telephone,true);
        in.addData("userName", name,true);
        in.setActionListener(new HttpIn.ActionListener<AlterNameHttpOut>() {
            @Override
            public void onSuccess(AlterNameHttpOut result) {
                setResult(RESULT_OK);
                // The local name, label and stored data change only after the server accepts the
                // new name.
                userData.name = name;
                tv_name.setText(name);
                userData.syncData();
                Tools.showToast("修改成功");
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

}
