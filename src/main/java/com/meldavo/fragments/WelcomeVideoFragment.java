/*
 * Shows the event's welcome video once in a full-screen dialog and then dismisses it. A
 * "displayed" flag in the event shared preferences is set when the activity is created and again
 * on completion. shouldDisplayWelcomeVideo reads that flag together with the configuration switch.
 * Video completion, the back key and a missing video file all end in onCompletion, which dismisses
 * the dialog. The dismiss is then forwarded to the listener given to newInstance.
 */
package com.meldavo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

import java.io.File;

public class WelcomeVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener {

	public static final String EVENT_WELCOME_VIDEO_DISPLAYED = "EVENT_WELCOME_VIDEO_DISPLAYED";

	private DialogInterface.OnDismissListener onDismissListener;

	/**
	 * Uses a black, title-less, full-screen theme so the video fills the screen.
	 */
	public WelcomeVideoFragment() {
		super();
		setLayout(R.layout.welcome_video_fragment);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	public static WelcomeVideoFragment newInstance(DialogInterface.OnDismissListener onDismissListener) {
		WelcomeVideoFragment welcomeVideoFragment = new WelcomeVideoFragment();
		// The listener lives only in a field, so a fragment rebuilt through the no-argument
		// constructor has a null listener, and onDismiss then skips it.
		welcomeVideoFragment.onDismissListener = onDismissListener;
		return welcomeVideoFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag is written as soon as the activity exists, so the video counts as shown even if
		// playback is cut short. commit writes it synchronously.
		EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, true).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.welcome_video_fragment, null);
		boolean videoExists = false;

		String path = CurrentEventConfigurationProvider.getWelcomeVideoFilePath();

		// An empty path or a file that is not on disk is treated as no video.
		if (!TextUtils.isEmpty(path)) {
			File videoFile = new File(path);
			if (videoFile.exists()) {
				videoExists = true;
			}
		}

		if (videoExists) {
			VideoView videoView = (VideoView) v.findViewById(R.id.videoView);
			// The stored path is handed to the VideoView as a URI, with no scheme added.
			videoView.setVideoURI(Uri.parse(path));
			videoView.setOnCompletionListener(this);
			videoView.setMediaController(new MediaController(getActivity()));
			videoView.start();
		} else {
			// With no video, the dialog marks itself shown and dismisses right away.
			onCompletion(null);
		}

		return v;
	}

	@Override
	protected int getFragmentOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, true).commit();
		dismiss();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Any back-key event ends the video through onCompletion, while the return value still
		// comes from the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCompletion(null);
		}
		return super.onKey(v, keyCode, event);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// In landscape the action bar is hidden so the video can use the full height; in portrait
		// it is shown again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar(getActivity()).hide();
		} else {
			getActionBar(getActivity()).show();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu submenu, MenuInflater inflater) {
		super.onCreateOptionsMenu(submenu, inflater);
		if (!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(submenu);
		}
	}

	/**
	 * Returns true only when the welcome video is enabled and the flag is still unset. The false
	 * default means it returns true on first use.
	 */
	public static boolean shouldDisplayWelcomeVideo(Context ctx) {
		return CurrentEventConfigurationProvider.isWelcomeVideoEnabled()
				&& !EventsManager.getEventSharedPreferences(ctx).getBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, false);
	}

}
