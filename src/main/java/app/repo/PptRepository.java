/*
 * Wraps the PPT endpoints of PptApi: outline generation, building from an outline, template
 * categories and template pages, URL lookup, and status polling. Each request method builds its
 * body with HttpRequestUtils, subscribes on the repository scheduler, and reports to the caller
 * through wrapCallback. pollPptStatus chains PollStatusFunction and PollResultConsumer around one
 * shared Boolean array, and the three static helpers adapt those Function1 objects to RxJava
 * lambdas.
 */
package app.repo;

import app.api.PptApi;
import app.repository.BaseRepository;
import app.callback.ApiCallback;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import app.util.HttpRequestUtils;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.req.PPT2OutlineReqDto;
import com.iflytek.sparkdoc.core.constants.dto.req.PPTByOutlineReqDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto3;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTByOutlineResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTTemplateItem;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTThemeCategory;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.Map;

public final class PptRepository extends BaseRepository {
    /**
     * Stop condition for repeatUntil. It reads flags[0], which only PollResultConsumer sets to
     * true.
     */
    public static final boolean shouldStopPolling(Boolean[] flags) {
        Intrinsics.checkNotNullParameter(flags, "$arr");
        return flags[0];
    }

    /**
     * Runs the Function1 for flatMap and casts its result to the ObservableSource flatMap expects.
     */
    public static final ObservableSource mapPollStatus(Function1 function, Object p) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(p);
    }

    /**
     * Runs the Function1 for doOnNext and discards its Unit result.
     */
    public static final void consumePollStatus(Function1 function, Object p) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(p);
    }

    public final void requestPpt2Outline(PPT2OutlineReqDto ppT2OutlineDto, ApiCallback<BaseDto<JsonElement>> callback) {
        Intrinsics.checkNotNullParameter(ppT2OutlineDto, "ppT2OutlineDto");
        Intrinsics.checkNotNullParameter(callback, "callback");
        getService(PptApi.class).getPPT2Outline(HttpRequestUtils.voToRequestBody(ppT2OutlineDto)).subscribeOn(getScheduler()).subscribe(wrapCallback(callback));
    }

    public final void requestPptByOutline(PPTByOutlineReqDto pptByOutlineReqDto, ApiCallback<BaseDto<PPTByOutlineResDto>> callback) {
        Intrinsics.checkNotNullParameter(pptByOutlineReqDto, "pptByOutlineReqDto");
        Intrinsics.checkNotNullParameter(callback, "callback");
        getService(PptApi.class).getPPTByOutline(HttpRequestUtils.voToRequestBody(pptByOutlineReqDto)).subscribeOn(getScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * Only callback is null-checked; id and key are passed straight to the status request.
     */
    public final void pollPptStatus(String id, String key, ApiCallback<BaseDto<PPTStatusResDto>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // flags[0]: polling is finished, flags[1]: the first request is still to be sent without delay
        final Boolean[] flags = new Boolean[]{false, true};
        // just("") emits one item and completes. repeatUntil resubscribes after each completion
        // until flags[0] is true, so every item becomes one poll round.
        Observable source = Observable.just("").repeatUntil(() -> shouldStopPolling(flags));
        final Function1 statusFunction = new PollStatusFunction(flags, id, key);
        // Each round maps its item to a status request. The first request goes out at once, and
        // every later one waits 5 s inside PollStatusFunction.
        Observable statusSource = source.flatMap(p -> mapPollStatus(statusFunction, p));
        final Function1 resultConsumer = new PollResultConsumer(flags);
        // doOnNext lets PollResultConsumer update flags[0] before each response is passed on, so
        // the callback receives every status response, including the one that ends polling.
        statusSource.doOnNext(p -> consumePollStatus(resultConsumer, p))
        .subscribeOn(getScheduler())
        .subscribe(wrapCallback(callback));
    }

    public final void requestPptTemplateCategories(ApiCallback<BaseDto<PPTThemeCategory>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        getService(PptApi.class).getPPTTemplateCategory().subscribeOn(getScheduler()).subscribe(wrapCallback(callback));
    }

    public final void requestPptTemplates(String style, String color, String industry,
                                          int pageNum, int pageSize, ApiCallback<BaseDto<BaseListDto3<PPTTemplateItem>>> callback) {
        Intrinsics.checkNotNullParameter(style, "style");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(industry, "industry");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // In each of the three filters, the literal 全部 is sent as an empty string, and other
        // values pass through unchanged.
        String styleParam = "全部".equals(style) ? "" : style;
        String colorParam = "全部".equals(color) ? "" : color;
        String industryParam = "全部".equals(industry) ? "" : industry;
        Map params = MapsKt.mapOf(TuplesKt.to("style", styleParam),
                TuplesKt.to("color", colorParam),
                TuplesKt.to("industry", industryParam),
                TuplesKt.to("pageNum", pageNum),
                TuplesKt.to("pageSize", pageSize));
        // The five-entry map is turned into the request body by HttpRequestUtils.mapToRequestBody.
        getService(PptApi.class).getPPTTemplates(HttpRequestUtils.mapToRequestBody(params)).subscribeOn(getScheduler()).subscribe(wrapCallback(callback));
    }

    public final void requestPptUrlByObjectId(String objectId, ApiCallback<BaseDto<DtoSafetyChain>> callback) {
        // Only the callback is null-checked; objectId may be null and still goes into the map.
        Intrinsics.checkNotNullParameter(callback, "callback");
        Map params = MapsKt.mapOf(TuplesKt.to("objectId", objectId));
        getService(PptApi.class).getPPTUrlByObjectId(HttpRequestUtils.mapToRequestBody(params)).subscribeOn(getScheduler()).subscribe(wrapCallback(callback));
    }

    @Override
    public String getRepositoryName() {
        return "PPTRepo";
    }
}
