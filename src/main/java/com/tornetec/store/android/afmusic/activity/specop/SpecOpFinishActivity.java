package com.tornetec.store.android.afmusic.activity.specop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.activity.BaseSessionActivity;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.model.FacebookShareModel;
import com.tornetec.store.android.afmusic.model.HiddenSongSpecOp;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.view.MITSButton;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;

/**
 * Final screen of a specOp
 * User must either be able to: <br/>
 * - accept participation if specOp has a draw and user got the hidden song <br/>
 * - do nothing <br/>
 * 
 */
public class SpecOpFinishActivity extends BaseSessionActivity {

	/**
	 * Sends the spec op participation. Loss and success both go through it, and onPostExecute
	 * marks it as sent. Only a success shows the server's message and closes the screen.
	 */
	public static class ParticipateController extends
			AbsForegroundController<Void, String> {

		private static final String TAG = "MITSParticipateController";

		private boolean mSuccess;

		private ArrayList<String> mSongIds;

		public ParticipateController(FragmentActivity c, boolean success, ArrayList<String> songIds) {
			super(c);
			mSuccess = success;
			mSongIds = songIds;
		}

		@Override
		public String doInBackground(Void... args) throws RequestException {
			// The spec op and passport flag are read when the job runs, not when the controller is
			// built.
			return API.participate(MusicInTheSky.getSpecOp(), mSuccess, MusicInTheSky.getCurrentUser()
					.isHasvalidpassport(), mSongIds);
		}

		@Override
		public void onBackgroundJobComplete(String result) {
			// Only displays message if success
			if (mContext != null && mSuccess) {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
				// RESULT_OK tells the caller that a winning participation was sent.
				mContext.setResult(Activity.RESULT_OK);
				mContext.finish();
			}
		}

		@Override
		public void onPostExecute() {
			super.onPostExecute();
			// The cast ties this controller to SpecOpFinishActivity. Attaching it to another
			// activity would throw here.
			if (mContext != null) {
				((SpecOpFinishActivity) mContext).onParticipationSent();
			}
		}
	}

	private static final String BUNDLE_PARTICIPATION_SENT = "SpecOpFinishActivity.BUNDLE_PARTICIPATION_SENT";

	private static final String TAG = "MITSBlindTestFinishActivity";

	private MITSButton btnAttend;

	private TextView txtTitle;

	private TextView txtInfo;

	private Button btnFacebookShare;

	/**
	 * Control whether we have displayed (thus sent) result or not
	 */
	private boolean mParticipationSent;

	/**
	 * Cache for determining whether or not to show certain views
	 */
	private AbsSpecOps mSpecOp;

	private boolean mSuccess;

	/**
	 * Filled in once the user has confirmed a successful participation
	 */
	private ParticipateController mSuccessfulController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as a loss, which sends participation straight away in onReady.
		mSuccess = getIntent().getBooleanExtra(Intentor.EXTRA_BLIND_TEST_SUCCESS, false);

		setContentView(R.layout.spec_op_intro);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtInfo = (TextView) findViewById(R.id.txtInfo);

		btnAttend = (MITSButton) findViewById(R.id.btnAttend);
		btnAttend.setLabel(R.string.spec_op_participate_button);
		btnAttend.setIcon(R.drawable.qualif);

		btnFacebookShare = (Button) findViewById(R.id.btnFacebookShare);

		if (hasFacebookId()) {
			btnFacebookShare.setVisibility(View.VISIBLE);
		} else {
			btnFacebookShare.setVisibility(View.GONE);
		}

		// Restored here so the sent flag is already set before onReady decides whether to send.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}

	}

	@Override
	protected void onReady() {
		mSpecOp = MusicInTheSky.getSpecOp();

		/*
		 * Hides or shows the attend button
		 */
		btnAttend.setVisibility(mSpecOp.gHasDraw && mSuccess ? View.VISIBLE : View.GONE);

		/*
		 * Sets up the text (success or loose)
		 */
		if (mSuccess) {
			txtTitle.setText(mSpecOp.gSuccessTitle);
			txtInfo.setText(mSpecOp.gSuccess);
		} else {
			txtTitle.setText(mSpecOp.gLooseTitle);
			txtInfo.setText(mSpecOp.gLoose);
		}

		/*
		 * If result isn't sent yet, sends it when it can be sent at this point.
		 * A successful result is only sent after confirmation, see
		 * onActivityResult()
		 */
		if (!mParticipationSent) {
			// Case where user has lost, participation must be sent now
			if (!mSuccess) {
				// The song IDs come from the same extra as the winning path. They are null if the
				// extra is absent.
				new AsyncManager<>(new ParticipateController(this, false, getIntent().getStringArrayListExtra(Intentor.EXTRA_BLIND_TEST_SONG_IDS))).execute();
			}
			// Case where user has won, participation is sent once confirmed
			if (mSuccessfulController != null) {
				// This is set in onActivityResult once the user confirms. It is sent on the next
				// onReady.
				new AsyncManager<>(mSuccessfulController).execute();
			}
		}
	}

	@Override
	protected boolean isSpecOpActivity() {
		return true;
	}

	public void onPlay(View v) {
		// A winner with a draw must confirm their data first. The outcome arrives in
		// onActivityResult.
		if (mSuccess && mSpecOp.gHasDraw) {
			// Success and normal participation attempt
			Intentor.startConfirmData(this, mSpecOp.gPassportRequired);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// A pending draw participation asks for confirmation instead of leaving silently.
		if (mSuccess && mSpecOp.gHasDraw) {
			// Case SUCCESS AND CAN PARTICIPATE (DRAW)
			BaseSpecOpIntroActivity.getExitConfirmDialog(this).show();
		} else {
			// Default : we exit
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the sent flag is saved. A confirmed controller waiting to be sent is not kept.
		outState.putBoolean(BUNDLE_PARTICIPATION_SENT, mParticipationSent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mParticipationSent = savedInstanceState.getBoolean(BUNDLE_PARTICIPATION_SENT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Accepting only stores the controller. Sending is deferred to onReady so the progress
		// dialog opens on a ready screen.
		case Intentor.REQUEST_CONFIRM_DATA:
			/*
			 * If accepted, indicates to participate
			 */
			if (resultCode == RESULT_OK) {
				mSuccessfulController = new ParticipateController(this, true, getIntent().getStringArrayListExtra(Intentor.EXTRA_BLIND_TEST_SONG_IDS));
			} else {
				// Not accepted: leave the screen
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	public void onTerms(View v) {
		Intentor.startTermsAndConditions(this, mSpecOp.gTerms);
	}

	private void onParticipationSent() {
		// Called from ParticipateController.onPostExecute.
		mParticipationSent = true;
	}

	public void onButtonFacebook(View view) {
		FacebookShareModel fbModel = mSpecOp.gFbShare;
		UserModel user = MusicInTheSky.getCurrentUser();
		switch (mSpecOp.gTypeID) {
		case AbsSpecOps.TYPE_HIDDEN_SONG:
			// Type 1 is built as HiddenSongSpecOp in AbsController.handleData, so this cast holds
			// for that type.
			SongModel song = ((HiddenSongSpecOp)mSpecOp).gSong;
			publishStoryToFacebook(fbModel.getTitle(), fbModel.getSubtitle(),
					fbModel.getText(user.getFirstName(), user.getLastName(), song.getArtist(), song.getTitle()),
					fbModel.getLink(), "http://media.example/css/gfx/afmusicLogo.png");
			break;
		default:
			// Other types have no song, so empty artist and title are passed.
			publishStoryToFacebook(fbModel.getTitle(), fbModel.getSubtitle(),
					// Artist and song only apply to the hidden song operation
					fbModel.getText(user.getFirstName(), user.getLastName(), "", ""), fbModel.getLink(),
					"http://media.example/css/gfx/afmusicLogo.png");
			break;
		}
	}
}
