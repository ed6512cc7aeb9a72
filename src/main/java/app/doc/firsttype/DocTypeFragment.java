/*
 * Hosts the document category screen: it reads a category id from its "fid" argument and, once the
 * activity exists, puts a DocFirstTypeFragment built for that id into its own child container.
 */
package app.doc.firsttype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.editor.selection.BaseFragment;

import com.iflytek.sparkdoc.R;

/**
 * 文档分类
 */
public class DocTypeFragment extends BaseFragment {
    /**
     * Read from the "fid" argument and passed on to the child fragment; it stays null if no
     * arguments were set.
     */
    public String categoryId;

    /**
     * Stores fid under the "fid" key that onCreate reads back.
     */
    public static DocTypeFragment newInstance(String fid) {
        Bundle args = new Bundle();
        DocTypeFragment f = new DocTypeFragment();
        args.putString("fid", fid);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getPageName() {
        return "DocTypeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("fid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doc_type_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // replace swaps out any child already in the container instead of stacking another one;
        // the child is found under the fixed tag, and commit applies the change asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_doc_type_container, DocFirstTypeFragment.newInstance(categoryId), "fragment_ai_process_type_first_tag").commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
