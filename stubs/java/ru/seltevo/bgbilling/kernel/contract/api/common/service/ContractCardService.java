// Stand-in for the billing server's API (can't be had here); stub.billing.BillingServer answers it.
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import javax.activation.DataHandler;
import javax.xml.ws.Holder;

import ru.seltevo.bgbilling.common.BGException;

public interface ContractCardService
{
    /**
     * Puts the card of the contract, made by the template, into result.
     */
    void contractCardExport( int contractId, String template, Holder<DataHandler> result ) throws BGException;
}
