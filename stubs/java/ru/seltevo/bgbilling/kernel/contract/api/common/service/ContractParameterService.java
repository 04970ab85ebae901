// Stand-in for the billing server's API (can't be had here); stub.billing.BillingServer answers it.
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;

public interface ContractParameterService
{
    List<ContractParameterListItem> contractParameterListItemList( int parameterTypeId ) throws BGException;
}
