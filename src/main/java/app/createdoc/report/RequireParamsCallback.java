/*
 * Delivers a required-field AI result. It mirrors ExtraParamsCallback but looks names up in the
 * required table and writes through setRequireContent, without re-enabling AI change or resetting
 * the selection.
 */
package app.createdoc.report;

import android.util.Pair;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RequireParamsCallback extends Lambda implements Function1 {
    public final CreateDocWorkMethodFragment fragment;

    public final int elementId;

    public final CommonDocEditItemView view;

    public RequireParamsCallback(CreateDocWorkMethodFragment fragment,
                                 int elementId,
                                 CommonDocEditItemView view) {
        super(1);
        this.fragment = fragment;
        this.elementId = elementId;
        this.view = view;
    }

    @Override
    public Object invoke(Object result) {
        onResult((String) result);
        return Unit.INSTANCE;
    }

    public final void onResult(String requireParams) {
        // Only null is replaced; unlike ExtraParamsCallback, blank text passes through unchanged.
        if (requireParams == null) {
            requireParams = "";
        }

        String elementName = "";

        // Ids outside the required table leave the label empty for replaceKeyword.
        Pair elementInfo = CreateDocWorkMethodFragment.requireElementInfoOf(this.fragment, this.elementId);
        if (elementInfo != null) {
            elementName = (String) elementInfo.first;
        }

        CreateDocWorkMethodFragment.logEvent(this.fragment, "genRequireParamsNew",
                requireParams);
        this.view.setRequireContent(this.fragment.replaceKeyword(requireParams, elementName));
    }
}
