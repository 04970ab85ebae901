// Stand-in for the maker's library ru.seltevo.common: an id with its title.
package ru.seltevo.common.model;

public class IdTitle
{
    private int id;
    private String title;

    public IdTitle( int id, String title )
    {
        this.id = id;
        this.title = title;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        return id + ":" + title;
    }
}
