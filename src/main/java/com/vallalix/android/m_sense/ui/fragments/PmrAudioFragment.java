/*
 * Shows the audio sessions of a duration factor as a list of rows and plays one session at a time.
 * Each row owns its own MediaPlayer. Starting a row requests audio focus, disables the other rows
 * and swaps the graph banner for a playing banner. The banner's progress is refreshed once a
 * second through the shared handler. Stopping or reaching the end saves a FactorQty with begin and
 * end times and the playback position, then restores the list. The fragment's currentSession field
 * is the single shared state that decides which row may play.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.complex.DurationFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.PmrAudioFactor;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class PmrAudioFragment extends FactorInputBaseFragment implements AudioManager.OnAudioFocusChangeListener {
    private static final String LOG_TAG = PmrAudioFragment.class.getSimpleName();

    private View graphBanner;
    private View pmrPlayBanner;
    private TextView pmrTitle;
    private TextView pmrCredits;
    private ImageView audioProgressButton;
    private ImageView audioProgressBar;
    private TextView audioProgressLabel;
    private TextView audioLabelStart;
    private TextView audioLabelEnd;

    private LinearLayout pmrList;
    /**
     * Fixes the order of the rows that populateSessions adds to the list.
     */
    private Comparator<ModelEntry> sessionComparator = new Factor.NameComparator();
    private Handler handler = new Handler();

    /**
     * The row now playing or paused, or null when nothing is in progress; startPlayback,
     * pausePlayback and stopPlayback act only when their argument matches it.
     */
    private AudioSessionView currentSession = null;

    /**
     * Reposts itself every 1000 ms only while the current session is playing, so a pause or stop
     * ends the loop by itself; startPlayback posts it again on each start.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentSession != null && currentSession.isPlaying()) {
                updateProgress();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public ModelEntry getFactor() {
        // Hands the base class the duration factor, whose child factors supply the rows.
        return getDurationFactor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);

        // Every label, the progress button and the progress bar are tinted with the factor's
        // secondary color.
        int color = getDurationFactor().getColor2();

        graphBanner = res.findViewById(R.id.graphBanner);
        pmrPlayBanner = res.findViewById(R.id.pmrPlayBanner);
        pmrTitle = (TextView) res.findViewById(R.id.pmrTitle);
        pmrCredits = (TextView) res.findViewById(R.id.pmrCredits);
        audioProgressButton = (ImageView) res.findViewById(R.id.audioProgressButton);
        audioProgressBar = (ImageView) res.findViewById(R.id.audioProgressBar);
        audioProgressLabel = (TextView) res.findViewById(R.id.audioProgressLabel);
        audioLabelStart = (TextView) res.findViewById(R.id.audioLabelStart);
        audioLabelEnd = (TextView) res.findViewById(R.id.audioLabelEnd);
        pmrList = (LinearLayout) res.findViewById(R.id.pmrList);

        pmrTitle.setTextColor(color);
        pmrCredits.setTextColor(color);
        audioProgressButton.setColorFilter(color);
        audioProgressBar.setColorFilter(color);
        audioProgressLabel.setTextColor(color);
        audioLabelStart.setTextColor(color);
        audioLabelEnd.setTextColor(color);

        // Rows must exist before showInputControls runs, because it enables each child of pmrList.
        populateSessions();
        showInputControls();

        return res;
    }

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_pmr_inputcontrol;
    }

    @Override
    protected int getBannerLayoutId() {
        return R.layout.factorinput_pmr_banner;
    }

    @Override
    protected void onAttackChanged() {}

    public DurationFactor getDurationFactor() {
        // Casts the base class's factor, so this fragment must be given a DurationFactor.
        return (DurationFactor) super.getFactor();
    }

    @Override
    public void refreshView() {
        super.refreshView();

        if (getDay() != null) {
            if (getFragmentView() == null) {
                return;
            }
        }
    }


    public void populateSessions() {
        List<PmrAudioFactor> list = getDurationFactor().getFactors();
        // Sorts the returned list with sessionComparator before building rows, so the on-screen
        // order follows the comparator rather than the stored order.
        Collections.sort(list, sessionComparator);
        // Clears old rows first so that repeated calls do not add duplicate rows.
        pmrList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PmrAudioFactor pmrAudioFactor = (PmrAudioFactor) list.get(i);
            AudioSessionView audioSession = new AudioSessionView(pmrAudioFactor);
            pmrList.addView(audioSession);
        }
    }

    private void showInputControls() {
        // The playing banner is made INVISIBLE, not GONE, so it keeps its space while the graph
        // banner shows.
        pmrPlayBanner.setVisibility(View.INVISIBLE);
        graphBanner.setVisibility(View.VISIBLE);

        for (int i = 0; i < pmrList.getChildCount(); i++) {
            pmrList.getChildAt(i).setEnabled(true);
        }
    }

    private void showPlayingBanner() {
        pmrPlayBanner.setVisibility(View.VISIBLE);
        graphBanner.setVisibility(View.INVISIBLE);

        // Needs currentSession set, because it reads the session's position and duration.
        updateProgress();

        pmrTitle.setText(currentSession.getFactor().getName());
        pmrCredits.setText(currentSession.getFactor().getInfo());
        audioLabelStart.setText(formatTime(0));
        audioLabelEnd.setText(formatTime(currentSession.getDuration()));
    }

    private void updateProgress() {
        // Subtracts the button width so the button's left edge stops where its right edge meets
        // the end of the bar; with a 300 px bar and a 20 px button the track is 280 px.
        int scaleWidth = audioProgressBar.getWidth() - audioProgressButton.getWidth();
        int currentPos = currentSession.getCurrentPosition();
        // Float math keeps the fraction until the final cast: at 30,000 ms of 120,000 ms on a 280
        // px track the button moves 70 px.
        int progressLength = (int) ((1.0f * scaleWidth) * currentPos / currentSession.getDuration());
        audioProgressButton.setTranslationX(progressLength);
        audioProgressLabel.setText(formatTime(currentPos));
    }

    private String formatTime(int ms) {
        // Whole minutes and leftover whole seconds, each padded to two digits: 125,400 ms gives
        // "02:05", and 6,000,000 ms gives "100:00".
        return String.format("%02d:%02d",
                (int) (ms / 60000.0),
                (int) ((ms % 60000.0) / 1000.0));
    }

    @Override
    public void onDataReset() {
        super.onDataReset();
        // Pauses without clearing currentSession, so the same row can still be resumed.
        if (currentSession != null) {
            currentSession.pausePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the current session first lets the progress updater stop on its next run.
        currentSession = null;
        for (int i = 0; i < pmrList.getChildCount(); i++) {
            ((AudioSessionView) pmrList.getChildAt(i)).release();
        }
        super.onDestroyView();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // any loss of audio focus pauses the current session
        if (currentSession != null) {
            // Regaining focus leaves playback paused until the user taps the row again.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayback(currentSession);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pausePlayback(currentSession);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausePlayback(currentSession);
                    break;
            }
        }
    }

    public void startPlayback(AudioSessionView newSession) {
        // Accepts a new session only when nothing is active or the same row is resuming; taps on
        // any other row are ignored here.
        if (currentSession == null || currentSession == newSession) {
            currentSession = newSession;
        } else {
            return;
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // On refusal it logs a non-fatal warning, shows a toast and returns before any row is
        // disabled or the player starts.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            new NonFatalWarning(LOG_TAG, "Audio focus request not granted.");
            ToastUtil.showToast(getContext(), R.string.toast_audio_playback_not_possible);
            return;
        } else {
            showPlayingBanner();
        }

        // Disables every other row so only the active session responds to taps.
        for (int i = 0; i < pmrList.getChildCount(); i++) {
            AudioSessionView audioSession = (AudioSessionView) pmrList.getChildAt(i);
            if (currentSession != audioSession) {
                audioSession.setEnabled(false);
            }
        }

        currentSession.startPlaying();
        handler.postDelayed(progressUpdater, 1000);
    }

    public void pausePlayback(AudioSessionView newSession) {
        // Pauses and gives up audio focus only for the active row; currentSession and the playing
        // banner stay, so a later start resumes from the same position.
        if (currentSession == newSession) {
            currentSession.pausePlayer();

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
        }
    }

    public void stopPlayback(AudioSessionView newSession) {
        // Restores the list, saves the session, clears currentSession and stops the progress loop,
        // in that order, then gives up audio focus.
        if (currentSession == newSession) {
            showInputControls();
            for (int i = 0; i < pmrList.getChildCount(); i++) {
                ((AudioSessionView) pmrList.getChildAt(i)).setEnabled(true);
            }

            currentSession.stopPlayer();
            currentSession = null;

            handler.removeCallbacks(progressUpdater);

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    protected void onSaveRecord(Handler uiHandler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper, BaseSaveFragment.SaveParams params) {
        // Session records are saved by each row in saveSessionProgress, not through this save
        // path.
        throw new IllegalStateException("Not Implemented");
    }

    /**
     * One list row bound to a single audio factor, with its own MediaPlayer, play or pause and
     * stop buttons, and the FactorQty record of its current run.
     */
    private class AudioSessionView extends RelativeLayout {
        private final PmrAudioFactor factor;
        /**
         * Created when playback starts from position 0 and saved when the row stops; stays null
         * until the first start.
         */
        private FactorQty session;
        private MediaPlayer player;

        private final ImageView playPauseButton;
        private final ImageView stopButton;

        private final Drawable pauseIcon;
        private final Drawable playIcon;

        public AudioSessionView(PmrAudioFactor factor) {
            super(PmrAudioFragment.this.getContext());
            this.factor = factor;
            // The factor prepares the player up front, so its duration is known when the row is
            // built.
            this.player = factor.preparePlayer(getContext());

            LayoutInflater inflater = LayoutInflater.from(pmrList.getContext());
            inflater.inflate(R.layout.factorinput_pmr_audio_session, this, true);

            ((TextView) findViewById(R.id.pmrFactorName)).setText(factor.getName());
            ((TextView) findViewById(R.id.pmrDuration)).setText(formatTime(player.getDuration()) + " " + getContext().getString(R.string.factor_unity_minute));

            playPauseButton = (ImageView) findViewById(R.id.playPauseControl);
            stopButton = (ImageView) findViewById(R.id.stopControl);

            playIcon = ContextCompat.getDrawable(getContext(), R.drawable.play);
            pauseIcon = ContextCompat.getDrawable(getContext(), R.drawable.pause);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while another session has disabled this row.
                    if (!isEnabled()) {
                        return;
                    }

                    // A tap toggles the row: pause if it is playing, otherwise start or resume.
                    if (AudioSessionView.this.player.isPlaying()) {
                        pausePlayback(AudioSessionView.this);
                    } else {
                        PmrAudioFragment.this.startPlayback(AudioSessionView.this);
                    }
                }
            });

            stopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback(AudioSessionView.this);
                }
            });

            // Reaching the end of the audio goes through the same stop path as the stop button, so
            // the session is saved either way.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback(AudioSessionView.this);
                }
            });
        }

        protected void startPlaying() {
            // Position 0 means a fresh run, so a new record is created with today's date and the
            // current time as its begin; resuming after a pause keeps the existing record.
            if (player.getCurrentPosition() == 0) {
                audioProgressButton.setTranslationX(0);

                LocalDate date = LocalDate.now(MsenseApplication.getAppTimeZone());
                session = factor.createQuantity(createFactorModel(date));
                DateTime dateTime = DateTime.now(MsenseApplication.getAppTimeZone());
                session.setBegin(dateTime);

                // The stop button appears only after a record exists, so a stop always has a
                // session to save.
                stopButton.setVisibility(View.VISIBLE);
            }

            player.start();

            playPauseButton.setImageDrawable(pauseIcon);
            playPauseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_silver_242), PorterDuff.Mode.SRC_IN);
            playPauseButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set));
        }

        private void pausePlayer() {
            if (player.isPlaying()) {
                player.pause();
            }

            playPauseButton.setImageDrawable(playIcon);
        }

        private void stopPlayer() {
            Log.d(LOG_TAG, "Stopping player " + factor.getName());
            // Saves before pausing and rewinding, so the stored value is the position at the
            // moment of stopping.
            saveSessionProgress();

            pausePlayer();

            playPauseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_aluminium_196), PorterDuff.Mode.SRC_IN);
            playPauseButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_unset));

            stopButton.setVisibility(View.INVISIBLE);

            // Rewinding to 0 makes the next start create a new session record.
            player.seekTo(0);

            PmrAudioFragment.this.onAttackChanged();

        }

        private void saveSessionProgress() {
            session.setEnd(DateTime.now(MsenseApplication.getAppTimeZone()));
            // The stored value is the playback position in milliseconds.
            session.setValue((double) player.getCurrentPosition());
            session.save();
        }

        private void release() {
            // Saves a started run that has no saved record yet before the player is released; this
            // must happen first, because saving reads the player's position.
            if (session != null && session.isNew()) {
                stopPlayer();
            }
            player.release();
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        public int getDuration() {
            return player.getDuration();
        }

        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        public PmrAudioFactor getFactor() {
            return factor;
        }

        /**
         * Besides the enabled flag, a disabled row is drawn at half opacity.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            if (enabled) {
                this.setAlpha(1.0f);
            } else {
                this.setAlpha(0.5f);
            }
        }
    }
}
