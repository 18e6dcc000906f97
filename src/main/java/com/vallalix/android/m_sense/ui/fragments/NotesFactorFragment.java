/*
 * Lists the notes of the shown day and stores new ones. onCreateView wires the save button: it
 * trims the typed text, ignores it when empty, clears the field and passes the text to save in a
 * SaveParams. onSaveRecord turns that text into a new quantity of the notes factor, stamped on the
 * shown day. onAttackChanged rebuilds the visible list from the children of that day's factor
 * model.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.complex.CountFactor;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Notes of a day: lists the day's notes and adds new ones. Each note is a child entry of the
 * day's notes entry, whose value is the number of notes.
 */
public class NotesFactorFragment extends GraphInputFragment {

    private EditText noteEdit;
    private LinearLayout noteList;

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_notes_inputcontrol;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        noteEdit = (EditText) rootView.findViewById(R.id.noteText);
        noteList = (LinearLayout) rootView.findViewById(R.id.noteList);

        MsenseButtonGrass saveButton = (MsenseButtonGrass) rootView.findViewById(R.id.saveNote);
        saveButton.setText(R.string.diary_notes_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String note = noteEdit.getText().toString().trim();
                // An empty note is not saved.
                if (!note.isEmpty()) {
                    // The field is cleared before save is called, so the typed text lives on only
                    // in the final local note.
                    noteEdit.setText("");
                    // The double-brace block is an anonymous subclass of SaveParams; it can read
                    // note only because note is final.
                    save(new SaveParams() {{
                        text = note;
                    }});
                }
            }
        });

        return rootView;
    }

    @Override
    protected void onSaveRecord(Handler handler, DatabaseWrapper databaseWrapper, SaveParams saveParams) {
        FactorQty note = getNotesFactor().createQuantity(createFactorModel(getDay()));
        // the note is taken at the present time of day, on the day shown
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        // The begin combines the shown day with the current clock time in the app's zone. Opened
        // on an earlier day at 14:30, the note lands on that day at 14:30. The null end makes the
        // note a point in time.
        note.setInterval(getDay().toDateTime(LocalTime.now(zone), zone), null);
        note.setTextValue(saveParams.text);
        note.saveNow(true, databaseWrapper);
    }

    /**
     * Lists the notes of the day.
     */
    @Override
    protected void onAttackChanged() {
        super.onAttackChanged();
        // noteList is only assigned in onCreateView, so before the view exists it would be null.
        if (getFragmentView() != null) {
            // Clearing first keeps repeated calls from listing the same notes twice.
            noteList.removeAllViews();
            // The cast picks the getChildren overload that takes a DatabaseWrapper.
            for (FactorQty note : createFactorModel(getDay()).getChildren((DatabaseWrapper) null)) {
                TextView noteView = new TextView(getContext());
                noteView.setText(note.getTextValue());
                noteList.addView(noteView);
            }
        }
    }

    public CountFactor getNotesFactor() {
        // Throws ClassCastException when the fragment's factor is not a CountFactor.
        return (CountFactor) super.getFactor();
    }
}
