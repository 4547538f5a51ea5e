/* Stand-in for the network side of Android's media player under Robolectric: a stream handed out by the ICS stand-in prepares when its address answers with audio, and fails (MEDIA_ERROR_IO) when it does not. */
package standin.app;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public final class RadioStreams {
    private RadioStreams() {
    }

    /** Lets the media players of this test reach the streams of the given ICS stand-in. */
    public static void install(IcsServer server) {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = null;
            for (String candidate : server.streamUrls) {
                if (DataSource.toDataSource(candidate).equals(source)) url = candidate;
            }
            if (url != null && onAir(url)) return new MediaInfo(Integer.MAX_VALUE / 2, 0);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ShadowMediaPlayer shadow : players) {
                    if (source.equals(shadow.getDataSource()) && shadow.getState() == ShadowMediaPlayer.State.PREPARING) {
                        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
            return new MediaInfo(0, -1);
        });
    }

    private static boolean onAir(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode() == 200 && String.valueOf(connection.getContentType()).startsWith("audio/")
                        && connection.getInputStream().read() >= 0;
            } finally {
                connection.disconnect();
            }
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
