/*
 * Produces the next status request in a PPT poll. It waits five seconds before every request
 * except the first. It shares its flags array with PollResultConsumer and PptRepository, and here
 * it uses only flags[1], which marks the first call.
 */
package app.repo;

import app.api.PptApi;
import app.repository.BaseRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import io.reactivex.ObservableSource;

import android.os.SystemClock;

import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

public final class PollStatusFunction extends Lambda<ObservableSource<? extends BaseDto<PPTStatusResDto>>>
        implements Function1<String, ObservableSource<? extends BaseDto<PPTStatusResDto>>> {
    public final Boolean[] flags;
    public final String id;
    public final String key;

    public PollStatusFunction(Boolean[] flags, String id, String key) {
        super(1);
        this.flags = flags;
        this.id = id;
        this.key = key;
    }

    @Override
    public final ObservableSource<? extends BaseDto<PPTStatusResDto>> invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // flags[1] starts true, so the first call clears it and requests at once, and every later
        // call sleeps for 5000 ms first.
        if (this.flags[1].booleanValue()) {
            this.flags[1] = false;
        } else {
            // This is a blocking sleep on whichever thread invokes the mapping, which in
            // pollPptStatus is the getScheduler() thread.
            SystemClock.sleep(5000L);
        }

        // The id and key given at construction are forwarded unchanged. The incoming string is
        // ignored.
        return BaseRepository.getService(PptApi.class).getPPTStatus(this.id, this.key);
    }
}
