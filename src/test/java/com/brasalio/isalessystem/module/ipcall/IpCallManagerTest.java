/*
 * Tests the plugin-facing call manager and the call records IPCallModule saves. Events are posted
 * on RxBus, and the test checks what the manager forwards by counting log entries. Saved records
 * are read from the local backend through the harness's awaitRecord, which counts records across
 * the whole test, so each later save is read at the next index. A fresh harness with a signed-in
 * staff member is built before each test and closed after it. Subscriber answers arrive off the
 * test thread, so they go into a CopyOnWriteArrayList.
 */
package com.brasalio.isalessystem.module.ipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasalio.isalessystem.common.bean.IpCallSaveCusMark;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallEvent;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallTime;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallToActivityStatus;
import com.brasalio.isalessystem.module.ipcall.bean.RxBus;
import com.brasalio.isalessystem.module.ipcall.utils.IPCallModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscriber;

/** The plugin-facing call manager, and the call records IPCallModule saves. */
@RunWith(RobolectricTestRunner.class)
public class IpCallManagerTest {
    private IpCallHarness harness;
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness = new IpCallHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    private Subscriber<IpCallSaveCusMark> subscriber() {
        return new Subscriber<IpCallSaveCusMark>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                answers.add("error " + e);
            }

            @Override
            public void onNext(IpCallSaveCusMark answer) {
                answers.add(answer.toString());
            }
        };
    }

    /**
     * Counts only entries whose tag is exactly "IPCall " (the trailing space is part of the tag)
     * and whose message matches in full.
     */
    private int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IPCall ")) {
            n += message.equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void managerForwardsTalkingHangUpAndShowViewAndTakesHangUp() {
        // The manager is created before anything is posted, so the events it handles reach it.
        IpCallManager.getInstance();
        List<Integer> events = new CopyOnWriteArrayList<>();
        RxBus.getInstance().toObserverable(IPCallEvent.class).subscribe(e -> events.add(e.getType()));
        // the plugin is not installed: each forward finds no class and the call goes on
        RxBus.getInstance().post(new IPCallTime("00:01"));
        // Two talk-time updates are posted, yet exactly one on_talking_listener entry is expected.
        RxBus.getInstance().post(new IPCallTime("00:02"));
        assertEquals(1, logged("on_talking_listener"));
        RxBus.getInstance().post(new IPCallToActivityStatus(IPCallToActivityStatus.TYPE_END_CALL));
        assertEquals(1, logged("on_hangup_listener"));
        RxBus.getInstance().post(new IPCallEvent(IPCallEvent.TYPE_SHOW_FLOATVIEW));
        assertEquals("出来了", ShadowToast.getTextOfLatestToast());

        // The hang-up posts an IPCallEvent of the end-call type, which the subscriber above
        // records in events.
        IpCallManager.getInstance().doHungup();
        assertTrue(events.contains(IPCallEvent.TYPE_END_CALL));
    }

    @Test
    public void dialResultSavesTheTalkTimeInWordsWithTheEncryptedPhones() throws Exception {
        // The talk time "03:15" becomes the minutes-and-seconds wording below. The saves that
        // follow cover the other cases: "00:42" drops the zero minutes, "01:02:03" adds hours,
        // "00:00" gives 0 seconds and an unanswered call, and null still counts as answered.
        IPCallBean bean = harness.bean("03:15");
        bean.setRemark("call back");
        new IPCallModule().saveInfoResult(bean, subscriber());
        // Waits until the backend holds one record and fails if it holds more.
        Map<String, String> record = harness.awaitRecord(1);
        // The subscriber's answer arrives apart from the stored record, so it gets its own wait.
        harness.await("the answer", () -> !answers.isEmpty());
        assertTrue(answers.get(0), answers.get(0).contains("rspCode='0'"));
        assertEquals("DIAL_RESULT", record.get("type"));
        assertEquals("外呼建立成功;通话时长03分15秒", record.get("markText"));
        assertEquals("已接听", record.get("callState"));
        assertEquals("y", record.get("isAnswer"));
        assertEquals("备注: call back", record.get("notes"));
        // Both phone numbers are sent RSA-encrypted with the bean's public key, and the harness
        // decrypts them with the matching private key.
        assertEquals("13800000001", harness.decrypt(record.get("mainPhone")));
        assertEquals("13900000002", harness.decrypt(record.get("cusPhone")));

        // This variant takes no subscriber, so only the stored record can be checked.
        new IPCallModule().saveInfoResult2(harness.bean("00:42"));
        assertEquals("外呼建立成功;通话时长42秒", harness.awaitRecord(2).get("markText"));
        new IPCallModule().saveInfoResult2(harness.bean("01:02:03"));
        assertEquals("外呼建立成功;通话时长01小时02分03秒", harness.awaitRecord(3).get("markText"));
        // A zero talk time marks the call as not answered, with isAnswer "n".
        new IPCallModule().saveInfoResult2(harness.bean("00:00"));
        record = harness.awaitRecord(4);
        assertEquals("外呼建立成功;通话时长0秒", record.get("markText"));
        assertEquals("未接听", record.get("callState"));
        assertEquals("n", record.get("isAnswer"));
        // a call ended before its talk time was set is still recorded
        new IPCallModule().saveInfoResult2(harness.bean(null));
        assertEquals("已接听", harness.awaitRecord(5).get("callState"));
    }

    @Test
    public void progressMarksAnAnsweredCallWithItsProgressAndOtherTagsAlone() throws Exception {
        IPCallBean bean = harness.bean("00:42");
        bean.setMarkText("已接听");
        bean.setProgress("有意向");
        new IPCallModule().saveInfoProgress(bean, subscriber());
        Map<String, String> record = harness.awaitRecord(1);
        assertEquals("SALE_PROCESS", record.get("type"));
        // When the mark is the answered tag, the progress is appended after a comma, behind the
        // tag prefix.
        assertEquals("添加标签:已接听,有意向", record.get("markText"));

        // Any other tag is sent without the progress.
        bean.setMarkText("空号");
        new IPCallModule().saveInfoProgress(bean, subscriber());
        assertEquals("添加标签:空号", harness.awaitRecord(2).get("markText"));
        // the variant without an answer sends other tags without the prefix
        new IPCallModule().saveInfoProgress2(bean);
        assertEquals("空号", harness.awaitRecord(3).get("markText"));
    }
}
