package app.createdoc.report;

import android.os.Bundle;

/** Holds HomeFragment for the tests, as the main screen does. */
public class HomeHostActivity extends TestHostActivity {
    public HomeFragment home;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        home = HomeFragment.newInstance();
        // commitNow runs the transaction at once, so home is in place when setup() returns.
        getSupportFragmentManager().beginTransaction().add(root.getId(), home, "home").commitNow();
    }
}
