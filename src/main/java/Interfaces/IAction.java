package Interfaces;

/**
 * An action handed to a screen, run when the screen asks for it.
 */
public interface IAction {
    public void Invoke();
}
