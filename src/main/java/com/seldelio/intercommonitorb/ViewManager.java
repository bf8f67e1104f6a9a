/*
 * Keeps track of which fragment fills one content container and swaps fragments through
 * FragmentManager transactions. SetArgument must be called first to supply the manager and
 * container id that Replace and Reset use. Replace does nothing when the requested fragment's tag
 * equals currentTag; -1 means nothing is marked as shown, so the next Replace always runs.
 */
package com.seldelio.intercommonitorb;

import Enums.EnumAppState;

import Fragments.CallFragment;
import Fragments.ChatFragment;
import Fragments.MainFragment;
import Fragments.VideoChatFragment;

import Interfaces.IBackFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.ArrayList;

public class ViewManager {

	private FragmentManager fragmentManagger;
	int contentId ;
	private IBackFragment curentfragment;
	/**
	 * Tag of the fragment shown now; 0 is treated as the main page by OnBack and GoToMainPage.
	 */
	int currentTag = -1;
	
	int counterBack = 0;
	ArrayList<IBackFragment> backStack = new ArrayList<IBackFragment>(3);
	ArrayList<IBackFragment> BackStack = new ArrayList<>();

	public CallFragment callFragment = new CallFragment();
	public VideoChatFragment videoChatFragment ;
	Fragment loginFragment;
	public ChatFragment chatFragment  ;
	public android.view.View.OnClickListener btnDrawerClick;
	
	/**
	 * Returns true after switching back to a new MainFragment, or false when the main page was
	 * already showing, which lets the caller handle back itself.
	 */
	public boolean OnBack()
	{
		 boolean con = true;

		if(currentTag!=0) {
			Replace(new MainFragment());
		}
		else
		{
			currentTag=-1;
			con = false;
		}
		return con;
	}
	public FragmentManager GetFramentMAnager()
	{
		return fragmentManagger;
		}

	public void SetArgument(FragmentManager fragmentManager ,int ccontentId)
	{
		fragmentManagger = fragmentManager;
		contentId = ccontentId;
	}

	
	
	
	public void SetMainFragment(IBackFragment fragment)
	{
		backStack.add(0,fragment);
	}

	public void SetLoginFragment(Fragment fragment)
	{
		loginFragment = fragment;
	}
	
	
	synchronized public void Replace(IBackFragment fragment)
	{

		// Same tag, no transaction; e.g. calling GoToCallFragment twice replaces the fragment only
		// once.
		if(currentTag!=fragment.GetTag()) {
			try {
				currentTag = fragment.GetTag();
				curentfragment = fragment;

				android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManagger.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.anim_my_fade_out, R.anim.anim_my_fade_in);
				fragmentTransaction.replace(contentId, fragment.GetFragment(), "");
				// commitAllowingStateLoss lets the swap go through even after the activity state
				// has been saved.
				fragmentTransaction.commitAllowingStateLoss();

			} catch (Exception e) {
				Log.e("devLog", e.getMessage());
			}

		}
	}
	public void Reset()
	{
		// Clears the tag and re-attaches the last fragment; it needs a prior successful Replace,
		// or curentfragment is null.
		currentTag = -1;
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManagger.beginTransaction();
		fragmentTransaction.replace(contentId, curentfragment.GetFragment(), "");
		fragmentTransaction.commitAllowingStateLoss();
	}
	public void GoToVideoChatPage(){
		Replace(videoChatFragment);
    }

	public void GoToMainPage() {
		Log.e("appErrorTest", "ViewManager callTest GoToMainPage");
			App.SetState(EnumAppState.UNKNOWN,"ViewManager GoToMainPage");
		if(currentTag!=0) {
			Replace(new MainFragment());
		}
	}

	public void GoToChatFragment(int qbId, String userName) {
		chatFragment.SetRemoteTargetId(qbId, userName);
		Replace(chatFragment);
	}

	public void GoToCallFragment() {
		Replace(callFragment);
	}


	public void GoToMainPageForce(){
		// Clearing the tag first makes Replace run even if the main page is already showing.
		currentTag=-1;
		Replace(new MainFragment());
	}
}
