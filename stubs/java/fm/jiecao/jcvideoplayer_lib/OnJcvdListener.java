// Stands in for the video player fork's OnJcvdListener (fm.jiecao.jcvideoplayer_lib): player state changes.
package fm.jiecao.jcvideoplayer_lib;

public interface OnJcvdListener {

    void onPrepared();

    void onCompletion();

    void onPause();

    void onError();

    void onReset();
}
