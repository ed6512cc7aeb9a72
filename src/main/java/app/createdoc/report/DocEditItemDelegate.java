/*
 * Implements CommonDocEditItemView.BlurListener and only holds a final reference to its owning
 * CreateDocReportFragment; it declares no other members.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class DocEditItemDelegate implements CommonDocEditItemView.BlurListener {
        public final CreateDocReportFragment owner;

        public DocEditItemDelegate(CreateDocReportFragment owner) {
            this.owner = owner;
        }
    }
