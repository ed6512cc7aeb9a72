/*
 * Runs a paged server-side file search and accumulates the matches for the UI. search starts a new
 * query, clearing earlier results. loadMore asks for the next page while hasNextPage is true. Both
 * go through fetchSearchPage, whose callback filters and sorts each page and merges it into
 * searchItemSet before publishing a list copy in searchResults. isSearching is true from request
 * start to finish, and search ignores calls made during that time. A Realm result set can also be
 * held here, and its listeners are detached when the ViewModel is cleared.
 */
package app.viewmodel;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.callback.ApiCallback;
import app.repo.FsRepo;
import app.util.StringUtils;

import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoSearchItem;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SearchViewModel extends BaseViewModel {
    /**
     * Only released here: removeRealmListener detaches every change listener and drops the
     * reference; nothing in this class assigns it.
     */
    public RealmResults<FsItemTb> realmResults;
    public MutableLiveData<List<DtoSearchItem>> searchResults = new MutableLiveData<>();
    public MutableLiveData<List<FsItemTb>> fileResults = new MutableLiveData<>();
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasNoResults = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasNextPage = new MutableLiveData<>();
    /**
     * Set by search and used both as the server query and as the substring that filterItem
     * requires in every name.
     */
    public String keyword;
    public boolean isSearching = false;
    public long searchTimestamp = 0;
    /**
     * Page sent with the next request; it starts at 1 and advances only after a page reports that
     * more pages follow.
     */
    public int pageIndex = 1;
    /**
     * Accumulates every page in arrival order; as a LinkedHashSet it drops items equal to ones
     * already held.
     */
    public final Set<DtoSearchItem> searchItemSet = new LinkedHashSet<>();

    public SearchViewModel() {
    }

    @Override
    public String getModuleName() {
        return "SearchViewModel";
    }

    @Override
    public void registerRepositories() {
        this.registerRepository(new FsRepo());
    }

    public void loadMore() {
        log("start onLoadMoreSearch:【" + keyword + "】");
        if (Boolean.TRUE.equals(hasNextPage.getValue())) {
            // Later pages pass 0 as the timestamp, while the first page passes the caller's
            // lastTimestamp.
            fetchSearchPage(0);
        } else {
            log("start onLoadMoreSearch:no next ");
        }
    }

    public final void removeRealmListener() {
        if (realmResults != null) {
            realmResults.removeAllChangeListeners();
            realmResults = null;
        }
    }

    /**
     * An empty query hides loading, publishes null to searchResults and sends no request; a
     * non-empty one becomes the new keyword.
     */
    public void search(String query, long lastTimestamp) {
        pageIndex = 1;
        if (isSearching) {
            return;
        }

        searchItemSet.clear();
        hasNoResults.setValue(false);
        isLoading.setValue(true);

        if (TextUtils.isEmpty(query)) {
            isLoading.setValue(false);
            searchResults.setValue(null);
            return;
        }
        keyword = query;
        log("start searchCreateFileList:【" + query + "】");
        fetchSearchPage(lastTimestamp);
    }

    public final void fetchSearchPage(long lastTimestamp) {
        getRepository(FsRepo.class).searchCreateFiles(pageIndex, keyword, lastTimestamp, new ApiCallback<BaseDto<BaseListDto<DtoSearchItem>>>() {
            private boolean success = false;

            // When onSuccess did not record success, pagination ends and null is published, which
            // also hides any pages accumulated earlier from observers.
            @Override
            public void onFinish() {
                isSearching = false;
                isLoading.setValue(false);
                if (!success) {
                    hasNextPage.setValue(false);
                    searchResults.setValue(null);
                }
            }

            @Override
            public void onStart() {
                isSearching = true;
            }

            @Override
            public void onSuccess(BaseDto<BaseListDto<DtoSearchItem>> response) {
                success = response.isSuccess();
                if (success) {
                    final BaseListDto<DtoSearchItem> data = response.getData();
                    final List<DtoSearchItem> list = data.results.stream()
                            .filter(this::filterItem).collect(Collectors.toList());
                    // Sorts by modifyTime, newest first. Items with equal times keep their
                    // relative order.
                    list.sort((o1, o2) -> o1.modifyTime > o2.modifyTime ? -1
                            : (o1.modifyTime < o2.modifyTime ? 1 : 0));
                    // Example: with pageCount 3, page 1 moves pageIndex to 2 and sets hasNextPage
                    // true; on page 3 the index stays and hasNextPage becomes false.
                    if (pageIndex < data.pageCount) {
                        pageIndex++;
                        hasNextPage.setValue(true);
                    } else {
                        hasNextPage.setValue(false);
                    }
                    // Sorting applies within one page only; items from earlier pages stay ahead of
                    // it in the set.
                    searchItemSet.addAll(list);
                    searchResults.setValue(new ArrayList<>(searchItemSet));
                } else {
                    showErrorMessage(response.getMessage());
                }
            }

            // Writes the HTML-stripped name back into the item, so published items carry plain
            // names. An item is kept only if it has a fileType or docType and a non-blank name
            // that contains keyword, case-sensitively. Example: "<em>plan</em> A" with keyword
            // "plan" becomes "plan A" and is kept.
            private boolean filterItem(DtoSearchItem it) {
                boolean isNeed = !(it.fileType == null && it.docType == null);
                final Spanned spanned = Html.fromHtml(it.name, Html.FROM_HTML_MODE_LEGACY);
                it.name = spanned.toString();
                return isNeed && !StringUtils.isBlank(it.name) && it.name.contains(keyword);
            }
        });
    }

    /**
     * Detaches Realm listeners and empties the accumulated results once the ViewModel is cleared.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        removeRealmListener();
        searchItemSet.clear();
    }
}
