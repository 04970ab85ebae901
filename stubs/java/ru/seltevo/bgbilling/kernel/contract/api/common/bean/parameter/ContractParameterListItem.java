// Stand-in for the billing server's API (can't be had here): one item of a list parameter.
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

public class ContractParameterListItem
{
    private int id;
    private String title;

    public ContractParameterListItem( int id, String title )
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
