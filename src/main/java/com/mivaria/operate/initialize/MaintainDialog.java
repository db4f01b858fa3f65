/*
 * Shows the configured maintenance notice as a dialog. Its title, description and closability come
 * from the maintain section of the current config, which is read afresh on each access. initView
 * fills the views and, when closing is allowed, shows the close button and reports its exposure;
 * clicking it dismisses the dialog and reports the click. Label clicks in the description reach
 * onFinished, which drops clicks that come within one second of the last accepted one and passes
 * the label data to ALabelSupport.
 */
package com.mivaria.operate.initialize;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.track.Tracker;

class MaintainDialog extends AbsDialog implements AlListener<String> {

    /**
     * Time in milliseconds of the last accepted label click. It starts at 0, so the first click
     * passes.
     */
    public long lastClickTime;

    private boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastClickTime;
        // Example: clicks at 10000 and 10600 ms give an elapsed time of 600, so the second click
        // is dropped. lastClickTime moves only on accepted clicks, so every click in a burst is
        // dropped until 1000 ms after the accepted one.
        if (elapsed < 1000L) {
            return true;
        } else {
            lastClickTime = currentTimeMillis;
            return false;
        }
    }


    public MaintainDialog(Activity activity) {
        super(activity, new Builder()
                .theme(Res.style("thee.Operate.Theme.Dialog.Content.Translucent"))
                .layout(Res.layout("thee_ope_maintain_dialog"))
                .width(Res.dimen("thee_dialog_width_large")));
        // The owner activity is set so that onFinished can pass it to ALabelSupport.
        setOwnerActivity(activity);
    }

    public final void reportCloseClick(String element_name) {
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("click_weihu_dialog")
                .put("element_name", element_name)
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .commit();
    }

    public final void reportExposure(String element) {
        // An empty element name sends no exposure event.
        if (TextUtils.isEmpty(element)) {
            return;
        }
        ConfigModel.Maintain maintain = OperateProvider.getInstance().getConfig().maintain;
        Tracker.make("exposure_weihu_dialog")
                .put("element_name", element)
                .put("item_name", maintain.title)
                .put("item_type", Res.getString(maintain.closable ? Res.string("thee_ope_report_maintain_close_visible") : Res.string("thee_ope_report_maintain_close_gone")))
                .commit();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitle(getMaintain().title);
        // Back-cancel and the close button are both available only when maintain.closable is true, and
        // only then is the close exposure reported.
        setCancelable(getMaintain().closable);
        if (getMaintain().closable) {
            setViewVisible(Res.id("thee_ope_id_iv_maintain_close"), true);
            setOnClickListener(Res.id("thee_ope_id_iv_maintain_close"), view -> {
                dismiss();
                reportCloseClick(Res.getString(Res.string("thee_ope_report_maintain_close")));
            });
            reportExposure(Res.getString(Res.string("thee_ope_report_maintain_close")));
        }
        AlignTextView tvContent = findViewById(Res.id("thee_ope_id_tv_maintain_dialog_content"));
        tvContent.setAlignText(getMaintain().description,
                Res.color("thee_ope_color_ffffff"),
                5.0f, 14);
        tvContent.setAlpha(0.8f);
        // The dialog itself receives label clicks through its onFinished method.
        tvContent.setOnALabelClick(this);
        // The title and close state are written into static EventId attributes, replacing whatever
        // values were stored there before.
        EventId.EventAttribute.itemName = getMaintain().title;
        EventId.EventAttribute.itemType = Res.getString(getMaintain().closable ? Res.string("thee_ope_event_id_maintain_pop_show_close") : Res.string("thee_ope_event_id_maintain_pop_not_show_close"));
    }

    public final ConfigModel.Maintain getMaintain() {
        return OperateProvider.getInstance().getConfig().maintain;
    }

    @Override
    public void onFinished(AlResult<String> result) {
        if (isRapidClick()) {
            return;
        }
        ALabelSupport.handle(getOwnerActivity(), result.data());
    }

    @Override
    public void show() {
        // The pop-up event is reported only after super.show() returns.
        super.show();
        EventReport.reportMaintainPopShow();
    }
}
