// Stand-in for the ijkplayer library's player interface (tv.danmaku.ijk.media.player), which no served repository has.
package tv.danmaku.ijk.media.player;

/**
 * A media player; only the completion listener is used here.
 */
public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
