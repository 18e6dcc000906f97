package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factor.Sampleable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.presets.HoursMinutesFactor;
import com.vallalix.android.m_sense.util.NonFatalWarning;

import java.io.File;
import java.io.IOException;

/**
 * Hours and minutes factor that can play a sound; the sound is looked up by the factor's global
 * id.
 */
public class PmrAudioFactor extends HoursMinutesFactor implements Sampleable {

    private static final String TAG = PmrAudioFactor.class.getSimpleName();

    private MediaPlayer player;

    public PmrAudioFactor(Factor container) {
        super(container);
    }

    @Override
    public double stepSize() {
        // Values move in steps of one unit.
        return 1.0;
    }

    /**
     * Attempts to create a MediaPlayer with the sound data and return it. Returns null if the
     * sound data was unavailable or could not be prepared.
     */
    public MediaPlayer preparePlayer(Context context) {
        MediaPlayer player = null;
        // check if file exists in app resources first.
        int id = findResourceId(context);
        // A raw resource takes priority over a file of the same name in the files directory.
        if (id != 0) //found it in the app resources
            this.player = MediaPlayer.create(context, id);

        else { // file not in app resources. check the app's files directory
            File file = new File(getFilePath(context));
            // With no resource and no file, null is returned and a non-fatal warning is raised.
            if (!file.exists()) {
                new NonFatalWarning(TAG,"PMR audio file not found in resources. Server download not implemented yet");
                return player;
            }

            else {
                try {
                    this.player = createPlayer(context);
                    // A player built from a data source must be prepared before it can play.
                    this.player.prepare();
                } catch (IOException exception) {
                    MsenseApplication.getInstance().logError(exception);
                    // On a failed load null is returned, though the field may still hold the
                    // unprepared player.
                    return player;
                }
            }
        }
        player = this.player;
        return player;
    }

    private int findResourceId(Context context) {
        // Returns 0 when no raw resource with this name exists in the app package.
        return context.getResources().getIdentifier(getResourceName(), "raw", context.getPackageName());
    }

    private MediaPlayer createPlayer(Context context) throws IOException {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(context, Uri.fromFile(new File(getFilePath(context))));
        return player;
    }

    private String getFilePath(Context context) {
        // Same name as the raw resource, placed in the app's private files directory.
        return context.getFilesDir() + "/" + getResourceName();
    }

    private String getResourceName() {
        return getGlobalId();
    }

}
