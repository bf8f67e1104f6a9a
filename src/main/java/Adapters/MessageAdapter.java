/*
 * Lays out MyMessage items as chat rows, putting each message text on the incoming or the outgoing
 * side of row_message according to isIncoming.
 */
package Adapters;

import Utils.MyMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldelio.intercommonitorb.R;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<MyMessage> {
	private Context context;
	private ArrayList<MyMessage> messages;

	public MessageAdapter(Context context, ArrayList<MyMessage> messages) {
		super(context, R.layout.row_message, messages);
		this.context = context;
		this.messages = messages;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;	

		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// A new row is inflated on every call, so both text views start visible and hiding one
		// never carries over to another position.
		rowView = inflater.inflate(R.layout.row_message, parent, false);

		final TextView tvIncoming = (TextView) rowView.findViewById(R.id.tvIncoming);
		final TextView tvOutgoing = (TextView) rowView.findViewById(R.id.tvOutgoing);


		final MyMessage message = messages.get(position);
		
		// Exactly one of the two views is set to GONE so that it takes no space, which leaves the
		// text on one side only.
		if(message.isIncoming)
		{
			tvOutgoing.setVisibility(View.GONE);
			tvIncoming.setText(message.Message);
		}
		else
		{
			tvIncoming.setVisibility(View.GONE);
			tvOutgoing.setText(message.Message);
		}

		return rowView;
	}

}
