/*
 * Shows the account recovery dialog without game cards: a header with an optional channel icon, a
 * recovery card and a welfare card, all bound from one MaintainGuideModel. initView reports the
 * close button's exposure first, then looks up each card's image view and hands it to the matching
 * bind method. Each bind method loads the icon, fills the texts, wires the button to the entity's
 * button protocol and reports the card's exposure once. Events here carry only the page and
 * element name, never an item id.
 */
package com.mivaria.operate.impl.maintain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.network.NetworkImageLoader;
import com.mivaria.operate.support.network.NetworkImageView;

import org.json.JSONObject;

/**
 * 账号回收引导弹窗
 */
class MaintainRecycleAccountDialog extends AbsDialog {

    /**
     * Read by initView; a null recovery or welfare entity leaves that card unbound.
     */
    public final MaintainGuideModel guideModel;

    public MaintainRecycleAccountDialog(Activity activity, MaintainGuideModel guideModel) {
        // setOwnerActivity lets the button listeners pass the activity to the protocol handler
        // through getOwnerActivity.
        super(activity, new Builder()
                .layout(Res.layout("thee_ope_impl_maintain_recycle_dialog"))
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

        // The close button's exposure is sent before any card is bound.
        reportExposure(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close")));

        setOnClickListener(Res.id("thee_ope_impl_maintain_recycle_iv_close"), clickedView -> {
            dismiss();

            reportClick(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close")));
        });

        NetworkImageView niv_channel = findViewById(Res.id("thee_ope_impl_maintain_recycle_niv_channel"));
        // With no channel icon, the single-line title view is used and the image view is hidden.
        // Otherwise the icon loads and the title goes to the other title view.
        if (TextUtils.isEmpty(guideModel.getIcon())) {
            setText(Res.id("thee_ope_impl_maintain_recycle_tv_title_single"), guideModel.getTitle());
            niv_channel.setVisibility(View.GONE);
        }
        else {
            NetworkImageLoader
                    .newInstance(3)
                    .url(guideModel.getIcon())
                    .extraHeaders("referer", "https://sdk.example")
                    .into(niv_channel);
            setText(Res.id("thee_ope_impl_maintain_recycle_tv_title"), guideModel.getTitle());
        }

        // The image view is looked up even when the entity is null; the bind method then returns
        // before using it.
        NetworkImageView niv_recovery_logo = findViewById(Res.id("thee_ope_impl_maintain_recycle_account_niv_logo"));
        bindAccountCard(guideModel.getRecoveryEntity(), niv_recovery_logo);

        NetworkImageView niv_welfare_logo = findViewById(Res.id("thee_ope_impl_maintain_recycle_wechat_niv_logo"));
        bindWechatCard(guideModel.getWelfareEntity(), niv_welfare_logo);
    }

    /**
     * 绑定账号回收模块
     */
    public final void bindAccountCard(final MaintainGuideEntity entity, NetworkImageView niv_logo) {
        if (null == entity) { return; }
        // The same default drawable serves as placeholder and error image, so the default logo
        // shows while loading and after a failed load.
        NetworkImageLoader
                .newInstance(3)
                .url(entity.getIcon())
                .extraHeaders("referer", "https://sdk.example")
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(niv_logo);
        setText(Res.id("thee_ope_impl_maintain_recycle_account_tv_title"), entity.getTitle());
        setText(Res.id("thee_ope_impl_maintain_recycle_account_tv_sub"), entity.getSlogan());
        setText(Res.id("thee_ope_impl_maintain_recycle_account_tv_btn"), entity.getBtnText());
        setOnClickListener(Res.id("thee_ope_impl_maintain_recycle_account_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View clickedView) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(getOwnerActivity(), protocolSupportModel);

                reportClick(entity.getTitle());
            }
        });
        // This card reports under its own title, and the click above uses the same title.
        reportExposure(entity.getTitle());
    }

    /**
     * 绑定福利和官方微信模块
     */
    public final void bindWechatCard(final MaintainGuideEntity entity, NetworkImageView niv_logo) {
        if (null == entity) { return; }
        NetworkImageLoader
                .newInstance(3)
                .url(entity.getIcon())
                .extraHeaders("referer", "https://sdk.example")
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(niv_logo);
        setText(Res.id("thee_ope_impl_maintain_recycle_wechat_tv_title"), entity.getTitle());
        TextView tv_sub = findViewById(Res.id("thee_ope_impl_maintain_recycle_wechat_tv_sub"));
        tv_sub.setText(entity.getSlogan());
        // Selecting and focusing the subtitle is what lets a TextView set up for marquee scrolling
        // move its text.
        tv_sub.setSelected(true);
        tv_sub.requestFocus();
        setText(Res.id("thee_ope_impl_maintain_recycle_wechat_tv_btn"), entity.getBtnText());

        // 标题包含vip文案时按vip上报，否则按微信上报
        String title = DLLRes.getString(entity.getTitle().contains(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_vip")))
                ? Res.string("thee_ope_impl_maintain_element_name_vip")
                : Res.string("thee_ope_impl_maintain_element_name_wechat"));
        // The element name is resolved once, above, so the click and the exposure below report the
        // same vip or wechat name.
        setOnClickListener(Res.id("thee_ope_impl_maintain_recycle_wechat_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View clickedView) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(getOwnerActivity(), protocolSupportModel);

                reportClick(title);
            }
        });
        reportExposure(title);
    }

    /**
     * Sends a click event holding only the page and element name. Any exception during the puts is
     * swallowed, and the event is still sent with whatever fields were added.
     */
    public final void reportClick(String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            jsonObject.put("element_name", title);
        }
        catch (Exception e) {}
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_click", jsonObject.toString());
    }

    /**
     * Exposure counterpart of reportClick, with the same two-field payload.
     */
    public final void reportExposure(String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            jsonObject.put("element_name", title);
        }
        catch (Exception e) {}
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_exposure", jsonObject.toString());
    }

}
