/*
 * Binds a list of Cash entries to rows that show the group name, a formatted deadline, the code
 * split into groups, and a QR image encoded from the code. getView fills the text at once and
 * calls createImage. createImage reuses a bitmap cached in container under the list position, or
 * otherwise encodes one on a new background thread. The finished bitmap comes back through
 * UiHandler as a message whose what is the position. The handler then stores it in container and
 * sets it on the ImageView captured when encoding began.
 */
package com.dg11185.nearshop.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.bean.Cash;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

/**
 * The cash adapter, showing each cash code with its QR image.
 */
class CashAdapter extends BaseAdapter {

    private Handler handler;
    private List<Cash> dataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds generated QR images keyed by list position. Only UiHandler fills it, so a position
     * with no entry has no finished image yet.
     */
    private SparseArray<QrImage> container;

    /**
     * This is the pixel size of every bitmap, and it is also passed to the encoder as the matrix
     * size, so the pixel buffer holds 164 × 164 = 26,896 entries.
     */
    private static final int QR_WIDTH = 164, QR_HEIGHT = 164;

    private void setImage(int position) {
        QrImage qrImage = container.get(position);
        if(qrImage != null) {
            qrImage.imageView.setImageBitmap(qrImage.bitmap);
        }
    }

    public CashAdapter(Context context, List<Cash> cashList) {
        this.dataList = cashList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        handler = new UiHandler(this);
        container = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown instead of the call failing.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Cash getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        container.clear();// 列表数据变了，按位置缓存的二维码随之作废
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Cash cash = getItem(position);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_cash, parent, false);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.cash_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.cash_deadline);
            holder.tv_code = (TextView) convertView.findViewById(R.id.cash_code);
            holder.iv_rqcode = (ImageView) convertView.findViewById(R.id.cash_qrcode);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_name.setText(cash.groupName);
        holder.tv_time.setText("有效期至：" + getDate(cash.deadLine));
        holder.tv_code.setText(getCode(cash.code));

        // The QR content is the code behind a fixed prefix and comma, not the code alone. The view
        // passed here is the one that later receives the bitmap.
        createImage(position, "TGQ," + cash.code, holder.iv_rqcode);
        return convertView;
    }

    class QrImage {

        ImageView imageView;
        Bitmap bitmap;

        QrImage(ImageView imageView, Bitmap bitmap) {
            this.imageView = imageView;
            this.bitmap = bitmap;
        }
    }

    static class Holder {
        TextView tv_name, tv_time, tv_code;
        ImageView iv_rqcode;
    }

    /**
     * The first four characters become the year, the next two the month and the next two the day,
     * each followed by its unit character. Anything after the eighth character is dropped, and a
     * string shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    public static String getDate(String time) {
        return time.substring(0, 4) + "年" + time.substring(4, 6) + "月" + time.substring(6, 8) + "日";
    }

    /**
     * Splits the code into groups of 4, 4 and the rest, each followed by a space, so "ABCD1234XY"
     * becomes "ABCD 1234 XY ". A code shorter than eight characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String getCode(String code) {
        return code.substring(0, 4) + " "+ code.substring(4, 8) + " " + code.substring(8, code.length()) + " ";
    }

    /**
     * On a cache hit the bitmap is set right away. On a miss the result arrives later through
     * handler, and the view keeps its current image until then.
     */
    private void createImage(final int position, final String contentStr, final ImageView imageView) {
        QrImage qrImage = container.get(position);
        if(qrImage != null) {
            imageView.setImageBitmap(qrImage.bitmap);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (contentStr == null || "".equals(contentStr) || contentStr.length() < 1)
                            return;
                        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                        BitMatrix bitMatrix = new QRCodeWriter().encode(contentStr,
                                BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

                        // The buffer is row-major with index y * width + x, so cell (3, 2) lands
                        // at 2 * 164 + 3 = 331. Set cells get the primary colour and unset cells
                        // the light background.
                        int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                        for (int y = 0; y < QR_HEIGHT; y++) {
                            for (int x = 0; x < QR_WIDTH; x++) {
                                if (bitMatrix.get(x, y)) {
                                    pixels[y * QR_WIDTH + x] = context.getResources().getColor(R.color.primary);
                                } else {
                                    pixels[y * QR_WIDTH + x] = context.getResources().getColor(R.color.background_light);
                                }
                            }
                        }
                        Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
                        bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                        // Hands the bitmap to the main thread, with what carrying the position and
                        // obj carrying the target view together with its bitmap.
                        handler.obtainMessage(position, new QrImage(imageView, bitmap)).sendToTarget();
                    } catch (WriterException e) {
                        // An encoding failure is only printed and nothing is cached, so a later
                        // getView for that position tries again.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    static class UiHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the adapter reachable; once the adapter is
         * collected, results are dropped.
         */
        WeakReference<CashAdapter> adapterWeakReference;

        UiHandler(CashAdapter adapter) {
            adapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            CashAdapter adapter = adapterWeakReference.get();
            if (adapter != null) {
                adapter.container.append(msg.what, (QrImage) msg.obj);// 缓存只在主线程读写
                adapter.setImage(msg.what);
            }
        }
    }
}
