package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.req.FeedbackDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.repo.OtherRepo;
import app.util2.ChannelInfo;
import app.viewmodel.BaseViewModel;

/**
 * Reports the user's first open and registration to the ad-attribution callback (through
 * OtherRepo, which looks up the device's OAID first), and submits feedback.
 */
public class PrivacyTracker extends BaseViewModel {

    /** The events of the ad-attribution callback, with the action number the server takes. */
    public enum TrackAction {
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
        String source = ChannelInfo.helper.getChannelInfo().getChannelName();
        OtherRepo.requestAdFeedback(action.action, source, 0, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onError(ApiException e) {
                OtherRepo.log("track", action, e.getMessage());
                return true;
            }
        });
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
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        getRepository(OtherRepo.class).submitFeedback(dto, new ApiCallback<BaseDto<JsonElement>>() {
            boolean success = false;

            @Override
            public void onFinish() {
                liveData.setValue(success);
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
}
