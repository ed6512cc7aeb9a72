package app.util2;

public interface StringCallback {
    /**
     * Receives one string result.
     */
    public void onResult(String result);
}
