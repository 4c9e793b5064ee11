// Stands in for EpMedia's OnEditorListener (VideoHandle): the outcome and progress (0..1) of a video edit.
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
