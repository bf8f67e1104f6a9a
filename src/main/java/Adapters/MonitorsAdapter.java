/*
 * Lists Monitor items as single-line row_monitor rows that hold first and last name separated by a
 * space. Each row it binds is logged with its position and the list size under the
 * ChooseMonitorActivity tag. The second constructor turns showAptNum on, and both constructors
 * store the same list that backs the base ArrayAdapter.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Monitor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldelio.intercommonitorb.R;

import java.util.ArrayList;

public class MonitorsAdapter extends ArrayAdapter<Monitor> {
	private Context context;
	private ArrayList<Monitor> monitors;
	private IOnOutgoingCall OnOutgoingCall;
	/**
	 * Stays false with the two-argument constructor; the three-argument one sets it to true.
	 */
	boolean showAptNum = false;

	public MonitorsAdapter(Context context, ArrayList<Monitor> monitors) {
		super(context, R.layout.row_monitor, monitors);
		this.context = context;
		this.monitors = monitors;		
		Log.d("ChooseMonitorActivity", " MonitorsAdapter start 1 this.monitors.size " + this.monitors.size());
	}

	public MonitorsAdapter(Context context, ArrayList<Monitor> monitors,
			boolean showAptNum) {
		super(context, R.layout.row_monitor, monitors);
		Log.d("ChooseMonitorActivity", " MonitorsAdapter start 2 ");
		this.showAptNum = true;
		this.context = context;
		this.monitors = monitors;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("ChooseMonitorActivity", " MonitorsAdapter phoneNumber == null position: " +position + "  size:  " + this.monitors.size() );
		
		final View rowView;	

		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		rowView = inflater.inflate(R.layout.row_monitor, parent, false);

		final TextView tvMonitor = (TextView) rowView.findViewById(R.id.tvMonitor);

		// Both branches write the same name text, so showAptNum does not change the displayed row;
		// for example, Name Ann and LastName Lee show Ann Lee either way.
		if(showAptNum)
		{
			tvMonitor.setText(monitors.get(position).Name + " " + monitors.get(position).LastName);
		}
		else
		{
			tvMonitor.setText(monitors.get(position).Name + " " + monitors.get(position).LastName);
		}

		return rowView;
	}

}
