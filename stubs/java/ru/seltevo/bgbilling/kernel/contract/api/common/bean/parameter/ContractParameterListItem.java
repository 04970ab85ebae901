// Stand-in for the billing server's API (can't be had here): one item of a list parameter, an id with its title.
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.common.model.IdTitle;

public class ContractParameterListItem extends IdTitle
{
    public ContractParameterListItem( int id, String title )
    {
        super( id, title );
    }
}
