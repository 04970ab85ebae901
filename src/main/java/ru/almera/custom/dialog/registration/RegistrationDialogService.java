package ru.almera.custom.dialog.registration;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Result;

/**
 * Регистрация через формы по заданным реквизитам.
 */
@WebService
@XmlSeeAlso(IdTitle.class)
public interface RegistrationDialogService
{
    /**
     * Each of the seven photo documents travels as a Holder around a DataHandler, with its byte
     * size and file name beside it. The bean that fills these keeps a null holder and size -1 for
     * a slot with no photo.
     */
    public Result<String> registrationContract(MapHolder<String,String> req, String patternId, Holder<DataHandler> photoDocument1Holder, Long photoDocument1Size, String photoDocument1FileName, Holder<DataHandler> photoDocument2Holder,
                                               Long photoDocument2Size, String photoDocument2FileName, Holder<DataHandler> photoDocument3Holder, Long photoDocument3Size, String photoDocument3FileName,
                                               Holder<DataHandler> photoDocument4Holder, Long photoDocument4Size, String photoDocument4FileName, Holder<DataHandler> photoDocument5Holder, Long photoDocument5Size, String photoDocument5FileName, Holder<DataHandler> photoDocument6Holder,
                                               Long photoDocument6Size, String photoDocument6FileName, Holder<DataHandler> photoDocument7Holder, Long photoDocument7Size);
    
    /**
     * Поиск договора по заданному номеру
     */
    public Result<IdTitle> findContract(String query);
}
