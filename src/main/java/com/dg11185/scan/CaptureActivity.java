/*
 * Scans QR codes from the camera preview and opens CheckResultActivity when a code matches
 * SHOP,id,name. The camera is opened in onResume and released in onPause. The preview surface
 * arrives through SurfaceHolder callbacks in either order, so the preview starts from whichever of
 * onResume or surfaceCreated finds the other ready. Every preview frame is decoded: frames without
 * a code are ignored, and other codes raise a toast once per distinct value.
 */
package com.dg11185.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.nearshop.R;
import com.dg11185.nearshop.shop.CheckResultActivity;
import com.dg11185.nearshop.utils.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描商家二维码（SHOP,商家id,商家名称），进入验证结果
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader reader = new QRCodeReader();

    private Camera camera;

    private SurfaceHolder holder; // 预览界面存在时非空

    private String lastCode; // 上次识别出的非商家二维码，避免重复提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // The surface may already exist at resume, such as on return from another screen, so the
        // preview is started here as well.
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The callback is cleared first so that no further frames are delivered once the camera is
        // released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Tools.showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used as the luminance area, with no crop and no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        String code;
        try {
            code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return; // 本帧没有二维码，继续扫描
        } finally {
            // reset runs after every attempt, whether it succeeds or not, so the reused reader
            // starts clean for the next frame.
            reader.reset();
        }
        if (code.matches("SHOP,\\d+,.+")) {
            // The limit of 3 keeps commas in the name; for example, SHOP,12,A,B gives id 12 and
            // name A,B.
            String[] shop = code.split(",", 3);
            // Stops frame delivery so that later frames cannot start the result screen again
            // before finish takes effect.
            camera.setPreviewCallback(null);
            Intent intent = new Intent(this, CheckResultActivity.class);
            intent.putExtra("SHOP_ID", Integer.parseInt(shop[1]));
            intent.putExtra("SHOP_NAME", shop[2]);
            startActivity(intent);
            finish();
        } else if (!code.equals(lastCode)) {
            lastCode = code;
            Tools.showToast("不是商家二维码，请扫描商家的二维码");
        }
    }
}
