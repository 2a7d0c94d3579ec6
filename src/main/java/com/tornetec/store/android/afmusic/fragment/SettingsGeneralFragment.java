/*
 * Shows one checkbox bound to the PREF_SOUND_EFFECTS preference in PersistentStorage, read and
 * written through the object returned by MusicInTheSky.getInstance().
 */
package com.tornetec.store.android.afmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.system.PersistentStorage;

public class SettingsGeneralFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSSettingsGeneralFragment";

	private CheckBox chkSoundEffects;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Use a layout with views
		View v = inflater.inflate(R.layout.settings_general_fragment, null);

		chkSoundEffects = (CheckBox) v.findViewById(R.id.chkSoundEffects);
		// An unset preference reads as true, so sound effects start checked.
		chkSoundEffects.setChecked(PersistentStorage.readBoolean(
				MusicInTheSky.getInstance(), PersistentStorage.PREF_SOUND_EFFECTS, true));

		// The listener is attached after the initial setChecked, so loading the stored value
		// writes nothing back; from then on each toggle is written immediately, with no separate
		// save step.
		chkSoundEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PersistentStorage.writeBoolean(
						MusicInTheSky.getInstance(), PersistentStorage.PREF_SOUND_EFFECTS, isChecked);	
			}
		});	

		return v;
	}

}
