/*
 * Shows the monitor records from DBMonitor in a list. The list's adapter reports outgoing calls
 * back to this fragment, and the app state is reset to UNKNOWN on each view creation.
 */
package Fragments;

import Adapters.MonitorAdapter;

import DataBases.DBMonitor;

import Enums.EnumAppState;

import Interfaces.IBackFragment;
import Interfaces.IOnOutgoingCall;

import Models.Entrance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldelio.intercommonitorb.App;
import com.seldelio.intercommonitorb.R;

public class MonitorFragment extends Fragment implements IBackFragment, IOnOutgoingCall {
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. The adapter is rebuilt from
		// DBMonitor.GetAll() every time, so the list reflects the current records.
		if(view==null)
			this.view = inflater.inflate(R.layout.main_fragment, container, false);
			// Runs on every onCreateView call, not only on the first inflation.
			App.SetState(EnumAppState.UNKNOWN,"MonitorFragment onCreateView()");
		ListView lvEntrances = (ListView) view.findViewById(R.id.lvEntrances);
		MonitorAdapter monitorAdapter = new MonitorAdapter(getActivity(), DBMonitor.GetAll());
		monitorAdapter.setOnOutgoingCall(this);
		lvEntrances.setAdapter(monitorAdapter);
		return view;
	}
	
	/**
	 * Fixed 7, the same value as GetTag.
	 */
	@Override
	public int GetIndexack() {
		return 7;
	}

	@Override
	public Fragment GetFragment() {
		return this;
	}

	@Override
	public int GetTag() {
		return 7;
	}

	@Override
	public void OnInvoke(Entrance entrance) {

	}


}
