// Stand-in for the maker's library ru.seltevo.common: only the helpers the beans call.
package ru.seltevo.common;

import java.util.ArrayList;
import java.util.List;

public class Utils
{
    public static int parseInt( String value, int fallback )
    {
        try
        {
            return Integer.parseInt( value.trim() );
        }
        catch( RuntimeException e )
        {
            return fallback;
        }
    }

    public static boolean isEmptyString( String value )
    {
        return value == null || value.trim().isEmpty();
    }

    public static String maskNull( String value )
    {
        return value == null ? "" : value;
    }

    public static <T> List<T> maskNull( List<T> list )
    {
        return list == null ? new ArrayList<T>() : list;
    }
}
