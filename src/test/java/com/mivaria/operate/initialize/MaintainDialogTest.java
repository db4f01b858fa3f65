/*
 * Checks MaintainDialog, shown when the config's maintain section is enabled. It covers the title,
 * the description with links, the close button, cancelability and the throttling of label clicks.
 * show() writes a description with two anchors: one a web link and one whose href is the JSON
 * action TOAST. It then initializes and waits for the dialog.
 */
package com.mivaria.operate.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.Await;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaintainDialogTest extends GameBase {

    /**
     * Escaped twice: once for the Java literal and once more because it sits inside a JSON string
     * inside the maintain JSON. The throttle test strips the backslashes to get the plain action
     * JSON.
     */
    static final String TOAST = "{\\\"action_type\\\":\\\"toast\\\",\\\"action_args\\\":{\\\"prompt\\\":\\\"hi\\\"}}";

    MaintainDialog show(boolean closable) throws Exception {
        server.answer("sdk-config", 200, config("{\"enabled\":true,\"title\":\"Down\",\"closable\":" + closable
                + ",\"description\":\"Back soon <a href='https://x.example/n'>notice</a> <a href='" + TOAST + "'>hi</a>\"}"));
        start(false);
        agree();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaintainDialog);
        return (MaintainDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void plainDialogShowsItsTextAndSucceedsWhenClosed() throws Exception {
        MaintainDialog dialog = show(true);
        assertEquals("Down", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        TextView content = dialog.findViewById(Res.id("thee_ope_id_tv_maintain_dialog_content"));
        // Anchors render as their link text only.
        assertEquals("Back soon notice hi", content.getText().toString());
        // No listener result arrives while the dialog is open.
        assertTrue(results.isEmpty());
        ClickableSpan[] labels = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The first span is the https link, and clicking it opens OperateActivity.
        labels[0].onClick(content);
        assertEquals(OperateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(dialog, "thee_ope_id_iv_maintain_close");
        // Runs the work queued on the main looper so the result from closing is delivered before
        // results is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true 0 Initialized]", results.toString());
        Await.until(() -> events().contains("click_weihu_dialog close"));
        assertTrue(events().contains("exposure_weihu_dialog close"));
        assertTrue(events().contains("maintain_pop_show"));
    }

    @Test
    public void withoutCloseItCannotBeCancelled() throws Exception {
        MaintainDialog dialog = show(false);
        // With closable false, the close icon is gone and the dialog cannot be cancelled.
        assertEquals(View.GONE, dialog.findViewById(Res.id("thee_ope_id_iv_maintain_close")).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void labelClicksWithinASecondAreDropped() throws Exception {
        MaintainDialog dialog = show(true);
        AlResult<String> label = new AlResult<>(AlResult.OK, TOAST.replace("\\", ""));
        // The second call comes within a second of the first and is dropped. Moving lastClickTime
        // back 1000 ms lets the third through, giving two toasts.
        dialog.onFinished(label);
        dialog.onFinished(label);
        dialog.lastClickTime -= 1000;
        dialog.onFinished(label);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
