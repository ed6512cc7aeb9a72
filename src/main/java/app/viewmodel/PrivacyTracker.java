package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.req.FeedbackDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.FreeCreateTemplateDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.repo.OtherRepo;
import app.util.ChannelInfo;
import app.outline.ContentState;

import java.util.function.Consumer;

/**
 * Reports the user's first open and registration to the ad-attribution callback (through
 * OtherRepo, which looks up the device's OAID first), and submits feedback.
 */
public class PrivacyTracker extends BaseViewModel {

    /** The events of the ad-attribution callback, with the action number the server takes. */
    public enum TrackAction {
        /**
         * The numbers are sent as they stand; the order of the constants does not matter.
         */
        ACTION_OPEN(1),
        ACTION_REGISTER(2);

        public final int action;

        TrackAction(int action) {
            this.action = action;
        }
    }

    /**
     * Fire and forget: the channel the app was installed from is the source; a failure (no OAID on
     * the device, no network) is only logged.
     */
    public static void track(TrackAction action) {
        // Static, so it needs no view model instance.
        String source = ChannelInfo.helper.getChannelInfo().getChannelName();
        OtherRepo.requestAdFeedback(action.action, source, 0, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onError(ApiException e) {
                OtherRepo.debugLog("track", action, e.getMessage());
                return true;
            }
        });
    }

    /** The create tab's visibility (true while resumed and shown): plays or pauses its banner. */
    public final MutableLiveData<Boolean> visibilityLive = new MutableLiveData<>();
    /** The network state a web page screen shows: false hides the page behind its error view. */
    public final MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>();
    /** Which page the deep agent shows (its outline, its chat or its article). */
    public final MutableLiveData<Integer> pageType = new MutableLiveData<>();
    /** Where the outline screen's generation stands. */
    public final MutableLiveData<ContentState> contentStateLive = new MutableLiveData<>();

    /**
     * Returns the public field itself; observers of either see the same values.
     */
    public MutableLiveData<Boolean> getVisibilityLive() {
        return visibilityLive;
    }

    public MutableLiveData<Boolean> getNetworkAvailable() {
        return networkAvailable;
    }

    public MutableLiveData<Integer> pageTypeLiveData() {
        return pageType;
    }

    public MutableLiveData<ContentState> getContentStateLive() {
        return contentStateLive;
    }

    /**
     * The free-creation template (kinds of writing, options, prompts). The LiveData gets a value
     * only when the server's template differs from the cached one (key_sp_free_create_template),
     * which the caller shows first.
     */
    public MutableLiveData<FreeCreateTemplateDto> fetchFreeCreateTemplate() {
        // A new LiveData on every call; observers must watch the one returned.
        MutableLiveData<FreeCreateTemplateDto> liveData = new MutableLiveData<>();
        getRepository(OtherRepo.class).requestFreeCreateTemplate(new FreeTemplateCallback(liveData));
        return liveData;
    }

    /**
     * Hold-to-talk dictation (app/voice/MicTextPopup): one signed dictation socket URL; the
     * consumer gets it, or null when none came.
     */
    public void fetchIatWsConfig(Consumer<IatWsDto> consumer) {
        // Asks for just one URL.
        getRepository(OtherRepo.class).requestIatWsUrls(1, new FirstIatResultCallback(consumer));
    }

    /** A logged-in user opened the app: reported like the first open. */
    public void trackPrivacy() {
        // Sent every time this runs, not just the first time.
        track(TrackAction.ACTION_OPEN);
    }

    @Override
    public String getModuleName() {
        return "PrivacyTracker";
    }

    @Override
    public void registerRepositories() {
        this.registerRepository(new OtherRepo());
    }

    /**
     * The returned LiveData gets true when the server took the feedback, false otherwise (the
     * caller tells the user).
     */
    public MutableLiveData<Boolean> submitFeedback(FeedbackDto dto) {
        // A new LiveData per call; postValue delivers only the last of values posted close
        // together.
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        getRepository(OtherRepo.class).submitFeedback(dto, new ApiCallback<BaseDto<JsonElement>>() {
            // Stays false unless onSuccess sees a successful response, so an error posts false.
            boolean success = false;

            @Override
            public void onFinish() {
                // OtherRepo.submitFeedback reports on its io thread.
                liveData.postValue(success);
            }

            @Override
            public boolean onError(ApiException e) {
                log("submitFeedback", e.getMessage());
                return true;
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                success = response.isSuccess();
            }
        });
        return liveData;
    }

    /**
     * Makes an order of one goods (payType 0 Alipay, other WeChat Pay); the LiveData gets the
     * order's trade number, or "" when no order was made. (MINE: vip.VipFragment)
     */
    public MutableLiveData<String> requestPrePay(int payType, String goodsId) {
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        getRepository(OtherRepo.class).requestPrePay(payType, goodsId, 1, new ApiCallback<BaseDto<JsonElement>>() {
            // Stays "" unless the data is an object with "tradeNo", so a failure posts "".
            String tradeNo = "";

            @Override
            public void onFinish() {
                liveData.postValue(tradeNo);
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                if (response.isSuccess() && response.getData() != null && response.getData().isJsonObject()
                        && response.getData().getAsJsonObject().has("tradeNo")) {
                    // Only this branch sets a trade number; any other success shows the server's
                    // message.
                    tradeNo = response.getData().getAsJsonObject().get("tradeNo").getAsString();
                } else {
                    showErrorMessage(response.getMessage());
                }
            }
        });
        return liveData;
    }

    /**
     * Checks (and checks again) whether the order is paid; the LiveData gets true only for a paid
     * order. (MINE: vip.VipFragment)
     */
    public MutableLiveData<Boolean> queryPayStatus(String tradeNo) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        getRepository(OtherRepo.class).queryPayStatus(tradeNo, new ApiCallback<BaseDto<Boolean>>() {
            // Stays false on error or when no response came.
            boolean paid = false;

            @Override
            public void onFinish() {
                liveData.postValue(paid);
            }

            @Override
            public boolean onError(ApiException e) {
                log("queryPayStatus", e.getMessage());
                return true;
            }

            @Override
            public void onSuccess(BaseDto<Boolean> response) {
                // Boolean.TRUE.equals counts null data as unpaid.
                paid = response.isSuccess() && Boolean.TRUE.equals(response.getData());
            }
        });
        return liveData;
    }
}
