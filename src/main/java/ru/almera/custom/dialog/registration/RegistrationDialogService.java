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
     * Each of the seven photo documents travels as its file name, a Holder around a DataHandler
     * and its byte size. The beans that fill these pass a null holder for a slot with no photo.
     */
    public Result<String> registrationContract(MapHolder<String,String> req, String photoDocument1FileName, Holder<DataHandler> photoDocument1Holder, Long photoDocument1Size, String photoDocument2FileName, Holder<DataHandler> photoDocument2Holder,
                                               Long photoDocument2Size, String photoDocument3FileName, Holder<DataHandler> photoDocument3Holder, Long photoDocument3Size, String photoDocument4FileName,
                                               Holder<DataHandler> photoDocument4Holder, Long photoDocument4Size, String photoDocument5FileName, Holder<DataHandler> photoDocument5Holder, Long photoDocument5Size, String photoDocument6FileName, Holder<DataHandler> photoDocument6Holder,
                                               Long photoDocument6Size, String photoDocument7FileName, Holder<DataHandler> photoDocument7Holder, Long photoDocument7Size);
    
    /**
     * Поиск договора по заданному номеру
     */
    public Result<IdTitle> findContract(String query);
}
