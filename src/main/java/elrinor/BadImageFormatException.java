package elrinor;

/**
 * Thrown when a file read as binary PPM does not start with the magic number P6; the message is
 * the magic number that was found.
 */
public class BadImageFormatException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Only the magic number is kept; no cause is attached.
     */
    public BadImageFormatException(String magicNumber)
    {
        super(magicNumber);
    }
}
