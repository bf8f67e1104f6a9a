package Interfaces;

import Models.Entrance;

/**
 * A screen that places outgoing calls.
 */
public interface IOnOutgoingCall {
    public void OnInvoke(Entrance entrance);
}
