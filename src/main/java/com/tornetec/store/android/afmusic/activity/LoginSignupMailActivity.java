/*
 * Hosts a login tab and a signup tab in a FragmentTabHost, with a ViewSwitcher of button sets that
 * follows the selected tab. Button handlers find the fragment of the matching tab by its tag and
 * pass the action to it. When a REQUEST_LOGIN result comes back OK, the activity returns OK to its
 * own caller and closes.
 */
package com.tornetec.store.android.afmusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewSwitcher;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.fragment.LoginMailFragment;
import com.tornetec.store.android.afmusic.fragment.SignupAndSettingsFragment;
import com.tornetec.store.android.afmusic.system.Intentor;

public class LoginSignupMailActivity extends FragmentActivity {
	
	private static final String TAG = "MITSLoginSignupMailActivity";
	
	// tab tags, also used to look up the tab fragments
	private static final String TAB_LOGIN = "login";
	private static final String TAB_SIGNUP = "signup";

    /**
     * Child indexes inside vswButtons, so their order has to match the order of the switcher's
     * children in the layout.
     */
    private static final int BUTTONS_LOGIN = 0;
    private static final int BUTTONS_SIGNUP = 1;

	private FragmentTabHost mTabHost; 
    private ViewSwitcher mButtonsSwitcher;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_signup);
        
        this.mButtonsSwitcher = (ViewSwitcher) findViewById(R.id.vswButtons);

        this.mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup has to run before any addTab; R.id.realtabcontent is the container where the tab
        // fragments are placed.
        this.mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        this.mTabHost.addTab(mTabHost.newTabSpec(TAB_LOGIN).setIndicator(getString(R.string.mail_tab_login)), LoginMailFragment.class, null);
        // The signup tab reuses SignupAndSettingsFragment, and the EXTRA_MODE argument puts it in
        // signup mode; the login tab's fragment gets no arguments.
        Bundle bndTab = new Bundle();
        bndTab.putInt(SignupAndSettingsFragment.EXTRA_MODE, SignupAndSettingsFragment.MODE_SIGNUP);
        this.mTabHost.addTab(mTabHost.newTabSpec(TAB_SIGNUP).setIndicator(getString(R.string.mail_tab_signup)), SignupAndSettingsFragment.class, bndTab);
        
        // Keeps the visible button set in step with the tab, so the login tab shows the login
        // buttons and the signup tab shows the signup buttons.
        this.mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        	@Override
			public void onTabChanged(String tabId) {
        		if(tabId==TAB_LOGIN)
        			mButtonsSwitcher.setDisplayedChild(BUTTONS_LOGIN);
        		else if(tabId==TAB_SIGNUP)
        			mButtonsSwitcher.setDisplayedChild(BUTTONS_SIGNUP);
			}
        	
		});
    }     
    
	public void onCreateAccount(View v) {
		// FragmentTabHost adds each tab's fragment under its tab tag, so the tag constants also
		// work as fragment lookup keys.
		SignupAndSettingsFragment frg = (SignupAndSettingsFragment) getSupportFragmentManager().findFragmentByTag(TAB_SIGNUP);
		frg.createAccount();
	}

	public void onLogin(View v) {
		LoginMailFragment frg = (LoginMailFragment) getSupportFragmentManager().findFragmentByTag(TAB_LOGIN);
		frg.login();
	}

	public void onForgottenPassword(View v) {
		LoginMailFragment frg = (LoginMailFragment) getSupportFragmentManager().findFragmentByTag(TAB_LOGIN);
		frg.forgottenPassword();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_LOGIN is handled here, and any other request code goes on to the
		// superclass.
		switch(requestCode) {
		case Intentor.REQUEST_LOGIN:
			if(resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK); 											// forward OK to the caller
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
