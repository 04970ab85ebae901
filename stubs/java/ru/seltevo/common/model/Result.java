// Stand-in for the maker's library ru.seltevo.common: a service answer of named attributes and a list.
package ru.seltevo.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Result<T>
{
    private Map<String, Object> attributes = new HashMap<>();
    private List<T> list = new ArrayList<>();

    public Object getAttribute( String name )
    {
        return attributes.get( name );
    }

    public void setAttribute( String name, Object value )
    {
        attributes.put( name, value );
    }

    public List<T> getList()
    {
        return list;
    }
}
