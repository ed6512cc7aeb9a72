/*
 * Receives the events of a link-picking flow: the chosen link, loading changes, errors and how it
 * closes.
 */
package app.doclink;

import com.iflytek.sdk.IFlyDocSDK.model.Link;

public interface LinkCallback {

    void onLinkSelected(Link link);

    void onCancel();

    void onConfirm();

    void setLoading(boolean isLoading);

    void onError(String errorState);
}
