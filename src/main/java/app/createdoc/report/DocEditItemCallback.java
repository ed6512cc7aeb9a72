/*
 * Implements CommonDocEditItemView.BlurListener and only holds a final reference to its owning
 * ResearchReportFragment; it declares no other members.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class DocEditItemCallback implements CommonDocEditItemView.BlurListener {
        public final ResearchReportFragment owner;

        public DocEditItemCallback(ResearchReportFragment owner) {
            this.owner = owner;
        }
    }
