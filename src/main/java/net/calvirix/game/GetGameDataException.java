/*
 * A checked exception raised when puzzle data can't be obtained or parsed; callers catch it around
 * question parsing. It keeps its own reference to a nested throwable, and each printStackTrace
 * overload prints this exception's trace first and then the nested one's to the same destination.
 */
package net.calvirix.game;

import java.io.PrintStream;
import java.io.PrintWriter;

public class GetGameDataException extends Exception
{
	private static final long serialVersionUID = 7834352729115602948L;
	/**
     * @需要 嵌套的异常
     */
    private Throwable nestedThrowable = null;

    /**
     * @需要 GetGameDataException的无参构造方法
     */
    public GetGameDataException()
    {}

    /**
     * @需要 GetGameDataException的带字符串参的构造方法
     * @param msg
     */
    public GetGameDataException(String msg)
    {
        super(msg);
    }

    /**
     * @需要 GetGameDataException的带字符串参的构造方法
     * @param msg
     * @param nestedThrowable
     */
    public GetGameDataException(String msg, Throwable nestedThrowable)
    {
        super(msg);
        // Here the cause goes only into the field, not to Exception, so getCause() returns null,
        // although the printStackTrace overloads still print it.
        this.nestedThrowable = nestedThrowable;
    }

    /**
     * @需要 GetGameDataException的带嵌套异常参的构造方法
     * @param nestedThrowable
     */
    public GetGameDataException(Throwable nestedThrowable)
    {
        // This constructor also passes the cause to Exception, so getCause() returns it as well.
        super(nestedThrowable);
        this.nestedThrowable = nestedThrowable;
    }

    /**
     * @需要 printStackTrace()
     */
    public void printStackTrace()
    {
        super.printStackTrace();
        if (nestedThrowable != null)
        {
            nestedThrowable.printStackTrace();
        }
    }

    /**
     * @需要 printStackTrace(PrintStream err)
     */
    public void printStackTrace(PrintStream err)
    {
        super.printStackTrace(err);
        if (nestedThrowable != null)
        {
            nestedThrowable.printStackTrace(err);
        }
    }

    /**
     * @需要 printStackTrace(PrintWriter err)
     */
    public void printStackTrace(PrintWriter err)
    {
        super.printStackTrace(err);
        if (nestedThrowable != null)
        {
            nestedThrowable.printStackTrace(err);
        }
    }

}
