/*
 * Delivers an extra-field AI result to its field. requestAiExtra builds it with the target id and
 * view, and it is invoked through LiveData observation. It uses the fragment's static helpers to
 * look up the field label and reset selectedElementId.
 */
package app.createdoc.report;

import android.util.Pair;

import app.util.StringUtils;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Handles the AI result for one extra field. It writes the content into the view, calls
 * setAiChangeEnabled(true) on that view and clears the pending selection.
 */
public final class ExtraParamsCallback extends Lambda implements Function1 {
    public final CreateDocWorkMethodFragment fragment;

    public final int elementId;

    public final CommonDocEditItemView view;

    public ExtraParamsCallback(CreateDocWorkMethodFragment fragment,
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

    public final void onResult(String extraParams) {
        // Blank results are normalised to an empty string before being written.
        if (StringUtils.isBlank(extraParams)) {
            extraParams = "";
        }

        CreateDocWorkMethodFragment.logEvent(this.fragment, "genExtraParamswork_methodNew",
                extraParams);

        String elementName = "";

        // The display label (first) drives replaceKeyword; an unmapped id leaves it empty.
        Pair elementInfo = CreateDocWorkMethodFragment.extraElementInfoOf(this.fragment, this.elementId);
        if (elementInfo != null) {
            elementName = (String) elementInfo.first;
        }

        this.view.setAiExtraContent(this.fragment.replaceKeyword(extraParams, elementName));
        this.fragment.setAiChangeEnabled(true, this.view);
        CreateDocWorkMethodFragment.setSelectedId(this.fragment, -1);
    }
}
