/*
 * Shows one item's text as a page inside AiTestDialog's pager. newInstance stores id, title and
 * content in the arguments, and onCreate copies them into fields. onViewCreated finds the text
 * view, and onActivityCreated fills it, relying on that lifecycle order so that contentView is
 * already set. A network status listener is held only between onStart and onStop and only logs.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;

import app.editor.selection.BaseFragment;
import app.util.StringUtils;

public class AiTestShowItemFragment extends BaseFragment {

    public static final String KEY_AI_TEST_SHOW_ITEM_TITLE = "key_ai_test_show_item_title";
    public static final String KEY_AI_TEST_SHOW_ITEM_ID = "key_ai_test_show_item_id";
    public static final String KEY_AI_TEST_SHOW_ITEM_CONTENT = "key_ai_test_show_item_content";


    /**
     * Assigned in onViewCreated and null until the view exists.
     */
    public TextView contentView;
    public String title;
    public String content;
    public int id;

    public AiTestShowItemFragment() {
    }

    /**
     * AiTestDialog.onCreate calls this once per item, passing values from the same array index.
     */
    public static AiTestShowItemFragment newInstance(int id, String title, String content) {

        Bundle args = new Bundle();

        AiTestShowItemFragment fragment = new AiTestShowItemFragment();
        args.putString(KEY_AI_TEST_SHOW_ITEM_TITLE, title);
        args.putInt(KEY_AI_TEST_SHOW_ITEM_ID, id);
        args.putString(KEY_AI_TEST_SHOW_ITEM_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "AiElementShowListItemFragment";
    }

    public final View.OnClickListener clickListener = this::onItemClicked;

    @SuppressLint("NonConstantResourceId")
    public final void onItemClicked(View v) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Empty content leaves the text that the layout gives the view unchanged.
        if (StringUtils.isNotEmpty(content)) {
            contentView.setText(content);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing id key reads as 0.
            this.id = bundle.getInt(KEY_AI_TEST_SHOW_ITEM_ID);
            this.title = bundle.getString(KEY_AI_TEST_SHOW_ITEM_TITLE);
            this.content = bundle.getString(KEY_AI_TEST_SHOW_ITEM_CONTENT);
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_doc_ai_test_show_item, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same listener passed to NetworkUtils.registerNetworkStatusChangedListener here is passed to NetworkUtils.unregisterNetworkStatusChangedListener in onStop,
        // so each call is paired within one start/stop cycle.
        NetworkUtils.registerNetworkStatusChangedListener(connectionListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(connectionListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.tv_ai_test_show_item);
    }

    /**
     * Both callbacks only write a debug log, with the network type turned into text.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener connectionListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            notifyConnected(networkType);
        }

        @Override
        public void onDisconnected() {
            notifyDisconnected();
        }
    };

    private void notifyDisconnected() {
        logDebug("onDisconnected");
    }

    private void notifyConnected(NetworkUtils.NetworkType networkType) {
        logDebug("onConnected", "" + networkType);
    }
}
