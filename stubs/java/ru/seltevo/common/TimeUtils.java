// Stand-in for the maker's library ru.seltevo.common: date formatting and parsing.
package ru.seltevo.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils
{
    public static String format( Date date, String pattern )
    {
        return new SimpleDateFormat( pattern ).format( date );
    }

    /**
     * The text parsed strictly by the pattern, or null when it does not parse.
     */
    public static Calendar parseCalendar( String text, String pattern )
    {
        SimpleDateFormat format = new SimpleDateFormat( pattern );
        format.setLenient( false );
        try
        {
            Calendar result = Calendar.getInstance();
            result.setTime( format.parse( text ) );
            return result;
        }
        catch( ParseException e )
        {
            return null;
        }
    }
}
