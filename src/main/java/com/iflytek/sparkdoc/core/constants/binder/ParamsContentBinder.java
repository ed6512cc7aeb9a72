/*
 * Carries content-generation inputs between callers through one holder-built singleton. bindParams
 * stores the required and extra parameter arrays and the ExtraParams together, while the outline,
 * structured outline and info-index strings are set one at a time through their setters. Getters
 * hand back the stored references and return null until the field is set.
 */
package com.iflytek.sparkdoc.core.constants.binder;

import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class ParamsContentBinder {
    private String[] paramRequires;
    private String[] paramExtras;
    private ExtraParams extraParams;
    private String outline;

    private String structOutline;
    private String infoIndexStr;

    private ParamsContentBinder() {
    }

    /**
     * The marker is never read. The holder calls this with null so that the private constructor
     * runs.
     */
    public ParamsContentBinder(ParamsContentBinderMarker marker) {
        this();
    }

    public static ParamsContentBinder getInstance() {
        return ParamsBinderHolder.getInstance();
    }

    /**
     * Replaces only the three parameter fields, so an outline, structOutline or infoIndexStr set
     * earlier stays in place unless clearParams runs first.
     */
    public void bindParams(String[] paramRequires, String[] paramExtras, ExtraParams extraParams) {
        this.paramRequires = paramRequires;
        this.paramExtras = paramExtras;
        this.extraParams = extraParams;
    }

    /**
     * Nulls all six fields, returning the binder to its freshly built state.
     */
    public void clearParams() {
        structOutline = null;
        outline = null;
        paramExtras = null;
        paramRequires = null;
        extraParams = null;
        infoIndexStr = null;
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }

    public String getInfoIndexStr() {
        return infoIndexStr;
    }

    public String getOutline() {
        return outline;
    }

    public String[] getParamExtras() {
        return paramExtras;
    }

    public String[] getParamRequires() {
        return paramRequires;
    }

    public String getStructOutline() {
        return structOutline;
    }

    public void setInfoIndexStr(String infoIndexStr) {
        this.infoIndexStr = infoIndexStr;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public void setStructOutline(String structOutline) {
        this.structOutline = structOutline;
    }

    public static class ParamsBinderHolder {
        static private final ParamsContentBinder instance = new ParamsContentBinder(null);

        private ParamsBinderHolder() {
        }

        public static ParamsContentBinder getInstance() {
            return instance;
        }
    }
}
