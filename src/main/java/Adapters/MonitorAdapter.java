/*
 * Renders Monitor items in the row_entrance layout, showing first and last name joined by a space
 * with an empty type label. Each row's button calls MakeCall on that monitor when VideoChatManager
 * reports connectivity; otherwise it shows the no-connection toast. The list given to the
 * constructor also backs the base ArrayAdapter's count and items.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Monitor;

import DormeVel.VideoChatManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.intercommonitorb.R;

import java.util.ArrayList;

public class MonitorAdapter extends ArrayAdapter<Monitor> {
	private Context context;
	private ArrayList<Monitor> monitors;
	private IOnOutgoingCall OnOutgoingCall;

	public MonitorAdapter(Context context, ArrayList<Monitor> monitors) {
		super(context, R.layout.row_entrance, monitors);
		this.context = context;
		this.monitors = monitors;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;	

		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		rowView = inflater.inflate(R.layout.row_entrance, parent, false);

		final TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		final TextView tvType = (TextView) rowView.findViewById(R.id.tvType);

		final Monitor monitor = monitors.get(position);
		tvName.setText(monitor.Name + " " + monitor.LastName);
		
		Button btnCall = (Button) rowView.findViewById(R.id.btnCall);
		
		// The reused row layout includes a type view, and setting it to empty keeps it blank for
		// monitors.
		tvType.setText("");
		
		
		// Connectivity is checked when the button is clicked, not when the row is bound, so a
		// click on the same row can fail and then succeed later.
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(VideoChatManager.isInternetConnected())
					monitor.MakeCall();
				else
					Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		});

		return rowView;
	}

	public void setOnOutgoingCall(IOnOutgoingCall onOutgoingCall) {
		this.OnOutgoingCall = onOutgoingCall;		
	}
}
