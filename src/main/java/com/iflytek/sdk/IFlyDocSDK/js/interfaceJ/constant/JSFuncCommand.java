/*
 * Holds JavaScript source snippets as string constants. They drive a rich-text editor through a
 * handler object, a spreadsheet or office editor through an editor object, and collaboration
 * through a collaboration object. Many are templates with %s slots in java.util.Formatter syntax.
 * A quoted '%s' turns its argument into a JavaScript string literal, while a bare %s pastes the
 * argument in as raw code, such as a number, boolean or object literal. A few entries are bare
 * member paths or unclosed prefixes rather than complete calls, and the rest are word tokens and
 * integer codes for filling slots.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.constant;

/**
 * Every field is implicitly public, static and final, so each is a compile-time constant that
 * other classes read by name; the interface holds no state.
 */
public interface JSFuncCommand {

    /**
     * The five raw slots take toolbar, previewMode, mention, watermark and tts as JavaScript
     * values, and the second argument object is fixed. Formatting with "true", "false", "true",
     * "null", "false" yields handler.initEditor({'toolbar':true, 'previewMode':false,
     * 'mention':true, 'watermark':null, 'tts':false},{'fastBo': true}).
     */
    String FUNC_INIT_EDITOR = "handler.initEditor({'toolbar':%s, 'previewMode':%s, 'mention':%s, 'watermark':%s, 'tts':%s},{'fastBo': true})";
    /**
     * Differs from the template above only in the watermark slot, which is wrapped as
     * {'content':'%s'}, so the caller passes plain text and the template builds the object around
     * it.
     */
    String FUNC_INIT_EDITOR_ = "handler.initEditor({'toolbar':%s, 'previewMode':%s, 'mention':%s, 'watermark':{'content':'%s'}, 'tts':%s},{'fastBo': true})";
    /**
     * The index slot is raw and the text slot is quoted, with the source fixed to 'user';
     * String.format(FUNC_INSERT_TEXT_INDEX, 3, "hi") gives
     * handler.editor.insertText(3,'hi','user').
     */
    String FUNC_INSERT_TEXT_INDEX = "handler.editor.insertText(%s,'%s','user')";
    String FUNC_INIT_EDITOR_VIEW = "handler.initTextView('%s')";
    String FUNC_COLLABORATIOB_CLOSEWEBSOCKETSANDGETDATA = "handler.getDataAndCloseWebSocket()";
    String FUNC_GET_CONTENTS = "handler.getContents()";
    String FUNC_GET_PRE_CONTENT="handler.getPreContent()";
    String FUNC_GET_CONTENTS_OPS="handler.getContentsOps()";
    String FUNC_GET_CONTENT_LENGTH="handler.getLength()";
    String FUNC_GET_TITLE="handler.getTitle()";
    String FUNC_GET_CATALOGUE ="handler.getCatalogue()";
    String FUNC_GET_ANNOTATIONS="handler.getAnnotations()";
    String FUNC_GET_READ_TEXT = "handler.getNextAndPre()";
    /**
     * The single quoted slot means the argument reaches getSemanticHTML as a string, even when it
     * is numeric.
     */
    String FUNC_GET_HTML = "handler.getSemanticHTML('%s')";
    String FUNC_GET_BOUNDS = "handler.getBounds()";
    String FUNC_HISTORY_REDO = "handler.editor.historyRedo()";
    String FUNC_HISTORY_UNDO = "handler.editor.historyUndo()";
    String FUNC_GET_IMAGE_OBJECT_IDS = "handler.editor.getImageObjectIds()";
    /**
     * Two quoted slots: the object id first, then the source to bind to it.
     */
    String FUNC_AUDIO_SET_SRC = "handler.editor.audioObjectId2src('%s','%s')";
    /**
     * All six slots are quoted, so every argument, numeric or not, arrives in JavaScript as a
     * string.
     */
    String FUNC_INSERT_IMAGE = "handler.insertImage('%s','%s','%s','%s','%s','%s')";
    /**
     * objectId and status are quoted, while progress and the four size slots are raw and must be
     * numeric text; arguments ("a1","done",100,800,600,400,300) give
     * ...'progress':100,'oriWidth':800,'oriHeight':600,'dataWidth':400,'dataHeight':300}).
     */
    String FUNC_UPDATE_IMAGE_STATUS = "handler.editor.updateStatus({'objectId':'%s','status':'%s','progress':%s,'oriWidth':%s,'oriHeight':%s,'dataWidth':%s,'dataHeight':%s})";

    /**
     * Size is raw here and in the audio status template below, which adds a quoted status and a
     * raw progress after the same objectId, name and size fields.
     */
    String FUNC_INSERT_AUDIO = "handler.editor.insertAudio({'objectId':'%s','name':'%s','size':%s})";
    String FUNC_UPDATE_AUDIO_STATUS = "handler.editor.updateAudioStatus({'objectId':'%s','name':'%s','size':%s,'status':'%s','progress':%s})";
    String FUNC_INIT_SHEET_EDIT = "editor.initSheetEditor('%s','%s')";
    String FUNC_SHEET_SET_FILTER = "editor.setFilter()";
    String FUNC_SHEET_SET_FILTER_CONDITION = "editor.setFilterCondition('%s','%s','%s','%s',)";
    /**
     * Plain word tokens with no slots, so they can be used without formatting.
     */
    String ST_SHEET_POSITION_LEFT = "left";
    String ST_SHEET_POSITION_RIGHT = "right";
    String FUNC_ST_COPY_SHEET_ = "editor.copySheet('%s')";
    /**
     * Takes a raw first slot and a quoted second, the opposite order from most two-argument sheet
     * templates here.
     */
    String FUNC_ST_TOGGLE_SHEET = "editor.toggleSheet(%s,'%s')";
    String FUNC_ST_OFFLINE_CHANGE = "editor.offlineChange()";

    String FUNC_ST_INIT_EDIT = "editor.initEditor(%s)";
    String FUNC_ST_ADD_SHEET = "editor.addSheet('%s','%s')";
    String FUNC_ST_SHEET_COLLABORATE_EDIT = "editor.collaboration('%s','%s')";
    String FUNC_ST_ONLINE_CHANGE = "editor.onlineChange()";
    String FUNC_INSERT_DIVIDE = "handler.editor.insertDivide()";
    String FUNC_FOCUS = "handler.editor.focus()";
    String FUNC_OFFICE_INSERT_IMAGE = "editor.officeInsertImage('%s')";
    String FUNC_OFFICE_GET_MENU_STATE = "editor.getOfficeMenuState()";
    String FUNC_OFFICE_CLOSE_MENU_STATE = "editor.closeOfficeMenu()";
    String FUNC_SET_OFFICE_EDIT_DATA = "editor.setOfficeEditData('%s')";
    String FUNC_SHEET_SORT_CONDITION_CHECK = "editor.sortConditionCheck()";
    /**
     * The single raw slot inserts the condition as JavaScript source, for example an array or
     * object literal written as text.
     */
    String FUNC_SHEET_SORT_CONDITION = "editor.sortCondition(%s)";
    String  FUNC_SHEET_GET_PUBLICK_KEY="editor.getPublicKey()";
    String FUNC_SHEET_GET_VERSION="editor.getVersion()";
    /**
     * Fid and token are quoted; the last two slots are raw.
     */
    String FUNC_COLL_UPDATE_FID_TOKEN="collaboration.updateDocFidAndToken('%s','%s',%s,%s)";
    String FUNC_COLL_SET_ONLINE_STATUS="collaboration.setOnlineStatus(%s)";
    String FUNC_COLL_SET_OFFLINE_OPS="collaboration.setOfflineOps(%s)";
    String FUNC_COLL_CURSOR="handler.setHinddenCollaborateCursor(%s)";
    /**
     * Has nine slots, the first seven quoted and the last two raw; unlike most entries, the
     * template ends with a semicolon.
     */
    String FUNC_COLL_INIT="handler.collaboration('%s','%s','%s','%s','%s','%s','%s',%s,%s);";
    String FUNC_COLL_SET_FID="collaboration.setFid('%s')";
    String FUNC_SHOW_PLACEHOLDER_BLOT="handler.editor.showPlaceholderBlot('%s','%s')";
    String FUNC_GET_PLACEHOLDER_BLOTS="handler.editor.getPlaceholderBlots()";
    /**
     * Holds only a member path without call parentheses, so evaluating it yields the function
     * itself rather than calling it; the connectionWebSocket, getLatestSnapshot and reloadWorkBook
     * entries have the same form.
     */
    String FUNC_SHEET_POP_LINK_CMENU="editor.popUpLinkContextMenu";
    /**
     * Builds a range object literal from two raw slots; (4, 2) gives
     * handler.getSelectionPrevNextAndTitle({index:4,length:2}).
     */
    String FUNC_GET_SELECTION_PREV_NEXT_AND_TITLE="handler.getSelectionPrevNextAndTitle({index:%s,length:%s})";
    String FUNC_GET_SELECTION="handler.editor.getSelection()";
    String FUNC_PREVIEW_TEXT="handler.editor.getPreviewText(%s)";
    String FUNC_FORMAT_ANNOTATION="handler.formatAnnotation();";
    String FUNC_UN_FORMAT_ANNOTATION="handler.unFormatAnnotation('%s');";
    /**
     * A quoted annotation id is followed by a raw second value.
     */
    String FUNC_TOGGLE_HIGHLIGHT_ANNOTATION="handler.toggleHighlightAnnotation('%s',%s);";
    String FUNC_LOAD_ANNOTATION_MARK="handler.loadAnnotationMark('%s');";
    String FUNC_GET_TEXT_STR="handler.editor.getText()";
    /**
     * Both slots are raw.
     */
    String FUNC_SET_MENTION_INPUT="handler.setMentionInputing(%s,%s);";
    String FUNC_INSERT_MENTION="handler.insertMention('%s','%s','%s','%s');";
    String FUNC_CONNECT_WEB_SOCKET="editor.connectionWebSocket";
    String FUNC_SCROLL_INTO_VIEW="handler.editor.scrollIntoView()";
    String FUNC_GET_HTML_STR="handler.editor.getSemanticHTML()";
    String FUNC_REFRESH_TOKEN="handler.refreshToken('%s')";
    String  FUNC_ST_GET_LATEST_SNAPSHOT="editor.getLatestSnapshot";
    String FUNC_REVERT_HISTORY="collaboration.docRevert(%s)";
    String FUNC_ST_GET_NAME_FOR_ADD_SHEET="editor.getNameForAddSheet()";
    String FUNC_ST_SEARCH="editor.search('%s')";
    String FUNC_ST_SEARCH_CLEAR="editor.searchClear()";
    String FUNC_ST_SEARCH_NEXT="editor.searchNext()";
    String FUNC_ST_SEARCH_PREV="editor.searchPrev()";
    /**
     * Puts the quoted text first and the raw value second, whereas FUNC_REPLCAE on the handler
     * side takes the raw value first and the quoted text second.
     */
    String FUNC_ST_REPLACE="editor.replace('%s',%s)";
    String FUNC_ST_WORD_WARP="editor.wordWarp('%s')";
    String FUNC_ST_SET_CELL_MERGE_CENTER="editor.mergeCenter()";
    String FUNC_OFFICE_EDIT_BLUR_FOCUS="editor.officeEditBlurFocus(%s)";
    String FUNC_OFFICE_EDIT_SET_INPUT_METHOD="editor.officeEditorSetInputMethod(%s)";


    String FUNC_GET_PREV_TEXT_STR="handler.editor.getPreviewText(%s)";
    String FUNC_PREVIEW_TEXT_="handler.editor.getPreviewText()";
    String FUNC_GET_FORMAT="handler.editor.getFormat()";
    /**
     * Quotes the value, for text values; the _V variant below inserts it raw, so
     * String.format(FUNC_FORMAT_SET_V, "bold", true) gives handler.format('bold', true).
     */
    String FUNC_FORMAT_SET_S="handler.format('%s', '%s')";
    String FUNC_FORMAT_SET_V="handler.format('%s', %s)";
    String FUNC_EDITOR_ENABLE="handler.editor.enable(%s)";
    String FUNC_EDITOR_INSERT_SSE_CONTENT="handler.insertSSEContent('%s')";
    /**
     * Calls enable on the editor object directly, while FUNC_EDITOR_ENABLE goes through
     * handler.editor.
     */
    String FUNC_ST_SHEET_ISEDIT="editor.enable(%s)";
    String FUNC_SET_CODE_BLOCK = "handler.setCodeBlock()";
    String FUNC_BLUR = "handler.editor.blur()";
    String FUNC_SCROLL_TO_CATALOGUE= "handler.scrollToCatalogue('%s')";
    String FUNC_SET_TAG_LIST="handler.setTagList()";
    /**
     * Targets handler.editor with one raw argument; FUNC_SCROLL_TO_VIEW_AREA_CURRENT calls handler
     * directly with no argument.
     */
    String FUNC_SCROLL_TO_VIEW_AREA="handler.editor.scrollToViewArea(%s)";
    String FUNC_SEARCH="handler.search('%s')";
    String FUNC_SEARCH_CLEAR="handler.searchClear()";
    String FUNC_SEARCH_NEXT="handler.searchNext()";
    String FUNC_SEARCH_PREV="handler.searchPrev()";
    String FUNC_REPLCAE="handler.replace(%s,'%s')";
    String FUNC_CONTENT_FOCUS="handler.editContentFocus()";
    String FUNC_HAS_FOCUS="handler.editor.hasFocus()";
    /**
     * Word tokens for a side or an axis, holding no slots.
     */
    String ST_ROW_COL_LEFT="left";
    String ST_KEY_COL="col";
    String ST_KEY_ROW="row";
    String ST_ROW_COL_BOTTOM="bottom";
    String ST_ROW_COL_RIGHT="right";
    String ST_ROW_COL_TOP="top";

    // 对外暴露函数  方向键移动
    String FUNC_MOVE_TO_NEXT_CELL= "editor.moveToNextCell()";
    String FUNC_ST_SET_NAVIGATION_DOWN="editor.navigationDown()";

    String FUNC_SCROLL_TO_VIEW_AREA_CURRENT="handler.scrollToViewArea()";

    // 对外暴露函数 增加加载图片动画
    String FUNC_ST_ADD_IMAGE = "editor.addImageLoading()";

    String FUNC_ST_PASTE = "editor.paste()";
    String FUNC_ST_COPY = "editor.copy()";
    String FUNC_ST_CUT = "editor.cut()";
    String FUNC_ST_UNDO = "editor.undo()";
    String FUNC_ST_REDO = "editor.redo()";
    String FUNC_ST_CLEAR_STYLE = "editor.clearStyle()";
    String FUNC_SHEET_CHANGE_KEYBORD_HEIGHT = "editor.updateKeyboardHeight(%s)";
    // 对外暴露函数 删除加载图片动画
    String FUNC_ST_DELETE_IMAGE = "editor.deleteImageLoading()";

    String FUNC_ST_CLEAR_STYLE_DATA = "editor.clearStyleAndData()";
    String FUNC_ST_CAN_MERGE_TIP = "editor.canMergeTips()";


    String FUNC_OFFICE_EDIT_SCROLL_VIEW="editor.officeEditorScrollInView(%s)";


    String FUNC_CHANGE_THEME="handler.editor.setTheme('%s')";
    /**
     * Ends with an open parenthesis and has no slot. It forms a complete call only after arguments
     * and a closing parenthesis are appended. The setLoop, highlight and highlightSelectedContent
     * entries below follow the same pattern.
     */
    String FUNC_READ_SET_UP="handler.editor.tts.setup(";
    String FUNC_READ_IS_LOOP="handler.editor.tts.setLoop(";
    String FUNC_READ_HIGH_LIGHT="handler.editor.tts.highlight(";
    String FUNC_CLEAR_CONTENTS="handler.clearContent()";
    String FUNC_SET_LINK="handler.editor.insertLink('%s','%s')";
    String FUNC_REPLACE_SELECTION_CONTENT="handler.replaceSelectionContent('%s')";
    String FUNC_REPLACE_SELECTION_CONTENT_SELECTION="handler.replaceSelectionContentAndSelection('%s')";
    String FUNC_HIGH_LIGHT_SELECT_CONTENT="handler.editor.tts.highlightSelectedContent(";
    /**
     * The contents slot is raw, so a delta or JSON text goes in unquoted, followed by a quoted
     * source.
     */
    String FUNC_SETCONTENTS="handler.editor.setContents(%s,'%s')";
    String FUNC_APPEND_TEXT="handler.appendText('%s')";
    /**
     * Unlike FUNC_SETCONTENTS, the source is fixed to 'api' and only the raw contents slot
     * remains.
     */
    String FUNC_SETCONTENTS_WITHOUTPLACEHOLDER="handler.setContentsWithoutPlaceHolder(%s,'api')";
    String FUNC_SETCONTENTS_PLACEHOLDER="handler.setTextViewPlaceholder('%s')";
    String FUNC_INSERT_BLOCKQUATE="handler.setBlockQuote()";
    String FUNC_GET_OPS_HTML="handler.html2Ops('%s')";
    String FUNC_RENAME_AUDIO="handler.editor.renameAudio('%s','%s')";
    /**
     * Lookup and deletion both key on a quoted object id.
     */
    String FUNC_INDEX_BY_OBJECTID="handler.editor.getIndexByObjectId('%s')";
    String FUNC_DELETE_BY_OBJECT_ID="handler.editor.deleteByObjectId('%s')";
    String FUNC_INSERT_ATTACHMENT="handler.editor.insertAttachment({'objectId':'%s','name':'%s','size':%s})";
    String FUNC_UPDATE_ATTACHMENT_STATUS="handler.editor.updateAttachmentStatus({'objectId':'%s','name':'%s','size':%s,'status':'%s','progress':%s})";
    String FUNC_IMAGE_SET_SRC="handler.editor.imageObjectId2src('%s','%s')";
    String FUNC_INIT_SHEETS_EDIT="editor.initSheets('%s')";

    String  FUNC_ST_IMAGE_SRC="editor.objectId2src('%s','%s')";
    /**
     * Two quoted slots are followed by two raw ones.
     */
    String FUNC_ST_INSERT_IMAGE="editor.insertImage('%s','%s',%s,%s)";
    String FUNC_ST_PROGRESS_IMAGE="editor.updateImageLoading(%s)";
    String FUNC_ST_GET_SHEET_RELOAD_WORKBOOK="editor.reloadWorkBook";
    String FUNC_ST_CHANGE_SHEET="editor.changeSheet('%s')";

    String FUNC_ST_REFRESH_TOKEN="editor.refreshToken('%s')";
    String FUNC_ST_SET_TEXT="editor.setValue('%s')";
    /**
     * Has three quoted slots, each receiving a plain word; the ST_RANGE_BORDER_ tokens below
     * contain no quote or percent characters, so they are inserted unchanged.
     */
    String FUNC_ST_SET_RANGE_BORDER="editor.rangeBorder('%s','%s','%s')";
    String ST_RANGE_BORDER_ALL="all";
    String ST_RANGE_BORDER_NONE="none";
    String ST_RANGE_BORDER_INSIDE="inside";
    String ST_RANGE_BORDER_OUTSIDE="outside";
    String ST_RANGE_BORDER_TOP="top";
    String ST_RANGE_BORDER_BOTTOM="bottom";
    String ST_RANGE_BORDER_LEFT="left";
    String ST_RANGE_BORDER_RIGHT="right";
    String ST_RANGE_BORDER_INNER_HORIZONTAL="innerHorizontal";
    String ST_RANGE_BORDER_INNER_VERTICAL="innerVertical";
    String ST_RANGE_BORDER_DIAGONAL_UP="diagonalUp";
    String ST_RANGE_BORDER_DIAGONAL_DOWN="diagonalDown";
    String ST_RANGE_BORDER_STYLE_THIN="thin";
    String ST_RANGE_BORDER_STYLE_MEDIUMDDASHED="mediumDashed";
    String ST_RANGE_BORDER_STYLE_MEDIUMDASHDOT="mediumDashDot";

    /**
     * Each _D integer sits beside the style name with the same stem; the constants pair a name
     * with its number only through naming.
     */
    int ST_RANGE_BORDER_STYLE_THIN_D=1;
    int ST_RANGE_BORDER_STYLE_MEDIUMDDASHED_D=8;
    int ST_RANGE_BORDER_STYLE_MEDIUMDASHDOT_D=10;

    String ST_RANGE_BORDER_STYLE_DOUBLE="double";
    int ST_RANGE_BORDER_STYLE_DOUBLE_D=6;
    String ST_RANGE_BORDER_STYLE_THICK="thick";
    int ST_RANGE_BORDER_STYLE_THICK_D=5;

    String ST_RANGE_BORDER_STYLE_DOTTED="dotted";
    int ST_RANGE_BORDER_STYLE_DOTTED_D=4;


    String FUNC_ST_SET_ROWCOLFROZEN="editor.freezeSheet('%s')";
    /**
     * The single quoted slot takes a number format code; String.format(FUNC_ST_SET_DATA_FORMATTER,
     * ST_DATA_FORMATTER_DIGIT_POINT) yields editor.setFormatter('#,##0.00'). A percent sign inside
     * an argument, as in 0.00%, is copied literally, because Formatter scans only the template.
     */
    String FUNC_ST_SET_DATA_FORMATTER="editor.setFormatter('%s')";
    String ST_DATA_FORMATTER_NOMAL="";
    String ST_DATA_FORMATTER_TEXT="@";
    String ST_DATA_FORMATTER_DIGIT="#,##0";
    String ST_DATA_FORMATTER_DIGIT_POINT="#,##0.00";
    String ST_DATA_FORMATTER_RMB="¥#,##0";
    String ST_DATA_FORMATTER_RMB_POINT="¥#,##0.00";
    String ST_DATA_FORMATTER_PERCENT_DICIMAL_POINT="0.00%";
    String ST_DATA_FORMATTER_PERCENT="0%";
    String ST_DATA_FORMATTER_SCI_CAL="0.00E+00";
    String ST_DATA_FORMATTER_FRAC="#/#";
    /**
     * These date and time patterns use yyyy, MM, dd, HH, mm and ss fields, with slash or dash
     * separators.
     */
    String ST_DATA_FORMATTER_RMB_DATE="yyyy/MM/dd";
    String ST_DATA_FORMATTER_RMB_DATE2="yyyy-MM-dd";
    String ST_DATA_FORMATTER_RMB_DATE_TIME="yyyy/MM/dd HH:mm:ss";
    String ST_DATA_FORMATTER_RMB_TIME="HH:mm:ss";

    /**
     * The count goes into a raw slot, so it is inserted as a number.
     */
    String FUNC_ST_SET_DECIMAL_COUNT="editor.decimalCount(%s)";

    /**
     * Alignment codes fill a raw slot; String.format(FUNC_ST_STYLE_VERTICAL_ALIGN,
     * ST_VERTICAL_ALIGN_CENTER) gives editor.vAlign(1), and the horizontal codes use the same 0 to
     * 2 range.
     */
    String FUNC_ST_STYLE_VERTICAL_ALIGN="editor.vAlign(%s)";
    int ST_VERTICAL_ALIGN_TOP=0;
    int ST_VERTICAL_ALIGN_CENTER=1;
    int ST_VERTICAL_ALIGN_BOTTOM=2;
    String FUNC_ST_STYLE_HORI_ALIGN="editor.hAlign(%s)";
    int ST_HORI_ALIGN_LEFT=0;
    int ST_HORI_ALIGN_CENTER=1;
    int ST_HORI_ALIGN_RIGHT=2;
    /**
     * Weight, italic, underline and strike take raw values, while fontSize quotes its argument.
     */
    String FUNC_ST_STYLE_FONT_WEIGHT="editor.fontWeight(%s)";
    String FUNC_ST_STYLE_FONT_SIZE="editor.fontSize('%s')";
    String FUNC_ST_STYLE_FONT_ITALIC="editor.fontItalic(%s)";
    String FUNC_ST_STYLE_FONT_UNDERLINE="editor.fontUnderline(%s)";
    String FUNC_ST_STYLE_FONT_STRIKE="editor.fontStrike(%s)";
    String FUNC_ST_DELETE_SHEET="editor.deleteSheet()";
    String FUNC_ST_RENAME_SHEET="editor.renameSheet('%s')";
    String FUNC_SHEET_DISSMISS_CONTEXTMENU="editor.dissmissContextMenu()";

    /**
     * setRowColChange appears in three forms: one quoted slot here, two quoted slots in the _HD
     * form, and three quoted slots plus a raw fourth in the _ADD form.
     */
    String FUNC_ST_SET_ROW_COL_CHANGE="editor.setRowColChange('%s')";
    String FUNC_ST_SET_ROWCOLHIDEN="editor.setRowColHiden('%s')";
    String FUNC_ST_STYLE_BACK_COLOR ="editor.backColor('%s')";
    String FUNC_ST_STYLE_FORE_COLOR ="editor.foreColor('%s')";
    String FUNC_ST_SET_DELETE_SELECTIONS="editor.deleteSelections('%s')";
    String FUNC_ST_SET_CELL_UN_MERGE="editor.unMerge()";
    /**
     * The same copySheet function takes two quoted slots here, against one in FUNC_ST_COPY_SHEET_.
     */
    String FUNC_ST_COPY_SHEET="editor.copySheet('%s','%s')";
    String FUNC_ST_SET_ROW_COL_CHANGE_HD="editor.setRowColChange('%s','%s')";
    String FUNC_ST_SET_ROW_COL_CHANGE_ADD="editor.setRowColChange('%s','%s','%s',%s)";


}
