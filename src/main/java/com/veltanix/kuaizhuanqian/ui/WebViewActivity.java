/*
 * Shows a web page whose URL and heading come from the launching Intent, with a load progress bar
 * and, for one specific title, a WeChat share button. onCreate runs initViews to bind views and
 * install the WebView and Chrome clients, then loads the "url" extra; only when the "title" extra
 * equals a fixed string does it create and register wxApi and reveal the share button. Tapping
 * share opens a SharePopup whose buttons call shareWebpage with 0 for a chat session or 1 for the
 * timeline, then dismiss it. handler, when sent a JdtjDetailDto, fills the header texts and
 * renders the dto's HTML in place of the page.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.JdtjDetailDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;

public class WebViewActivity extends Activity {

    private Context context;
    private TextView title;
    private TextView detailTitle;
    private TextView detailDate;
    private WebView webView;
    private ImageView shareButton;
    private IWXAPI wxApi;

    private ProgressBar progressBar;
    private String url;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        // Must run before the extras are applied, since title, the detail views and webView stay
        // null until it binds them.
        initViews();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        url = intent.getStringExtra("url");
        title.setText(intent.getStringExtra("title"));
        detailTitle.setVisibility(View.GONE);
        detailDate.setVisibility(View.GONE);

        webView.loadUrl(url);

        // getStringExtra returns null for an absent extra, so callers must always pass "title";
        // ZCActivity's ad clicks pass a different title, which leaves the share button hidden and
        // wxApi unset.
        if(intent.getStringExtra("title").equals("经典推荐")) {
            // The true argument asks the SDK to check the app signature; registerApp has to run
            // before sendReq in shareWebpage can reach WeChat.
            wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wechatAppId, true);
            wxApi.registerApp(AppConstants.wechatAppId);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JdtjDetailDto jdtjDetailDto = (JdtjDetailDto) msg.obj;
            if(jdtjDetailDto.getTypes().equals("1")) {
                detailTitle.setText(jdtjDetailDto.getTitle());
                detailDate.setText(jdtjDetailDto.getAddtime());
                // The dto's url value is loaded as HTML markup, not as an address; with a null
                // base URL, relative links in it resolve against about:blank.
                webView.loadDataWithBaseURL(null, jdtjDetailDto.getUrl(), "text/html","utf-8", null);
            }
        }
    };

    public void initViews() {
        context = this;
        title = (TextView) findViewById(R.id.title);
        detailTitle = (TextView) findViewById(R.id.detail_title);
        detailDate = (TextView) findViewById(R.id.detail_date);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shareButton = (ImageView) findViewById(R.id.share_btn);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wxApi is created only on the path in onCreate that also makes this button
                // visible, so a tap finds it set.
                if(!wxApi.isWXAppInstalled()) {
                    Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    // The popup shows itself from its constructor, so no reference to it is kept
                    // here.
                    new SharePopup(context, v);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // SINGLE_COLUMN together with overview mode fits the page to the screen width rather than
        // needing horizontal scrolling.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                // Loading the link in this same WebView and returning true keeps every navigation
                // inside the activity instead of handing it to a browser app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() aborts the load on any certificate error, so that page is not shown.
                handler.cancel() ;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(context, "error!" + description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; any value below 100, including the start of a later
                // navigation, shows the bar again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * flag 0 picks WXSceneSession and any other value WXSceneTimeline, e.g. shareWebpage(1) posts
     * to the timeline. The shared link is the url field taken from the Intent, not whatever page
     * the user has navigated to since.
     */
    public void shareWebpage(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title.getText().toString();
        msg.description = AppConstants.shareMessage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string tags this request and is echoed back in WeChat's response; the
        // millisecond clock keeps it distinct between taps.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Full-screen bottom sheet that dims the activity window to 60% opacity while shown and
     * restores full opacity when dismissed.
     */
    public class SharePopup extends PopupWindow {

        public SharePopup(Context context, View parent) {
            View view = View.inflate(context, R.layout.wxshare_popupwindow, null);

            // Two animations run at once: one on the whole inflated view and a second on the inner
            // ll_popup panel.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
            view.startAnimation(animation);
            LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
            animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2);
            popupLayout.startAnimation(animation);

            //设置弹出窗体的View
            this.setContentView(view);
            //设置弹出窗体的宽
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setBackgroundDrawable(new BitmapDrawable());
            // With a non-null background set, focusable and outside-touchable let a touch outside
            // the panel or the back key dismiss the popup.
            this.setFocusable(true);
            this.setOutsideTouchable(true);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            // PopupWindow has no getWindow, so this call resolves to the enclosing
            // WebViewActivity's window, which is what gets dimmed.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.6f;
            getWindow().setAttributes(lp);

            // Fires however the popup closes (share buttons, cancel, outside touch, back), so the
            // dim is lifted on every path.
            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

            //选择微信朋友
            TextView toFriend = (TextView) view
                    .findViewById(R.id.share_to_friend);
            //选择微信朋友圈
            TextView toTimeline = (TextView) view
                    .findViewById(R.id.share_to_timeline);
            //cancel
            TextView cancel = (TextView) view
                    .findViewById(R.id.cancel);

            toFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWebpage(0);
                    // Dismissing after the request is handed to WeChat also triggers the listener
                    // that restores full opacity.
                    dismiss();
                }
            });

            toTimeline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWebpage(1);
                    dismiss();
                }
            });

            //取消
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
