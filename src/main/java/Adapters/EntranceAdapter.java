/*
 * Renders Entrance items as rows with a name, a type label and a call button. getView inflates
 * row_entrance for each position and picks the label from isSecurity. It wires the button to call
 * MakeCall on that entrance when VideoChatManager reports an internet connection, and to show a
 * short toast otherwise. The same list instance backs both this class and the base ArrayAdapter.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Entrance;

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

public class EntranceAdapter extends ArrayAdapter<Entrance> {
	private Context context;
	private ArrayList<Entrance> entrances;
	private IOnOutgoingCall OnOutgoingCall;

	public EntranceAdapter(Context context, ArrayList<Entrance> entrances) {
		super(context, R.layout.row_entrance, entrances);
		this.context = context;
		this.entrances = entrances;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;	

		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		rowView = inflater.inflate(R.layout.row_entrance, parent, false);

		final TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		final TextView tvType = (TextView) rowView.findViewById(R.id.tvType);

		final Entrance entrance = entrances.get(position);
		tvName.setText(entrance.Name);
		
		final Button btnCall = (Button) rowView.findViewById(R.id.btnCall);
		
		// Only the exact value 0 gives the entrance label; any other value, for example 1, gives
		// the doorman label.
		if(entrance.isSecurity == 0)
			tvType.setText(context.getString(R.string.entrance));
		else
			tvType.setText(context.getString(R.string.doorman));
		
		// The listener captures the final entrance for this row, so each button acts on the item
		// at its own position.
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(VideoChatManager.isInternetConnected())
					entrance.MakeCall();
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
