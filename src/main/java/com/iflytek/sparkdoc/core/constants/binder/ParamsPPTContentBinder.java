/*
 * Holds PPT content-generation inputs in one holder-built singleton. bindParams sets the required
 * and extra parameter arrays and the ExtraParams, while a PPTOutlineResDto outline and an
 * info-index string are set through separate setters. Getters return the stored references, or
 * null until the field is set.
 */
package com.iflytek.sparkdoc.core.constants.binder;

import com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineResDto;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class ParamsPPTContentBinder {
    private String[] paramRequires;
    private String[] paramExtras;
    private ExtraParams extraParams;
    private PPTOutlineResDto outline;

    private String infoIndexStr;

    private ParamsPPTContentBinder() {
    }

    /**
     * The marker is never read. The holder calls this with null to reach the private constructor.
     */
    public ParamsPPTContentBinder(ParamsPPTContentBinderMarker marker) {
        this();
    }

    public static ParamsPPTContentBinder getInstance() {
        return ParamsBinderHolder.getInstance();
    }

    /**
     * Changes only the three parameter fields, so the outline DTO and infoIndexStr keep any
     * earlier values.
     */
    public void bindParams(String[] paramRequires, String[] paramExtras, ExtraParams extraParams) {
        this.paramRequires = paramRequires;
        this.paramExtras = paramExtras;
        this.extraParams = extraParams;
    }

    /**
     * Nulls all five fields, including the outline DTO.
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

    public PPTOutlineResDto getOutline() {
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

    public void setOutline(PPTOutlineResDto outline) {
        this.outline = outline;
    }

    public static class ParamsBinderHolder {
        static private final ParamsPPTContentBinder instance = new ParamsPPTContentBinder(null);

        private ParamsBinderHolder() {
        }

        public static ParamsPPTContentBinder getInstance() {
            return instance;
        }
    }
}
