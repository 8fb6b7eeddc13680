/*
 * Shows a web page in a WebView, using the title and URL from the launching intent, and exposes a
 * JavaScript bridge through which the page opens native screens. Each URL the view loads passes
 * through injectInfo, which appends the logged-in user's id and phone number. Links on the
 * starting URL's host stay in the view; links to any other host go to an external ACTION_VIEW
 * handler. JavaScript alerts and confirms become toasts, a progress bar follows loading, and the
 * back key steps through page history before leaving. goMerchantList runs a shop search in
 * doSearch and opens the results screen when the reply arrives.
 */
package com.dg11185.nearshop.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;
import com.dg11185.nearshop.user.BindStep1Activity;
import com.dg11185.nearshop.user.LoginActivity;
import com.dg11185.nearshop.user.RegisterActivity;
import com.dg11185.nearshop.user.VouchersActivity;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

/**
 * Web网页
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    /**
     * url is both the first page loaded and the reference host that shouldOverrideUrlLoading
     * compares links against.
     */
    private String title, url;
    private TextView tv_title;
    private WebView wv_web;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        tv_title = (TextView) this.findViewById(R.id.titlebar_title);
        // This default title stays unless combine finds a non-empty action_name extra.
        tv_title.setText(R.string.activity_action);
        // The order matters: combine reads the intent fields set by initData and the views found
        // by initUI.
        initData();
        initUI();
        combine();
    }

    private void initData() {
        title = this.getIntent().getStringExtra("action_name");
        url = this.getIntent().getStringExtra("action_url");
    }

    private void initUI()
    {
        wv_web = (WebView) this.findViewById(R.id.webview_content);
        pb_loading = (ProgressBar) this.findViewById(R.id.webview_progress);
    }

    private void combine()
    {
        if(title != null && title.length() > 0)
            tv_title.setText(title);

        this.findViewById(R.id.titlebar_return).setOnClickListener(this);

        wv_web.getSettings().setJavaScriptEnabled(true);
        wv_web.getSettings().setBuiltInZoomControls(true);
        // The bridge is registered before loadUrl so the first page can already call it as
        // webInterface.
        wv_web.addJavascriptInterface(new WebAppInterface(this), "webInterface");
        wv_web.loadUrl(injectInfo(url));
        wv_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Tools.showToast(message);
                result.cancel(); // 只提示不询问, 视为未确认, 页面脚本继续执行
                // Returning true tells the WebView the dialog was handled here, so it shows no
                // dialog of its own.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Tools.showToast(message);
                // Confirming releases the page script that is waiting on alert().
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown only while progress is strictly between 10 and 90 and hidden
                // only above 90. For example, 50 shows it, 100 hides it, and exactly 10 or 90
                // leaves it as it is. The visibility checks skip redundant updates.
                if(10 < newProgress && newProgress < 90 && pb_loading.getVisibility() != View.VISIBLE)
                {
                    pb_loading.setVisibility(View.VISIBLE);
                }
                else if(newProgress > 90 && pb_loading.getVisibility() != View.GONE)
                {
                    pb_loading.setVisibility(View.GONE);
                }
            }
        });
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // TextUtils.equals treats two null hosts as equal. Same-host links go back through
                // injectInfo, whose endsWith check keeps the user parameters from being appended a
                // second time.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost()))
                    view.loadUrl(injectInfo(url));
                else // 其他网站交给浏览器打开: 不带用户信息, 也不接触JS接口
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Both branches return true, so the WebView never loads the link by itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only with no history left does default handling close
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_web.canGoBack()) {
            wv_web.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 搜索商家
     */
    private void doSearch(final String keyword)
    {
        GainShopListHttpIn httpIn = new GainShopListHttpIn();
        // The search asks for page 1 with up to 100 shops and an Integer.MAX_VALUE radius, so only
        // the area and the keyword narrow the results.
        final ShopParam param = new ShopParam(true);
        param.curPage = 1;
        param.pageSize = 100;   // 取个很大的数值
        param.radius = Integer.MAX_VALUE;
        httpIn.addData("areaNum", param.city.area, true);
        httpIn.addData("longitude", param.lng, true);
        httpIn.addData("latitude", param.lat, true);
        httpIn.addData("radius", param.radius, true);
        httpIn.addData("pageNumber", param.curPage, true);
        httpIn.addData("pageSize", param.pageSize, true);
        httpIn.addData("orderType", param.orderType, true);
        httpIn.addData("merchantName", keyword, true);
        httpIn.setActionListener(new HttpIn.ActionListener<GainShopListHttpOut>() {
            @Override
            public void onSuccess(GainShopListHttpOut httpOut) {
                // The shop list is stored in ShopData before the next screen opens; the intent
                // itself carries only the keyword, as TITLE.
                ShopData.resetShakeList(httpOut.getShopList());
                Intent intent = new Intent(WebViewActivity.this, SearchPrefActivity.class);
                intent.putExtra("TITLE", keyword);
                WebViewActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(String error, JSONObject errJson) {
                // On failure the user only sees the error text, and no screen is opened.
                Tools.showToast(error);
            }
        });
        HttpClient.post(httpIn);
    }

    /**
     * Java与JS通信接口
     */
    class WebAppInterface
    {
        /**
         * This holds the activity itself, passed in as this from combine.
         */
        Context mContext;

        WebAppInterface(Context c)
        {
            mContext = c;
        }

        /**
         * Each bridge method is called from page JavaScript, for example
         * webInterface.goRegister(), and runs on a WebView thread rather than the UI thread.
         */
        @JavascriptInterface
        public void goRegister()
        {
            mContext.startActivity(new Intent(mContext, RegisterActivity.class));
        }

        @JavascriptInterface
        public void goBind()
        {
            // Binding needs a logged-in user; otherwise the user gets a toast and is sent to
            // LoginActivity.
            if(!UserData.isEnable())
            {
                Tools.showToast("请先登陆.");
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
            else
                mContext.startActivity(new Intent(mContext, BindStep1Activity.class));
        }

        /**
         * 进入商家详情
         */
        @JavascriptInterface
        public void goMerchantDetail(String merchantID)
        {
            Intent intent = new Intent(mContext, ShopDetailActivity.class);
            // The ID comes from JavaScript as a string and is parsed into the int SHOP_ID extra; a
            // non-numeric string throws NumberFormatException.
            intent.putExtra("SHOP_ID", Integer.parseInt(merchantID));
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void goProductDetail(String productID)
        {
            Intent intent = new Intent(mContext, GroupDetailActivity.class);
            // Unlike the merchant ID, the product ID is passed on unparsed, as a string.
            intent.putExtra("productId", productID);
            WebViewActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void goProductList(String productName)
        {
            Intent intent = new Intent(mContext, SearchGroupActivity.class);
            intent.putExtra("action_keyword", productName);
            WebViewActivity.this.startActivity(intent);
        }

        /**
         * 进入商家列表
         */
        @JavascriptInterface
        public void goMerchantList(String merchantName)
        {
            // The search runs first; the result screen opens only after its onSuccess.
            doSearch(merchantName);
        }

        @JavascriptInterface
        public void goVoucherList()
        {
            // This uses the same login check as goBind, with the branches swapped.
            if(UserData.isEnable())
            {
                Intent intent = new Intent(mContext, VouchersActivity.class);
                WebViewActivity.this.startActivity(intent);
            }
            else
            {
                Tools.showToast("请先登陆.");
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
        }
    }

    /**
     * URL参数注入用户数据
     */
    private String injectInfo(String url)
    {
        if(UserData.isEnable() && !url.endsWith("userTel=" + UserData.getInstance().telephone))
        {
            StringBuilder sb = new StringBuilder(url);
            int index = sb.indexOf("?");
            // When '?' is the last character, or the first character at index 0, no separator is
            // appended and the parameters follow it directly.
            if (index == -1)
                sb.append("?");
            else if (index > 0 && index < sb.length() - 1)
                sb.append("&");
            sb.append("userId=").append(UserData.getInstance().id).append("&userTel=").append(UserData.getInstance().telephone);
            url = sb.toString();
        }

        // A guest's URL, or one that is already tagged, is returned exactly as it came in.
        return url;
    }
}
