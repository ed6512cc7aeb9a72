/*
 * Lets callers reach a view model's event LiveData without depending on its concrete class.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

public interface EventProvider {
    MutableLiveData<MessageActionEvent> getEventLiveData();
}
