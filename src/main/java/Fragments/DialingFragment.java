/*
 * Shows the dialing_fragment layout with no listeners or state, and reports 1 from both
 * GetIndexack and GetTag, where CallFragment reports 2 and ChatFragment 4.
 */
package Fragments;

import Interfaces.IBackFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldelio.intercommonitorb.R;

public class DialingFragment extends Fragment implements IBackFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view=inflater.inflate(R.layout.dialing_fragment, container, false);

        return view;
    }

    @Override
    public int GetIndexack()
    {
        return 1;
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetTag()
    {
        return 1;
    }
}
