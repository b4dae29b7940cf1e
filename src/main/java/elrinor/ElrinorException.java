package elrinor;

/**
 * An error in student code, reported to the user in the viewer's error dialog.
 */
public class ElrinorException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is kept.
     */
    public ElrinorException(String message)
    {
        super(message);
    }
}
