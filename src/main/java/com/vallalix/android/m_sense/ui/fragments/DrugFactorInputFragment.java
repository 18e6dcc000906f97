package com.vallalix.android.m_sense.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DrugFactor;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.ui.selector.MsenseSelector;
import com.vallalix.android.m_sense.ui.selector.MsenseYesNoSelector;
import com.vallalix.android.m_sense.ui.selector.SelectorListener;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Fragment logic for entering drugs that are taken by the user.
 */
public class DrugFactorInputFragment extends FactorPagerFragment implements BackPressHandler {

  /**
   * Logging tag.
   */
  private static final String TAG = DrugFactorInputFragment.class.getSimpleName();

  /**
   * Preset intake of this instance; newInstance sets it only for the fragment it creates.
   */
  private FactorQty presetIntake;

  /**
   * Per instance like presetIntake; when true the fragment opens in the drug editor and a back press is
   * never turned into a switch back to the intake view.
   */
  private boolean forceIntakeMode;

  @Override
  public ModelEntry getFactor() {
    return getDrugFactor();
  }

  /**
   * Throws FactorMismatchException when a preset dose is given whose factor id differs from the
   * drug's local id; a null preset dose means a new intake is being created.
   */
  public static DrugFactorInputFragment newInstance(DrugFactor drugFactor, FactorQty presetDose,
                                                    boolean forceIntakeMode, MedicationFragment target) {
    // A null presetDose skips the id check, so it is always accepted.
    if (presetDose != null && drugFactor.getLocalId() != presetDose.getFactorId()) {
      throw new FactorMismatchException(drugFactor, presetDose);
    }

    // The two fields below are written after create, on the new fragment only.
    DrugFactorInputFragment fragment = (DrugFactorInputFragment) create(drugFactor);

    fragment.presetIntake = presetDose;
    fragment.forceIntakeMode = forceIntakeMode;

    // The target fragment is told to refresh its drug list after a drug save (see onSaveRecord).
    fragment.setTargetFragment(target, 0);

    return fragment;
  }

  /**
   * Resolve the intervalFactorQty which configures the drug on the given day. In most cases this is given by
   * the quantity factor set by the user, but there are cases when it doesn't exist yet. These cases are
   * when a user creates a new intake, and when he enters the drug configuration without an intake item
   * (if he is editing vs if he creates a drug factor).
   */
  final FactorQty resolveIntake() {
    FactorQty intake;
    // Without a preset, a new intake is built from today's intake quantity for the fragment's day;
    // the LocalTime built next is discarded.
    if (presetIntake == null) {
      FactorQty intakeQty = FactorManager.getInstance().getSingleFactorOfType(IntakeFactor.class).getEntry(getDay(), null);
      new LocalTime(hoursPicker.getValue(), minutesPicker.getValue());
      intake = getDrugFactor().createQuantity(intakeQty);
    } else {
      intake = presetIntake;
    }
    return intake;
  }

  /**
   * Fractions to display. The labels use utf fractions and the values hold the double values for internal
   * usage.
   */
  private static String[] FRACTION_LABELS = {"¼", "½", "¾"};
  /**
   * Must stay index-aligned with FRACTION_LABELS; formatFraction compares against these values
   * with exact equality, so they must be exactly representable doubles.
   */
  private static double[] FRACTION_VALUES = {0.25, 0.5, 0.75};

  /**
   * Value factor used by number picker for intake amount.
   */
  private double intakeStep;

  private View editBlock;

  private EditText       drugNameEdit;
  private TextView       drugHeader;
  private MsenseButtonGrass saveDrugButton;
  private View           drugBackButton;
  private MsenseSelector categorySelector;

  private MsenseYesNoSelector hideShowSelector;
  private View                hideShowHeader;

  private View intakeBlock;

  private TextView           intakeHeader;
  MsenseNumberPicker amountPicker;
  private TextView           intakeDrugName;

  private MsenseButtonGrass saveIntakeButton;
  private View deleteIntakeButton;

  MsenseNumberPicker hoursPicker;
  MsenseNumberPicker minutesPicker;
  private View               intakeDescriptionView;
  private View               intakeBackButton;
  private ImageView          drugIcon;

  /**
   * Set while a save or delete is in progress to ignore repeated clicks.
   */
  boolean saving = false;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    setFactor(FactorManager.getInstance().getFactor(factorId));

    rootView = inflater.inflate(R.layout.factorinput_drug, container, false);

    int mainColor = FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_day_medication)).getColor2();
    ColorUtils.lighten(mainColor, 0);
    int mainColorLighter = ColorUtils.lighten(mainColor, 0.5);


    // edit drug view
    editBlock = rootView.findViewById(R.id.editDrugFactorBlock);

    drugNameEdit = (EditText) rootView.findViewById(R.id.drugFactorName);
    drugHeader = (TextView) rootView.findViewById(R.id.drug_header);
    saveDrugButton = (MsenseButtonGrass) rootView.findViewById(R.id.saveDrugFactor);
    hideShowSelector = (MsenseYesNoSelector) rootView.findViewById(R.id.hide_show_selector);
    drugBackButton = rootView.findViewById(R.id.factorinput_drug_edit_factor_backbutton);
    saveDrugButton.setText(R.string.button_save);

    categorySelector = (MsenseSelector) rootView.findViewById(R.id.drugCategory);

    hideShowHeader = rootView.findViewById(R.id.hide_show_header);

    categorySelector.setItems(DrugFactor.categories(getContext()), new SelectorListener() {
      @Override
      public void onItemSelected(Object selected) {

      }
    });

    drugHeader.setBackgroundColor(mainColorLighter);

    drugBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    drugNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          hideKeyboard(view.getWindowToken());
        }
      }
    });

    // save button to save edited drug
    saveDrugButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Whitespace-only names are rejected here, although the text watcher enables the button
        // for any non-empty text.
        if (drugNameEdit.getText().toString().trim().length() == 0) {
          ToastUtil.showToast(getContext(), getString(R.string.medication_drug_name_empty_warnig));
        } else {

          SaveParams params = new SaveParams() {
            {
              // -1 marks a drug that exists only locally; onSaveRecord only checks value for
              // non-null, which routes every drug save down the drug branch.
              value = getDrugFactor().isLocalOnly() ? -1 : getDrugFactor().getLocalId();
              text = drugNameEdit.getText().toString();

              // The hidden flag travels as a double: 1.0 when "NO" (hide) is selected, otherwise
              // 0; onSaveRecord maps 0.0 back to not hidden.
              doubleValue = hideShowSelector.getSelected() == MsenseYesNoSelector.YesNo.NO ? 1.0 : 0;

              // The category id is later stored as the drug's position.
              delta = ((DrugFactor.DrugCategory) categorySelector.getSelected()).getCategoryId();
            }
          };
          save(params);
        }
      }
    });

    hideShowSelector.setYesSelectableText(getString(R.string.medication_drug_show_button));
    hideShowSelector.setNoSelectableText(getString(R.string.medication_drug_hide_button));

    // intake view
    intakeBlock = rootView.findViewById(R.id.editDrugIntakeBlock);

    saveIntakeButton = (MsenseButtonGrass) rootView.findViewById(R.id.saveDrugIntake);
    deleteIntakeButton = rootView.findViewById(R.id.deleteDrugIntake);
    intakeHeader = (TextView) rootView.findViewById(R.id.drug_intake_header);
    amountPicker = (MsenseNumberPicker) rootView.findViewById(R.id.numberpicker_drug_intake_amount);
    hoursPicker = (MsenseNumberPicker) rootView.findViewById(R.id.timepicker_intake_hours);
    minutesPicker = (MsenseNumberPicker) rootView.findViewById(R.id.timepicker_intake_minutes);
    intakeDrugName = (TextView) rootView.findViewById(R.id.drug_edit_intake_drug_name);
    intakeBackButton = rootView.findViewById(R.id.factorinput_drug_intake_backbutton);
    intakeDescriptionView = rootView.findViewById(R.id.intake_drug_description);
    drugIcon = (ImageView) rootView.findViewById(R.id.drugIconBackground);

    intakeHeader.setBackgroundColor(mainColorLighter);

    saveIntakeButton.setText(R.string.button_save);

    // The step of 0.25 fixes the picker scale: index n stands for (n + 1) * 0.25.
    intakeStep = FRACTION_VALUES[0];


    // generate labels
    final List<String> values = new ArrayList<>();
    final List<Double> factors = new ArrayList<>();
    // Steps of 0.25 are exact in binary, so the loop reaches 6 without drift and yields 24
    // entries, 0.25 to 6.
    for (double i = intakeStep; i <= 6; i += intakeStep) {
      values.add(formatFraction(i));
      factors.add(i);
    }

    // State is saved per picker, not through the parent, so the amount picker restores its own
    // index.
    amountPicker.setSaveFromParentEnabled(false);
    amountPicker.setSaveEnabled(true);

    amountPicker.setMinValue(0);
    amountPicker.setMaxValue(values.size() - 1);
    amountPicker.setDisplayedValues(values.toArray(new String[values.size()]));

    // A huge interval effectively disables the repeated stepping of a long press.
    amountPicker.setOnLongPressUpdateInterval(Long.MAX_VALUE);
    amountPicker.setWrapSelectorWheel(false);

    hoursPicker.setMaxValue(23);
    hoursPicker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int value) {
        return String.format("%02d", value);
      }
    });

    minutesPicker.setMaxValue(59);
    minutesPicker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int value) {
        return String.format("%02d", value);
      }
    });

    intakeDescriptionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDrugEditor();
      }
    });

    intakeBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });

    // save button to save edited intake
    saveIntakeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The flag blocks double taps until the save finishes; every early return below must reset
        // it, or the button stays dead.
        if (!saving) {
          saving = true;

          FactorManager.getInstance().getSingleFactorOfType(IntakeFactor.class).getEntry(getDay(), null);
          LocalTime intakeTime = new LocalTime(hoursPicker.getValue(), minutesPicker.getValue());

          DateTime invokeTimeAndDate = getDay().toDateTime(intakeTime, MsenseApplication.getAppTimeZone());

          FactorQty intake = resolveIntake();

          // Looks for other intakes overlapping a window starting at the chosen time, excluding
          // this intake's own id, so editing an intake does not conflict with itself.
          List<?> existing = getDrugFactor().findOverlapping(invokeTimeAndDate, invokeTimeAndDate.plusMillis(1), intake.getFactorQtyId(), null);

          if (!existing.isEmpty()) {
            ToastUtil.showToast(getContext(), R.string.toast_intake_conflict);
            saving = false;
            return;
          }

          // Rejects times later than the comparison time built here, which gives a 15-unit
          // tolerance past the current app-zone time.
          if (invokeTimeAndDate.isAfter(DateTime.now(MsenseApplication.getAppTimeZone()).plusMinutes(15))) {
            ToastUtil.showToast(getContext(), R.string.toast_intake_time_in_future);
            saving = false;
            return;
          }

          SaveParams model = new SaveParams() {
            {
              startDate = invokeTimeAndDate;
              // The picker index is translated back to a dose through the factors list; index 3
              // gives 1.0.
              doubleValue = factors.get(amountPicker.getValue());
            }
          };

          save(model);
        }
      }
    });

    deleteIntakeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!saving) {
          saving = true;
          SaveParams model = new SaveParams() {
            {
              flag = true;
            }
          };

          save(model);
        }
      }
    });

    // Brand-new drugs, and callers that force it, always start in the drug editor, because an
    // intake needs a saved drug.
    if (getDrugFactor().isLocalOnly() || forceIntakeMode) {
      // show edit drug view by default
      showDrugEditor();
    } else {
      // show intake drug view by default
      showIntakeEditor();
    }

    return rootView;
  }

  @Override
  public void refreshView() {
  }

  /**
   * Input factors when changed can have subfactors for a selected date (like the symptom strength on a body location, or
   * the intensity of a certain mood on a certain location. In this cases a date select must reset all the subfactor content
   * of all factors, because otherwise it would display obsolete data (from a different date) until the fragments are restored.
   */
  @Override
  public void onDataReset() {
    super.onDataReset();
    // Hides any open keyboard so it does not stay over data that has just been reset.
    hideKeyboard(getFragmentView().getWindowToken());
  }

  @Override
  public void setFactor(ModelEntry entry) {
    if (entry == null) {
      // A missing factor means a new drug is being created, so a fresh local-only DrugFactor
      // stands in for it.
      super.setFactor(new DrugFactor(getContext()));
    } else {
      super.setFactor(entry);
    }
  }

  @Override
  protected FactorQty createFactorModel(LocalDate day) {
    // Returns null; this fragment builds its intake through resolveIntake instead.
    return null;
  }

  public DrugFactor getDrugFactor() {
    return (DrugFactor) super.getFactor();
  }

  @Override
  public void reloadData() {
    if (rootView != null && getDrugFactor() != null) {
      // Only saved drugs show the hide/show choice; new drugs get the "new" header and no
      // visibility option.
      if (!(getDrugFactor().isLocalOnly())) {
        intakeDrugName.setText(getDrugFactor().getName());
        drugNameEdit.setText(getDrugFactor().getName());
        drugHeader.setText(getResources().getString(R.string.medication_drug_edit_header));
        drugIcon.setColorFilter(getDrugFactor().getColor2());
        hideShowSelector.setVisibility(View.VISIBLE);
        hideShowHeader.setVisibility(View.VISIBLE);
        hideShowSelector.setSelected(getDrugFactor().isHidden() ? MsenseYesNoSelector.YesNo.NO : MsenseYesNoSelector.YesNo.YES);

        categorySelector.setSelected(getDrugFactor().category(getContext()));

      } else {
        categorySelector.setSelected(getDrugFactor().category(getContext()));
        hideShowSelector.setVisibility(View.GONE);
        hideShowHeader.setVisibility(View.GONE);
        drugHeader.setText(getResources().getString(R.string.medication_drug_new_header));
      }
    }
  }


  @Override
  protected void onAttackChanged() {
    initPickers();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

  }

  private void showDrugEditor() {
    intakeBlock.setVisibility(View.GONE);
    editBlock.setVisibility(View.VISIBLE);

    if (getDrugFactor().isLocalOnly()) {
      drugNameEdit.requestFocus();
    } else {
      drugNameEdit.clearFocus();
    }

    // A new watcher is added on every call, so they pile up each time the editor is shown; each
    // one only toggles the save button.
    drugNameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        //enable save button if name is specified
        if (drugNameEdit.getText().toString().isEmpty()) {
          saveDrugButton.setEnabled(false);
        } else {
          saveDrugButton.setEnabled(true);
        }
      }
    });
  }

  private void hideKeyboard(IBinder token) {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(token, 0);
  }

  private void showIntakeEditor() {
    intakeBlock.setVisibility(View.VISIBLE);
    editBlock.setVisibility(View.GONE);

    onAttackChanged();
  }

  /**
   * Initialize pickers which hold the intake amount and times.
   */
  private void initPickers() {
    // Index = round(value / 0.25) - 1; a 1.0 dose gives index 3, and 2.5 gives index 9.
    if (presetIntake == null) {
      // for new presetIntake, delete button is invisible
      deleteIntakeButton.setVisibility(View.GONE);
      // initialize amount picker to 1 (= index 3)
      amountPicker.setValue((int) Math.round(1.0 / intakeStep) - 1);

      DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());
      // Defaults to the current time only when the day shown is today; other days keep the
      // pickers' previous values.
      if (getDay().equals(now.toLocalDate())) {
        hoursPicker.setValue(now.getHourOfDay());
        minutesPicker.setValue(now.getMinuteOfHour());
      }
    } else {
      // when editing existing intake, delete button is visible
      deleteIntakeButton.setVisibility(View.VISIBLE);
      // initialize amount picker to the value of the selected presetIntake
      amountPicker.setValue((int) Math.round(presetIntake.getValue().doubleValue() / intakeStep) - 1);

      // initialize time to presetIntake start time
      hoursPicker.setValue(presetIntake.getBegin().getHourOfDay());
      minutesPicker.setValue(presetIntake.getBegin().getMinuteOfHour());
    }
  }

  @Override
  public boolean isNavigationEnabled() {
    hideKeyboard(getFragmentView().getWindowToken());
    boolean navi = false;
    // Back from the drug editor goes to the intake view only for a saved drug outside forced
    // intake mode; returning true makes the adapter report the back press as handled.
    if (editBlock.getVisibility() == View.VISIBLE && !getDrugFactor().isLocalOnly() && !forceIntakeMode) {
      navi = true;
      showIntakeEditor();

    }
    return navi;
  }


  /**
   * Format fractional double value using labels defined in {@link #FRACTION_LABELS}.
   *
   * @param i double value to be formatted.
   *
   * @return utf label in plain text
   */
  public static String formatFraction(double i) {
    // Whole numbers print without a fraction, for example 2.0 prints "2".
    if (i == (int) i) {
      return String.format("%d", (int) i);
    }

    // Only quarters have labels; any other remainder leaves fraction null, which prints as "null".
    double mod = i % 1.0;
    String fraction = null;
    // find fraction label by comparing values
    for (int index = 0; index < FRACTION_VALUES.length; index++) {
      if (FRACTION_VALUES[index] == mod) {
        fraction = FRACTION_LABELS[index];
        break;
      }
    }

    // combine with base value
    int value = (int) (i - mod);
    // Values under 1 print only the glyph: 0.75 prints "¾", while 1.5 prints "1 ½".
    if (value == 0) {
      return String.format("%s", fraction);
    } else {
      return String.format("%d %s", (int) (i - mod), fraction);
    }
  }

  @Override
  protected void onSaveRecord(Handler source, DatabaseWrapper wrapper, SaveParams params) {

    // Resolved before branching; this may create an intake object even when only the drug is
    // saved.
    FactorQty intake = resolveIntake();


    // Branch order matters: the drug save sets value, the delete sets flag, and the intake save
    // sets neither.
    if (params.value != null) {
      // store preset data of drug
      getDrugFactor().setName(params.text);
      getDrugFactor().setHidden(params.doubleValue.doubleValue() == 0.0 ? false : true);
      getDrugFactor().setPosition(params.delta.intValue());

      if (getDrugFactor().isLocalOnly()) {
        // insert new drug factor
        FactorManager factorManager = FactorManager.getInstance();

        factorManager.saveFactor(getDrugFactor(), wrapper);

      } else {
        // update existing drug factor
        getDrugFactor().saveNow(wrapper);
      }


      Runnable target = new Runnable() {
        @Override
        public void run() {
          // Runs later on the handler; a detached fragment has no context, so the refresh is
          // skipped.
          if (DrugFactorInputFragment.this.getContext() != null) {
            DrugFactorInputFragment.this.reloadData();
            if (DrugFactorInputFragment.this.getTargetFragment() != null) {
              if (DrugFactorInputFragment.this.getTargetFragment() instanceof MedicationFragment) {
                ((MedicationFragment) DrugFactorInputFragment.this.getTargetFragment()).onAttackChanged();
              }
            }
          }
        }
      };

      source.post(target);

    } else if (params.flag != null) {
      //delete intake
      intake.softDeleteIn(true, wrapper);
    } else {
      intake.setValue(params.doubleValue);
      intake.setInterval(params.startDate, params.endDate);
      intake.saveNow(true, wrapper);

    }
  }

  @Override
  protected void dismissWaitDialog(boolean success) {
    super.dismissWaitDialog(success);
    // A finished save or delete leaves the screen through the activity's back handling, which goes
    // through isNavigationEnabled.
    if (rootView != null) {
      if (getActivity() != null) {
        getActivity().onBackPressed();
      }
    }
  }
}
