/*
 * Implements CommonDocEditItemView.BlurListener and only holds a final reference to its owning
 * NotificationDocFragment; it declares no other members.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class DocEditItemBinder implements CommonDocEditItemView.BlurListener {
        public final NotificationDocFragment owner;

        public DocEditItemBinder(NotificationDocFragment owner) {
            this.owner = owner;
        }
    }
