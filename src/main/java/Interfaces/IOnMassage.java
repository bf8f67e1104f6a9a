package Interfaces;

import Utils.MyMessage;

/**
 * Receives the chat messages of the open chat.
 */
public interface IOnMassage {
    public void OnMessage(MyMessage message);
}
