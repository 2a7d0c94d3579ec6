/*
 * Builds a two-tab settings screen on a fragment tab host: a general tab, and an account tab that
 * hosts the signup fragment in settings mode. A ViewSwitcher under the tabs shows either the
 * logout buttons or the save buttons, and the tab-change listener keeps it matched to the selected
 * tab. Save finds the account fragment by its tab tag and asks it to update the account. Logout
 * asks for confirmation first, then logs out and finishes with RESULT_OK.
 */
package com.tornetec.store.android.afmusic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewSwitcher;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.fragment.SettingsGeneralFragment;
import com.tornetec.store.android.afmusic.fragment.SignupAndSettingsFragment;

/**
 * Activity for managing user settings. It shows a general tab and an account
 * tab, the latter based on {@link SignupAndSettingsFragment}, and switches the
 * bottom buttons between logout and save depending on the selected tab.
 */
public class SettingsActivity extends BaseSessionActivity {
  /**
   * Child indices in the buttons ViewSwitcher: 0 shows the logout panel and 1 the save panel, so
   * they must follow the child order in the settings layout.
   */
  private static final int BUTTONS_LOGOUT = 0;
  private static final int BUTTONS_SAVE = 1;
  private static final String TAG = "MITSSettingsActivity";

  /**
   * Tab tags. FragmentTabHost also uses a tab's tag as its fragment's tag, which is how onBtnSave
   * finds the account fragment.
   */
  private static final String TAB_GENERAL = "general";
  private static final String TAB_ACCOUNT = "account";

  private FragmentTabHost mTabHost;
  private ViewSwitcher mButtonsSwitcher;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings);
    mButtonsSwitcher = (ViewSwitcher) findViewById(R.id.vswButtons);
    mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    // setup must run before any addTab, and each tab's fragment is placed in the realtabcontent
    // container.
    mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

    mTabHost.addTab(mTabHost.newTabSpec(TAB_GENERAL).setIndicator(getString(R.string.settings_tab_title_general)), SettingsGeneralFragment.class, null);
    Bundle b = new Bundle();
    // Mode 1: the fragment is used for account settings
    b.putInt(SignupAndSettingsFragment.EXTRA_MODE, SignupAndSettingsFragment.MODE_SETTINGS);
    mTabHost.addTab(mTabHost.newTabSpec(TAB_ACCOUNT).setIndicator(getString(R.string.settings_tab_title_account)), SignupAndSettingsFragment.class, b);
    // Only the two known tab tags switch the buttons; any other tag leaves the switcher unchanged.
    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
      @Override
      public void onTabChanged(String tabId) {
        if (tabId == TAB_GENERAL) {
          mButtonsSwitcher.setDisplayedChild(BUTTONS_LOGOUT);
        } else if (tabId == TAB_ACCOUNT) {
          mButtonsSwitcher.setDisplayedChild(BUTTONS_SAVE);
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.getInstance().trackPageView("Parameter screen", "Parameter screen", "Parameter screen");
  }

  /**
   * No work is needed here, because the tabs are already built in onCreate.
   */
  @Override
  protected void onReady() {
  }

  /**
   * Save button handler: it passes false to updateAccount on the fragment registered under the
   * account tab's tag.
   */
  public void onBtnSave(View v) {
    SignupAndSettingsFragment signupAndSettingsFragment = (SignupAndSettingsFragment) getSupportFragmentManager().findFragmentByTag(TAB_ACCOUNT);
    signupAndSettingsFragment.updateAccount(false);
  }

  /**
   * Cancel only dismisses the dialog. Confirming logs out, sets RESULT_OK and finishes this
   * activity.
   */
  public void onBtnLogout(View v) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    AlertDialog.Builder dialog = builder.setTitle(R.string.settings_logout_dialog_title).setMessage(R.string.settings_logout_dialog_text).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        logout();
        SettingsActivity.this.setResult(RESULT_OK);
        SettingsActivity.this.finish();
      }
    }).setNegativeButton(android.R.string.cancel, null);
    dialog.create().show();
  }
}
