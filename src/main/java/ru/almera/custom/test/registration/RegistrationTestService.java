/*
 * Declares a JAX-WS SOAP service with two operations: looking up a contract by its number, and
 * registering a contract from a string parameter map plus seven attachment slots.
 */
package ru.almera.custom.test.registration;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Result;

/**
 * IdTitle appears only as a generic argument of Result, which erasure hides from JAXB, so it is
 * listed here to be bound.
 */
@WebService
@XmlSeeAlso({IdTitle.class})
public interface RegistrationTestService {

    Result<IdTitle> findContract(String contractNumber);

    // Each attachment slot is a name, a DataHandler in a JAX-WS Holder (an in/out parameter), and
    // a type id.
    Result<String> registrationContract(
            MapHolder<String, String> paramMapHolder,
            String attachmentName1, Holder<DataHandler> dataHandlerHolder1, Long attachmentTypeId1,
            String attachmentName2, Holder<DataHandler> dataHandlerHolder2, Long attachmentTypeId2,
            String attachmentName3, Holder<DataHandler> dataHandlerHolder3, Long attachmentTypeId3,
            String attachmentName4, Holder<DataHandler> dataHandlerHolder4, Long attachmentTypeId4,
            String attachmentName5, Holder<DataHandler> dataHandlerHolder5, Long attachmentTypeId5,
            String attachmentName6, Holder<DataHandler> dataHandlerHolder6, Long attachmentTypeId6,
            String attachmentName7, Holder<DataHandler> dataHandlerHolder7, Long attachmentTypeId7
    );
}
