/*
 * Lets the user crop a picture to a fixed ratio and returns the result to the caller as a file
 * path. The source is the intent's data Uri or, if that is absent, a File passed as "IMAGE_FILE".
 * It is loaded with limits of 600 by 600 and shown in the crop view. On confirm, the crop is
 * shrunk with limits of 200 by 200, given rounded corners, written as a PNG to a temporary path,
 * and returned under "FILE_PATH" with RESULT_OK.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.nearshop.R;
import com.dg11185.cropper.CropImageView;
import com.dg11185.nearshop.utils.BitmapUtil;
import com.dg11185.nearshop.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener {
	private Uri imageUri;
	private File image;
	private CropImageView cropImageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_crop_image);
		imageUri = this.getIntent().getData();
		image = (File) this.getIntent().getSerializableExtra("IMAGE_FILE");
		initViews();
	}

	private void initViews() {
		this.cropImageView = (CropImageView) this.findViewById(R.id.crop_image_view);
		try {
			// The Uri wins when both sources are present; if neither is, bitmap stays null and is
			// handed to the crop view as is.
			if (imageUri != null) {
				bitmap = BitmapUtil.getInstance().compressBitmap(imageUri, 600, 600);
			} else if (image != null) {
				bitmap = BitmapUtil.getInstance().compressBitmap(image.getAbsolutePath(), 600, 600);
			}
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setGuidelines(0);
			cropImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
            Tools.showToast("获取图片异常");
			e.printStackTrace();
		}
		Button cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		Button confirm = (Button) this.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			this.finish();
			break;
		case R.id.confirm:
            Intent data = new Intent();
			data.putExtra("FILE_PATH", saveImageFile(BitmapUtil.getInstance().getRoundedCornerBitmap(
                    BitmapUtil.getInstance().compressBitmap(cropImageView.getCroppedImage(), 200, 200), 100)));
            this.setResult(RESULT_OK, data);
            this.finish();
            break;
		}
	}

	private String saveImageFile(Bitmap bm) {
		File myCaptureFile = null;
		FileOutputStream writer = null;
		try {
			myCaptureFile = new File(Tools.getTempImgPath());
			// deleteOnExit removes the file only when the Java runtime ends, so the caller can
			// still read the path after this screen finishes.
			myCaptureFile.deleteOnExit();
			writer = new FileOutputStream(myCaptureFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, writer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return myCaptureFile.getAbsolutePath();
	}
}
