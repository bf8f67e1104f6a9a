/*
 * Shows a list of Call records, one row_call row per item, by copying each call's Data, Date and
 * From strings into three text views. The list passed to the constructor also backs the base
 * ArrayAdapter, so the row count and item lookup come from that same list.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldelio.intercommonitorb.R;

import java.util.ArrayList;

public class CallAdapter extends ArrayAdapter<Call> {
	private Context context;
	private ArrayList<Call> calls;
	private IOnOutgoingCall OnOutgoingCall;

	public CallAdapter(Context context, ArrayList<Call> calls) {
		super(context, R.layout.row_call, calls);
		this.context = context;
		this.calls = calls;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;	

		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		rowView = inflater.inflate(R.layout.row_call, parent, false);

		final TextView tvFrom = (TextView) rowView.findViewById(R.id.tvFrom);
		final TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		final TextView tvData = (TextView) rowView.findViewById(R.id.tvData);

		// The position is bounded by the base adapter's count over the same list, so it indexes
		// calls directly.
		final Call call = calls.get(position);
		tvData.setText(call.Data);
		tvDate.setText(call.Date);
		tvFrom.setText(call.From);

		return rowView;
	}
}
