/*
 * Maps formatting enums to handler.format scripts. Each setter picks a format name and value, or
 * false to clear the format, builds the script with getJS and sends it with the one-argument exec.
 * Because the arguments are formatted here, they skip exec's per-argument escaping, and the
 * finished string is not formatted again.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.format;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.format.base.IFlyDocsBaseFormat;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorLineHeight;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorListStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorScriptStyle;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsFormat extends IFlyDocsBaseFormat {

    public IFlyDocsFormat(JsAccessEntrace JsAccessEntrace) {
        super(JsAccessEntrace);
    }
	private static final String TAG = "IFlyDocsFormat";


	/**
	 * Levels "1" to "4" are sent quoted; for example, "2" gives handler.format('header', '2'). "p"
	 * sends false to clear the header. Any other value leaves js empty, and the empty script is
	 * still sent.
	 */
	@Override
	public void setHeaderStyle(EditorHeaderStyle headerStyle) {
		String js = "";
		String header = headerStyle.getHeadStyle();

		if (header.equals("1")
				|| header.equals("2")
				|| header.equals("3")
				|| header.equals("4")) {
			js = getJS("handler.format('%s', '%s')","header", header);
		}else if ("p".equals(header)) {
			js = getJS("handler.format('%s', %s)", "header",false);
		}
	  	exec(js);
	}

	@Override
	public void setIndentStyle(EditorIndentStyle indentStyle) {
		String js = "";
		// A null style throws here, and any value besides these two cases leaves js empty.
		switch (indentStyle){
			case EditorIndentStyleAdd:
				js = getJS("handler.format('%s', '%s')", "indent", "+1");
				break;
			case EditorIndentStyleMinus:
				js = getJS("handler.format('%s', '%s')", "indent", "-1");
				break;
			default:break;
		}

		exec(js);
	}

	@Override
	public void setLineHeightStyle(EditorLineHeight lineHeight) {
		String js = "";
		String height = lineHeight.lineHeight;

		// Only these six heights are applied. Any other value, such as "1.2", sends
		// handler.format('line-height', false).
		if (height.equals("1")
				|| height.equals("2")
				|| height.equals("3")
				|| height.equals("1.5")
				|| height.equals("1.7")
				|| height.equals("2.5")){
			js = getJS("handler.format('%s', '%s')", "line-height", height);
		}else {
			js = getJS("handler.format('%s', %s)", "line-height", false);
		}

		exec(js);
	}

	@Override
	public void setListStyle(EditorListStyle listStyle, boolean click) {
		String js = "";

		// When click is true, the list type named by the case is applied. When click is false, or
		// for any other enum value, lists are cleared.
		switch (listStyle) {
			case EditorListStyleBullet:
				js = click
						? getJS("handler.format('%s', '%s')", "list", "bullet")
						: getJS("handler.format('%s', %s)", "list", false);
				break;
			case EditorListStyleOrdered:
				js = click
						? getJS("handler.format('%s', '%s')", "list", "ordered")
						: getJS("handler.format('%s', %s)", "list", false);
				break;
			case EditorListStyleUnchecked:
				js = click
						? getJS("handler.format('%s', '%s')", "list", "unchecked")
						: getJS("handler.format('%s', %s)", "list", false);
				break;
			default:
				js = getJS("handler.format('%s', %s)", "list", false);
				break;
		}
	 	exec(js);
	}

	@Override
	public void setScriptStyle(EditorScriptStyle scriptStyle, boolean click) {
		String js = "";
		String script = scriptStyle.scriptStyle;

		// When click is false, script formatting is cleared whatever the style. When click is
		// true, the enum's scriptStyle text is sent quoted.
		js = click
					? getJS("handler.format('%s', '%s')","script", script)
					: getJS("handler.format('%s', %s)","script", false);
		exec(js);
	}

}
