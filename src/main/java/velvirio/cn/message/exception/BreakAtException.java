/*
 * Unchecked exception that carries the byte count at which a transfer stopped and whether that
 * stop was a cancel rather than a failure. Its message reads "Break at : " plus the count.
 */
package velvirio.cn.message.exception;

public class BreakAtException extends RuntimeException
{
    private static final long serialVersionUID = 3679391995268129993L;

    private long size;

    private boolean cancel;

    public BreakAtException(long size)
    {
        this(size, false);
    }

    /**
     * The size is also put in the message, so a log of getMessage() shows where the transfer
     * stopped.
     */
    public BreakAtException(long size, boolean cancel)
    {
        super("Break at : " + size);
        this.size = size;
        this.cancel = cancel;
    }

    public long getSize()
    {
        return size;
    }

    public boolean isCancel()
    {
        return cancel;
    }

}
