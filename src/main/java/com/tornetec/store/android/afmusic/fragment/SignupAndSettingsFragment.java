/*
 * Backs one account form used either to sign up or to edit the current user's settings, chosen by
 * the EXTRA_MODE argument. onCreateView wires the views, applies the mode and renders the birth
 * date. The birth date lives in internalDate as an unpadded year-month-day string with a 1-based
 * month, set by the date picker and kept across recreation through BUNDLE_DATE. createAccount and
 * updateAccount check that both password fields match, then run SignupController or
 * UpdateController in the background. These controllers either finish the hosting activity or show
 * a toast.
 */
package com.tornetec.store.android.afmusic.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupAndSettingsFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSSignupMailFragment";

	public static final String EXTRA_MODE = "EXTRA_MODE";
	public static final int MODE_SIGNUP = 0, MODE_SETTINGS = 1;
	/**
	 * Stays MODE_SETTINGS unless the arguments carry EXTRA_MODE.
	 */
	private int fragmentMode = MODE_SETTINGS;
	private static final String BUNDLE_DATE = "BUNDLE_DATE";

	private EditText edtUserName, edtFirstname, edtLastname, edtPassword, edtPasswordConfirm;
	private TextView txtDateOfBirth;
	/**
	 * Year-month-day with a 1-based month, e.g. "1990-7-4"; null or empty means no date chosen.
	 * This, not the text in txtDateOfBirth, is what gets sent to the API.
	 */
	private String internalDate;
	private CheckBox chkOptin, chkChangePassword, chkHasValidPassport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getArguments() != null) {
			this.fragmentMode = getArguments().getInt(EXTRA_MODE, MODE_SETTINGS);
		}
		if (savedInstanceState != null) {
			// Restores the date kept by onSaveInstanceState, which is then rendered at the end of
			// this method.
			internalDate = savedInstanceState.getString(BUNDLE_DATE);
		}
		// Use a layout with views
		View v = inflater.inflate(R.layout.signup_and_settings_fragment, null);

		edtFirstname = (EditText) v.findViewById(R.id.edtFirstName);
		edtLastname = (EditText) v.findViewById(R.id.edtLastName);

		chkChangePassword = (CheckBox) v.findViewById(R.id.chkChangePassword);
		edtPassword = (EditText) v.findViewById(R.id.edtPassword);
		edtPasswordConfirm = (EditText) v.findViewById(R.id.edtPasswordConfirm);

		edtUserName = (EditText) v.findViewById(R.id.edtEmail);

		txtDateOfBirth = (TextView) v.findViewById(R.id.edtDateOfBirth);
		chkOptin = (CheckBox) v.findViewById(R.id.chkSpam);
		chkHasValidPassport = (CheckBox) v.findViewById(R.id.chkHasValidPassport);
		txtDateOfBirth.setOnClickListener(mDateClickListener);

		if (this.fragmentMode == MODE_SETTINGS) {
			edtPassword.setVisibility(View.GONE);
			edtPasswordConfirm.setVisibility(View.GONE);
			// Password fields start hidden in settings mode and toggle with the checkbox; hiding
			// them does not clear their text.
			chkChangePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						edtPassword.setVisibility(View.VISIBLE);
						edtPasswordConfirm.setVisibility(View.VISIBLE);
					} else {
						edtPassword.setVisibility(View.GONE);
						edtPasswordConfirm.setVisibility(View.GONE);
					}
				}
			});
			v.findViewById(R.id.txtAcceptConditions).setVisibility(View.GONE);
			// Prefill only on first creation, so after recreation the restored internalDate is not
			// replaced by the model's birth date.
			if (savedInstanceState == null) {
				UserModel model = MusicInTheSky.getCurrentUser();
				edtUserName.setText(model.getEmail());
				edtFirstname.setText(model.getFirstName());
				edtLastname.setText(model.getLastName());
				internalDate = model.getBirthdate();
				chkOptin.setChecked(model.isOptin());
				chkHasValidPassport.setChecked(model.isHasvalidpassport());
			}
			// Si c'est un user facebook
			String facebookId = MusicInTheSky.getCurrentUser().getFacebookId();
			// A non-null, non-empty Facebook id locks the name, email, date and password controls
			// and hides the change-password row, whether or not state was restored.
			if (facebookId != null && !"".equals(facebookId)) {
				edtFirstname.setEnabled(false);
				edtLastname.setEnabled(false);
				chkChangePassword.setEnabled(false);
				v.findViewById(R.id.layoutChangePassword).setVisibility(View.GONE);
				edtPassword.setEnabled(false);
				edtPasswordConfirm.setEnabled(false);
				edtUserName.setEnabled(false);
				txtDateOfBirth.setEnabled(false);
			}
		} else if (this.fragmentMode == MODE_SIGNUP) {
			// Signup leaves the password fields visible and hides the change-password row and
			// passport box; the terms text opens the terms screen.
			v.findViewById(R.id.layoutChangePassword).setVisibility(View.GONE);
			chkHasValidPassport.setVisibility(View.GONE);
			v.findViewById(R.id.txtAcceptConditions).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intentor.startTermsAndConditions(getActivity(), null);
				}
			});
		}

		// Expects exactly three dash-separated integers, or no date (null or empty). Any other
		// shape throws while the view is being built.
		if (internalDate != null && internalDate.length() > 0) {
			// For "1990-7-4" this passes 1990, 7, 4, the 1-based month that setTxtDateOfBirth
			// expects.
			String[] split = internalDate.split("-");
			setTxtDateOfBirth(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
		}

		return v;
	}

	/**
	 * Reads the checkbox directly, so it is valid only after onCreateView.
	 */
	public boolean getHasValidPassport() {
		return chkHasValidPassport.isChecked();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The date is held in a field rather than a view, so it has to be saved here explicitly.
		outState.putString(BUNDLE_DATE, internalDate);
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker gives a 0-based month, so (1990, 6, 4) is stored as "1990-7-4"; %s adds
			// no zero padding.
			SignupAndSettingsFragment.this.internalDate = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
			setTxtDateOfBirth(year, monthOfYear + 1, dayOfMonth);
		}
	};

	private void setTxtDateOfBirth(final int year, final int monthOfYear, final int dayOfMonth) {

		Calendar c = GregorianCalendar.getInstance();
		// Calendar months are 0-based, so the 1-based month is reduced by one; the date is shown
		// in the device's short date format from DateFormat.getDateFormat.
		c.set(year, monthOfYear - 1, dayOfMonth);
		Date d = c.getTime();
		txtDateOfBirth.setText(DateFormat.getDateFormat(getActivity()).format(d));
	}

	private View.OnClickListener mDateClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			int year, monthOfYear, dayOfMonth;

			if (internalDate == null || internalDate.length() <= 0) {
				// Default to the day before the 18th birthday of someone born today
				GregorianCalendar cal = new GregorianCalendar();
				cal.add(Calendar.YEAR, -18);
				cal.add(Calendar.DAY_OF_YEAR, -1);

				year = cal.get(Calendar.YEAR);
				// Calendar's month is already 0-based here, while the stored string's 1-based
				// month is reduced in the else branch, so DatePickerDialog always receives a
				// 0-based month.
				monthOfYear = cal.get(Calendar.MONTH);
				dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

			} else {
				String[] date = internalDate.split("-");
				year = Integer.parseInt(date[0]);
				monthOfYear = Integer.parseInt(date[1]) - 1;
				dayOfMonth = Integer.parseInt(date[2]);
			}
			
		   // The chosen date comes back through mDateSetListener, which updates both internalDate
		   // and the text.
		   new DatePickerDialog(getActivity(), mDateSetListener, year, monthOfYear, dayOfMonth).show();
		}
	};

	public void createAccount() {

		// contentEquals compares the two texts exactly, so two empty fields also pass.
		if (edtPassword.getText().toString().contentEquals(edtPasswordConfirm.getText().toString()) == false) {
			
			edtPassword.requestFocus();
			Toast.makeText(getActivity(),R.string.signup_passwords_does_not_match,Toast.LENGTH_LONG)
				.show();
		} else {
			
			// Order must match API.signup in doInBackground: email, password, last name, first
			// name, birth date (null when none chosen), and opt-in as "1" or "0".
			new AsyncManager<>(new SignupController(getActivity())).execute(new String[] { 
					edtUserName.getText().toString(), edtPassword.getText().toString(), 
					edtLastname.getText().toString(), edtFirstname.getText().toString(), internalDate, chkOptin.isChecked() ? "1" : "0" });

		}
	}

	public void updateAccount(boolean finishOnSuccess) {

		if (edtPassword.getText().toString().contentEquals(edtPasswordConfirm.getText().toString()) == false) {
			edtPassword.requestFocus();
			Toast.makeText(getActivity(),R.string.signup_passwords_does_not_match,Toast.LENGTH_LONG)
				.show();
		} else {
			// The password is sent as null when the change-password box is unchecked, although the
			// match check above still runs; the seventh value is the passport flag, which signup
			// does not send.
			String password = chkChangePassword.isChecked() ? edtPassword.getText().toString() : null;
			new AsyncManager<>(new UpdateController(getActivity(), finishOnSuccess)).execute(new String[] { 
					edtUserName.getText().toString(), password, 
					edtLastname.getText().toString(), edtFirstname.getText().toString(), internalDate, chkOptin.isChecked() ? "1" : "0",
							chkHasValidPassport.isChecked() ? "1" : "0" });
		}
	}

	private static class UpdateController extends AbsForegroundController<String, Void> {

		/**
		 * Decides whether a successful update shows a toast and stays on screen, or finishes with
		 * RESULT_OK.
		 */
		private boolean mFinishOnSuccess;

		public UpdateController(FragmentActivity c, boolean finishOnSuccess) {
			super(c);
			this.mFinishOnSuccess = finishOnSuccess;
		}

		@Override
		public Void doInBackground(String... args) throws RequestException {
			JSONObject js = API.updateUser(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);

			try {
				// A reply without "user" still counts as success but leaves the local user
				// unchanged; with it, the current user model is updated and the same JSON is
				// persisted.
				if (js.has("user")) {
					JSONObject jsInfos = js.getJSONObject("user");
					UserModel user = MusicInTheSky.getCurrentUser();
					user.parse(jsInfos);
					user.writeToPersistentStorage(jsInfos);
				}
				return null;
			} catch (JSONException e) {
				// Parsing failures are rethrown as RequestException with code 600, the only
				// checked exception this method declares.
				throw new RequestException(600, e);
			}
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// Update OK
			if (!mFinishOnSuccess) {
				Toast.makeText(mContext, mContext.getString(R.string.message_account_modified), Toast.LENGTH_LONG).show();
			} else {
				mContext.setResult(Activity.RESULT_OK);
				mContext.finish();
			}
		}
	}

	private static class SignupController extends AbsForegroundController<String, Void> {

		public SignupController(FragmentActivity c) {
			super(c);
		}

		@Override
		public Void doInBackground(String... args) throws RequestException {
			// Signup
			JSONObject js = API.signup(args[0], args[1], args[2], args[3], args[4], args[5]);
			// As in LoginController, the reply goes to the inherited handleData before the
			// activity is finished.
			handleData(js);
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// Signup OK
			mContext.setResult(Activity.RESULT_OK);
			mContext.finish();
		}
	}
}
