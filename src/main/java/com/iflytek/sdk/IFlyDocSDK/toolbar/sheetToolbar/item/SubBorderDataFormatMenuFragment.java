/*
 * Shows a sub-menu of fourteen number-format buttons for sheet cells and turns each tap into one
 * pattern string passed to the editor's sheetSetFormatter. onCreateView inflates the layout and
 * hands it to initView, which looks up every button and attaches the single shared click listener.
 * The listener tells the buttons apart by view id. No selection state is kept here, so the menu
 * doesn't mark which format is current.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.SheetFormatSettingView;

public class SubBorderDataFormatMenuFragment extends SubToolbarMenuFragment<SheetFormat> {



    /**
     * One field per format button, filled by initView; each id here must also appear in
     * mClickListener or taps on that button do nothing.
     */
    private SheetFormatSettingView normalView;
    private SheetFormatSettingView textView;
    private SheetFormatSettingView digitView;
    private SheetFormatSettingView digitdotView;
    private SheetFormatSettingView percentView;
    private SheetFormatSettingView percentdotView;
    private SheetFormatSettingView fenshuView;
    private SheetFormatSettingView scienceView;
    private SheetFormatSettingView rmbView;
    private SheetFormatSettingView rmbdotView;
    private SheetFormatSettingView dateView;
    private SheetFormatSettingView datelineView;
    private SheetFormatSettingView timeView;
    private SheetFormatSettingView datetimeView;

    /**
     * Must run on the freshly inflated view: findViewById returns null for an id missing from the
     * layout, and the setOnClickListener calls below would then throw NullPointerException.
     */
    private void initView(View view) {

        normalView = view.findViewById(R2.id.btn_sheet_cell_dataformat_normal);
        textView = view.findViewById(R2.id.btn_sheet_cell_dataformat_text);
        digitView = view.findViewById(R2.id.btn_sheet_cell_dataformat_digit);
        digitdotView = view.findViewById(R2.id.btn_sheet_cell_dataformat_digitdot);
        percentView = view.findViewById(R2.id.btn_sheet_cell_dataformat_percent);
        percentdotView = view.findViewById(R2.id.btn_sheet_cell_dataformat_percentdot);
        fenshuView = view.findViewById(R2.id.btn_sheet_cell_dataformat_fenshu);
        scienceView = view.findViewById(R2.id.btn_sheet_cell_dataformat_science);


        rmbView = view.findViewById(R2.id.btn_sheet_cell_dataformat_rmb);
        rmbdotView = view.findViewById(R2.id.btn_sheet_cell_dataformat_rmbdot);
        dateView = view.findViewById(R2.id.btn_sheet_cell_dataformat_date);
        datelineView = view.findViewById(R2.id.btn_sheet_cell_dataformat_dateline);
        timeView = view.findViewById(R2.id.btn_sheet_cell_dataformat_time);
        datetimeView = view.findViewById(R2.id.btn_sheet_cell_dataformat_datetime);

        // All buttons share one listener, so a new format needs both a registration here and a new
        // id branch in mClickListener.
        normalView.setOnClickListener(mClickListener);
        textView.setOnClickListener(mClickListener);
        digitView.setOnClickListener(mClickListener);
        digitdotView.setOnClickListener(mClickListener);
        percentView.setOnClickListener(mClickListener);
        percentdotView.setOnClickListener(mClickListener);
        fenshuView.setOnClickListener(mClickListener);
        scienceView.setOnClickListener(mClickListener);
        rmbView.setOnClickListener(mClickListener);
        rmbdotView.setOnClickListener(mClickListener);
        dateView.setOnClickListener(mClickListener);
        datelineView.setOnClickListener(mClickListener);
        timeView.setOnClickListener(mClickListener);
        datetimeView.setOnClickListener(mClickListener);

    }

    @Override
    public String getTitle() {
        // Read from resources, so this needs the fragment attached to a context.
        return getString(R2.string.title_data_format);
    }


    /**
     * Dispatches by view id through an if-else chain, and an id not in the chain is ignored. The
     * isAdded check drops taps that arrive after the fragment has been detached, before
     * mEditorView is touched.
     */
    private View.OnClickListener mClickListener = view -> {
        if (!isAdded()) {
            return;
        }
        if (view.getId() == R2.id.btn_sheet_cell_dataformat_normal) {
            // The normal button still calls the editor, passing an empty pattern string.
            mEditorView.sheetSetFormatter("");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_text) {
            mEditorView.sheetSetFormatter("@");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_digit) {
            // Patterns are in spreadsheet number-format notation, where # and 0 are digit places
            // and the comma groups thousands; for example #,##0.00 renders 1234.5 as 1,234.50 and
            // #,##0 as 1,235.
            mEditorView.sheetSetFormatter("#,##0");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_digitdot) {
            mEditorView.sheetSetFormatter("#,##0.00");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_percent) {
            // In that notation 0% shows 0.25 as 25%, and 0.00% shows it as 25.00%.
            mEditorView.sheetSetFormatter("0%");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_percentdot) {
            mEditorView.sheetSetFormatter("0.00%");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_fenshu) {
            mEditorView.sheetSetFormatter("#/#");
        } else if (view.getId() == R2.id.btn_sheet_cell_dataformat_science) {
            mEditorView.sheetSetFormatter("0.00E+00");
        }else if (view.getId() == R2.id.btn_sheet_cell_dataformat_rmb) {
            mEditorView.sheetSetFormatter("¥#,##0");
        }else if (view.getId() == R2.id.btn_sheet_cell_dataformat_rmbdot) {
            mEditorView.sheetSetFormatter("¥#,##0.00");
        }else if (view.getId() == R2.id.btn_sheet_cell_dataformat_date) {
            // The two date patterns differ only in separator, slash versus dash; the datetime
            // pattern joins the slash date and the time pattern with a space.
            mEditorView.sheetSetFormatter("yyyy/MM/dd");
        }else if (view.getId() == R2.id.btn_sheet_cell_dataformat_dateline) {
            mEditorView.sheetSetFormatter("yyyy-MM-dd");
        }else if (view.getId() == R2.id.btn_sheet_cell_dataformat_time) {
            mEditorView.sheetSetFormatter("HH:mm:ss");
        }else if (view.getId() == R2.id.btn_sheet_cell_dataformat_datetime) {
            mEditorView.sheetSetFormatter("yyyy/MM/dd HH:mm:ss");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R2.layout.fragment_sub_data_format_menu, container, false);
        initView(view);
        return view;
    }
}
