/*
 * Runs record saves as async DBFlow transactions and shows a blocking wait dialog only when a save
 * runs long. save() starts a short CountDownTimer the first time, cancels any pending transaction,
 * and runs the subclass's onSaveRecord on the transaction thread. The timer is cancelled when the
 * write finishes. The success and error callbacks dismiss the dialog and reset isSaving, sharing
 * the fields progressDialog, isSaving, saveTask and timeoutTimer. onPause dismisses any open
 * dialog.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.util.NonFatalWarningWithThreads;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.joda.time.DateTime;

public abstract class BaseSaveFragment extends Fragment {

    private final static String TAG = BaseSaveFragment.class.getSimpleName();
    protected MaterialDialog progressDialog;
    boolean isSaving = false;
    /**
     * Holds the latest transaction so that the next save() can cancel it before starting its own.
     */
    com.raizlabs.android.dbflow.structure.database.transaction.Transaction saveTask;
    CountDownTimer timeoutTimer;

    /**
     * Each subclass reads only the fields it needs. CounterInputFragment, for example, reads just
     * delta, so callers must set whichever fields the target onSaveRecord unboxes.
     */
    public static class SaveParams {
        public Integer value;
        public Integer delta;
        public String text;
        public Double doubleValue;
        public Boolean flag;
        public DateTime startDate;
        public DateTime endDate;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showWaitDialog() {
        if (getContext() != null) {
            progressDialog = new MaterialDialog.Builder(getContext())
                    .title("Bitte warten")
                    .positiveColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.grass))
                    .widgetColorRes(R.color.grass) // buttons
                    .content("Eingabe wird gespeichert")
                    .progress(true, 0)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();

            // safety net to report a dialog that stays open too long
            final Handler waitHandler = new Handler();
            // Runs 25 seconds after the dialog is shown and reports a non-fatal warning only if
            // that same dialog is still open.
            waitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing() ) {
                        new NonFatalWarningWithThreads(TAG, "Async dialog shown for more than 25 seconds!");
                    }
                }
            }, 25 * 1000);
        }
    }

    protected abstract void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper, SaveParams saveParams);

    protected void save(final SaveParams params) {
        // launch save dialog only, when save is started the first time
        if (isSaving == false) {
            // isSaving stops rapid repeated saves from each creating their own timer. Later calls
            // reuse timeoutTimer until a callback or the timer resets the flag.
            isSaving = true;

            // The 40 ms countdown delays the wait dialog. If the transaction cancels the timer
            // within 40 ms, no dialog appears. Otherwise onFinish shows it and clears isSaving.
            timeoutTimer = new CountDownTimer(40, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    isSaving = false;
                    showWaitDialog();
                }
            }.start();
        }
        // Captures the timer for this call so the callbacks can tell whether a newer save has
        // since replaced timeoutTimer.
        final CountDownTimer timer = timeoutTimer;

        // cancel existing save job
        if (saveTask != null) {
            saveTask.cancel();
        }

        // TODO eventually better abstract data access from fragment
        com.raizlabs.android.dbflow.config.DatabaseDefinition database = FlowManager.getDatabase(DataPlaceholder.class);
        // A Handler created here is bound to the calling thread's looper, so onSaveRecord can post
        // work back to it from the transaction thread.
        final Handler handler = new Handler();
        saveTask = database
                .beginTransactionAsync(new com.raizlabs.android.dbflow.structure.database.transaction.ITransaction() {
                    @Override
                    public void execute(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
                        // Runs on DBFlow's async transaction thread. Cancelling the timer right
                        // after the write keeps the dialog from appearing for saves that finish
                        // quickly.
                        onSaveRecord(handler, databaseWrapper, params);
                        timer.cancel();
                    }
                }).success(new com.raizlabs.android.dbflow.structure.database.transaction.Transaction.Success() {
                    @Override
                    public void onSuccess(com.raizlabs.android.dbflow.structure.database.transaction.Transaction transaction) {
                        // isSaving is reset only when no newer timer has been created, so an older
                        // transaction's success cannot clear the flag for a newer save.
                        if (timer == timeoutTimer) {
                            isSaving = false;
                        }
                        // ignore for dismissed fragments
                        if (getContext() != null) {
                            dismissWaitDialog(true);
                        }
                    }
                }).error(new com.raizlabs.android.dbflow.structure.database.transaction.Transaction.Error() {
                    @Override
                    public void onError(com.raizlabs.android.dbflow.structure.database.transaction.Transaction t, Throwable error) {
                        // ignore for dismissed fragments
                        if (getContext() != null) {
                            dismissWaitDialog(false);
                        }
                        timer.cancel();
                        if (timer == timeoutTimer) {
                            isSaving = false;
                        }
                    }
                }).build();

        saveTask.execute();
    }

    /**
     * isSuccess is not read here. Dismissing clears the field so that onPause and the 25-second
     * check see no dialog.
     */
    protected void dismissWaitDialog(boolean isSuccess) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        // Dismisses the wait dialog before the fragment pauses so it does not stay on screen over
        // another one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
    }

}
