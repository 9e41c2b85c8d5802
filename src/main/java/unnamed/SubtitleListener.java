package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.util.Base64;
import android.util.Log;

import com.smartphoneremote.ioioscript.VideoViewIF;

public final class SubtitleListener implements MediaPlayer.OnTimedTextListener
{
    private VideoViewIF videoView;

    public SubtitleListener(VideoViewIF videoView)
    {
        this.videoView = videoView;
    }

    public final void onTimedText(MediaPlayer mp, TimedText text)
    {
        // Null timed-text events are ignored.
        if (text != null)
        {
            if (DebugFlags.enabled)
            {
                Log.d(VideoViewIF.getLogTag(), "subtitle: " + text.getText());
            }

            // Base64 plus atob lets subtitle quotes and line breaks pass intact into the script
            // call. Nothing is sent unless a callback is set. A null text clears the subtitle, so it
            // is sent as an empty string.
            String dataBase64 = Base64.encodeToString((text.getText() != null ? text.getText() : "").getBytes(), Base64.NO_WRAP);
            if (VideoViewIF.getCallback(this.videoView) != null)
            {
                VideoViewIF.getEventHandler(videoView).OnEvent(videoView.id, VideoViewIF.getCallback(this.videoView), "atob(\\\"" + dataBase64 + "\\\")");
            }
        }
    }
}
