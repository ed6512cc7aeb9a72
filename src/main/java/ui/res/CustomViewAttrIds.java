/*
 * Pairs each custom view with an int array of attribute ids and with index constants that give
 * each attribute's position in that array. Code that reads view attributes passes the array to
 * obtain the values, then reads each value with the matching index constant. An index is only
 * meaningful with the array of the same view: index 0, for example, means a different attribute in
 * each array. Each array lists its ids in ascending numeric order, and each group of index
 * constants counts up from 0 to the array length minus one. If an id is added, removed or moved in
 * an array, every index constant after that position in the group must be renumbered to match.
 */
package ui.res;

/**
 * Styleable attribute arrays of the custom views and the index of each attribute within its array.
 */
public final class CustomViewAttrIds {
    /**
     * Only index of the single-entry AiGenLoadingView array, so the one value read with that array
     * sits at position 0.
     */
    public static final int AiGenLoadingView_aglv_visible = 0;
    /**
     * The AppToolBar2 indexes come before the AppToolBar ones here, although the arrays appear the
     * other way round further down. The 11 indexes, 0 to 10, map to the 11 ids of AppToolBar2 in
     * order: index 0 is its first id and index 10 its last.
     */
    public static final int AppToolBar2_atb2_back_src = 0;
    public static final int AppToolBar2_atb2_exit_src = 1;
    public static final int AppToolBar2_atb2_more_src = 2;
    public static final int AppToolBar2_atb2_more_src2 = 3;
    public static final int AppToolBar2_atb2_more_str = 4;
    public static final int AppToolBar2_atb2_more_str_color = 5;
    public static final int AppToolBar2_atb2_show_back = 6;
    public static final int AppToolBar2_atb2_show_bottom = 7;
    public static final int AppToolBar2_atb2_show_exit = 8;
    public static final int AppToolBar2_atb2_title_color = 9;
    public static final int AppToolBar2_atb2_title_str = 10;
    /**
     * The 13 AppToolBar indexes run from 0 to 12 and match the 13 ids in the AppToolBar array.
     * These names mix prefixed and unprefixed forms. The position in the array, not the spelling,
     * decides which value a read returns.
     */
    public static final int AppToolBar_atbShowBack = 0;
    public static final int AppToolBar_atbShowExit = 1;
    public static final int AppToolBar_atb_back_src = 2;
    public static final int AppToolBar_atb_color = 3;
    public static final int AppToolBar_atb_exit_src = 4;
    public static final int AppToolBar_atb_more_src = 5;
    public static final int AppToolBar_atb_more_src2 = 6;
    public static final int AppToolBar_atb_more_str = 7;
    public static final int AppToolBar_atb_more_str_color = 8;
    public static final int AppToolBar_custBackground = 9;
    public static final int AppToolBar_isShowMore = 10;
    public static final int AppToolBar_isShowSplit = 11;
    public static final int AppToolBar_titleStr = 12;
    /**
     * Two-entry group: index 0 reads the first id of AutoHeightViewPager and index 1 the second.
     */
    public static final int AutoHeightViewPager_ahvp_first = 0;
    public static final int AutoHeightViewPager_ahvp_set = 1;
    /**
     * CommonDocItemView has 12 ids, so its indexes stop at 11. The first four carry a prefix and
     * the rest do not, but all of them index the same array.
     */
    public static final int CommonDocItemView_cdiv_isRequire = 0;
    public static final int CommonDocItemView_cdiv_maxH = 1;
    public static final int CommonDocItemView_cdiv_max_count = 2;
    public static final int CommonDocItemView_cdiv_minH = 3;
    public static final int CommonDocItemView_hintStr = 4;
    public static final int CommonDocItemView_isAbstract = 5;
    public static final int CommonDocItemView_isChange = 6;
    public static final int CommonDocItemView_isSingle = 7;
    public static final int CommonDocItemView_isStar = 8;
    public static final int CommonDocItemView_line = 9;
    public static final int CommonDocItemView_maxH = 10;
    public static final int CommonDocItemView_nameStr = 11;
    /**
     * Five indexes, 0 to 4, for the five ids of CommonDocSwitchItemView.
     */
    public static final int CommonDocSwitchItemView_cdsv_check = 0;
    public static final int CommonDocSwitchItemView_cdsv_name = 1;
    public static final int CommonDocSwitchItemView_cdsv_pic_tip = 2;
    public static final int CommonDocSwitchItemView_cdsv_star = 3;
    public static final int CommonDocSwitchItemView_cdsv_tip = 4;
    /**
     * The horizontal and vertical create-item views each have a separate two-entry array. The
     * indexes below are numbered the same way but apply only to their own array.
     */
    public static final int CreateExtendItemHorizontalView_ceihv_icon = 0;
    public static final int CreateExtendItemHorizontalView_ceihv_title = 1;
    public static final int CreateExtendItemVerticalView_ceivv_icon = 0;
    public static final int CreateExtendItemVerticalView_ceivv_title = 1;
    /**
     * Three positions, 0 to 2, for the three ids of CreateMasterItemView.
     */
    public static final int CreateMasterItemView_cmiv_icon = 0;
    public static final int CreateMasterItemView_cmiv_tip = 1;
    public static final int CreateMasterItemView_cmiv_title = 2;
    /**
     * Index 0 and 1 select the two ids of CreateNewItemView in array order.
     */
    public static final int CreateNewItemView_cniv_img_src = 0;
    public static final int CreateNewItemView_cniv_str_text = 1;
    /**
     * The 10 CustRadioTextView indexes, 0 to 9, match the 10 ids in its array. Reading with index
     * 9 on a shorter array would fall outside the obtained values.
     */
    public static final int CustRadioTextView_crtv_background = 0;
    public static final int CustRadioTextView_crtv_drawable_bottom = 1;
    public static final int CustRadioTextView_crtv_drawable_left = 2;
    public static final int CustRadioTextView_crtv_drawable_padding = 3;
    public static final int CustRadioTextView_crtv_drawable_right = 4;
    public static final int CustRadioTextView_crtv_drawable_top = 5;
    public static final int CustRadioTextView_crtv_name = 6;
    public static final int CustRadioTextView_crtv_name_color = 7;
    public static final int CustRadioTextView_crtv_text_bold = 8;
    public static final int CustRadioTextView_crtv_text_size = 9;
    /**
     * Both spacing indexes belong to the two-entry CustomFlowLayout array.
     */
    public static final int CustomFlowLayout_cfl_horizontalSpacing = 0;
    public static final int CustomFlowLayout_cfl_verticalSpacing = 1;
    /**
     * Eight indexes, 0 to 7, for CustomRoundViewGroup. Its attribute names largely repeat those of
     * CustomShadowViewGroup, but the two views use different arrays, so the indexes are not
     * interchangeable.
     */
    public static final int CustomRoundViewGroup_crvg_backgroundColor = 0;
    public static final int CustomRoundViewGroup_crvg_borderColor = 1;
    public static final int CustomRoundViewGroup_crvg_borderWidth = 2;
    public static final int CustomRoundViewGroup_crvg_cornerRadius = 3;
    public static final int CustomRoundViewGroup_crvg_gradientAngle = 4;
    public static final int CustomRoundViewGroup_crvg_gradientEndColor = 5;
    public static final int CustomRoundViewGroup_crvg_gradientStartColor = 6;
    public static final int CustomRoundViewGroup_crvg_roundedCorners = 7;
    /**
     * CustomShadowViewGroup is the second-largest group at 20 indexes, 0 to 19. Its array holds 20
     * consecutive ids, so index n reads the id that is n steps after the first one.
     */
    public static final int CustomShadowViewGroup_csvg_backgroundColor = 0;
    public static final int CustomShadowViewGroup_csvg_borderColor = 1;
    public static final int CustomShadowViewGroup_csvg_borderWidth = 2;
    public static final int CustomShadowViewGroup_csvg_cornerRadius = 3;
    public static final int CustomShadowViewGroup_csvg_gradientAngle = 4;
    public static final int CustomShadowViewGroup_csvg_gradientEndColor = 5;
    public static final int CustomShadowViewGroup_csvg_gradientStartColor = 6;
    public static final int CustomShadowViewGroup_csvg_shadowBottomWidth = 7;
    public static final int CustomShadowViewGroup_csvg_shadowDx = 8;
    public static final int CustomShadowViewGroup_csvg_shadowDy = 9;
    public static final int CustomShadowViewGroup_csvg_shadowEndColor = 10;
    public static final int CustomShadowViewGroup_csvg_shadowLeftWidth = 11;
    public static final int CustomShadowViewGroup_csvg_shadowRightWidth = 12;
    public static final int CustomShadowViewGroup_csvg_shadowStartColor = 13;
    public static final int CustomShadowViewGroup_csvg_shadowTopWidth = 14;
    public static final int CustomShadowViewGroup_csvg_shadowWidth = 15;
    public static final int CustomShadowViewGroup_csvg_showBottom = 16;
    public static final int CustomShadowViewGroup_csvg_showLeft = 17;
    public static final int CustomShadowViewGroup_csvg_showRight = 18;
    public static final int CustomShadowViewGroup_csvg_showTop = 19;
    /**
     * Eight indexes, 0 to 7, for the eight ids of CustomSwitchBar.
     */
    public static final int CustomSwitchBar_csb_checkThumbColor = 0;
    public static final int CustomSwitchBar_csb_checked = 1;
    public static final int CustomSwitchBar_csb_checkedTrackColor = 2;
    public static final int CustomSwitchBar_csb_thumbColor = 3;
    public static final int CustomSwitchBar_csb_thumbPadding = 4;
    public static final int CustomSwitchBar_csb_thumbRadius = 5;
    public static final int CustomSwitchBar_csb_trackColor = 6;
    public static final int CustomSwitchBar_csb_trackWidth = 7;
    /**
     * Seven indexes, 0 to 6, match the seven ids of CustomWeightTextView.
     */
    public static final int CustomWeightTextView_cwtv_disable_text_color = 0;
    public static final int CustomWeightTextView_cwtv_selected_text_color = 1;
    public static final int CustomWeightTextView_cwtv_text = 2;
    public static final int CustomWeightTextView_cwtv_text_color = 3;
    public static final int CustomWeightTextView_cwtv_text_maxcount = 4;
    public static final int CustomWeightTextView_cwtv_text_size = 5;
    public static final int CustomWeightTextView_cwtv_text_weight = 6;
    /**
     * Three positions in the DeepCreate2ItemView array.
     */
    public static final int DeepCreate2ItemView_dc2iv_img_src = 0;
    public static final int DeepCreate2ItemView_dc2iv_text = 1;
    public static final int DeepCreate2ItemView_dc2iv_tip = 2;
    /**
     * DownSelectorView has a single id, so its only index is 0.
     */
    public static final int DownSelectorView_dsv_tip = 0;
    /**
     * Three indexes for EditViewContentAndImportView2, which sit at positions 0 to 2 of its array.
     */
    public static final int EditViewContentAndImportView2_evciv_show_type = 0;
    public static final int EditViewContentAndImportView2_evciv_tip = 1;
    public static final int EditViewContentAndImportView2_evciv_title = 2;
    /**
     * Seven indexes, 0 to 6, for EditViewTitleAndCountView. The matching array's ids come just
     * before those of EditViewContentAndImportView2 in numeric order, although these constants
     * follow it here.
     */
    public static final int EditViewTitleAndCountView_etcv_bold = 0;
    public static final int EditViewTitleAndCountView_etcv_max_count = 1;
    public static final int EditViewTitleAndCountView_etcv_max_lines = 2;
    public static final int EditViewTitleAndCountView_etcv_min_lines = 3;
    public static final int EditViewTitleAndCountView_etcv_placeholder = 4;
    public static final int EditViewTitleAndCountView_etcv_star = 5;
    public static final int EditViewTitleAndCountView_etcv_title = 6;
    /**
     * EmptyView has five indexes, 0 to 4. The last two lack the prefix but still index positions 3
     * and 4 of the EmptyView array.
     */
    public static final int EmptyView_ev_prompt_color = 0;
    public static final int EmptyView_ev_prompt_size = 1;
    public static final int EmptyView_ev_prompt_top = 2;
    public static final int EmptyView_iconSrc = 3;
    public static final int EmptyView_prompt = 4;
    /**
     * Two positions in the HomeCreateView array.
     */
    public static final int HomeCreateView_img_src = 0;
    public static final int HomeCreateView_str_text = 1;
    /**
     * Index 0 and 1 read the two ids of InterceptViewGroup.
     */
    public static final int InterceptViewGroup_ivg_click_intercept = 0;
    public static final int InterceptViewGroup_ivg_should_intercept = 1;
    /**
     * Five indexes, 0 to 4, for ItemMineTextView, matching its five-entry array.
     */
    public static final int ItemMineTextView_imv_split = 0;
    public static final int ItemMineTextView_imvtitleStr = 1;
    public static final int ItemMineTextView_left = 2;
    public static final int ItemMineTextView_leftBo = 3;
    public static final int ItemMineTextView_rightBo = 4;
    /**
     * Three positions in ItemMineUnregisterTextView.
     */
    public static final int ItemMineUnregisterTextView_imuvEdit = 0;
    public static final int ItemMineUnregisterTextView_imuvKey = 1;
    public static final int ItemMineUnregisterTextView_imuvValue = 2;
    /**
     * Four indexes, 0 to 3, for ItemPayTextView.
     */
    public static final int ItemPayTextView_iptv_check = 0;
    public static final int ItemPayTextView_iptv_left = 1;
    public static final int ItemPayTextView_iptv_split = 2;
    public static final int ItemPayTextView_iptv_titleStr = 3;
    /**
     * Two positions in the ItemSparkSignView array.
     */
    public static final int ItemSparkSignView_issv_img_size = 0;
    public static final int ItemSparkSignView_issv_last = 1;
    /**
     * Three indexes for LinearCreateNewView.
     */
    public static final int LinearCreateNewView_lcnv_imgs = 0;
    public static final int LinearCreateNewView_lcnv_orientation = 1;
    public static final int LinearCreateNewView_lcnv_strs = 2;
    /**
     * Seven indexes, 0 to 6, for LinearTextView, matching seven consecutive ids.
     */
    public static final int LinearTextView_ltv_bg_radius = 0;
    public static final int LinearTextView_ltv_hot = 1;
    public static final int LinearTextView_ltv_selected = 2;
    public static final int LinearTextView_ltv_selectedStr = 3;
    public static final int LinearTextView_ltv_splitH = 4;
    public static final int LinearTextView_ltv_splitW = 5;
    public static final int LinearTextView_ltv_strs = 6;
    /**
     * LoadingView has one id, read at index 0.
     */
    public static final int LoadingView_loading_renderer = 0;
    /**
     * Five indexes, 0 to 4, for LoginEditTextView. The last, unprefixed entry is position 4, whose
     * id sits well apart from the first four in the array.
     */
    public static final int LoginEditTextView_levBackBg = 0;
    public static final int LoginEditTextView_levHint = 1;
    public static final int LoginEditTextView_levMaxLen = 2;
    public static final int LoginEditTextView_levText = 3;
    public static final int LoginEditTextView_type = 4;
    /**
     * Single-entry array, so index 0 is the only valid position.
     */
    public static final int MaterialTextViewLinearView_mtvl_margin_right = 0;
    /**
     * Four indexes, 0 to 3, for MineDetailTextView.
     */
    public static final int MineDetailTextView_isPhoto = 0;
    public static final int MineDetailTextView_keyStr = 1;
    public static final int MineDetailTextView_mdvRight = 2;
    public static final int MineDetailTextView_mdvSwitch = 3;
    /**
     * Two positions each for MineDocInfoView and for NetDeepBtnView below. Each pair indexes only
     * its own array.
     */
    public static final int MineDocInfoView_mdiv_icon = 0;
    public static final int MineDocInfoView_mdiv_title = 1;
    public static final int NetDeepBtnView_ndbv_tip = 0;
    public static final int NetDeepBtnView_ndbv_title = 1;
    /**
     * Four indexes, 0 to 3, for NoteEditorToolBarView.
     */
    public static final int NoteEditorToolBarView_netb_child_icons = 0;
    public static final int NoteEditorToolBarView_netb_child_min_width = 1;
    public static final int NoteEditorToolBarView_netb_left_icon = 2;
    public static final int NoteEditorToolBarView_netb_right_icon = 3;
    /**
     * RadiusImage has one id at index 0.
     */
    public static final int RadiusImage_riv_corner = 0;
    /**
     * Six indexes, 0 to 5, for RingLoadingView, matching six consecutive ids.
     */
    public static final int RingLoadingView_rlv_auto_start = 0;
    public static final int RingLoadingView_rlv_end_color = 1;
    public static final int RingLoadingView_rlv_path_length = 2;
    public static final int RingLoadingView_rlv_radius = 3;
    public static final int RingLoadingView_rlv_ring_width = 4;
    public static final int RingLoadingView_rlv_start_color = 5;
    /**
     * Two positions in the ScrollSingleTextView array.
     */
    public static final int ScrollSingleTextView_sstv_color = 0;
    public static final int ScrollSingleTextView_sstv_size = 1;
    /**
     * ShadowLayout is the largest group at 34 indexes, 0 to 33. Index 0 maps to an id outside the
     * consecutive run that fills positions 1 to 33. So from index 1 on, index n reads the id (n -
     * 1) steps after the second entry.
     */
    public static final int ShadowLayout_clickable = 0;
    public static final int ShadowLayout_hl_angle = 1;
    public static final int ShadowLayout_hl_bindTextView = 2;
    public static final int ShadowLayout_hl_centerColor = 3;
    public static final int ShadowLayout_hl_cornerRadius = 4;
    public static final int ShadowLayout_hl_cornerRadius_leftBottom = 5;
    public static final int ShadowLayout_hl_cornerRadius_leftTop = 6;
    public static final int ShadowLayout_hl_cornerRadius_rightBottom = 7;
    public static final int ShadowLayout_hl_cornerRadius_rightTop = 8;
    public static final int ShadowLayout_hl_endColor = 9;
    public static final int ShadowLayout_hl_layoutBackground = 10;
    public static final int ShadowLayout_hl_layoutBackground_clickFalse = 11;
    public static final int ShadowLayout_hl_layoutBackground_true = 12;
    public static final int ShadowLayout_hl_shadowColor = 13;
    public static final int ShadowLayout_hl_shadowHidden = 14;
    public static final int ShadowLayout_hl_shadowHiddenBottom = 15;
    public static final int ShadowLayout_hl_shadowHiddenLeft = 16;
    public static final int ShadowLayout_hl_shadowHiddenRight = 17;
    public static final int ShadowLayout_hl_shadowHiddenTop = 18;
    public static final int ShadowLayout_hl_shadowLimit = 19;
    public static final int ShadowLayout_hl_shadowOffsetX = 20;
    public static final int ShadowLayout_hl_shadowOffsetY = 21;
    public static final int ShadowLayout_hl_shadowSymmetry = 22;
    public static final int ShadowLayout_hl_shapeMode = 23;
    public static final int ShadowLayout_hl_startColor = 24;
    public static final int ShadowLayout_hl_strokeColor = 25;
    public static final int ShadowLayout_hl_strokeColor_true = 26;
    public static final int ShadowLayout_hl_strokeWith = 27;
    public static final int ShadowLayout_hl_stroke_dashGap = 28;
    public static final int ShadowLayout_hl_stroke_dashWidth = 29;
    public static final int ShadowLayout_hl_text = 30;
    public static final int ShadowLayout_hl_textColor = 31;
    public static final int ShadowLayout_hl_textColor_true = 32;
    public static final int ShadowLayout_hl_text_true = 33;
    /**
     * Six indexes, 0 to 5, for SubsamplingScaleImageView. The ids are spread apart in the array,
     * so the index is the only dependable way to reach a given one.
     */
    public static final int SubsamplingScaleImageView_assetName = 0;
    public static final int SubsamplingScaleImageView_panEnabled = 1;
    public static final int SubsamplingScaleImageView_quickScaleEnabled = 2;
    public static final int SubsamplingScaleImageView_src = 3;
    public static final int SubsamplingScaleImageView_tileBackgroundColor = 4;
    public static final int SubsamplingScaleImageView_zoomEnabled = 5;
    /**
     * Four positions in TabSelectButton.
     */
    public static final int TabSelectButton_icon = 0;
    public static final int TabSelectButton_isSelect = 1;
    public static final int TabSelectButton_select_icon = 2;
    public static final int TabSelectButton_text = 3;
    /**
     * Four indexes, 0 to 3, for TextImageView, matching four consecutive ids.
     */
    public static final int TextImageView_tiv_img_left = 0;
    public static final int TextImageView_tiv_img_right = 1;
    public static final int TextImageView_tiv_txt_left = 2;
    public static final int TextImageView_tiv_txt_right = 3;
    /**
     * Six indexes, 0 to 5, for WaveView.
     */
    public static final int WaveView_baselineColor = 0;
    public static final int WaveView_invalidateTime = 1;
    public static final int WaveView_maxValue = 2;
    public static final int WaveView_space = 3;
    public static final int WaveView_waveColor = 4;
    public static final int WaveView_waveStokeWidth = 5;
    /**
     * The lower-case group uses the same scheme: index 0 and 1 select the two ids of
     * more_item_view.
     */
    public static final int more_item_view_icon_res = 0;
    public static final int more_item_view_title = 1;
    /**
     * Each array below is the one passed when reading a view's attributes. The values read back
     * sit at the positions given by that view's index constants.
     */
    public static final int[] AiGenLoadingView = {2130968616};
    /**
     * Thirteen ids. The first nine are consecutive, covering index 0 to 8, and the last four are
     * spread out, covering index 9 to 12.
     */
    public static final int[] AppToolBar = {2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654,
            2130968655, 2130968656, 2130968657, 2130968969, 2130969220, 2130969221, 2130969807};
    /**
     * Eleven consecutive ids, one for each AppToolBar2 index from 0 to 10.
     */
    public static final int[] AppToolBar2 = {2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643,
            2130968644, 2130968645, 2130968646, 2130968647, 2130968648};
    public static final int[] AutoHeightViewPager = {2130968617, 2130968618};
    /**
     * Twelve ids, one for each CommonDocItemView index. Positions 0 to 3 are consecutive and
     * positions 4 to 11 are spread out.
     */
    public static final int[] CommonDocItemView = {2130968753, 2130968754, 2130968755, 2130968756, 2130969142,
            2130969214, 2130969215, 2130969222, 2130969223, 2130969348, 2130969400, 2130969484};
    public static final int[] CommonDocSwitchItemView = {2130968757, 2130968758, 2130968759, 2130968760, 2130968761};
    public static final int[] CreateExtendItemHorizontalView = {2130968762, 2130968763};
    public static final int[] CreateExtendItemVerticalView = {2130968764, 2130968765};
    public static final int[] CreateMasterItemView = {2130968815, 2130968816, 2130968817};
    public static final int[] CreateNewItemView = {2130968818, 2130968819};
    public static final int[] CustRadioTextView = {2130968921, 2130968922, 2130968923, 2130968924, 2130968925,
            2130968926, 2130968927, 2130968928, 2130968929, 2130968930};
    public static final int[] CustomFlowLayout = {2130968766, 2130968767};
    /**
     * Eight ids for CustomRoundViewGroup, covering index 0 to 7.
     */
    public static final int[] CustomRoundViewGroup = {2130968931, 2130968932, 2130968933, 2130968934, 2130968935,
            2130968936, 2130968937, 2130968938};
    /**
     * Twenty consecutive ids, one for each CustomShadowViewGroup index from 0 to 19.
     */
    public static final int[] CustomShadowViewGroup = {2130968947, 2130968948, 2130968949, 2130968950, 2130968951,
            2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960,
            2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966};
    /**
     * Eight ids for CustomSwitchBar, covering index 0 to 7.
     */
    public static final int[] CustomSwitchBar = {2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944,
            2130968945, 2130968946};
    public static final int[] CustomWeightTextView = {2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
            2130968985, 2130968986};
    public static final int[] DeepCreate2ItemView = {2130968991, 2130968992, 2130968993};
    public static final int[] DownSelectorView = {2130969026};
    public static final int[] EditViewContentAndImportView2 = {2130969061, 2130969062, 2130969063};
    public static final int[] EditViewTitleAndCountView = {2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
            2130969056, 2130969057};
    public static final int[] EmptyView = {2130969058, 2130969059, 2130969060, 2130969187, 2130969551};
    public static final int[] HomeCreateView = {2130969200, 2130969687};
    public static final int[] InterceptViewGroup = {2130969251, 2130969252};
    public static final int[] ItemMineTextView = {2130969204, 2130969205, 2130969339, 2130969340, 2130969577};
    public static final int[] ItemMineUnregisterTextView = {2130969201, 2130969202, 2130969203};
    public static final int[] ItemPayTextView = {2130969210, 2130969211, 2130969212, 2130969213};
    public static final int[] ItemSparkSignView = {2130969225, 2130969226};
    public static final int[] LinearCreateNewView = {2130969336, 2130969337, 2130969338};
    public static final int[] LinearTextView = {2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
            2130969375};
    public static final int[] LoadingView = {2130969366};
    public static final int[] LoginEditTextView = {2130969341, 2130969342, 2130969343, 2130969344, 2130969843};
    public static final int[] MaterialTextViewLinearView = {2130969482};
    public static final int[] MineDetailTextView = {2130969218, 2130969255, 2130969438, 2130969439};
    public static final int[] MineDocInfoView = {2130969436, 2130969437};
    public static final int[] NetDeepBtnView = {2130969489, 2130969490};
    public static final int[] NoteEditorToolBarView = {2130969493, 2130969494, 2130969495, 2130969496};
    public static final int[] RadiusImage = {2130969579};
    public static final int[] RingLoadingView = {2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585};
    public static final int[] ScrollSingleTextView = {2130969669, 2130969670};
    /**
     * Thirty-four ids, one for each ShadowLayout index. If an entry is added here, the constants
     * from that position on must shift up by one.
     */
    public static final int[] ShadowLayout = {2130968806, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
            2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
            2130969177};
    /**
     * Six ids for SubsamplingScaleImageView, in the same ascending order that indexes 0 to 5
     * follow.
     */
    public static final int[] SubsamplingScaleImageView = {2130968637, 2130969515, 2130969558, 2130969667, 2130969795,
            2130969884};
    public static final int[] TabSelectButton = {2130969182, 2130969219, 2130969603, 2130969735};
    public static final int[] TextImageView = {2130969811, 2130969812, 2130969813, 2130969814};
    /**
     * Six ids for WaveView, covering index 0 to 5.
     */
    public static final int[] WaveView = {2130968688, 2130969209, 2130969404, 2130969656, 2130969863, 2130969869};
    /**
     * Two ids for more_item_view, read with index 0 and 1.
     */
    public static final int[] more_item_view = {2130969191, 2130969799};
}
