// Stand-in for the billing library's checked exception (the maker's library can't be had here).
package ru.seltevo.bgbilling.common;

public class BGException extends Exception
{
    public BGException( String message )
    {
        super( message );
    }
}
