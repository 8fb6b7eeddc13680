/*
 * Downloads a file in the background into the app's external files directory, reports progress to
 * a dialog, and then opens the file with the package installer. The three parameters are a base
 * URL, a file name and an extension. The remote URL is all three joined, and the local file name
 * is the name plus the extension. An IOException makes the result null, which onPostExecute
 * reports with a failure toast.
 */
package com.dg11185.nearshop.net;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.ui.ProgressDialog;
import com.dg11185.nearshop.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本安装包下载，参数：地址,文件名,类型
 */
public class VersionDownloadTask extends AsyncTask<String, Integer, File> {
    private ProgressDialog dialog;

    public VersionDownloadTask(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected File doInBackground(String... params) {
        // For example, app plus .apk gives app.apk; an existing file of that name is overwritten,
        // because FileOutputStream truncates it.
        File file = new File(MainApp.getContext().getExternalFilesDir(null), params[1] + params[2]);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0] + params[1] + params[2]).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // The first update carries the content length as a second value, so the dialog's
                // maximum is set before any bytes arrive; HttpURLConnection gives -1 when the
                // length is unknown.
                publishProgress(0, conn.getContentLength());
                byte[] buffer = new byte[4096];
                int len, total = 0;
                // Cancellation is checked between reads; under AsyncTask, a cancelled task gets
                // onCancelled instead of onPostExecute.
                while (!isCancelled() && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    // total is the running byte count, sent as a single value, so it only moves
                    // the progress bar.
                    total += len;
                    publishProgress(total);
                }
            } finally {
                // Runs after try-with-resources has already closed both streams.
                conn.disconnect();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Two values appear only in the first update, which carries the maximum.
        if (values.length > 1) {
            dialog.setMax(values[1]);
        }
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        // The dialog is dismissed on both success and failure.
        dialog.dismiss();
        if (file == null) {
            Tools.showToast("下载失败");
            return;
        }
        // 安装新版本
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApp.getContext().startActivity(intent);
    }
}
