/*
 * Tests two popups shown after a call. The tag popup from the IpCallUtilsC singleton writes the
 * checked tag, the progress and the trimmed note into the IPCallBean, then hands the bean to the
 * finish listener on commit. VerifyCodePpw shows a masked phone number in colour, sends only
 * non-empty trimmed codes, and runs a resend countdown. The test shortens that countdown by
 * setting the popup's private second field through reflection. Every listener call is recorded in
 * order and compared once at the end.
 */
package com.brasalio.isalessystem.module.ipcall;

import static com.brasalio.isalessystem.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.utils.IpCallUtilsB;
import com.brasalio.isalessystem.module.ipcall.utils.IpCallUtilsC;
import com.brasalio.isalessystem.module.ipcall.utils.listener.OnVerifyCodeListener;
import com.brasalio.isalessystem.module.ipcall.utils.ppw.VerifyCodePpw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** After a call: the tag popup, and the SMS-code popup with its resend countdown. */
@RunWith(RobolectricTestRunner.class)
public class AfterCallPopupsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tagPopupHandsTheTagProgressAndNoteOnToTheScreen() {
        final List<IPCallBean> finished = new CopyOnWriteArrayList<>();
        IpCallUtilsC.getInstance().setOnCallFinishListener(finished::add);
        IPCallBean bean = new IPCallBean();
        View anchor = activity.getWindow().getDecorView();
        // The bean starts empty, so every value asserted afterwards was written by the popup.
        IpCallUtilsC.getInstance().showSelectTagPpw(activity, anchor, bean, IpCallUtilsB.CALL_FINISH);

        // showSelectTagPpw returns no popup, so the test takes the latest one shown from the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        ((RadioButton) view.findViewById(R.id.select_tag_ppw_tag_answered)).setChecked(true);
        ((RadioButton) view.findViewById(R.id.select_tag_ppw_progress_interested)).setChecked(true);
        ((EditText) view.findViewById(R.id.select_tag_ppw_note_edt)).setText(" call at 5 ");
        view.findViewById(R.id.select_tag_ppw_commit_btn).performClick();

        // The commit click also closes the popup.
        assertFalse(popup.isShowing());
        assertEquals(1, finished.size());
        assertEquals("已接听", bean.getMarkText());
        assertEquals("有意向", bean.getProgress());
        // The note is trimmed: " call at 5 " becomes "call at 5".
        assertEquals("call at 5", bean.getRemark());
    }

    @Test
    public void verifyCodeTakesTheCodeAndAllowsResendOnlyOnceTheCountdownEnds() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        // The masked form of this number is what the message is expected to colour.
        VerifyCodePpw ppw = new VerifyCodePpw(activity, "13812345678");
        ppw.setOnVerifyCodeListener(new OnVerifyCodeListener() {
            @Override
            public void OnDisMissClick() {
                calls.add("dismiss");
            }

            @Override
            public void OnDisMissView() {
                calls.add("dismiss view");
            }

            @Override
            public void OnReSentClick() {
                calls.add("resend");
            }

            @Override
            public void OnCommitClick(String code) {
                calls.add("code " + code);
            }
        });
        ppw.show(activity.getWindow().getDecorView());
        View view = ppw.getContentView();
        TextView resend = view.findViewById(R.id.verify_code_ppw_resent_tv);
        // await polls until the first countdown tick shows "119s"; while counting, the resend text
        // stays disabled.
        await(() -> "119s".equals(resend.getText().toString()));
        assertFalse(resend.isEnabled());
        // the masked number, and only it, in colour
        Spanned msg = (Spanned) ((TextView) view.findViewById(R.id.verify_code_ppw_msg_tv)).getText();
        ForegroundColorSpan span = msg.getSpans(0, msg.length(), ForegroundColorSpan.class)[0];
        // The first coloured span must cover exactly the masked number.
        assertEquals("123****8", msg.subSequence(msg.getSpanStart(span), msg.getSpanEnd(span)).toString());

        // an empty code is not sent; a code is
        view.findViewById(R.id.verify_code_ppw_commit_ll).performClick();
        ((EditText) view.findViewById(R.id.verify_code_ppw_code_edt)).setText(" 4321 ");
        // There are two commit clicks but only one "code 4321" in the final list: the empty field
        // sent nothing, and the second code arrived trimmed.
        view.findViewById(R.id.verify_code_ppw_commit_ll).performClick();

        // the countdown's last second
        ReflectionHelpers.setField(ppw, "second", 1);
        // Setting second to 1 jumps to the countdown's last tick, so the wait ends in about a
        // second instead of two minutes.
        await(() -> resend.isEnabled());
        assertEquals("重新发送", resend.getText().toString());
        // Resend restarts the countdown at 119s and disables the text again.
        resend.performClick();
        await(() -> "119s".equals(resend.getText().toString()) && !resend.isEnabled());

        view.findViewById(R.id.verify_code_ppw_dismiss_top_ll).performClick();
        assertFalse(ppw.isShowing());
        // The dismiss click reports both of its events, and they come after the earlier code and
        // resend calls.
        assertEquals("[code 4321, resend, dismiss, dismiss view]", calls.toString());
        // the countdown ends with the popup
        String left = resend.getText().toString();
        // A real sleep longer than one tick, then an idle of the main looper; if the text has not
        // changed, the countdown stopped when the popup closed.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, resend.getText().toString());
    }
}
