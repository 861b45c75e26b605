/*
 * Exercises outgoing calls placed with dialPhoneByCustomized, which shows no SDK screen and
 * reports progress through the dial manager's call state listener. The harness is registered as
 * that listener, and the tests read its states list, each entry holding a code, a reason and a
 * text. One test takes a call through ringing, answer, mute, speaker, a DTMF key and the callee's
 * hang-up. The other checks the refusals before login, with the default calling UI on, and when
 * the link is down.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gl.softphone.UGoManager;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.manager.USDKDialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

/** A call without the SDK's screen (dialPhoneByCustomized), as the app's internet calls place it. */
@RunWith(RobolectricTestRunner.class)
public class CustomizedCallTest {
    private CallHarness sdk;
    private USDKDialManager dialManager;
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness();
        // A customized dial is refused with 111 while the default calling UI is on, as the second
        // test shows, so the UI is switched off before any dial.
        USDKCommonManager.setDefaultCallingUIEnable(false);
        dialManager = (USDKDialManager) USDKCommonManager.getManager(USDKCommonManager.DIAL_MANAGER);
        // The dial manager comes from a static lookup, so this registration is removed in tearDown
        // to keep one test's states out of the next.
        dialManager.registerOnCallStateListener(sdk);
    }

    @After
    public void tearDown() {
        dialManager.unregisterOnCallStateListener();
        sdk.close();
    }

    /**
     * Every dial uses a 600-second limit, which the server records as limitSeconds. Each outcome
     * appends "ok" or "fail <code>" to results.
     */
    private void dial(String phone) {
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone(phone);
        param.setLimitTalkTime(600);
        USDKCommonManager.dialPhoneByCustomized(sdk.app, param, new USDKDialCustomizedCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("ok");
            }

            @Override
            public void onFail(int code, String reason) {
                results.add("fail " + code);
            }
        });
    }

    @Test
    public void callRingsIsAnsweredTalksAndIsHungUpByTheCallee() throws Exception {
        sdk.login();
        dial("13900000002");
        SdkServer.Call call = sdk.awaitCall();
        // results is read at once, so the success callback must already have run by the time the
        // server has the call.
        assertEquals("ok", results.get(0));
        assertEquals("13900000002", call.otherPhone);
        assertEquals(600, call.limitSeconds);
        // awaitStates is given the number of states expected so far: one after dialling, two after
        // ringing, three after the answer and four after the end.
        sdk.awaitStates(1);
        sdk.server.ring(call);
        sdk.awaitStates(2);
        sdk.server.answer(call);
        sdk.awaitStates(3);
        dialManager.setMute(true);
        dialManager.setSpeaker(true);
        assertEquals(0, dialManager.sendDTMF('5'));
        sdk.await("mute, speaker and the key", () -> UGoManager.getInstance().isMicMute()
                && UGoManager.getInstance().isSpeakerOn() && "5".equals(call.dtmf.toString()));
        sdk.server.end(call, "bye");
        sdk.awaitStates(4);

        // The four states are checked in order: codes 4118 to 4121, with reasons 97, 98, 0 and 31.
        assertEquals("4118 97 正在接通", sdk.states.get(0));
        assertEquals("4119 98 对方正在响铃", sdk.states.get(1));
        assertEquals("4120 0 对方接听电话", sdk.states.get(2));
        assertEquals("4121 31 对方挂断", sdk.states.get(3));
    }

    @Test
    public void dialIsRefusedBeforeLoginInTheWrongModeAndWhenTheLinkCannotBeHad() throws Exception {
        dial("13900000002");
        assertEquals("fail 2", results.get(0));
        sdk.startedServices();  // the link the refused dial asked for (no session yet) is refused
        shadowOf(Looper.getMainLooper()).idle();
        sdk.login();
        // Turning the default calling UI back on after login makes the second dial fail with 111
        // instead of 2.
        USDKCommonManager.setDefaultCallingUIEnable(true);
        dial("13900000002");
        assertEquals("fail 111", results.get(1));
        USDKCommonManager.setDefaultCallingUIEnable(false);
        // Closing the server and resetting the connection leaves no link. The third dial's 113
        // therefore arrives later and has to be awaited, while the first two results are read at
        // once.
        sdk.server.close();
        com.yx.network.tcp.TcpManager.getInstance().resetConnection(sdk.app);
        dial("13900000002");
        sdk.await("the refusal", () -> results.size() == 3);
        assertEquals("fail 113", results.get(2));
    }
}
