/*
 * Shows one BonusDetails record as a stack of bonus sections, most of them collapsible.
 * newInstance puts the record in the fragment arguments and onCreate reads it back. When a record
 * is present, onCreateView fills one section per create method, sharing one Presenter and the
 * helpers setQualifiedIcon, setCheckboxIcon and setExpander. The mileage section also turns text
 * figures into fractions for MileageProgressBar, and the explanation row opens a URL chosen from
 * the session's custom data. A ViewFlipper switches between the filled sections and the panel
 * shown when no record was passed.
 */
package com.eldanor.mobile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.text.NumberFormat;
import java.util.Locale;

import javax.inject.Inject;

public class BonusFragment extends InjectingFragment {
	
	/**
	 * Bundle key written by newInstance and read by onCreate.
	 */
	protected static final String ARG_BONUS_DETAILS = "ARG_BONUS_DETAILS";
	
	@Inject protected SessionManager mSessionManager;

	@Inject protected IConfig mConfig;

	/**
	 * Stays null when the fragment has no arguments or no entry under the key, and onCreateView
	 * then skips every create method.
	 */
	protected BonusDetails mBonusDetails;
	
	public static BonusFragment newInstance(BonusDetails bonusDetails) {
		BonusFragment fragment = new BonusFragment();
		Bundle args = new Bundle();
		// Passing the record through arguments rather than a field lets the framework hand it back
		// when it recreates the fragment.
		args.putParcelable(ARG_BONUS_DETAILS, bonusDetails);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment keeps this instance, and so mBonusDetails, across configuration
		// changes instead of being rebuilt.
		setRetainInstance(true);
		if (getArguments() != null) {
			mBonusDetails = getArguments().getParcelable(ARG_BONUS_DETAILS);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_bonus, container,
				false);
		// One Presenter wraps the root view and is handed to every create method for setting text.
		Presenter p = new Presenter(rootView);
		
		ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.layout_flipper);
		// The fade animations play whenever the displayed child changes.
		flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
		flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
		
		// Every create method dereferences mBonusDetails, so they run only inside this check.
		if (mBonusDetails != null) {
			createInspections(rootView, p);
			createDamage(rootView, p);
			createFailedInspections(rootView, p);
			createServiceFailures(rootView, p);
			createMileage(rootView, p);
			createFuel(rootView, p);
			createSafety(rootView, p);
			createPotentialBonus(rootView, p);
			createBonusExplanation(rootView, p);
			
			// Child 1 holds the bonus sections; child 2 is the panel for a missing record.
			flipper.setDisplayedChild(1);
		} else {
			flipper.setDisplayedChild(2);
		}
		
		return rootView;
	}

	protected void createInspections(View rootView, Presenter p) {
		// The header icon sums up the section; each of the three month rows below gets its text
		// and a ticked or empty checkbox.
		setQualifiedIcon(rootView, R.id.icon_inspection_status, mBonusDetails.getInspectionsState());
		p.setText(R.id.inspection_month_1, mBonusDetails.getInspectionMonth1());
		p.setText(R.id.inspection_month_2, mBonusDetails.getInspectionMonth2());
		p.setText(R.id.inspection_month_3, mBonusDetails.getInspectionMonth3());
		setCheckboxIcon(rootView, R.id.icon_inspection_month_1_status, mBonusDetails.getInspectionMonth1Obtained());
		setCheckboxIcon(rootView, R.id.icon_inspection_month_2_status, mBonusDetails.getInspectionMonth2Obtained());
		setCheckboxIcon(rootView, R.id.icon_inspection_month_3_status, mBonusDetails.getInspectionMonth3Obtained());
		// The divider is listed with the month rows so it collapses and expands with them.
		setExpander(
				rootView, R.id.layout_inspections, R.id.button_expand_inspections, 
				R.id.layout_inspection_month_1, R.id.layout_inspection_month_2, R.id.layout_inspection_month_3, R.id.layout_inspection_divider);
	}

	protected void createDamage(View rootView, Presenter p) {
		// The damage, failed-inspection and service-failure sections consist of a status icon
		// only, with no rows or expander.
		setQualifiedIcon(rootView, R.id.icon_damage_status, mBonusDetails.getNoUnreportedDamageState());
	}
	
	protected void createFailedInspections(View rootView, Presenter p) {
		setQualifiedIcon(rootView, R.id.icon_failed_inspections_status, mBonusDetails.getNoFailedShopInspectionState());
	}
	
	protected void createServiceFailures(View rootView, Presenter p) {
		setQualifiedIcon(rootView, R.id.icon_service_failure_status, mBonusDetails.getNoUncommServiceFailureState());
	}
	
	protected void createMileage(View rootView, Presenter p) {
		setQualifiedIcon(rootView, R.id.icon_mileage_status, mBonusDetails.getMileageState());
		// The mileage bonus amount appears in the productivity header.
		p.setText(R.id.productivity_potential_bonus, mBonusDetails.getMileageBonusAmount());
		p.setFormatText(R.id.mileage_count, R.string.format_mileage, mBonusDetails.getPerformanceMileage());
		// Both target rows share one format string, with the target mileage and its per-mile
		// amount as its two arguments.
		p.setFormatText(R.id.mileage_target_1, R.string.format_mileage_target, mBonusDetails.getTargetMileageI(), mBonusDetails.getTargetMileageIAmtPerMile());
		p.setFormatText(R.id.mileage_target_2, R.string.format_mileage_target, mBonusDetails.getTargetMileageII(), mBonusDetails.getTargetMileageIIAmtPerMile());
		
	    // Parse all the strings used in the bar
	    int mileage = 0;
	    // If the first parse fails, target is still 1 when the divisions below run, so they divide
	    // by 1.
	    int target = 1;
	    Integer paceOneMileage = mBonusDetails.getBonusPacerOne();
	    Integer paceTwoMileage = mBonusDetails.getBonusPacerTwo();
	    // The US locale reads grouping commas, so "12,500" parses as 12500. parse reads a leading
	    // number, ignores any text after it, and throws ParseException if the string does not
	    // start with a number.
	    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
	    try {
	    	// If only the second parse fails, mileage is reset to 0 below and target stays 1.
	    	mileage = nf.parse(mBonusDetails.getPerformanceMileage()).intValue();
	    	// The second target is the full length of the bar, so it is the denominator for all
	    	// three fractions below.
	    	target = nf.parse(mBonusDetails.getTargetMileageII()).intValue();
	    } catch (Exception e) {
	    	mileage = 0;
	    	Log.e(mConfig.getTag(), "Couldn't parse mileage: \"" + mBonusDetails.getPerformanceMileage() + "\"; \"" + mBonusDetails.getTargetMileageII() + "\"");
	    }
	    
	    MileageProgressBar bar = (MileageProgressBar) rootView.findViewById(R.id.mileage_progress_bar);
	    // Example: a mileage of 12500 against a target of 25000 gives 0.5, and a first pacer of
	    // 10000 puts its pace mark at 0.4.
	    bar.setActualProgress((float) mileage / (float) target);
	    bar.setPaceOnePercent((float) paceOneMileage / (float) target);
	    bar.setPaceTwoPercent((float) paceTwoMileage / (float) target);
	    // The pace labels reuse the per-mile amounts, so an amount of "$0.02" becomes "$0.02
	    // pace".
	    bar.setPaceOneText(String.format("%s pace", mBonusDetails.getTargetMileageIAmtPerMile()));
	    bar.setPaceTwoText(String.format("%s pace", mBonusDetails.getTargetMileageIIAmtPerMile()));
		
		setCheckboxIcon(rootView, R.id.icon_mileage_1_status, mBonusDetails.getTargetMileageIGoalReached());
		setCheckboxIcon(rootView, R.id.icon_mileage_2_status, mBonusDetails.getTargetMileageIIGoalReached());
		// The bar label and bar rows collapse together with the two target rows.
		setExpander(
				rootView, R.id.layout_miles, R.id.button_expand_mileage, 
				R.id.layout_mileage_1, R.id.layout_mileage_2, R.id.layout_productivity_bar_label, R.id.layout_productivity_bar, R.id.layout_productivity_divider);
	}
	
	protected void createFuel(View rootView, Presenter p) {
		setQualifiedIcon(rootView, R.id.icon_fuel_status, mBonusDetails.getMPGState());
		// Fuel follows the mileage layout without a progress bar: a header amount, the current
		// MPG, two formatted targets and two goal checkboxes.
		p.setText(R.id.fuel_potential_bonus, mBonusDetails.getFuelMPGBonusAmount());
		p.setFormatText(R.id.fuel_mpg, R.string.format_fuel, mBonusDetails.getPerformanceFuelMPG());
		p.setFormatText(R.id.fuel_target_1, R.string.format_fuel_target, mBonusDetails.getTargetFuelMPGI(), mBonusDetails.getTargetFuelMPGIAmtPerMile());
		p.setFormatText(R.id.fuel_target_2, R.string.format_fuel_target, mBonusDetails.getTargetFuelMPGII(), mBonusDetails.getTargetFuelMPGIIAmtPerMile());
		setCheckboxIcon(rootView, R.id.icon_fuel_1_status, mBonusDetails.getTargetFuelMPGIGoalReached());
		setCheckboxIcon(rootView, R.id.icon_fuel_2_status, mBonusDetails.getTargetFuelMPGIIGoalReached());
		setExpander(
				rootView, R.id.layout_fuel, R.id.button_expand_fuel, 
				R.id.layout_fuel_1, R.id.layout_fuel_2, R.id.layout_fuel_divider);
	}
	
	protected void createSafety(View rootView, Presenter p) {
		setQualifiedIcon(rootView, R.id.icon_safety_status, mBonusDetails.getSafetyState());
		// Violations and losses are shown as raw text and training through a format string; each
		// has its own goal checkbox below.
		p.setText(R.id.safety_potential_bonus, mBonusDetails.getSafetyBonusAmount());
		p.setText(R.id.csa_violations, mBonusDetails.getCSAViolations());
		p.setFormatText(R.id.safety_training, R.string.format_training, mBonusDetails.getSafetyTraining());
		p.setText(R.id.preventable_losses, mBonusDetails.getPreventableLosses());
		setCheckboxIcon(rootView, R.id.icon_csa_violations_status, mBonusDetails.getCSAViolationsGoalReached());
		setCheckboxIcon(rootView, R.id.icon_training_status, mBonusDetails.getSafetyTrainingGoalReached());
		setCheckboxIcon(rootView, R.id.icon_preventable_losses_status, mBonusDetails.getPreventableLossesGoalReached());
		setExpander(
				rootView, R.id.layout_safety, R.id.button_expand_safety, 
				R.id.layout_csa_violations, R.id.layout_training, R.id.layout_preventable_losses, R.id.layout_safety_divider);
	}
	
	protected void createPotentialBonus(View rootView, Presenter p) {
		// The total has no icon or expander, only its text.
		p.setText(R.id.total_potential_bonus, mBonusDetails.getTotalPotentialBonus());
	}
	
	protected String getBonusExplanationUrl() {
		// The "library" entry of the authenticated session's custom data chooses the page: exactly
		// "KRSFILE" gives the reefer bonus URL, and any other value gives the dry bonus URL.
		if (mSessionManager.getAuthentication().getCustom().get("library").getAsString().equals("KRSFILE")) {
			return getResources().getString(R.string.url_reefer_bonus);
		}
		return getResources().getString(R.string.url_dry_bonus);
	}
	
	protected void createBonusExplanation(View rootView, Presenter p) {
		final String url = getBonusExplanationUrl();
		// A null URL hides the whole row, so an override of getBonusExplanationUrl can drop the
		// link.
		if (url == null) {
			p.hide(R.id.layout_bonus_explanation);
		} else {
			SpannableString s = new SpannableString(getString(R.string.label_bonus_explanation));
			// The span runs from 0 to the label's length, so the whole text is styled as one link.
			s.setSpan(new URLSpan(url), 0, getString(R.string.label_bonus_explanation).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView v = (TextView) rootView.findViewById(R.id.action_bonus_explanation);
			v.setText(s);
			View row = rootView.findViewById(R.id.layout_bonus_explanation);
			// A click anywhere on the row, not only on the text, fires an ACTION_VIEW intent, so
			// the system picks an app that opens the captured URL.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}							
			});
		}
	}
	
	protected void setQualifiedIcon(View rootView, int imageId, BonusDetails.State state) {
		// Any state other than the three listed, including null, leaves icon null and so clears
		// the image.
		Drawable icon = null;
		if (state == BonusDetails.State.QUALIFIED) {
			icon = getResources().getDrawable(R.drawable.ic_holo_light_custom_bonus_qualified);
		} else if (state == BonusDetails.State.NOT_YET_QUALIFIED) {			
			icon = getResources().getDrawable(R.drawable.ic_holo_light_custom_bonus_not_yet_qualified);
		} else if (state == BonusDetails.State.DISQUALIFIED) {
			icon = getResources().getDrawable(R.drawable.ic_holo_light_custom_bonus_disqualified);
		}
		((ImageView) rootView.findViewById(imageId)).setImageDrawable(icon);
	}
	
	
	protected void setCheckboxIcon(View rootView, int imageId, boolean inspected) {
		Drawable icon = null;
		// The flag only picks the ticked or empty box; every goal checkbox uses it, not only the
		// inspection ones.
		if (inspected) {			
			icon = getResources().getDrawable(R.drawable.ic_holo_light_custom_checkbox_checked);
		} else {			
			icon = getResources().getDrawable(R.drawable.ic_holo_light_custom_checkbox);
		}
		((ImageView) rootView.findViewById(imageId)).setImageDrawable(icon);
	}
	
	protected void setExpander(View rootView, int headerRowId, int toggleButtonId, int... rowIds) {
		final ToggleButton toggleButton = (ToggleButton) rootView.findViewById(toggleButtonId);
		// Tapping the header row flips the toggle, which fires the checked-change listener below,
		// so the header and the button open and close the section the same way.
		rootView.findViewById(headerRowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleButton.toggle();
			}			
		});
		// The rows are looked up once here and captured by the listener, so later toggles do not
		// search the view tree.
		final View[] rows = new View[rowIds.length];
		for (int i = 0; i < rowIds.length; i++) {
			rows[i] = rootView.findViewById(rowIds[i]);
		}
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Visibility changes only when the toggle flips; before the first flip the rows
				// keep the visibility set in the layout. GONE also takes them out of the layout,
				// so the section shrinks.
				if (isChecked) {
					for (View v : rows) {
						v.setVisibility(View.VISIBLE);
					}
				} else {
					for (View v : rows) {
						v.setVisibility(View.GONE);
					}					
				}
			}			
		});
	}
}
