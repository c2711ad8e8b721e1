/*
 * Stand-in for the ijk media player interface (the player library is not served): only the members
 * the app calls. No player is built behind it.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void release();

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
