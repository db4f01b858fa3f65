/*
 * Builds one game card row for the guide dialogs: a rounded WebView showing the card's logo page,
 * the entry name, the play count, and tap handling that runs the card's enter protocol. After the
 * protocol it calls the supplied listener so the caller can report the click. bindGuideItem fills
 * the row and wires the row's own click. loadGuideWebView creates the WebView and detects taps on
 * it from raw touch events. Both paths run the same protocol, then the same callback.
 */
package com.mivaria.operate.impl.maintain;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

class MaintainGuideHelper {

    public MaintainGuideHelper() {}

    /**
     * The three ids are looked up inside the given view, so they must belong to its inflated
     * layout. On every accepted click the listener fires after the protocol call.
     */
    public static void bindGuideItem(View view, int logoId, int titleId, int subId,
                              final MaintainGuideEntity entity,
                              final Activity activity, final AlListener<Void> listener) {
        FrameLayout fl_logo = view.findViewById(logoId);
        MaintainGuideHelper.loadGuideWebView(fl_logo, entity.getLogo(), entity, activity, listener);

        TextView tv_entry_name = view.findViewById(titleId);
        tv_entry_name.setText(entity.getEntryName());

        TextView tv_play_num = view.findViewById(subId);
        tv_play_num.setText(entity.getPlayNum());

        view.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View clickedView) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getEnter());
                OperateActionImpl.handleProtocol(activity, protocolSupportModel);

                listener.onFinished(AlResult.OK);  // 回调点击事件到外部进行埋点
            }
        });
    }

    public static void loadGuideWebView(FrameLayout fl_logo, String logo, final MaintainGuideEntity entity, final Activity activity, final AlListener<Void> listener) {
        // A new WebView is created on each call and added to fl_logo, so binding the same frame
        // twice stacks two WebViews.
        MaintainRoundedWebView webView = new MaintainRoundedWebView(activity);
        webView.setCornerRadius(Res.dip2px(12.0F));  // 设置圆角半径
        fl_logo.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);  // 将图片调整到适合webview的大小
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);  // 不显示缩放工具
        webSettings.setSupportZoom(false);  // 不支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(logo);
        webView.setWebViewClient(new WebViewClient() {
            //请求加载错误时回调（页面不存在）
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            // Only this request-based overload acts on errors. The older overload above is empty,
            // so errors delivered only through it are ignored.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // 页面本身失败则加载空白页面
                if (request.isForMainFrame()) {
                    webView.loadUrl("");
                }
            }
        });
        // 通过触摸事件在WebView上识别点击
        webView.setOnTouchListener(new View.OnTouchListener() {

            // 上次点击时间
            private long lastClickTime;
            // 开始按下的时间
            private long downTime;
            // 开始按下的坐标
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP are examined. MOVE, CANCEL and UP events that are not taps
                // reach return false, so the WebView keeps handling them.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录触摸时间
                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long upTime = System.currentTimeMillis();
                        float upX = event.getX();
                        float upY = event.getY();
                        // 判断是否为点击事件：500毫秒内移动距离不超过20
                        if (((upTime - downTime) < 500) && (Math.abs(upX - downX) < 20f && Math.abs(upY - downY) < 20f)) {
                            // Example: down at 0 ms at (10, 10) and up at 300 ms at (25, 12) moves
                            // 15 and 2 pixels, so it counts as a tap. A later tap whose up comes
                            // within 1000 ms of the last accepted one is consumed without acting.
                            if (upTime - lastClickTime < 1000) { return true; }
                            lastClickTime = upTime;

                            OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                            protocolSupportModel.parse(entity.getEnter());
                            OperateActionImpl.handleProtocol(activity, protocolSupportModel);

                            listener.onFinished(AlResult.OK);  // 回调点击事件到外部进行埋点

                            // Returning true consumes the up event of an accepted tap, so the
                            // WebView does not also handle it.
                            return true;
                        }
                }
                return false;
            }
        });

    }

}
