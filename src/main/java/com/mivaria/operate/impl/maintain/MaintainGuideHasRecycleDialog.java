/*
 * Shows a guide dialog that combines a rotating set of game cards, an account recovery card and a
 * welfare card, all filled from one MaintainGuideModel, and reports exposure and click events for
 * each element. initView drives everything: it reports the close button's exposure, picks the
 * header layout, builds the flipper, binds the shared button to the first game card and then binds
 * the two optional cards. Every element reports through reportExposure or reportClick, or through
 * their detailed variants for the shared button, and each of these sends a JSON payload to the
 * provider's reportEvent. Game card exposures are deduplicated through reportedPages, which a
 * Handler polling loop fills as the flipper turns.
 */
package com.mivaria.operate.impl.maintain;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.network.NetworkImageLoader;
import com.mivaria.operate.support.network.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 含账号回收模块的引导弹窗
 */
class MaintainGuideHasRecycleDialog extends AbsDialog {

    /**
     * Holds the parsed guide data that initView and the bind methods read. The game list may be
     * empty and the recovery or welfare entity may be null, and each binder skips its part in that
     * case.
     */
    public final MaintainGuideModel guideModel;
    /**
     * Indexes of flipper pages whose exposure has already been sent, so each game card is reported
     * at most once per dialog instance.
     */
    public final ArrayList<Integer> reportedPages = new ArrayList<>();

    public MaintainGuideHasRecycleDialog(Activity activity, MaintainGuideModel guideModel) {
        // The dialog is cancelable and uses a fixed width resource. setOwnerActivity is needed
        // because inflating flipper items and running button protocols both go through
        // getOwnerActivity.
        super(activity, new Builder()
                .layout(Res.layout("thee_ope_impl_maintain_guide_has_recycle_dialog"))
                .cancelable(true)
                .width(Res.dimen("thee_ope_impl_dialog_width_304")));
        this.guideModel = guideModel;
        setOwnerActivity(activity);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The close button's exposure is sent as soon as the view is built, before any content is
        // bound, and carries no item id.
        reportExposure(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close")), null);

        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_has_recycle_iv_close"), clickedView -> {
            dismiss();

            reportClick(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close")), null);
        });

        NetworkImageView niv_channel = findViewById(Res.id("thee_ope_impl_maintain_guide_has_recycle_niv_channel"));
        // With no channel icon, the single-line title view gets the title and the image view is
        // hidden. Otherwise the icon loads and the title goes to the other title view.
        if (TextUtils.isEmpty(guideModel.getIcon())) {
            setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_tv_title_single"), guideModel.getTitle());
            niv_channel.setVisibility(View.GONE);
        }
        else {
            NetworkImageLoader
                    .newInstance(3)
                    .url(guideModel.getIcon())
                    .extraHeaders("referer", "https://sdk.example")
                    .into(niv_channel);
            setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_tv_title"), guideModel.getTitle());
        }

        initGuideFlipper();
        // The shared button under the flipper shows the text of the first game card and acts for it.
        bindItemButton();
        bindAccountCard(guideModel.getRecoveryEntity());
        bindWechatCard(guideModel.getWelfareEntity());
    }

    /**
     * 初始化游戏轮播
     */
    private void initGuideFlipper() {
        ViewFlipper vf = findViewById(Res.id("thee_ope_impl_maintain_guide_has_recycle_vf"));
        ArrayList<MaintainGuideEntity> gameList = guideModel.getGameCards();
        // Auto-flipping starts only with two or more cards. A single card stays put, and an empty
        // list leaves the flipper with no children.
        if (gameList.size() > 1) {
            vf.startFlipping();
        }

        for (int i = 0; i < gameList.size(); i++) {
            // Each card gets its own inflated item view. Its click callback reports a card click
            // carrying that card's id and entry name.
            View view = DLLRes.inflate(getOwnerActivity(), Res.layout("thee_ope_impl_maintain_guide_has_recycle_dialog_item"));
            final MaintainGuideEntity entity = gameList.get(i);
            MaintainGuideHelper.bindGuideItem(view, Res.id("thee_ope_impl_maintain_guide_has_recycle_item_fl_logo"), Res.id("thee_ope_impl_maintain_guide_has_recycle_item_tv_title"), Res.id("thee_ope_impl_maintain_guide_has_recycle_item_tv_sub"),
                    gameList.get(i), getOwnerActivity(),
                    result -> reportClick(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_card")), entity));
            vf.addView(view);
        }

        // Polls the displayed page every 100 ms and reports exposure the first time each page
        // shows. Polling stops once the last page has been seen or the dialog is closed, and
        // there is none without cards.
        if (gameList.isEmpty()) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so the runnable runs on the thread
        // that called initView.
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            // Starts at -1 so the first run always treats the displayed page as new.
            int lastPage = -1;

            @Override
            public void run() {
                int currentPage = vf.getDisplayedChild();
                if (lastPage != currentPage) {
                    // Worked case with three cards: the first run sees page 0 and reports it, and
                    // a later run reports page 1 when it appears. Reaching page 2 reports it,
                    // removes pending callbacks and ends the loop, since 2 is not below 2. With
                    // one card, page 0 is already the last, so it is reported once and nothing is
                    // reposted.
                    if (currentPage == gameList.size() - 1) {
                        // 取消定时回调
                        handler.removeCallbacks(this);
                    }
                    lastPage = currentPage;

                    MaintainGuideEntity entity = gameList.get(currentPage);

                    if (!reportedPages.contains(currentPage)) {
                        // 上报
                        reportExposure(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_card")), entity);
                        reportedPages.add(currentPage);
                    }
                }
                // Reposting only while the last page is unseen and the dialog is still showing
                // keeps the loop from running after dismissal.
                if (currentPage < gameList.size() - 1 && isShowing()) {
                    handler.postDelayed(this, 100);
                }
            }

        });
    }

    /**
     * 绑定游戏item的点击事件
     */
    private void bindItemButton() {
        ArrayList<MaintainGuideEntity> entities = guideModel.getGameCards();
        // With no game cards, the shared button keeps its layout defaults and no detailed exposure
        // is sent.
        if (entities.isEmpty()) {
            return;
        }
        final MaintainGuideEntity entity = entities.get(0);
        setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_item_tv_btn"), entity.getBtnText());
        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_has_recycle_item_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View clickedView) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                // The click always runs the first card's button protocol, whichever card the
                // flipper is currently showing.
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(getOwnerActivity(), protocolSupportModel);

                reportClickDetailed(entity.getBtnText(), entity);
            }
        });

        // The shared button's exposure is sent once, at bind time, with the first card's button
        // text and jump details.
        reportExposureDetailed(entity);
    }

    /**
     * 绑定账号回收模块
     */
    public final void bindAccountCard(final MaintainGuideEntity entity) {
        // Without a recovery entity, the card's views stay unbound and no listener or exposure is
        // set.
        if (null == entity) { return; }
        NetworkImageView niv_logo = findViewById(Res.id("thee_ope_impl_maintain_guide_has_recycle_account_niv_logo"));
        // The placeholder and the error image are the same default drawable, so the default logo
        // shows while loading and after a failed load.
        NetworkImageLoader
                .newInstance(3)
                .url(entity.getIcon())
                .extraHeaders("referer", "https://sdk.example")
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(niv_logo);
        setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_account_tv_title"), entity.getTitle());
        setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_account_tv_sub"), entity.getSlogan());
        setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_account_tv_btn"), entity.getBtnText());
        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_has_recycle_account_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View clickedView) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(getOwnerActivity(), protocolSupportModel);

                // Clicks and the exposure for this card use the entity's own title as element name
                // and carry no item id.
                reportClick(entity.getTitle(), null);
            }
        });
        reportExposure(entity.getTitle(), null);
    }

    /**
     * 绑定福利和官方微信模块
     */
    private void bindWechatCard(final MaintainGuideEntity entity) {
        // Without a welfare entity, the card's views stay unbound and no listener or exposure is
        // set.
        if (null == entity) { return; }
        NetworkImageView niv_logo = findViewById(Res.id("thee_ope_impl_maintain_guide_has_recycle_wechat_niv_logo"));
        NetworkImageLoader
                .newInstance(3)
                .url(entity.getIcon())
                .extraHeaders("referer", "https://sdk.example")
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(niv_logo);
        setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_wechat_tv_title"), entity.getTitle());
        TextView tv_sub = findViewById(Res.id("thee_ope_impl_maintain_guide_has_recycle_wechat_tv_sub"));
        tv_sub.setText(entity.getSlogan());
        // Selecting and focusing the subtitle is what lets a TextView set up for marquee scrolling
        // move its text.
        tv_sub.setSelected(true);
        tv_sub.requestFocus();
        setText(Res.id("thee_ope_impl_maintain_guide_has_recycle_wechat_tv_btn"), entity.getBtnText());

        // 标题包含vip文案时按vip上报，否则按微信上报
        String title = DLLRes.getString(entity.getTitle().contains(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_vip")))
                ? Res.string("thee_ope_impl_maintain_element_name_vip")
                : Res.string("thee_ope_impl_maintain_element_name_wechat"));
        // The element name is resolved once, above, so the click and the exposure below report the
        // same vip or wechat name.
        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_has_recycle_wechat_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View clickedView) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(getOwnerActivity(), protocolSupportModel);

                reportClick(title, null);
            }
        });
        reportExposure(title, null);
    }

    /**
     * 上报浮层曝光
     */
    private void reportExposure(String title, MaintainGuideEntity entity) {
        // Example: an entity with id 12 and entry name Foo yields item_id "12(Foo)"; with a null
        // entity the key is left out. Any exception during the puts is swallowed, and the event is
        // still sent with whatever fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            jsonObject.put("element_name", title);
            if (entity != null) {
                jsonObject.put("item_id", entity.getId() + "(" + entity.getEntryName() + ")");
            }
        }
        catch (Exception e) {}
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_exposure", jsonObject.toString());
    }

    /**
     * 上报浮层点击
     */
    private void reportClick(String title, MaintainGuideEntity entity) {
        // Same payload shape as reportExposure, sent under the click event name instead.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            jsonObject.put("element_name", title);
            if (entity != null) {
                jsonObject.put("item_id", entity.getId() + "(" + entity.getEntryName() + ")");
            }
        }
        catch (Exception e) {}
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_click", jsonObject.toString());
    }

    /**
     * 上报浮层曝光，附带跳转信息
     */
    private void reportExposureDetailed(MaintainGuideEntity entity) {
        // Reads the entity without a null check and replaces item_id with the two
        // additional_information fields, which describe where the button leads.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            jsonObject.put("element_name", entity.getBtnText());
            jsonObject.put("additional_information", getAdditionalInfo(entity));
            jsonObject.put("additional_information_2", getJumpTo(entity));
        }
        catch (Exception e) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_exposure", jsonObject.toString());
    }

    /**
     * 上报浮层点击，附带跳转信息
     */
    private void reportClickDetailed(String title, MaintainGuideEntity entity) {
        // Here a null entity only drops the two additional_information fields, since the title is
        // passed in separately.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            jsonObject.put("element_name", title);
            if (entity != null) {
                jsonObject.put("additional_information", getAdditionalInfo(entity));
                jsonObject.put("additional_information_2", getJumpTo(entity));
            }
        }
        catch (Exception e) {}
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_click", jsonObject.toString());
    }

    /**
     * action_type为app或box时返回客户端文案，否则返回sdk文案
     */
    private String getAdditionalInfo(MaintainGuideEntity entity) {
        JSONObject protocol = entity.getBtnEnter();
        // A missing action_type matches neither value and falls to the sdk text; only the exact
        // strings app and box pick the app text.
        String action_type = protocol.optString("action_type");
        return DLLRes.getString(action_type.equals("app") || action_type.equals("box")
                ? Res.string("thee_ope_impl_maintain_additional_app")
                : Res.string("thee_ope_impl_maintain_additional_sdk"));
    }

    /**
     * 获取跳转链接名
     */
    private String getJumpTo(MaintainGuideEntity entity) {
        JSONObject protocol = entity.getBtnEnter();

        // Walks action_args, then extra, then jump_to. If either object is missing the result is
        // an empty string, and optString also gives an empty string when jump_to itself is absent.
        JSONObject action_args = protocol.optJSONObject("action_args");
        if (null != action_args) {
            JSONObject extra = action_args.optJSONObject("extra");
            if (null != extra) {
                return extra.optString("jump_to");
            }
        }
        return "";
    }

}
