package buyrecord;

import com.iflytek.sparkdoc.R;

import android.os.Bundle;

import app.h5.H5BaseFragment;

/**
 * 购买记录: the account's purchase records, a page of the app's site under the toolbar, as the
 * recycle bin and the purchase pages are (the page reads the token through the bridge).
 */
public final class BuyRecordFragment extends H5BaseFragment {

    @Override
    public String getPageName() {
        return "BuyRecordFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(R.color.white);
    }

    @Override
    public String resolveInitialUrl() {
        // The path starts with a slash and is appended to getUrlHost() as is, so a host that ends
        // in a slash gives a double slash.
        return getUrlHost() + "/pages/buy-record-mobile/index.html";
    }
}
