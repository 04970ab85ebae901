/*
 * Declares the SOAP web service through which an external system finds a contract by its matching
 * string and registers a new contract. Registration takes its string parameters in one map, plus
 * up to nine file attachments, each passed as a file name and a Holder of DataHandler.
 */
package ru.almera.custom.badcom.registration;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.ws.Holder;

import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Result;

/**
 * Регистрация договора из внешней системы
 */
@WebService
public interface RegistrationBradcomService {
    /**
     * Ищет договор по строке соответствия
     *
     * @param contractTitle -строка соответствия договора
     * @return -ID договора
     */
    Integer findContract(String contractTitle);

    /**
     * Slots 0 to 8 each pair a file name with its data. A JAX-WS Holder is an in/out parameter, so
     * the service side can read the attachment and may also place a value back into it.
     */
    Result<String> registrationContract(MapHolder<String, String> param, String fileName0, Holder<DataHandler> fileData0,
                                        String fileName1, Holder<DataHandler> fileData1,
                                        String fileName2, Holder<DataHandler> fileData2,
                                        String fileName3, Holder<DataHandler> fileData3,
                                        String fileName4, Holder<DataHandler> fileData4,
                                        String fileName5, Holder<DataHandler> fileData5,
                                        String fileName6, Holder<DataHandler> fileData6,
                                        String fileName7, Holder<DataHandler> fileData7,
                                        String fileName8, Holder<DataHandler> fileData8);
}
