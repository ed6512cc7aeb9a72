/*
 * Robolectric tests that run a streamed text request against the stub server and check what
 * arrives, mostly through SparkViewModel.polishContent with an SseEventListener and once through
 * SparkRepo.streamSparkGpt directly. The listener's callbacks fill the shared fields: content
 * pieces, the completion result, the blocked flag and any failure. Each test starts a stream, then
 * polls with AiTestSupport.waitFor until a completion or a failure is recorded, and then asserts
 * on those fields. Point balances are set before each stream and read back afterwards to check
 * what the stream cost.
 */
package app.sse;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.repo.SparkRepo;
import app.util.JsonUtils;
import app.viewmodel.SparkViewModel;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import stubserver.AccountRoutes;
import stubserver.SparkRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The generation stream as the text tools and articles read it (SparkViewModel ->
 * SseHttpConnection -> SseEventListener) against the server: the pieces, the end line, an audit
 * function_call that blocks, and an error line.
 */
@RunWith(RobolectricTestRunner.class)
public class SseStreamTest {

    private DtoUserToken token;
    /**
     * Appends happen inside a block synchronized on the builder itself, because callbacks may run
     * on another thread than the test; JUnit creates a fresh instance, and so fresh fields, for
     * each test.
     */
    private final StringBuilder pieces = new StringBuilder();
    /**
     * Atomic holders let the polling test thread see values set from callback threads.
     */
    private final AtomicReference<SseResponseResultDto> done = new AtomicReference<>();
    private final AtomicBoolean blocked = new AtomicBoolean();
    private final AtomicReference<ApiException> failure = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        token = AiTestSupport.login("13800138101");
    }

    private SseEventListener listener() {
        SseEventListener listener = new SseEventListener();
        listener.setContentCallback(text -> {
            synchronized (pieces) {
                pieces.append(text);
            }
        });
        // The blocked flag is stored before the result, so once a waiter sees done as non-null it
        // also sees that stream's flag.
        listener.setCompleteCallback((result, blockStop, showWording, aborted) -> {
            blocked.set(blockStop);
            done.set(result);
        });
        listener.setFailureCallback((result, error) -> failure.set(error));
        return listener;
    }

    @Test
    public void piecesAddUpToTheAnswerAndTheEndLineCarriesTheInput() throws Exception {
        // Three points before the stream; one stream should leave 3 - 1 = 2, as asserted at the
        // end.
        AiTestSupport.setPoints(token.uid, 3);
        new SparkViewModel().polishContent(6, "会议定于周五下午召开，请各部门准时参加。", false, listener());
        AiTestSupport.waitFor("the end of the stream", () -> done.get() != null || failure.get() != null);

        assertNull(failure.get());
        SseResponseResultDto result = done.get();
        assertFalse(result.text.isEmpty());
        // Line breaks are stripped from both sides, so the end line's text and the joined pieces
        // need only match in their other characters.
        assertEquals(result.text.replace("\n", ""), pieces.toString().replace("\n", ""));
        assertTrue(result.input.contains("会议定于周五下午召开"));
        assertFalse(result.sid.isEmpty());
        assertFalse(blocked.get());
        assertEquals("a written stream costs one point", 2, AiTestSupport.points(token.uid));
    }

    @Test
    public void anAuditInputCallStopsTheStreamAsBlocked() throws Exception {
        AiTestSupport.setPoints(token.uid, 3);
        // The stub server is told to block inputs containing this word, and the input below
        // contains it.
        SparkRoutes.blockWord(StubServer.running(), "违禁词");
        new SparkViewModel().polishContent(6, "这里有违禁词需要润色", false, listener());
        AiTestSupport.waitFor("the blocked stream to close", () -> done.get() != null || failure.get() != null);

        assertNull(failure.get());
        assertTrue(blocked.get());
        // A blocked stream delivers no content pieces at all.
        assertEquals("", pieces.toString());
    }

    @Test
    public void aStreamAfterABlockedOneOnTheSameListenerIsNotReportedAsBlocked() throws Exception {
        AiTestSupport.setPoints(token.uid, 3);
        SparkRoutes.blockWord(StubServer.running(), "违禁词");
        // One listener is shared by both streams, so its state carries from the blocked stream
        // into the next.
        SseEventListener listener = listener();
        new SparkViewModel().polishContent(6, "这里有违禁词需要润色", false, listener);
        AiTestSupport.waitFor("the blocked stream to close", () -> done.get() != null || failure.get() != null);
        assertTrue(blocked.get());

        // Clearing done makes the next wait last until the second stream ends; blocked is left
        // true, so the final check needs the second completion to report false afresh.
        done.set(null);
        new SparkViewModel().polishContent(6, "会议定于周五下午召开，请各部门准时参加。", false, listener);
        AiTestSupport.waitFor("the end of the stream", () -> done.get() != null || failure.get() != null);
        assertNull(failure.get());
        assertFalse(done.get().text.isEmpty());
        assertFalse(blocked.get());
    }

    @Test
    public void anErrorLineEndsTheStreamWithItsCodeAndIsNotRetried() throws Exception {
        // With zero points, the stream should end through the failure callback with code 400070,
        // and the balance stays at 0.
        AiTestSupport.setPoints(token.uid, 0);
        new SparkViewModel().polishContent(7, "扩写这一句话", false, listener());
        AiTestSupport.waitFor("the failure", () -> failure.get() != null || done.get() != null);

        assertEquals(400070, failure.get().getCode());
        assertNull(done.get());
        assertEquals(0, AiTestSupport.points(token.uid));
    }

    @Test
    public void aStreamSentAgainAfterItsTokenIsRenewedDeliversTheAnswerBeforeItEnds() throws Exception {
        AiTestSupport.setPoints(token.uid, 3);
        // Expires the user's tokens on the stub server so that the stream request meets an expired
        // token.
        AccountRoutes.expireTokens(StubServer.running(), token.uid, false);
        AtomicBoolean ended = new AtomicBoolean();
        // Each onSuccess carries one piece whose data holds a "content" field, appended under the
        // same lock as the listener path.
        new SparkRepo().streamSparkGpt("{\"featureIndex\":1,\"createType\":6,\"extraParams\":{\"polishContent\":\"会议定于周五下午召开。\"}}",
                new ApiCallback<BaseDto<String>>() {
                    @Override
                    public void onSuccess(BaseDto<String> dto) {
                        synchronized (pieces) {
                            pieces.append(JsonUtils.getString(dto.getData(), "content"));
                        }
                    }

                    @Override
                    public void onFinally() {
                        ended.set(true);
                    }
                });
        // Waits on onFinally rather than onSuccess; a non-empty result shows pieces arrived before
        // the end was signalled.
        AiTestSupport.waitFor("the end of the stream", ended::get);

        assertFalse(pieces.toString().isEmpty());
    }
}
