/*
 * Exposes a fragment instance together with two integer values, GetIndexack and GetTag.
 */
package Interfaces;

import android.support.v4.app.Fragment;

public interface IBackFragment {
    public int GetIndexack();
    public Fragment GetFragment();
    public int GetTag();
}
