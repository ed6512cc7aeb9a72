/*
 * Toolbar tab for cell formatting in a sheet. Taps on the background, border and number-format
 * rows each open a new sub-menu fragment in the fl_toolbar_sub_menu container. The decimal buttons
 * and the wrap switch send commands straight to the editor. notifyFormatChanged copies an incoming
 * SheetFormat into the switch, the background swatch and the format title. It needs onCreate to
 * have filled the formatter label map and created the color lookup, and onCreateView to have found
 * the views.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.ColorPanelHelper;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.SheetFormatSettingView;

import java.util.HashMap;

import res.array;
import res.id;
import res.layout;

public class BorderFormatFragment extends ToolbarMenuFragment<SheetFormat> {
    private static final String TAG = "BorderFormatFragment";

    //控件列表
    private SheetFormatSettingView cellBgView;// 背景颜色
    private SheetFormatSettingView cellDataFormatView;// 单元格数字格式
    private SheetFormatSettingView cellLineStyleView; // 边框

    private ImageView cellAddView;
    private ImageView cellSubView;

    private SwitchCompat swCellNewline;

    /**
     * Static, so every instance shares it; each onCreate puts formatKs[i] to formatVs[i] again,
     * and a repeated key keeps its last value. A formatter key not in the map yields a null title.
     */
    public static HashMap<String, String> formatDataKvs = new HashMap<>();
    /**
     * Used here only to turn a color name into its swatch drawable; this fragment builds no panel.
     */
    private ColorPanelHelper colorPanelHelper;

    private void initView(View view) {
        cellBgView = view.findViewById(id.btn_sheet_cell_bg);
        cellLineStyleView = view.findViewById(id.btn_sheet_cell_lineStyle);

        cellDataFormatView = view.findViewById(id.btn_sheet_cell_dataformat);

        //小数位+
        cellAddView = view.findViewById(id.btn_decimalnum_add);
        //小数位-
        cellSubView = view.findViewById(id.btn_decimalnum_sub);

        //监听
        cellBgView.setOnClickListener(mClickListener);
        cellLineStyleView.setOnClickListener(mClickListener);
        cellDataFormatView.setOnClickListener(mClickListener);
        cellAddView.setOnClickListener(mClickListener);
        cellSubView.setOnClickListener(mClickListener);
    }

    public static BorderFormatFragment newInstance() {
        Bundle args = new Bundle();

        BorderFormatFragment fragment = new BorderFormatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 监听器初始化
     */
    private View.OnClickListener mClickListener = view -> {
        // Clicks that arrive while the fragment is not attached are dropped, because the sub-menu
        // handlers call getParentFragmentManager, which throws in that state.
        if (!isAdded()) return;
        if (view.getId() == id.btn_decimalnum_add) {//小数+
            cellDecimalNumAddClick();
        } else if (view.getId() == id.btn_decimalnum_sub) {//小数-
            cellDecimalNumReduceClick();
        } else if (view.getId() == id.btn_sheet_cell_bg) {//背景颜色
            cellBgFillClick();
        } else if (view.getId() == id.btn_sheet_cell_lineStyle) {//边框
            cellBorderClick();
        } else if (view.getId() == id.btn_sheet_cell_dataformat) {//单元格数据格式
            cellDataFormatClick();
        }
    };

    /**
     * 单元格背景颜色
     */
    public void cellBgFillClick() {
        // Each tap makes a new sub-menu fragment and hands it to setSubToolbarMenuFragment before
        // it is shown.
        SubBorderCellBgFillMenuFragment fragment = new SubBorderCellBgFillMenuFragment();
        setSubToolbarMenuFragment(fragment);
        SubToolbarMenuFragment.show(getParentFragmentManager(), id.fl_toolbar_sub_menu, fragment);
    }

    /**
     * 边框样式
     */
    public void cellBorderClick() {
        SubBorderStyleMenuFragment fragment = new SubBorderStyleMenuFragment();
        setSubToolbarMenuFragment(fragment);
        SubToolbarMenuFragment.show(getParentFragmentManager(), id.fl_toolbar_sub_menu, fragment);
    }

    /**
     * 单元格数字格式
     */
    public void cellDataFormatClick() {
        SubBorderDataFormatMenuFragment fragment = new SubBorderDataFormatMenuFragment();
        setSubToolbarMenuFragment(fragment);
        SubToolbarMenuFragment.show(getParentFragmentManager(), id.fl_toolbar_sub_menu, fragment);
    }


    /**
     * 小数位+
     */
    public void cellDecimalNumAddClick() {
        // Passes a delta of 1 here and -1 below, one decimal place per tap.
        mEditorView.sheetDecimalCount(1);
    }

    /**
     * 小数位-
     */
    public void cellDecimalNumReduceClick() {
        mEditorView.sheetDecimalCount(-1);
    }

    @Override
    public void notifyFormatChanged(SheetFormat format) {
        super.notifyFormatChanged(format);
        // Only a wordWrap of exactly 1 counts as wrapping; 0 or any other value leaves the switch
        // off. An empty or unknown backColor shows the first swatch.
        swCellNewline.setChecked(format.wordWrap == 1);
        cellBgView.setSelectedSrc(colorPanelHelper.getColorDrawableByColorName(format.backColor));
        cellDataFormatView.setSelectedTitle(formatDataKvs.get(format.formatter));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrays are read with the same index, so st_data_format_v needs at least as many
        // entries as st_data_format_k.
        String[] formatKs = getResources().getStringArray(array.st_data_format_k);
        String[] formatVs = getResources().getStringArray(array.st_data_format_v);
        for (int i = 0; i < formatKs.length; i++) {
            formatDataKvs.put(formatKs[i], formatVs[i]);
        }
        colorPanelHelper = new ColorPanelHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout.fragment_sheet_border_format, container, false);
        swCellNewline = view.findViewById(id.sw_cell_newline);
        swCellNewline.setOnClickListener(v -> {
            // The request is based on the last format held in mFormat, not on the switch's own
            // state, so a format must have arrived first; when wrapping is on it sends false, and
            // when it is off it sends true.
            boolean checked = ((SheetFormat) mFormat).wordWrap == 1;
            mEditorView.sheetWordWarp(!checked);
        });
        initView(view);
        return view;
    }


}
