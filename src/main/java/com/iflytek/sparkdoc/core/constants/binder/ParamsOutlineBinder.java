/*
 * Holds outline-generation inputs in one holder-built singleton. Here the outline is an
 * ExtraParams and the structured outline is a Gson JsonElement. Neither has a setter: they change
 * only through the five-argument bindParams or through clearParams. Getters return the stored
 * references and return null until the field is bound.
 */
package com.iflytek.sparkdoc.core.constants.binder;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class ParamsOutlineBinder {
    private String[] paramRequires;
    private String[] paramsExtras;
    private ExtraParams extraParams;
    private ExtraParams outline;

    private JsonElement structOutline;
    private ParamsOutlineBinder() {
    }
    /**
     * Sets just the three parameter fields and leaves any outline and structOutline from an
     * earlier five-argument bind untouched.
     */
    public void bindParams(String[] paramRequires, String[] paramsExtras, ExtraParams extraParams) {
        this.paramRequires = paramRequires;
        this.paramsExtras = paramsExtras;
        this.extraParams = extraParams;
    }
    /**
     * Replaces all five fields at once. Passing null for outline or structOutline clears that
     * field.
     */
    public void bindParams(String[] paramRequires, String[] paramsExtras, ExtraParams extraParams, ExtraParams outline, JsonElement structOutline) {
        this.outline = outline;
        this.structOutline = structOutline;
        this.paramRequires = paramRequires;
        this.paramsExtras = paramsExtras;
        this.extraParams = extraParams;
    }
    /**
     * The marker is never read. The holder passes null here so the private constructor runs.
     */
    public ParamsOutlineBinder(ParamsOutlineBinderMarker marker) {
        this();
    }
    public static ParamsOutlineBinder getInstance() {
        return ParamsBinderHolder1.getInstance();
    }
    /**
     * Nulls all five fields, which is the only way besides the five-argument bind to drop a stored
     * outline.
     */
    public void clearParams() {
        paramsExtras = null;
        paramRequires = null;
        extraParams = null;
        outline = null;
        structOutline = null;
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }

    public ExtraParams getOutline() {
        return outline;
    }

    public String[] getParamRequires() {
        return paramRequires;
    }

    public String[] getParamsExtras() {
        return paramsExtras;
    }

    public JsonElement getStructOutline() {
        return structOutline;
    }

    public static class ParamsBinderHolder1 {
        static private final ParamsOutlineBinder instance = new ParamsOutlineBinder(null);

        private ParamsBinderHolder1() {
        }
        public static ParamsOutlineBinder getInstance() {
            return instance;
        }
    }
}
