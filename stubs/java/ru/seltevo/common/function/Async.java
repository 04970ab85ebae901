// Stand-in for the maker's library ru.seltevo.common: a piece of work run in the background.
package ru.seltevo.common.function;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import ru.seltevo.bgbilling.common.BGException;

public class Async<T>
{
    private final FutureTask<T> task;

    private Async( Callable<T> work )
    {
        task = new FutureTask<>( work );
        new Thread( task ).start();
    }

    public static <T> Async<T> of( Callable<T> work )
    {
        return new Async<>( work );
    }

    /**
     * Waits for the work; its BGException or runtime exception is thrown again here.
     */
    public T get() throws BGException
    {
        try
        {
            return task.get();
        }
        catch( ExecutionException e )
        {
            Throwable cause = e.getCause();
            if( cause instanceof BGException )
                throw (BGException)cause;
            if( cause instanceof RuntimeException )
                throw (RuntimeException)cause;
            throw new BGException( String.valueOf( cause ) );
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
            throw new BGException( "Прервано ожидание результата" );
        }
    }
}
