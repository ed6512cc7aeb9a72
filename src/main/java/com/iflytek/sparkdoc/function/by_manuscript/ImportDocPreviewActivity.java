/*
 * Shows imported or pasted text read-only: the string arrives as an intent extra under
 * previewExtraKey and is placed in a TextView under an empty toolbar title.
 */
package com.iflytek.sparkdoc.function.by_manuscript;

import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;

public class ImportDocPreviewActivity extends BaseImplActivity {

    /**
     * CreateDocByManuScriptActivity writes the preview text under this key.
     */
    public static String previewExtraKey= "key_preview";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_doc_preview);

        AppToolBar apptoolBar = findViewById(R.id.tool_bar);
        apptoolBar.setTitle("");


        String content = getIntent().getStringExtra(previewExtraKey);
        //显示
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);


    }

}
