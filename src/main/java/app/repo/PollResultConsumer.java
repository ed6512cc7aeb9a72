/*
 * Inspects each status response of a PPT poll and sets the shared stop flag, flags[0], when
 * polling should end. That happens when the status is "done" or "build_failed", or when the
 * response reports failure. The repeatUntil condition in PptRepository reads the same flag.
 */
package app.repo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

public final class PollResultConsumer extends Lambda implements Function1 {
    public final Boolean[] flags;

    public PollResultConsumer(Boolean[] flags) {
        super(1);
        this.flags = flags;
    }

    public final void invoke(BaseDto<PPTStatusResDto> ret) {
        Intrinsics.checkNotNullParameter(ret, "ret");
        PPTStatusResDto data = ret.getData();
        // Null data or a null status matches neither string and leaves the flag as it is, so a
        // successful response that is still pending keeps polling going.
        if (!Intrinsics.areEqual(data != null ? data.getPptStatus() : null, "done")) {
            PPTStatusResDto data1 = ret.getData();
            if (Intrinsics.areEqual(data1 != null ? data1.getPptStatus() : null, "build_failed")) {
                this.flags[0] = true;
            }
        } else {
            this.flags[0] = true;
        }

        // This check is separate from the status checks, so a failed response stops polling
        // whatever status it carries.
        if (!ret.isSuccess()) {
            this.flags[0] = true;
        }

    }

    @Override
    public Object invoke(Object p1) {
        this.invoke((BaseDto) p1);
        return Unit.INSTANCE;
    }
}
