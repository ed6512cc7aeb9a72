package net.meldeto;

import v9.e0_2;

public class SourceAdapter extends d5.a_2 {

    public SourceAdapter(e0_2 editorContext) {
        super(editorContext);
    }
}
