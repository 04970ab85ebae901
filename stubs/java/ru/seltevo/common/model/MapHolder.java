// Stand-in for the maker's library ru.seltevo.common: carries a map through a web-service call.
package ru.seltevo.common.model;

import java.util.Map;

public class MapHolder<K, V>
{
    private Map<K, V> map;

    public MapHolder( Map<K, V> map )
    {
        this.map = map;
    }

    public Map<K, V> getMap()
    {
        return map;
    }
}
