/*
 * Lists the call records from DBCall. The delete button removes them all, then re-reads DBCall
 * into a new adapter so the list shows what is left. Progress helpers show and hide a full-screen
 * overlay.
 */
package Fragments;

import Adapters.CallAdapter;

import DataBases.DBCall;

import Interfaces.IBackFragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.seldelio.intercommonitorb.R;

public class ReportEntryFragment extends Fragment implements IBackFragment {
	Dialog mOverlayDialog;
	protected BroadcastReceiver receiverAuth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_entry_fragment, container, false);

		final ListView lvCall = view.findViewById(R.id.lvCall);
		lvCall.setAdapter(new CallAdapter(getActivity(),DBCall.GetAll()));

		Button btnDelete = view.findViewById(R.id.btnDeleteAll);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBCall.RemoveAll();
				lvCall.setAdapter(new CallAdapter(getActivity(),DBCall.GetAll()));
			}
		});
		return view;
	}
	/**
	 * Creates a full-screen, non-cancelable overlay with the progress layout. Each call replaces
	 * the field, so HideProgress dismisses only the newest overlay and does nothing if none was
	 * shown.
	 */
	void ShowProgress() {
		mOverlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
		mOverlayDialog.setContentView(R.layout.progressbar_layout);
		mOverlayDialog.setCancelable(false);
		mOverlayDialog.show();
	}

	public void HideProgress() {
		if (mOverlayDialog != null)
			mOverlayDialog.dismiss();
	}
	/**
	 * Fixed 13, the same value as GetTag.
	 */
	@Override
	public int GetIndexack() {
		return 13;
	}

	@Override
	public Fragment GetFragment() {
		return this;
	}

	@Override
	public int GetTag() {
		return 13;
	}
}
