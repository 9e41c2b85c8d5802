/*
 * Wraps the platform video view so that, when its media player is prepared, a SubtitleListener
 * built from this view is attached and any SubRip file set beforehand is added and selected. The
 * static getters hand the tag, callback name and event host to code outside the class without
 * making the fields public. The file is read only in onPrepared, so setSubtitleFile has to come
 * before preparation to take effect.
 */
package com.smartphoneremote.ioioscript;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import java.io.IOException;

import unnamed.SubtitleListener;

/**
 * The script's video view. Once its player is prepared, timed texts go to the subtitle callback
 * through SubtitleListener.
 */
public class VideoViewIF extends VideoView implements MediaPlayer.OnPreparedListener
{
    private static String logTag = "Nxt";
    public String id;
    private IEvent eventHandler;
    private String subtitleCallback;
    private String subtitleFile;

    public VideoViewIF(Context context, IEvent eventHandler)
    {
        super(context);
        this.eventHandler = eventHandler;
        setOnPreparedListener(this);
    }

    public static String getLogTag()
    {
        return logTag;
    }

    public static String getCallback(VideoViewIF view)
    {
        return view.subtitleCallback;
    }

    public static IEvent getEventHandler(VideoViewIF view)
    {
        return view.eventHandler;
    }

    public final void SetId(String id)
    {
        this.id = id;
    }

    public final void setSubtitleCallback(String callback)
    {
        this.subtitleCallback = callback;
    }

    /**
     * A SubRip file, added as a timed-text source when the player is prepared.
     */
    public final void setSubtitleFile(String path)
    {
        this.subtitleFile = path;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Attached before the file check, so every prepared player gets the listener whether or
        // not a file was set.
        mp.setOnTimedTextListener(new SubtitleListener(this));
        if (this.subtitleFile == null)
        {
            return;
        }

        try
        {
            mp.addTimedTextSource(this.subtitleFile, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
            // Walks backwards to select the last timed-text track in the list; timed text reaches
            // the listener only from a selected track.
            for (int i = tracks.length - 1; i >= 0; i--)
            {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                {
                    mp.selectTrack(i);
                    break;
                }
            }
        }
        catch (IOException e)
        {
            // An unreadable file only loses the subtitles; the video still plays.
            Log.e(logTag, "Failed to add subtitles.", e);
        }
    }
}
