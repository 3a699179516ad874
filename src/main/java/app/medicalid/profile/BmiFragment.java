/*
 * Shows a profile's body mass index, a legend of all weight categories and an ideal weight range.
 * onCreate reads the profile id from the host activity's intent and has the view model load it.
 * onCreateView builds one legend row per Corpulence constant and sends each profile the view model
 * delivers to updateBmiView. That method either fills in the BMI section or, when height or weight
 * is missing, shows a prompt whose edit button calls launchBmiScreen.
 */
package app.medicalid.profile;

import app.medicalid.util.MedicalIdUtils;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.medicalid.profile.model.ProfileSnapshot;
import app.medicalid.profile.ui.ProfileViewModel;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;
import app.medicalid.util.Corpulence;
import app.medicalid.R;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import timber.log.Timber;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** BMI display screen. */
public class BmiFragment extends AbstractProfileFragment {

  /**
   * Shows at most two fraction digits and drops trailing zeros, so 22.4567 renders as "22.46" and
   * 22.0 as "22".
   */
  public static final DecimalFormat bmiFormat = new DecimalFormat("##.##");
  public Corpulence currentStatus;
  public Long profileId2;
  public ProfileViewModel viewModel;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_bmi;
  }

  public void launchBmiScreen(Context view, View v) {
    Intent activityIntent = new Intent(view, BmiActivity.class);
    activityIntent.putExtra("EXTRA_PROFILE_ID", profileId2);

    Intent editIntent = MedicalIdUtils.createIntent(view, helper, EditProfileActivity.class);
    editIntent.putExtra("profileId", profileId2);
    editIntent.putExtra("focusFieldRequiredForBmi", true);

    // The stack is the profiles screen with its declared parents, then the BMI screen, then the
    // edit screen on top, so backing out of editing lands on the BMI screen and then the profile
    // list.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(view);
    stackBuilder.addNextIntentWithParentStack(new Intent(view, ProfilesActivity.class));
    stackBuilder.addNextIntentWithParentStack(activityIntent);
    stackBuilder.addNextIntent(editIntent);

    try {
      // All intents are sent together through one pending intent; if it was cancelled the error is
      // only logged and nothing opens.
      stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT).send();
    } catch (PendingIntent.CanceledException e) {
      Timber.e(e);
    }
  }

  public void updateBmiView(View fragmentView, Context context, TableLayout table, ProfileSnapshot profile) {
    // A null delivery means the requested profile was not found; the view model is pointed at
    // profile 0 with the same live data, whose next delivery comes back into this method.
    if (profile == null) {
      // Profile 0 is asked for once only, so a missing row does not reload for ever.
      if (viewModel.profileId != 0L) {
        viewModel.profileId = 0L;
        viewModel.repository.loadProfileWithContacts(0L, viewModel.profileLiveData);
      }
      return;
    }

    double heightInCm = profile.profile.getHeightValue();
    // Dividing by 100 gives meters for the ideal weight formula below, so 180 becomes 1.8.
    double heightInMeters = heightInCm / 100;
    double weight = profile.profile.getWeightValue();

    TextView bmiView = fragmentView.findViewById(R.id.textview_bmi);
    TextView rangeView = fragmentView.findViewById(R.id.ideal_index);
    TextView idealWeight = fragmentView.findViewById(R.id.ideal_weight);
    View bmiContainer = fragmentView.findViewById(R.id.container_bmi);
    View completeProfile = fragmentView.findViewById(R.id.container_complete_profile);

    AppCompatButton editButton = fragmentView.findViewById(R.id.button_edit_profile);
    editButton.setOnClickListener(
        (view) -> launchBmiScreen(context, view));

    TextView requiredProfileData = fragmentView.findViewById(R.id.textview_complete_profile);
    requiredProfileData.setText(
        getString(
            R.string.bmi_description_complete_profile_for_bmi_information,
            profile.profile.getDisplayName(context)));
    // A BMI is shown only when both values are positive; a zero or negative height or weight shows
    // the complete-profile prompt instead.
    if (heightInCm > 0 && weight > 0) {
      double bmi = Corpulence.computeBmi(heightInCm, weight);
      bmiView.setText(bmiFormat.format(bmi));
      Corpulence bmiStatus = Corpulence.fromBmi(bmi);
      if (bmiStatus != null) {
        // Resetting the previously highlighted row to the normal text color first keeps one
        // category highlighted; if fromBmi returns null nothing changes and the old highlight
        // stays.
        if (currentStatus != null) {
          setLegendColor(
              table, ContextCompat.getColor(getContext(), R.color.text_primary), currentStatus.name());
        }

        setLegendColor(table, ContextCompat.getColor(getContext(), R.color.primary), bmiStatus.name());
        currentStatus = bmiStatus;
      }

      // Both endpoints of the normal range are rounded up to whole numbers, so an endpoint of 18.5
      // would become 19.
      int idealBmiMin = (int) Math.ceil((Double) Corpulence.NORMAL.ranges.lowerEndpoint());
      int idealBmiMax = (int) Math.ceil((Double) Corpulence.NORMAL.ranges.upperEndpoint());
      rangeView.setText(getString(R.string.bmi_ideal_index, idealBmiMin, idealBmiMax));

      BaseUnit measureUnits =
          ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, profile.profile.getWeightUnit());

      // Ideal weight is BMI times height in meters squared, truncated: at 1.8 m (3.24) BMI values
      // 19 and 25 give 61.56 and 81, shown as 61 and 81.
      int idealWeightMin = (int) (idealBmiMin * heightInMeters * heightInMeters);
      int idealWeightMax = (int) (idealBmiMax * heightInMeters * heightInMeters);

      idealWeight.setText(
          getString(
              R.string.bmi_ideal_weight,
              MedicalIdUtils.formatValue(context, measureUnits, idealWeightMin),
              MedicalIdUtils.formatValue(context, measureUnits, idealWeightMax)));

      bmiContainer.setVisibility(View.VISIBLE);
      completeProfile.setVisibility(View.GONE);
    } else {
      bmiContainer.setVisibility(View.GONE);
      completeProfile.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(getLayoutId(), container, false);

    TableLayout table = fragmentView.findViewById(R.id.table_nutritional_statuses);
    Context context = getContext();

    // Each Corpulence constant gets one row tagged with its name, which setLegendColor later finds
    // with findViewWithTag.
    for(Corpulence bmi : Corpulence.values()) {
      TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.row_bmi, table, false);
      tableRow.setTag(bmi.name());

      TextView legendView = tableRow.findViewById(R.id.legend);
      legendView.setText(bmi.getLabel(context));

      TextView rangeView = tableRow.findViewById(R.id.range);
      String rangeValue;

      NumberFormat numberFormat = NumberFormat.getInstance();
      // The label depends on which bounds exist: both give "a - b", an upper bound alone gives "<
      // b", a lower bound alone gives "> a", and neither gives "?", with numbers in the default
      // locale's format.
      if (bmi.ranges.hasLowerBound() && bmi.ranges.hasUpperBound()) {
        rangeValue = new StringBuilder()
            .append(numberFormat.format(bmi.ranges.lowerEndpoint()))
            .append(" - ").append(numberFormat.format(bmi.ranges.upperEndpoint()))
            .toString();
      } else if (!bmi.ranges.hasLowerBound() && bmi.ranges.hasUpperBound()) {
        rangeValue = new StringBuilder()
            .append("< ")
            .append(numberFormat.format(bmi.ranges.upperEndpoint()))
            .toString();
      } else if (bmi.ranges.hasLowerBound() && !bmi.ranges.hasUpperBound()) {
        rangeValue = new StringBuilder()
            .append("> ")
            .append(numberFormat.format(bmi.ranges.lowerEndpoint()))
            .toString();
      } else {
        rangeValue = "?";
      }

      rangeView.setText(rangeValue);
      table.addView(tableRow);
    }

    // Tying the observer to the view lifecycle stops deliveries once this view is destroyed, so a
    // recreated view does not keep an old observer.
    viewModel.profileLiveData.observe(
        getViewLifecycleOwner(), profile -> updateBmiView(fragmentView, context, table, profile));

    return fragmentView;
  }

  public final void setLegendColor(TableLayout table, int color, String target) {
    TableRow tableRow = table.findViewWithTag(target);
    TextView legendView = tableRow.findViewById(R.id.legend);
    TextView rangeView = tableRow.findViewById(R.id.range);
    legendView.setTextColor(color);
    rangeView.setTextColor(color);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    // The id comes from the host activity's intent and is -1 when the extra is absent; getExtras()
    // must not be null.
    profileId2 = getActivity().getIntent().getExtras().getLong("EXTRA_PROFILE_ID", -1L);
    viewModel.loadProfile(profileId2);
  }
}
