/*
 * Carries inputs for intelligent content generation through one holder-built singleton. bindParams
 * stores the required and extra parameter arrays and the ExtraParams together, while the outline
 * and info-index strings are set separately. Getters return the stored references, or null until
 * the field is set.
 */
package com.iflytek.sparkdoc.core.constants.binder;

import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class ParamsIntelligentContentBinder {
    private String[] paramRequires;
    private String[] paramExtras;
    private ExtraParams extraParams;
    private String outline;

    private String infoIndexStr;

    private ParamsIntelligentContentBinder() {
    }

    /**
     * The marker is never read. The holder passes null here to reach the private constructor.
     */
    public ParamsIntelligentContentBinder(ParamsIntelligentContentBinderMarker marker) {
        this();
    }

    public static ParamsIntelligentContentBinder getInstance() {
        return ParamsBinderHolder.getInstance();
    }

    /**
     * Overwrites only the three parameter fields, so a previously set outline or infoIndexStr
     * survives a new bind.
     */
    public void bindParams(String[] paramRequires, String[] paramExtras, ExtraParams extraParams) {
        this.paramRequires = paramRequires;
        this.paramExtras = paramExtras;
        this.extraParams = extraParams;
    }

    /**
     * Nulls all five fields, so every getter returns null until the next bind or set.
     */
    public void clearParams() {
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


    public void setInfoIndexStr(String infoIndexStr) {
        this.infoIndexStr = infoIndexStr;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public static class ParamsBinderHolder {
        static private final ParamsIntelligentContentBinder instance = new ParamsIntelligentContentBinder(null);

        private ParamsBinderHolder() {
        }

        public static ParamsIntelligentContentBinder getInstance() {
            return instance;
        }
    }
}
