/*
 * Checks, under Robolectric, that timed-text subtitles from the view's media player reach the
 * script callback only after a callback name is set. The test prepares a player through the view's
 * own prepared listener, then takes the timed-text listener left on the player's private field and
 * feeds it cues before and after setSubtitleCallback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.smartphoneremote.ioioscript.VideoViewIF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewIFTest
{
    @Test
    public void subtitlesReachTheCallbackOncePrepared()
    {
        ScriptHost host = new ScriptHost();
        VideoViewIF view = new VideoViewIF(RuntimeEnvironment.getApplication(), host);
        // The id is expected as the first part of each decoded entry, as in "video1:onSub:...".
        view.SetId("video1");
        MediaPlayer player = new MediaPlayer();
        // Running the view's prepared listener must attach the timed-text listener to player,
        // since the next line reads it back and uses it.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        MediaPlayer.OnTimedTextListener subtitles = ReflectionHelpers.getField(player, "mOnTimedTextListener");

        // This cue arrives while no callback name is set, and it must not show up in the final
        // list.
        subtitles.onTimedText(player, new TimedText("no callback yet", null));
        view.setSubtitleCallback("onSub");
        // A null cue is expected to be dropped and a cue with null text to give an empty entry,
        // while the quotes and newline of the middle cue come back unchanged.
        subtitles.onTimedText(player, null);
        subtitles.onTimedText(player, new TimedText("He said \"hi\"\nthen left", null));
        subtitles.onTimedText(player, new TimedText(null, null));
        assertEquals(Arrays.asList("video1:onSub:He said \"hi\"\nthen left", "video1:onSub:"), host.decoded());
    }
}
