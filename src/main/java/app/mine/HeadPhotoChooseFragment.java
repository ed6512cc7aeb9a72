/*
 * Shows a three-column grid of selectable head photos and marks the one whose URL matches the
 * signed-in user's current photo. onCreate restores a cached library from JSON stored in
 * preferences, and onViewCreated builds the adapter. onActivityCreated then shows any cache at
 * once, asks the view model for the library, and caches and re-marks each non-null list it emits.
 * Tapping a photo sends its id through the view model, and when the observed result arrives,
 * BackPressCallback releases resources and navigates back. The view model, adapter and cached list
 * are fields shared across these lifecycle steps, so they depend on that call order.
 */
package app.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.selection.BaseFragment;
import app.list.adapter.BaseRecyclerAdapter;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.viewmodel.UserViewModel;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.UserHeadPhoto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

public final class HeadPhotoChooseFragment extends BaseFragment {
    /**
     * Set in onCreate, and every use null-checks it, so a missing view model quietly skips both
     * loading and selection.
     */
    public UserViewModel viewModel;

    public UserHeadPhotoAdapter adapter;
    /**
     * The last known photo library, parsed from preferences in onCreate and replaced by each list
     * the view model emits; null means there is no cache.
     */
    public List<? extends UserHeadPhoto> cachedPhotos;

    @Override
    public String getPageName() {
        return "MineAccountHeadLibFragment";
    }

    /**
     * Compares URLs through CommonUtils.isEqual and flags only the first match. This loop sets a
     * flag but never clears one, so flags already set on a reused list remain. The whole list then
     * becomes the adapter's data.
     */
    public final void markCurrentHeadPhoto(List<? extends UserHeadPhoto> data) {
        UserInfo userInfo = UserManager.getInstance().loadUserInfo(null);
        Intrinsics.checkNotNullExpressionValue(userInfo, "loadUserInfo(...)");
        String headPhotoUrl = userInfo.getHeadPhotoUrl();

        Iterator<? extends UserHeadPhoto> it = data.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            UserHeadPhoto photoItem = it.next();
            if (CommonUtils.isEqual(headPhotoUrl, photoItem.headPhotoUrl)) {
                photoItem.isChecked = true;
                break;
            }

        }

        // The adapter exists only after onViewCreated; before that, the flags are set on the list
        // but nothing is displayed.
        BaseRecyclerAdapter adapter = this.adapter;
        if(adapter != null) {
            adapter.setData(data);
        }
    }

    public final void setWhiteStatusBar() {
        setStatusBarColorRes(R.color.white);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<? extends UserHeadPhoto> list = this.cachedPhotos;
        // Example: with no preferences JSON in onCreate, cachedPhotos stays null, so noCache is
        // true and the grid stays empty until the view model emits.
        boolean noCache = (list != null ) ?  false : true;

        if (list != null) {
            List<? extends UserHeadPhoto> cached = this.cachedPhotos;
            Intrinsics.checkNotNull(cached);
            markCurrentHeadPhoto(cached);
        }

        UserViewModel userViewModel = this.viewModel;
        if (userViewModel != null) {
            // Without a cached library the view model is asked to load it
            LiveData liveData = userViewModel.fetchHeadPhotoLibrary(noCache);
            if (liveData != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                final class PhotoListObserver extends Lambda implements Function1 {
                    public PhotoListObserver() {
                        super(1);
                    }

                    public final void onPhotosLoaded(List<? extends UserHeadPhoto> list) {
                        // A null emission is ignored, so the list already displayed and cached
                        // stays.
                        if (list != null) {
                            // Caching before marking keeps cachedPhotos the same list that the
                            // adapter shows.
                            cachePhotoList(HeadPhotoChooseFragment.this, list);
                            applyPhotoList(HeadPhotoChooseFragment.this, list);
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        onPhotosLoaded((List) o);
                        return Unit.INSTANCE;
                    }
                }
                Function1 observer = new PhotoListObserver();
                // Observed with the view lifecycle, so updates stop once the view is destroyed;
                // the lambda only adapts LiveData's Observer to the Kotlin function.
                liveData.observe(viewLifecycleOwner, o -> notifyListChanged(observer, o));
            }
        }
    }

    public static final void cachePhotoList(HeadPhotoChooseFragment headPhotoChooseFragment, List list) {
        headPhotoChooseFragment.cachedPhotos = list;
    }

    public static final void applyPhotoList(HeadPhotoChooseFragment headPhotoChooseFragment, List list) {
        headPhotoChooseFragment.markCurrentHeadPhoto(list);
    }

    /**
     * Forwards one LiveData value to a Kotlin function. The null check covers the captured
     * function, not the value, which may be null.
     */
    public static final void notifyListChanged(Function1 observer, Object value) {
        Intrinsics.checkNotNullParameter(observer, "$tmp0");
        observer.invoke(value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhiteStatusBar();
        // Must run before onActivityCreated and selectPhoto, which both read viewModel.
        this.viewModel = getViewModel(UserViewModel.class);
        PrefsStore store = PrefsStore.getDefault();

        String keyValue = store.getString("key_sp_head_photo_library");
        // Missing or blank JSON skips parsing and leaves cachedPhotos null, so onActivityCreated
        // passes true to fetchHeadPhotoLibrary.
        if (StringUtils.isNotBlank(keyValue)) {
            // The TypeToken subclass keeps the List element type that Gson needs at runtime; the
            // cast to List is unchecked.
            this.cachedPhotos = (List) HttpRequestUtils.fromJson( keyValue, new UserHeadPhotoListType().getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine_head_photo_choose_view, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);


        View findViewById = view.findViewById(R.id.rv_head_photo_choose);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        View photoListView = findViewById;
        RecyclerView recyclerView = (RecyclerView) photoListView;

        // Three columns per row, so nine photos fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A new adapter is made each time the view is created, so the listener below is registered
        // again each time.
        this.adapter = new UserHeadPhotoAdapter();
        UserHeadPhotoAdapter headPhotoAdapter = this.adapter;
        Intrinsics.checkNotNull(headPhotoAdapter);
        recyclerView.setAdapter(headPhotoAdapter);

        BaseRecyclerAdapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null){
            // Each tap passes the tapped item and its position; selectPhoto does not use the
            // position.
            recyclerAdapter.setItemSelectListener((BaseRecyclerAdapter.OnItemSelectListener<UserHeadPhoto>) (userHeadPhoto, index) -> {
                selectPhoto(HeadPhotoChooseFragment.this, userHeadPhoto, index);
                return;
            });
        }

    }

    public static final void selectPhoto(HeadPhotoChooseFragment headPhotoChooseFragment, UserHeadPhoto userHeadPhoto, int i) {
        Intrinsics.checkNotNullParameter(headPhotoChooseFragment, "this$0");
        Intrinsics.checkNotNullParameter(userHeadPhoto, "userHeadPhoto");
        // sendEmptyEvent runs before the view-model check, so it fires on every tap.
        headPhotoChooseFragment.sendEmptyEvent();

        UserViewModel userViewModel = headPhotoChooseFragment.viewModel;
        if (userViewModel != null) {
            // The id is a boxed Number that must be non-null, and intValue narrows it to an int.
            Number id = userHeadPhoto.id;
            Intrinsics.checkNotNullExpressionValue(id, "id");

            // Each tap calls updateGender and observes a new LiveData, so repeated taps can
            // register several BackPressCallback observers.
            LiveData liveData = userViewModel.updateGender(id.intValue());
            if (liveData != null) {
                LifecycleOwner viewLifecycleOwner = headPhotoChooseFragment.getViewLifecycleOwner();
                BackPressCallback backPressCallback = new BackPressCallback(headPhotoChooseFragment);
                liveData.observe(viewLifecycleOwner, o -> notifyPhotoChanged(backPressCallback, o));
            }
        }
    }

    /**
     * The same adapter as notifyListChanged, used here so that BackPressCallback receives the
     * emitted update result.
     */
    public static final void notifyPhotoChanged(Function1 observer, Object value) {
        Intrinsics.checkNotNullParameter(observer, "$tmp0");
        observer.invoke(value);
    }

}
