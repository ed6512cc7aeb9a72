package app.repo;

import app.api.PptApi;
import app.base.BaseRepository;
import app.kotlin.internal.Intrinsics;
import app.kotlin.internal.Lambda;
import app.kotlin.functions.Function1;
import app.rx.ObservableType;

import android.os.SystemClock;

import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

public final class PollStatusFunction extends Lambda<ObservableType<? extends BaseDto<PPTStatusResDto>>>
        implements Function1<String, ObservableType<? extends BaseDto<PPTStatusResDto>>> {
    public final Boolean[] $flags;
    public final String $id;
    public final String $key;

    public PollStatusFunction(Boolean[] flags, String id, String key) {
        super(1);
        this.$flags = flags;
        this.$id = id;
        this.$key = key;
    }

    @Override
    public final ObservableType<? extends BaseDto<PPTStatusResDto>> invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (this.$flags[1].booleanValue()) {
            this.$flags[1] = false;
        } else {
            SystemClock.sleep(5000L);
        }

        return BaseRepository.getService(PptApi.class).getPPTStatus(this.$id, this.$key);
    }
}
