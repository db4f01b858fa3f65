/*
 * Dialog shown for card type 3 of the maintenance guide. It has a title with an optional channel
 * logo, a flipper that cycles through the model's game cards, one action button bound to the first
 * card, and a second card built from the welfare entity. initView wires these up in order and
 * reports analytics through the provider's reportEvent. Exposures are sent as the close button,
 * the welfare card and each flipped-to card become visible, and clicks are sent when they are
 * tapped. reportExposure and reportClick send an item_id, while reportCardExposure and
 * reportCardClick send action-derived information for the first card's button. Button taps parse
 * the entity's btn_enter JSON into a protocol model and pass it to OperateActionImpl with the
 * owner activity.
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

class MaintainGuideDialog extends AbsDialog {

    /**
     * Read throughout initView; bindFirstItem and setupFlipper need getGameCards to return a
     * non-null list.
     */
    public final MaintainGuideModel model;

    public MaintainGuideDialog(Activity activity, MaintainGuideModel model) {
        super(activity,
                new AbsDialog.Builder()
                        .layout(Res.layout("thee_ope_impl_maintain_guide_dialog"))
                        .cancelable(true)
                        .width(Res.dimen("thee_ope_impl_dialog_width_304")));
        this.model = model;
        // Card inflation and button actions use getOwnerActivity(), which returns the activity set
        // here.
        setOwnerActivity(activity);
    }

    @Override
    public void initView() {
        // Transparent window background, so only what the layout itself draws shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final String closeElementName = DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_close"));

        // The close button's exposure is reported as soon as the views are set up, before any
        // interaction.
        reportExposure(closeElementName, null);

        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_iv_close"), view -> {
            dismiss();
            reportClick(closeElementName, null);
        });

        NetworkImageView logoView = findViewById(Res.id("thee_ope_impl_maintain_guide_niv_channel"));
        // Without an icon, the title goes to the single-title view and the logo is hidden; with
        // one, the title goes to the other title view beside the loaded logo.
        if (TextUtils.isEmpty(model.getIcon())) {
            setText(Res.id("thee_ope_impl_maintain_guide_tv_title_single"), model.getTitle());
            logoView.setVisibility(View.GONE);
        } else {
            NetworkImageLoader.newInstance(3)
                    .url(model.getIcon())
                    .extraHeaders("referer", "https://sdk.vendor.example")
                    .into(logoView);
            setText(Res.id("thee_ope_impl_maintain_guide_tv_title"), model.getTitle());
        }
        setupFlipper();

        bindFirstItem();

        bindWechatCard(model.getWelfareEntity());
    }

    /**
     * 绑定第一张引导卡片的按钮
     */
    public final void bindFirstItem() {
        // The button sits outside the flipper and always acts for card 0, whichever card is
        // showing; with no cards it keeps its layout text and gets no click handler.
        ArrayList<MaintainGuideEntity> guideEntities = model.getGameCards();
        if (guideEntities.isEmpty()) {
            return;
        }
        final MaintainGuideEntity entity = guideEntities.get(0);
        setText(Res.id("thee_ope_impl_maintain_guide_item_tv_btn"), entity.getBtnText());

        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_item_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View view) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(MaintainGuideDialog.this.getOwnerActivity(), protocolSupportModel);

                // The click is reported after the action has been started, with the button text as
                // element name plus the card's action-derived fields.
                cardClickFromListener(MaintainGuideDialog.this, entity.getBtnText(), entity);
            }
        });

        // Card 0's button exposure is sent once here, separately from the per-card exposures in
        // setupFlipper.
        reportCardExposure(entity);
    }

    public final void reportCardExposure(final MaintainGuideEntity entity) {
        JSONObject data = new JSONObject();
        // A failing put is swallowed, so the event is still sent with whatever fields were added
        // before it.
        try {
            data.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            data.put("element_name", entity.getBtnText());
            data.put("additional_information", getAdditionalInfo(entity));
            data.put("additional_information_2", getJumpTo(entity));
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_exposure", data.toString());
    }

    public final void reportCardClick(String elementName, final MaintainGuideEntity entity) {
        JSONObject data = new JSONObject();
        try {
            data.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            data.put("element_name", elementName);
            // Without an entity, only page and element name are sent.
            if (entity != null) {
                data.put("additional_information", getAdditionalInfo(entity));
                data.put("additional_information_2", getJumpTo(entity));
            }
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_click", data.toString());
    }

    public final String getJumpTo(final MaintainGuideEntity entity) {

        // Reads btn_enter.action_args.extra.jump_to. For example,
        // {"action_args":{"extra":{"jump_to":"home"}}} gives "home", while a missing action_args
        // or extra gives "", and so does a missing jump_to key through optString.
        JSONObject args = entity.getBtnEnter().optJSONObject("action_args");
        if (args != null) {
            JSONObject extra = args.optJSONObject("extra");
            if (extra != null) {
                return extra.optString("jump_to");
            }
        }
        return "";
    }

    public final String getAdditionalInfo(final MaintainGuideEntity entity) {
        // optString yields "" for a missing action_type, so anything other than exactly "app" or
        // "box" gets the sdk label.
        String action_type = entity.getBtnEnter().optString("action_type");
        return action_type.equals("app") || action_type.equals("box")
                ? DLLRes.getString(Res.string("thee_ope_impl_maintain_additional_app"))
                : DLLRes.getString(Res.string("thee_ope_impl_maintain_additional_sdk"));
    }

    /**
     * 绑定微信卡片
     */
    public final void bindWechatCard(final MaintainGuideEntity entity) {
        // With no welfare entity, this card keeps its layout content and no exposure is reported
        // for it.
        if (entity == null) {
            return;
        }

        NetworkImageView imageView = findViewById(Res.id("thee_ope_impl_maintain_guide_wechat_niv_logo"));
        // The default resource shows while loading and also replaces a failed load.
        NetworkImageLoader.newInstance(3)
                .url(entity.getIcon())
                .extraHeaders("referer", "https://sdk.vendor.example")
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(imageView);
        setText(Res.id("thee_ope_impl_maintain_guide_wechat_tv_title"), entity.getTitle());

        TextView tvSub = findViewById(Res.id("thee_ope_impl_maintain_guide_wechat_tv_sub"));
        tvSub.setText(entity.getSlogan());
        // 上层文本滚动
        tvSub.setSelected(true);
        // A TextView marquee runs only while the view is selected or focused, hence both calls.
        tvSub.requestFocus();

        setText(Res.id("thee_ope_impl_maintain_guide_wechat_tv_btn"), entity.getBtnText());

        // The same name is used for this card's exposure and click: the vip label when the title
        // contains it, otherwise the second label.
        final String elementName = entity.getTitle().contains(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_vip")))
                ? DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_vip"))
                : DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_wechat"));

        setOnClickListener(Res.id("thee_ope_impl_maintain_guide_wechat_ll_btn"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View view) {
                OperateActionImpl.ProtocolSupportModel protocolSupportModel = new OperateActionImpl.ProtocolSupportModel();
                protocolSupportModel.parse(entity.getBtnEnter());
                OperateActionImpl.handleProtocol(MaintainGuideDialog.this.getOwnerActivity(), protocolSupportModel);

                // Unlike the first card, this click goes through reportClick with no entity, so
                // only page and element name are sent.
                clickFromListener(MaintainGuideDialog.this, elementName, null);
            }
        });

        reportExposure(elementName, null);
    }

    /**
     * Like the two forwarders below, this calls the matching instance report method on the given
     * dialog.
     */
    public static void clickFromListener(MaintainGuideDialog dialog, String elementName, final MaintainGuideEntity entity) {
        dialog.reportClick(elementName, entity);
    }

    /**
     * Flipper indexes already reported, so each card's exposure is sent at most once per dialog
     * instance.
     */
    public final ArrayList<Integer> shownIndexes = new ArrayList<>();

    public final void setupFlipper() {
        final ViewFlipper viewFlipper = findViewById(Res.id("thee_ope_impl_maintain_guide_vf"));
        ArrayList<MaintainGuideEntity> guides = model.getGameCards();

        // Automatic flipping starts only with at least two cards; a single card stays in place.
        if (guides.size() > 1) {
            viewFlipper.startFlipping();
        }

        for (int i = 0; i < guides.size(); i++) {
            final MaintainGuideEntity entity = guides.get(i);
            View view = DLLRes.inflate(getOwnerActivity(), Res.layout("thee_ope_impl_maintain_guide_dialog_item"));
            // Each card view gets its own callback, which reports a card click with that card's
            // item_id.
            MaintainGuideHelper.bindGuideItem(view,
                    Res.id("thee_ope_impl_maintain_guide_fl_logo"),
                    Res.id("thee_ope_impl_maintain_guide_item_tv_title"),
                    Res.id("thee_ope_impl_maintain_guide_item_tv_sub"),
                    entity,
                    getOwnerActivity(),
                    result -> reportClick(DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_card")),
                            entity));
            viewFlipper.addView(view);
        }

        // With no cards there is nothing to expose.
        if (guides.isEmpty()) {
            return;
        }
        // A Handler built without a Looper binds to the calling thread's looper, so the poller
        // runs on the thread that called initView.
        final Handler handler = new Handler();

        // 轮播到新卡片时上报一次曝光
        handler.post(new Runnable() {

            // Starts at -1 so that the first run always treats the displayed card as new.
            public int lastIndex = -1;

            @Override
            public void run() {
                // Polls every 100 ms. With 3 cards, the runs at index 0 and 1 expose each card
                // once and post again. Reaching index 2 exposes it and removes the callback, and
                // since 2 is not below size-1 no new post is made, so later wraps back to 0 are
                // not seen.
                int curIndex = viewFlipper.getDisplayedChild();
                if (lastIndex != curIndex) {
                    if (curIndex == (guides.size() - 1)) {
                        handler.removeCallbacks(this);
                    }
                    lastIndex = curIndex;
                    if (!shownIndexes.contains(curIndex)) {
                        exposeFromListener(MaintainGuideDialog.this,
                                DLLRes.getString(Res.string("thee_ope_impl_maintain_element_name_card")),
                                guides.get(curIndex));
                        shownIndexes.add(curIndex);
                    }
                }

                // A closed dialog's flipper stops, so polling ends with the dialog.
                if (curIndex < (guides.size() - 1) && isShowing()) {
                    // With a single card, index 0 equals size-1, so card 0 is exposed once and
                    // polling stops on the first run.
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    public static void exposeFromListener(MaintainGuideDialog dialog, String elementName,
                                          MaintainGuideEntity entity) {
        dialog.reportExposure(elementName, entity);
    }

    public static void cardClickFromListener(MaintainGuideDialog dialog, String elementName,
                                             MaintainGuideEntity entity) {
        dialog.reportCardClick(elementName, entity);
    }

    /**
     * item_id joins id and entry name as "id(name)"; for example, id 12 and name "abc" give
     * "12(abc)". It is left out when the entity is null.
     */
    public final void reportExposure(String elementName, final MaintainGuideEntity entity) {
        JSONObject data = new JSONObject();
        try {
            data.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            data.put("element_name", elementName);
            if (entity != null) {
                data.put("item_id", entity.getId() + "(" + entity.getEntryName() + ")");
            }
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_exposure", data.toString());
    }

    /**
     * Same payload as reportExposure, but sent as the click event.
     */
    public final void reportClick(String elementName, final MaintainGuideEntity entity) {
        JSONObject data = new JSONObject();
        try {
            data.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_maintain_current_page")));
            data.put("element_name", elementName);
            if (entity != null) {
                data.put("item_id", entity.getId() + "(" + entity.getEntryName() + ")");
            }
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_click", data.toString());
    }

    @Override
    public void initData() {

    }
}
