/*
 * Builds and runs a maintenance-notice dialog from the shared maintain config: an optional close
 * button, a title, a description whose labels are clickable, a list of recommendation cards and an
 * action button. In portrait the dialog is docked to the bottom with a logo. In landscape, after a
 * one-second delay, the card row can scroll endlessly using a Choreographer frame callback. The
 * frame callback, the logo-WebView touch listener and the drag listener all share the isTouching
 * flag, so any touch pauses the auto-scroll. Exposure and click events go to Tracker, and dismiss
 * removes the delayed start task and the frame callback.
 */
package com.mivaria.operate.initialize;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.impl.maintain.MaintainRoundedWebView;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.network.NetworkImageLoader;
import com.mivaria.operate.support.network.NetworkImageView;
import com.mivaria.operate.support.track.Tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Receives label clicks from the description view through AlListener; onFinished passes each
 * clicked label's data to ALabelSupport.
 */
class MaintainInterceptionRecommendationDialog extends AbsDialog implements AlListener<String> {

    /**
     * Static single-thread executor shared by every instance, used only to send the third card's
     * exposure report off the frame callback.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * The scroll view, the delayed start task and the frame callback stay null unless the
     * landscape path with at least one recommendation runs, which is why dismiss checks them for
     * null.
     */
    public HorizontalScrollView recommendationScrollView;
    public Runnable pendingScrollTask;
    public Choreographer.FrameCallback scrollFrameCallback;
    /**
     * Set by the logo-WebView touch listener and the drag listener; while true the frame callback
     * skips movement but keeps rescheduling itself.
     */
    public boolean isTouching;
    /**
     * Makes sure the third card's exposure is reported at most once per dialog.
     */
    public boolean hasReportedExtra;

    public MaintainInterceptionRecommendationDialog(Activity activity) {
        // Portrait uses full width and the dialog transition style; landscape uses a fixed width
        // dimension and -1 for the transition.
        super(activity, new Builder()
                .width(TheeOperate.getOptions().isPortrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Res.dimen("thee_ope_maintain_recommendation_width"))
                .transition(TheeOperate.getOptions().isPortrait() ? Res.style("thee.Operate.Anim.New.UserCenterDialog") : -1)
                .layout(Res.layout("thee_ope_maintain_recommendation_dialog")));
        setOwnerActivity(activity);
    }

    @Override
    public void dismiss() {
        // Removing the delayed task and the frame callback stops auto-scroll work after dismissal;
        // the frame callback would otherwise keep rescheduling itself on every frame.
        if (recommendationScrollView != null  && pendingScrollTask!=null) {
            recommendationScrollView.removeCallbacks(pendingScrollTask);
        }
        if (scrollFrameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(scrollFrameCallback);
        }
        super.dismiss();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        // Back/outside cancel follows the same closable flag that decides whether the close button
        // is shown, and the close exposure is only reported in that case.
        setCancelable(maintain.closable);
        if (maintain.closable) {
            //展示关闭按钮
            setViewVisible(Res.id("thee_ope_maintain_interception_dialog_iv_close"), true);
            setOnClickListener(Res.id("thee_ope_maintain_interception_dialog_iv_close"), v -> {
                dismiss();
                reportClickEvent(Res.getString(Res.string("thee_ope_report_maintain_close")));
            });
            reportExposureEvent(Res.getString(Res.string("thee_ope_report_maintain_close")));
        }
        // 标题
        setText(Res.id("thee_ope_maintain_interception_dialog_tv_title"), maintain.title);
        setViewVisible(Res.id("thee_ope_maintain_interception_dialog_tv_title"), !TextUtils.isEmpty(maintain.title));
        // 内容
        AlignTextView atvDes = findViewById(Res.id("thee_ope_maintain_interception_dialog_atv_des"));
        atvDes.setAlignText(maintain.description, Res.color("thee_ope_color_212121"), 1, 12);
        // Label clicks in the description come back through onFinished.
        atvDes.setOnALabelClick(this);

        // 推荐列表
        setText(Res.id("thee_ope_maintain_interception_dialog_tv_rec_title"), maintain.recommendTitle);
        // Cards are added before either orientation branch because the landscape auto-scroll
        // measures the children this call creates.
        addRecommendations(maintain);
        if (TheeOperate.getOptions().isPortrait()) {
            bindMaintainContent(maintain);
        } else {
            // With no recommendations in landscape, no scroll, no "more" exposure and no button
            // listener are set up.
            if (!maintain.recommends.isEmpty()) {
                recommendationScrollView = findViewById(Res.id("thee_ope_maintain_interception_dialog_recommendation_hsc"));
                pendingScrollTask = () -> startAutoScroll(recommendationScrollView, maintain.recommends.size());
                // The one-second delay lets the row be laid out first, since startAutoScroll reads
                // child positions and the scroll view width.
                recommendationScrollView.postDelayed(pendingScrollTask, 1000);
                reportExposureMore(maintain.buttonText, maintain.buttonAction);
                setOnClickListener(Res.id("thee_ope_maintain_interception_dialog_tv_btn"),new OnPreventMultipleClickListener() {
                    @Override
                    public void OnPreventMultipleClick(View view) {
                        handleMaintainAction();
                    }
                });
            }
        }
        // Button text and visibility are set for both orientations, after the branch.
        setText(Res.id("thee_ope_maintain_interception_dialog_tv_btn"), maintain.buttonText);
        setViewVisible(Res.id("thee_ope_maintain_interception_dialog_tv_btn"), !TextUtils.isEmpty(maintain.buttonText));
    }

    /**
     * Portrait-only layout: the window is set to full width, wrap height and bottom gravity after
     * the dialog is built.
     */
    public final void bindMaintainContent(ConfigModel.Maintain maintain) {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spacer view is shown only when there is no title, which keeps the gap the hidden
        // title would leave.
        setViewVisible(Res.id("thee_ope_maintain_interception_dialog_view_sc_margin"), TextUtils.isEmpty(maintain.title));
        NetworkImageView networkImageView = findViewById(Res.id("thee_ope_maintain_interception_dialog_niv_logo"));
        // The same drawable is used as the placeholder and as the error image, and a fixed referer
        // header is sent with the logo request.
        NetworkImageLoader.newInstance(3)
                .url(maintain.logoUrl)
                .extraHeaders("referer", "https://sdk.gamehub.example")
                .defaultImageResId(Res.drawable("thee_ope_net_ic_non_default"))
                .errorImageResId(Res.drawable("thee_ope_net_ic_non_default"))
                .into(networkImageView);
        // In portrait the whole button container is hidden when there is no button text, and the
        // "more" exposure is skipped for the same reason.
        setViewVisible(Res.id("thee_ope_maintain_interception_dialog_ll_btn"), !TextUtils.isEmpty(maintain.buttonText));
        reportExposureMore(maintain.buttonText, maintain.buttonAction);
        setOnClickListener(Res.id("thee_ope_maintain_interception_dialog_ll_btn"),new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View view) {
                handleMaintainAction();
            }
        });
    }

    /**
     * Reads buttonAction from the current config, not from the model bindMaintainContent was
     * given, parses it into a protocol model, runs it against the owner activity, and then reports
     * the click.
     */
    public final void handleMaintainAction() {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        OperateActionImpl.ProtocolSupportModel operateModel=new OperateActionImpl.ProtocolSupportModel();
        operateModel.parse(maintain.buttonAction);
        OperateActionImpl.handleProtocol(getOwnerActivity(),operateModel);
        reportClickMore(maintain.buttonAction);
    }

    @Override
    public void onFinished(AlResult<String> result) {
        ALabelSupport.handle(getOwnerActivity(), result.data());
    }

    /**
     * Reports exposure for the first two cards right away; the third is reported later by the
     * auto-scroll once it has scrolled far enough.
     */
    public final void addRecommendations(ConfigModel.Maintain maintain) {
        LinearLayout recommendationsLayout = findViewById(Res.id("thee_ope_maintain_interception_dialog_recommendation_ll_list"));
        for (int i = 0; i < maintain.recommends.size(); i++) {
            if (i < 2) {
                reportRecommendExposure(maintain.recommends.get(i));
            }
            recommendationsLayout.addView(createRecommendItem(maintain.recommends.get(i)));
        }
        // In landscape with more than two cards the whole list is added a second time so the row
        // can wrap without a gap; for example, 3 cards give 6 children, and child index 3 marks
        // where the second copy starts.
        if (!TheeOperate.getOptions().isPortrait() && maintain.recommends.size() > 2) {
            for (int i = 0; i < maintain.recommends.size(); i++) {
                recommendationsLayout.addView(createRecommendItem(maintain.recommends.get(i)));
            }
        }
    }

    public final View createRecommendItem(ConfigModel.Maintain.Recommend recommend) {
        // The item is inflated with no parent, so its root layout params come from addView.
        View view = getLayoutInflater().inflate(Res.layout("thee_ope_maintain_recommendation_item"), null);
        MaintainRoundedWebView logoWebView =setupLogoWebView(view,recommend);
        TextView tvIcon = view.findViewById(Res.id("thee_ope_maintain_recommendation_item_tv_icon"));
        TextView tvName = view.findViewById(Res.id("thee_ope_maintain_recommendation_item_tv_name"));
        TextView tvDiscount = view.findViewById(Res.id("thee_ope_maintain_recommendation_item_tv_discount"));
        TextView tvTag = view.findViewById(Res.id("thee_ope_maintain_recommendation_item_tv_tag"));
        tvIcon.setText(recommend.iconText);
        tvName.setText(recommend.name);
        tvDiscount.setText(recommend.discount);
        // The font is loaded from assets again for every card.
        tvDiscount.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/3387font4.otf"));
        tvTag.setText(recommend.tag);
        // Icon and name become INVISIBLE and keep their space when empty, while discount and tag
        // become GONE and collapse.
        tvIcon.setVisibility(TextUtils.isEmpty(recommend.iconText) ? View.INVISIBLE : View.VISIBLE);
        tvName.setVisibility(!TextUtils.isEmpty(recommend.name) ? View.VISIBLE : View.INVISIBLE);
        tvDiscount.setVisibility(TextUtils.isEmpty(recommend.discount) ? View.GONE : View.VISIBLE);
        tvTag.setVisibility(TextUtils.isEmpty(recommend.tag) ? View.GONE : View.VISIBLE);

        // A tap on the card and a tap on its logo WebView lead to the same action and the same
        // click report.
        view.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View view) {
                OperateActionImpl.ProtocolSupportModel operateModel=new OperateActionImpl.ProtocolSupportModel();
                operateModel.parse(recommend.action);
                OperateActionImpl.handleProtocol(getOwnerActivity(),operateModel);
                reportRecommendClick(recommend);
            }
        });
        bindWebTouchListener(logoWebView, recommend);
        return view;
    }

    /**
     * Configures the card's logo WebView as a static image: 12dp rounded corners, no zoom or
     * scrollbars, a transparent background, and the page scaled to fit the view.
     */
    public static MaintainRoundedWebView setupLogoWebView(View view, ConfigModel.Maintain.Recommend recommend) {
        MaintainRoundedWebView logoWebView = view.findViewById(Res.id("thee_ope_maintain_recommendation_item_wb_logo"));
        logoWebView.setCornerRadius(Res.dip2px(12));
        WebSettings webSettings = logoWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        logoWebView.setBackgroundColor(Color.TRANSPARENT);
        logoWebView.setVerticalScrollBarEnabled(false);
        logoWebView.setHorizontalScrollBarEnabled(false);
        logoWebView.loadUrl(recommend.logoUrl);
        // On a resource error or an SSL error the view is told to load an empty URL in place of
        // the logo; the older four-argument error callback is overridden with an empty body.
        logoWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                logoWebView.loadUrl("");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                logoWebView.loadUrl("");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        return logoWebView;
    }


    /**
     * The listener returns true for every event, so the WebView consumes all touches itself and a
     * tap is turned into a card action here.
     */
    public final void bindWebTouchListener(WebView webView, ConfigModel.Maintain.Recommend recommend) {
        webView.setOnTouchListener(new View.OnTouchListener() {

            // State of the current gesture, and the time of the last accepted tap, used to drop
            // repeated taps.
            private float downX;
            private float downY;
            private long downTime;
            private long lastClickTime;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时间和位置
                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();
                        // Pressing a logo pauses the landscape auto-scroll through the shared
                        // flag.
                        isTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 计算松手时间和移动距离
                        long upTime = System.currentTimeMillis();
                        float upX = event.getX();
                        float upY = event.getY();
                        isTouching = false;

                        // 如果松手时间与按下时间的时间差小于 500ms，并且移动距离小于 20px，认为是点击事件
                        if (upTime - downTime < 500 && Math.abs(upX - downX) < 20 && Math.abs(upY - downY) < 20) {
                            // 防重复点击逻辑
                            if (upTime - lastClickTime < 1000) { // 如果两次点击时间小于 1000ms 认为是重复点击
                                // For example, a tap released at 0ms is accepted and one released
                                // at 800ms is dropped, because 800 - 0 < 1000.
                                return true; // 不处理这次点击
                            }
                            lastClickTime = upTime; // 更新最后一次点击时间

                            // 执行点击事件的操作
                            OperateActionImpl.ProtocolSupportModel operateModel=new OperateActionImpl.ProtocolSupportModel();
                            operateModel.parse(recommend.action);
                            OperateActionImpl.handleProtocol(getOwnerActivity(),operateModel);
                            reportRecommendClick(recommend);

                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 处理触摸取消的情况
                        isTouching = false;
                        break;
                }
                return true; // 返回 true，表示消费触摸事件
            }


        });
    }

    /**
     * Loops the doubled card row by changing the translation of the content LinearLayout, not its
     * scroll position. It only starts when there is a second copy of the list and one copy is
     * wider than the visible area.
     */
    public final void startAutoScroll(HorizontalScrollView scrollView, int recommendCount) {
        // A single card gets no second copy, so there is nothing to loop.
        if (recommendCount == 1) return;
        LinearLayout scrollContent = (LinearLayout) scrollView.getChildAt(0);

        View firstView = scrollContent.getChildAt(0);
        // The first child of the second copy; with exactly two cards no copy was added, so this is
        // null and the method returns.
        View extraView = scrollContent.getChildAt(recommendCount);
        if (extraView == null) return;
        // The distance from the first card to the start of the second copy is the width of one
        // full copy, and that is the loop period.
        int maxX = extraView.getLeft() - firstView.getLeft();
        // If one copy already fits in the scroll view, there is no scrolling.
        if (maxX <= 0 || maxX <= scrollView.getWidth()) return;
        DisplayMetrics dm = Res.getDisplayMetrics();
        float density = dm.density;
        // At density 3 this is 120 px/s, or 1.2e-7 px/ns, which is about 2 px on a 16.7ms frame.
        final float speedPixelsPerNano = 40 * density / 1_000_000_000f; // 速度：每秒 40dp，换算为每纳秒像素

        // Overscroll effects are turned off for the scroll view while the row loops.
        scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        // Single-element arrays let the frame callback and the drag listener share and change the
        // same values. translationX holds the row's current translation in pixels, which is zero
        // or negative.
        final long[] lastTime = {0};
        final float[] translationX = {0};
        final float[] startX = {0};

        // 开启动画帧回调
        scrollFrameCallback = frameTimeNanos -> {
            if (isTouching) {
                // Clearing lastTime means the first frame after release only records a timestamp,
                // so the paused time is not turned into one large jump.
                lastTime[0] = 0; // 暂停时重置计时
                Choreographer.getInstance().postFrameCallback(scrollFrameCallback);
                return;
            }

            if (lastTime[0] == 0) {
                lastTime[0] = frameTimeNanos;
                Choreographer.getInstance().postFrameCallback(scrollFrameCallback);
                return;
            }

            long deltaTime = frameTimeNanos - lastTime[0]; // ns
            lastTime[0] = frameTimeNanos;

            // 计算这一帧应该移动多少像素
            float moveDistance = speedPixelsPerNano * deltaTime;
            // The per-frame step is capped at 32dp, for example 96 px at density 3, which limits
            // the jump after a long frame gap.
            moveDistance = Math.min(moveDistance, 20 * 1.6f * density); // 限制最大位移

            translationX[0] -= moveDistance;
            // Wrapping by one period is seamless because the second copy looks like the first;
            // with maxX 900, -901 becomes -1.
            if (translationX[0] <= -maxX) {
                translationX[0] = translationX[0] + maxX;
            }

            scrollContent.setTranslationX(translationX[0]);
            // 滚动超过总宽度的三分之二时上报第三个推荐项
            if (!hasReportedExtra && recommendCount > 2) {
                float scrolledX = -translationX[0];
                float twoThirdsWidth = maxX * 2f / 3f;
                if (scrolledX > twoThirdsWidth) {
                    hasReportedExtra = true;
                    ConfigModel.Maintain.Recommend thirdExtraRecommend = OperateProvider.getInstance().getConfig().maintain.recommends.get(2);
                    backgroundExecutor.execute(()->reportRecommendExposure(thirdExtraRecommend));
                }
            }
            // The callback reposts itself on every frame until dismiss removes it.
            Choreographer.getInstance().postFrameCallback(scrollFrameCallback);
        };

        Choreographer.getInstance().postFrameCallback(scrollFrameCallback);
        // 拖动逻辑
        setupDragScroll(scrollView, startX, translationX, maxX, scrollContent);
    }

    /**
     * Lets the user drag the looping row by changing the same translation that the frame callback
     * uses, and pauses auto-scroll while the finger is down.
     */
    public final void setupDragScroll(HorizontalScrollView scrollView, float[] startX, float[] translationX, int maxX, LinearLayout scrollContent) {
        scrollView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // DOWN records the start point but falls through to return false, so the
                    // scroll view still gets the event.
                    startX[0] = event.getRawX();
                    isTouching = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX();
                    float deltaX = newX - startX[0];
                    // A startX of 0 means there is no start point since the last UP or CANCEL, so
                    // this move only records its position.
                    if (startX[0] != 0) {
                        translationX[0] += deltaX;
                        // 防止滑出左边界
                        while (translationX[0] > 0) {
                            translationX[0] -= maxX;
                        }
                        // 循环限制
                        while (translationX[0] < -maxX) {
                            translationX[0] += maxX;
                        }
                        scrollContent.setTranslationX(translationX[0]);
                    }
                    startX[0] = newX;
                    // 拖动时停止自动滚动
                    isTouching = true;
                    // MOVE, UP and CANCEL are consumed, so the scroll view's own scrolling does
                    // not run alongside the translation.
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    startX[0] = 0;
                    // 拖动结束后继续自动滚动
                    isTouching = false;
                    return true;
                default:
                    return false;
            }
            return false;
        });
    }

    /**
     * Click event with the given element name. item_type tells whether the close button was shown.
     */
    private void reportClickEvent(String actionName) {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("click_weihu_dialog")
                .put("element_name", actionName)
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .commit();
    }

    private void reportExposureEvent(String actionName) {
        // Skipped when no element name is given.
        if (TextUtils.isEmpty(actionName)) return;
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("exposure_weihu_dialog")
                .put("element_name", actionName)
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .commit();
    }

    /**
     * actionName only decides whether to report: with no button text nothing is sent, and
     * element_name is always the fixed "more" string.
     */
    public final void reportExposureMore(String actionName, JSONObject actionModel) {
        if (TextUtils.isEmpty(actionName)) return;
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("exposure_weihu_dialog")
                .put("element_name", Res.getString(Res.string("thee_ope_report_maintain_more")))
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .put("element_type",getElementType(actionModel))
                .put("things_type",getThingsType(actionModel))
                .commit();
    }

    /**
     * item_id combines the card's id and name, for example id 7 and name "Foo" become "7(Foo)".
     */
    public final void reportRecommendExposure(ConfigModel.Maintain.Recommend recommend) {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("exposure_weihu_dialog")
                .put("element_name", Res.getString(Res.string("thee_ope_report_maintain_card")))
                .put("item_id", recommend.id + "(" + recommend.name + ")")
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .commit();
    }

    /**
     * Click counterpart of reportExposureMore, with the element and things types taken from the
     * same action JSON.
     */
    public final void reportClickMore(JSONObject actionModel) {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("click_weihu_dialog")
                .put("element_name", Res.getString(Res.string("thee_ope_report_maintain_more")))
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .put("element_type",getElementType(actionModel))
                .put("things_type",getThingsType(actionModel))
                .commit();
    }

    public final void reportRecommendClick(ConfigModel.Maintain.Recommend recommend) {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("click_weihu_dialog")
                .put("element_name", Res.getString(Res.string("thee_ope_report_maintain_card")))
                .put("item_id", recommend.id + "(" + recommend.name + ")")
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .commit();
    }

    /**
     * Returns action_args.extra.jump_to, or an empty string when either nested object is missing.
     */
    public final String getThingsType(JSONObject actionModel){
        JSONObject  actionArgs = actionModel.optJSONObject("action_args");
        if(actionArgs!=null){
            JSONObject  actionExtra = actionArgs.optJSONObject("extra");
            if(actionExtra!=null) return actionExtra.optString("jump_to");
        }
        return "";
    }

    /**
     * action_type "app" or "box" maps to the app label; anything else, including a missing type,
     * maps to the SDK label.
     */
    public final String getElementType(JSONObject actionModel){
        String type = actionModel.optString("action_type");
        if(type.equals("app")||type.equals("box")){
            return Res.getString(Res.string("thee_ope_report_maintain_additional_app"));
        }else {
            return Res.getString(Res.string("thee_ope_report_maintain_additional_sdk"));
        }
    }


}
