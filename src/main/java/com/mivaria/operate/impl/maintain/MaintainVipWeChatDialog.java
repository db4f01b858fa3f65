/*
 * A cancelable, fixed-width dialog with a transparent window that shows a title, with an optional
 * logo, above a guide card built from a MaintainGuideEntity: icon, title, slogan and an action
 * button. initView binds the views and sends two exposure events, one for the close element and
 * one for the guide element. The close icon dismisses the dialog and reports a click. The button
 * parses the guide's entry string into a protocol model, hands it to OperateActionImpl with the
 * owner activity, and reports a click. Both report helpers build a JSON map of page name and
 * element name and send it through the provider under their own event name.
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

class MaintainVipWeChatDialog extends AbsDialog {

    public final String logoUrl;
    public final String title;
    public final MaintainGuideEntity guide;

    public MaintainVipWeChatDialog(Activity homeActivity,
                                   String logoUrl,
                                   String title,
                                   MaintainGuideEntity guide) {
        super(homeActivity, new Builder().layout(Res.layout("thee_ope_impl_maintain_wechat_dialog")).cancelable(true)
                .width(Res.dimen("thee_ope_impl_dialog_width_304")));
        this.logoUrl = logoUrl;
        this.title = title;
        this.guide = guide;
        // The owner activity is stored so that the button handler can pass it to handleProtocol
        // through getOwnerActivity.
        setOwnerActivity(homeActivity);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String elementName = DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close"));
        reportExposure(elementName);
        setOnClickListener(Res.id("thee_ope_impl_maintain_wechat_iv_close"), v -> {
            dismiss();
            reportClick(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close")));
        });
        NetworkImageView niv_title_logo = findViewById(Res.id("thee_ope_impl_maintain_wechat_niv_title_logo"));
        // With no logo URL, the title goes into the single-title view and the logo view is hidden.
        // Otherwise the logo is loaded and the title goes into a different text view, so only one
        // of the two title views is ever filled.
        if (TextUtils.isEmpty(logoUrl)){
            setText(Res.id("thee_ope_impl_maintain_wechat_tv_title_single"), title);
            niv_title_logo.setVisibility(View.GONE);
        } else {
            NetworkImageLoader.newInstance(3)
                    .url(logoUrl)
                    .extraHeaders("referer", "https://sdk.gamecenter.example")
                    .into(niv_title_logo);
            setText(Res.id("thee_ope_impl_maintain_wechat_tv_title"), title);
        }

        NetworkImageView niv_logo = findViewById(Res.id("thee_ope_impl_maintain_wechat_niv_logo"));
        // The guide icon shows the same default drawable while it loads and if loading fails.
        NetworkImageLoader.newInstance(3)
                .url(guide.getIcon())
                .extraHeaders("referer", "https://sdk.gamecenter.example")
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(niv_logo);
        setText(Res.id("thee_ope_impl_maintain_wechat_tv_des_title"), guide.getTitle());
        TextView tv_sub = findViewById(Res.id("thee_ope_impl_maintain_wechat_tv_sub"));
        tv_sub.setText(guide.getSlogan());
        // Selecting and focusing the slogan view is what lets a TextView whose layout uses marquee
        // ellipsizing scroll text that is too long to fit.
        tv_sub.setSelected(true);
        tv_sub.requestFocus();
        setText(Res.id("thee_ope_impl_maintain_wechat_tv_btn"), guide.getBtnText());
        // The element name is the vip resource string when the guide title contains that string's
        // text, and the other element-name resource otherwise. It names both the button's click
        // report and the second exposure report.
        elementName = DLLRes.getString(guide.getTitle()
                .contains(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_vip")))
                ? Res.string("thee_ope_impl_maintain_element_name_vip") : Res.string("thee_ope_impl_maintain_element_name_wechat"));
        // Copied into a final local because elementName is reassigned and so cannot be captured by
        // the listener.
        String finalElementName = elementName;
        setOnClickListener(Res.id("thee_ope_impl_maintain_wechat_tv_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                OperateActionImpl.ProtocolSupportModel support = new OperateActionImpl.ProtocolSupportModel();
                support.parse(guide.getBtnEnter());
                OperateActionImpl.handleProtocol(getOwnerActivity(), support);
                reportClick(finalElementName);
            }
        });
        reportExposure(elementName);
    }

    private void reportExposure(String elementName){
        JSONObject eventMap = new JSONObject();
        // Any exception while filling the map is swallowed, so the event is still sent with
        // whatever fields were added before the failure.
        try {
            eventMap.put(
                    "current_page",
                    DLLRes.getString(
                            Res.string("thee_ope_impl_maintain_current_page")
                    )
            );
            eventMap.put("element_name", elementName);
        } catch (Exception e) {

        }
        DLLImplApk.singleton()
                .getProvider()
                .reportEvent("floating_layer_exposure", eventMap.toString());
    }

    private void reportClick(String elementName){
        JSONObject eventMap = new JSONObject();
        try {
            eventMap.put(
                    "current_page",
                    DLLRes.getString(
                            Res.string("thee_ope_impl_maintain_current_page")
                    )
            );
            eventMap.put("element_name", elementName);
        } catch (Exception e) {

        }
        DLLImplApk.singleton()
                .getProvider()
                .reportEvent("floating_layer_click", eventMap.toString());
    }
}
