/*
 * Fetches a document's history at a given version by calling QuillApi.getQuillHistory with the fid
 * and version, subscribing on the io scheduler and passing the result to the caller's callback
 * through wrapCallback.
 */
package app.repo;

import app.api.QuillApi;
import app.callback.ApiCallback;
import io.reactivex.Observable;

import app.repository.BaseRepository;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

public final class HistoryRepo extends BaseRepository {
   public final void fetchQuillHistory(String fid, long version, ApiCallback<BaseDto<JsonElement>> calBack) {
      QuillApi api = createApi(QuillApi.class);
      Observable<BaseDto<JsonElement>> history = api.getQuillHistory(fid, version);
      history.subscribeOn(this.ioScheduler()).subscribe(this.wrapCallback(calBack));
   }

   @Override
   public String getRepoName() {
      return "HistoryRepo";
   }
}
