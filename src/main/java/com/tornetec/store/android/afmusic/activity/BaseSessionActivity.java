/*
 * Base screen that gates every subclass on login and app state, and posts stories to the user's
 * Facebook feed. onCreate wraps the Facebook UiLifecycleHelper around the activity lifecycle. The
 * final onResume then sends the user to the login chooser, to the splash screen, or to the
 * special-op info, or finishes, before calling the subclass's onReady. Publishing stores the post
 * parameters in mFbPostParams. If the session lacks the publish permission, it asks for it, sets
 * pendingPublishReauthorization and retries when the session reports OPENED_TOKEN_UPDATED. The
 * flag and the parameters are saved across activity recreation, so a permission round trip that
 * recreates the activity can still finish the post.
 */
package com.tornetec.store.android.afmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.system.PersistentStorage;
import com.tornetec.store.android.afmusic.system.Util;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.List;

public abstract class BaseSessionActivity extends FragmentActivity {
    /**
     * The permission a session must hold before a feed post is sent.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private static final String PENDING_PUBLISH_DATA_KEY = "pendingPublishData";
    private static final String TAG = "MITSBaseSessionActivity";

    /**
     * Custom result codes start at RESULT_FIRST_USER so they don't clash with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int RESULT_LAST_ANSWER = RESULT_FIRST_USER + 0;
    public static final int RESULT_WRONG_ANSWER = RESULT_FIRST_USER + 1;

    private UiLifecycleHelper uiHelper;
    private Session mFacebookSession;

    /**
     * True while a publish-permission request is pending; the next OPENED_TOKEN_UPDATED state
     * clears it and retries the post.
     */
    protected boolean pendingPublishReauthorization = false;

    /**
     * The post waiting to be sent; it is cleared once the request completes.
     */
    private Bundle mFbPostParams = null;

    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);

        // Restores a publish that was waiting on a permission request when the activity was
        // recreated.
        if (savedInstanceState != null) {
            pendingPublishReauthorization =
                    savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
            mFbPostParams = savedInstanceState.getBundle(PENDING_PUBLISH_DATA_KEY);
        }
    }

    private void onSessionStateChange(Session session, SessionState state,
                                      Exception exception) {
        // A closed session clears the stored "logged in through Facebook" preference.
        if (state == SessionState.CLOSED) {
            PersistentStorage.writeBoolean(this,
                    PersistentStorage.PREF_LOGGED_THROUGH_FACEBOOK, false);
        }

        if (pendingPublishReauthorization &&
                state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            // The flag is cleared before the retry so that rePublishStoryToFacebook can set it
            // again if the permission is still missing.
            pendingPublishReauthorization = false;
            rePublishStoryToFacebook();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (uiHelper != null) {
            uiHelper.onResume();
        }

        // The session is read fresh on each resume because hasSession below checks it.
        mFacebookSession = Session.getActiveSession();
        // Replays the current state for sessions that are opened or closed, so changes made while
        // paused are handled here.
        if (mFacebookSession != null && (mFacebookSession.isOpened() || mFacebookSession.isClosed())) {
            onSessionStateChange(mFacebookSession, mFacebookSession.getState(), null);
        }

        // The order of checks matters: login first, then loaded data, then special-op mode. Each
        // redirect returns without calling onReady.
        if (!hasSession()) {
            Intentor.startLoginChooser(this);
            return;

        } else if (!MusicInTheSky.hasData()) {
            Intentor.startSplashscreen(this);
            return;
        }

        if (isSpecOpActivity() && !MusicInTheSky.hasSpecOp()) {
            // special op down...
            finish();
            return;
        }

        // The special-op info is shown once, from any regular screen; HomeActivity's back handler
        // resets the shown flag.
        if (!isSpecOpActivity() && MusicInTheSky.hasSpecOp()
                && !MusicInTheSky.wasSpecOpInfoShown()) {
            onSpecOp();
            return;
        }

        this.onReady();
    }

    // Override me to let the base class know that this is a special op mode activity
    protected boolean isSpecOpActivity() {
        return false;
    }

    // Override me!
    protected abstract void onReady();

    private void onSpecOp() {
        MusicInTheSky.setSpecOpInfoShown(true);
        Intentor.showSpecOpInfo(this);
    }

    /**
     * Returns false with no current user. A user with a non-empty Facebook id also needs an opened
     * session; a user without one counts as logged in.
     */
    private boolean hasSession() {
        final UserModel user = MusicInTheSky.getCurrentUser();

        if (user == null) {
            return false;
        }

        final String facebookId = user.getFacebookId();
        if (facebookId != null && facebookId.length() > 0) {
            if (mFacebookSession == null || !mFacebookSession.isOpened()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Expects a current user to be set; an empty id counts as no id.
     */
    protected boolean hasFacebookId() {
        String fbId = MusicInTheSky.getCurrentUser().getFacebookId();
        return ((fbId != null) && (fbId.length() > 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (uiHelper != null) {
            uiHelper.onSaveInstanceState(outState);
        }

        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        outState.putBundle(PENDING_PUBLISH_DATA_KEY, mFbPostParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Cancelling the login or splash screen closes this activity as well.
        switch (requestCode) {
            case Intentor.REQUEST_LOGIN:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case Intentor.REQUEST_SPLASHSCREEN:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiHelper != null) {
            uiHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
    }

    /**
     * Erases all stored preferences except the sound-effects setting, which is read first (default
     * true) and written back. It then clears the current user and zone.
     */
    protected void logout() {
        if (mFacebookSession != null) {
            mFacebookSession.closeAndClearTokenInformation();
            mFacebookSession = null;
        }

        final boolean soundEffects = PersistentStorage.readBoolean(this,
                PersistentStorage.PREF_SOUND_EFFECTS, true);

        PersistentStorage.erase(this);
        PersistentStorage.writeBoolean(this,
                PersistentStorage.PREF_SOUND_EFFECTS, soundEffects);

        MusicInTheSky.setUser(null);
        MusicInTheSky.setZone(null);
    }

    /**
     * Replaces any post still waiting with the new one.
     */
    protected void publishStoryToFacebook(final String name, final String caption,
                                          final String description, final String link,
                                          final String picture) {
        mFbPostParams = new Bundle();
        mFbPostParams.putString("name", name);
        mFbPostParams.putString("caption", caption);
        mFbPostParams.putString("description", description);
        mFbPostParams.putString("link", link);
        mFbPostParams.putString("picture", picture);

        rePublishStoryToFacebook();
    }

    protected void rePublishStoryToFacebook() {
        final Session session = Session.getActiveSession();
        final UserModel user = MusicInTheSky.getCurrentUser();

        String facebookId = user.getFacebookId();

        // Nothing is posted unless the user has a Facebook id, there is an active session and a
        // post is waiting. The current user must be non-null here.
        final boolean canPublish = ((facebookId != null) && (facebookId.length() > 0)
                && (session != null) && (mFbPostParams != null));

        if (canPublish) {
            final List<String> permissions = session.getPermissions();

            // A missing permission triggers a request instead of a post; onSessionStateChange
            // sends the post once the token is updated.
            if (!Util.isSubsetOf(PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;

                Session.NewPermissionsRequest newPermissionsRequest
                        = new Session.NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
            } else {
                Request.Callback callback = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();

                        if (error != null) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.facebook_publish_error),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.facebook_publish_ok),
                                    Toast.LENGTH_LONG).show();
                        }

                        // Cleared on success and on error alike, so a later retry without new data
                        // posts nothing.
                        mFbPostParams = null;
                    }
                };

                // POSTs the stored fields to the user's feed, run off the main thread by
                // RequestAsyncTask.
                final Request request = new Request(session, "me/feed", mFbPostParams,
                        HttpMethod.POST, callback);

                final RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }
        }
    }
}
