/*
 * Backs a view-scoped JSF registration form. The user enters a contract matching string, and
 * findContract asks the registration service about it and sets step to choose which form is shown
 * next. registration then sends the personal, document and tariff fields, with up to seven photos.
 * readPhoto re-encodes each photo through compressJpeg as a 1280x720 JPEG and wraps it with
 * createHolder. The cid set by either action is later used by exportContractCard to download a PDF
 * card. The validators report through addValidationMsg, and list values of contract parameters are
 * cached per parameter type.
 */
package ru.almera.custom.dialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.inject.Named;
import javax.servlet.http.Part;
import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Result;
import ru.seltevo.almera.kernel.common.AbstractBean;
import ru.seltevo.almera.kernel.common.inject.BGInject;
import ru.seltevo.almera.kernel.common.inject.BGInjection;
import ru.almera.custom.dialog.registration.RegistrationDialogService;

/**
 * Serializable because a view-scoped bean can be stored with the view state. Its fields therefore
 * carry over between the actions of one page: step, cid, the uploads and the list cache.
 */
@Named
@ViewScoped
@BGInjection
public class RegistrationDialogBean extends AbstractBean implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(RegistrationDialogBean.class);

    @BGInject(module = false)
    private RegistrationDialogService registrationService;
    @BGInject(module = false)
    private ContractCardService contractCardService;
    @BGInject(module = false)
    private ContractParameterService contractParameterService;

    /*
        contractTitle -поиск по условию
        step 0 - основная форма, договор не найден
        step 1 - форма выбора тарифа
        step 2 - договор найден, выбор тарифа не показывается
     */
    int step = 0;
    /**
     * Error message from the last search that found no contract, shown while step is 0.
     */
    String findError = "";
    /**
     * Filled only when findContract sees fc 0 (step 1); otherwise it keeps whatever value it had
     * before.
     */
    List<IdTitle> tariffList;
    String contractTitle = "";
    String contractType = "";
    /**
     * Starts as today's date in dd.MM.yyyy, the same pattern validateDocDate parses.
     */
    String contractDate = TimeUtils.format(new Date(), "dd.MM.yyyy");

    String name = "";
    String lastName = "";
    String middleName = "";
    String birthDate = "";
    String email = "";
    String phone = "";
    /**
     * Defaults to 1 and is sent as its decimal string, e.g. "1".
     */
    int documentType = 1;
    String docSer = "";
    String docNum = "";
    String docSubject = "";
    String docDate = "";
    String addressOfReg = "";
    String addressOfAccount = "";
    String comment = "";
    String macAddress = "";
    /**
     * tariffId and tvId stay 0 unless the form sets them, and in that case they are sent as "0".
     */
    int tariffId;
    int tvId;
    boolean tariffError = false;

    /**
     * Seven upload slots. The four parallel arrays share one index, and slot i appears on the page
     * as photoDocument(i+1).
     */
    int photoCount = 7;
    Part[] photoDocument = new Part[photoCount];
    /**
     * readPhoto rebuilds the name, holder and size arrays on each registration; a null entry means
     * the slot has nothing to send.
     */
    Holder<DataHandler>[] photoDocumentHolder = new Holder[photoCount];
    String[] photoDocumentFileName = new String[photoCount];
    Long[] photoDocumentSize = new Long[photoCount];

    /**
     * Text from the contractText attribute of the registration result; null until a registration
     * has run.
     */
    private String resultText = null;
    //id договора
    private int cid = -1;

    @Override
    protected void init() throws BGException {
        logger.info("init");
        populate();
    }

    /**
     * Only logs, so calling it after each action changes no state.
     */
    public void populate() {
        logger.info("populate");
    }

    public void findContract() throws BGException, IOException {
        logger.info("findContract");
        // The result's attributes choose the step: a negative cid gives step 0 with errorMsg
        // shown; fc 0 loads the tariff list for step 1; any other fc reads tariffError and gives
        // step 2.
        Result<IdTitle> res = registrationService.findContract(contractTitle);
        // The attribute is cast to Integer and unboxed, so the result must always carry a cid; a
        // null value would throw NullPointerException here.
        this.cid = (Integer) res.getAttribute("cid");

        if(cid < 0){
            findError = (String)res.getAttribute("errorMsg");
            step = 0;
        } else {
            // fc arrives as a Byte, and only the value 0 leads to the tariff choice.
            byte fc = (Byte)res.getAttribute("fc");
            if(fc == 0) {
                tariffList = res.getList();
                step = 1;
            } else {
                // Read only on this branch, so after a step-1 search tariffError keeps its earlier
                // value.
                tariffError = (Boolean)res.getAttribute("tariffError");
                step = 2;
            }
        }
        populate();
    }

    public void registration() throws BGException, IOException {
        System.out.println("name=>"+name);
        System.out.println("lastName=>"+lastName);

        // Every value goes into the map as a string; numbers are converted with String.valueOf, so
        // a tariffId of 5 is sent as "5".
        Map<String, String> param = new HashMap<>();
        param.put("contractTitle", contractTitle);
        param.put("contractDate", contractDate);
        param.put("birthDate", birthDate);
        param.put("name", name);
        param.put("lastName", lastName);
        param.put("middleName", middleName);
        param.put("email", email);
        param.put("phone", phone);
        param.put("documentType", String.valueOf(documentType));
        param.put("docSer", docSer);
        param.put("docNum", docNum);
        param.put("docSubject", docSubject);
        param.put("docDate", docDate);
        param.put("addressOfReg", addressOfReg);
        param.put("addressOfAccount", addressOfAccount);
        param.put("comment", comment);
        param.put("macAddress", macAddress);
        param.put("tariffId", String.valueOf(tariffId));
        param.put("tvId", String.valueOf(tvId));
        // agentId comes from the inherited getContractId(), not from the cid found for the
        // customer.
        param.put("agentId", String.valueOf(getContractId()));

        // Must run before the service call, so the name, holder and size arrays match the uploads
        // of this request.
        readPhoto();

        System.out.println("registrationContract...");
        // The seven slots pass name, holder and size in index order. An empty slot passes three
        // nulls, and a slot whose image could not be decoded passes only its name.
        Result<String> res = registrationService.registrationContract(
                new MapHolder<String, String>(param),
                photoDocumentFileName[0],
                photoDocumentHolder[0], photoDocumentSize[0],
                photoDocumentFileName[1],
                photoDocumentHolder[1], photoDocumentSize[1],
                photoDocumentFileName[2],
                photoDocumentHolder[2], photoDocumentSize[2],
                photoDocumentFileName[3],
                photoDocumentHolder[3], photoDocumentSize[3],
                photoDocumentFileName[4],
                photoDocumentHolder[4], photoDocumentSize[4],
                photoDocumentFileName[5],
                photoDocumentHolder[5], photoDocumentSize[5],
                photoDocumentFileName[6],
                photoDocumentHolder[6], photoDocumentSize[6]
        );
        System.out.println("registrationContract...Ok");

        // cid comes back as a string and is parsed with -1 as the fallback, so a missing or
        // non-numeric value leaves cid at -1.
        this.cid = Utils.parseInt((String) res.getAttribute("cid"), -1);
        System.out.println("cid=>"+cid);
        resultText = (String) res.getAttribute("contractText");
        System.out.println("resultText=>"+resultText);

        populate();
    }

    /**
     * Clears the name, holder and size arrays, then fills them for slots with an upload, so a slot
     * that is empty now sends nothing from an earlier call.
     */
    private void readPhoto() throws IOException {
        Arrays.fill(photoDocumentFileName, null);
        Arrays.fill(photoDocumentHolder, null);
        Arrays.fill(photoDocumentSize, null);
        for(int i=0; i<photoDocument.length; i++)
            if(photoDocument[i] != null) {
                photoDocumentFileName[i] = getSubmittedFileName(photoDocument[i]);
                // compressJpeg closes the part's input stream, so each part is read once per call.
                JpegStruct res = compressJpeg(photoDocument[i].getInputStream());
                // If the image can't be decoded, the file name is still recorded but the holder
                // and size stay empty.
                if(res.size>0) {
                    photoDocumentHolder[i] = createHolder(photoDocumentFileName[i], res.is);
                    photoDocumentSize[i] = res.size;
                }
            }
    }

    /**
     * Wraps the compressed stream as a read-only source. getInputStream returns the same stream
     * object on every call, so its bytes can be consumed only once, and getOutputStream returns
     * null.
     */
    private Holder<DataHandler> createHolder(String fileName, InputStream is) {
        DataHandler dh = new DataHandler(new DataSource() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return is;
            }

            @Override
            public String getName() {
                return fileName;
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return null;
            }
        });
        return new Holder<>(dh);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Checks run in order, and the first failure sets the message: empty, non-digits, fewer than
     * 11 digits, first digit not 7. For example, 89001234567 passes the first three checks and
     * fails on its leading 8, while 7900123 fails on length.
     */
    public void validatePhone(FacesContext context, UIComponent comp, Object value) {
        System.out.println("phone validate method");
        String phoneVal = (String) value;
        String msg = null;
        if(Utils.isEmptyString(phoneVal)) {
            msg = "Не заполнено поле \"Телефон\"";
        } else if (!phoneVal.matches("\\d+")) {
            msg = "В поле \"Телефон\" могут быть только цифры";
        } else if (phoneVal.length() < 11) {
            msg = "Телефон короче 11 цифр";
        } else if (phoneVal.charAt(0) != '7') {
            msg = "Телефон должен начинаться с 7";
        }
        addValidationMsg(context, comp, msg);
    }

    public void validateDocDate(FacesContext context, UIComponent comp, Object value) {
        System.out.println(" validate method");
        String date = (String) value;
        String msg = null;
        if(Utils.isEmptyString(date)) {
            msg = "Не заполнено поле \"Дата выдачи\"";
        } else {
            // A date is rejected when it can't be parsed as dd.MM.yyyy or when its year is after
            // the current year. Month and day are not compared with today.
            Calendar dt = TimeUtils.parseCalendar(date, "dd.MM.yyyy"),
                    dt2 = new GregorianCalendar();
            if(dt == null || dt.get(Calendar.YEAR) > dt2.get(Calendar.YEAR)) {
                msg = "Неверно заполнено поле \"Дата выдачи\"";
            }
        }
        addValidationMsg(context, comp, msg);
    }

    public void validateMAC(FacesContext context, UIComponent comp, Object value) {
        String MAC = (String) value;
        String msg = null;
        if(Utils.isEmptyString(MAC)) {
            msg = "Не заполнено поле \"MAC\"";
        } else if (!MAC.matches("[ABCDEFabcdef0123456789]{12}") && !MAC.matches("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$")) {
            msg = "Неверный формат поля \"MAC\"";
        }
        addValidationMsg(context, comp, msg);
    }

    public int getDocumentType() {
        return documentType;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public String getDocSer() {
        return docSer;
    }

    public void setDocSer(String docSer) {
        this.docSer = docSer;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getAddressOfAccount() {
        return addressOfAccount;
    }

    public void setAddressOfAccount(String addressOfAccount) {
        this.addressOfAccount = addressOfAccount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    /**
     * PatternId is a second property name for contractTitle; both accessor pairs read and write
     * the same field.
     */
    public String getPatternId() {
        return contractTitle;
    }

    public void setPatternId(String patternId) {
        this.contractTitle = patternId;
    }

    /**
     * The slot accessors map photoDocument1 to photoDocument7 onto indexes 0 to 6 of
     * photoDocument.
     */
    public Part getPhotoDocument1 () {
        return photoDocument[0];
    }

    public void setPhotoDocument1 (Part fotoDocument1) {
        this.photoDocument[0] = fotoDocument1;
    }

    public Part getPhotoDocument2 () {
        return photoDocument[1];
    }

    public void setPhotoDocument2 (Part fotoDocument2) {
        this.photoDocument[1] = fotoDocument2;
    }

    /**
     * Exports the card of the contract held in cid, which the last findContract or registration
     * set. The service fills the holder, and the base class's writeToOutput sends its content as
     * card_contract.pdf.
     */
    public void exportContractCard() throws BGException {
        populate();
        Holder<DataHandler> holder = new Holder<>();
        contractCardService.contractCardExport(cid, "card_contract.xsl", holder);
        writeToOutput(holder.value, "card_contract.pdf", false);
    }

    /**
     * Кэш всех списков в параметрах договора.
     */
    private Map<Integer, Async<List<ContractParameterListItem>>> contractParameterListItemListMap = new HashMap<>();

    /**
     * Возвращает список значений (в алфавитном порядке) списка договорного параметра.
     *
     * @param parameterTypeId идентификатор параметра
     * @return список значений (в алфавитном порядке)
     * @throws BGException BGException
     */
    public List<ContractParameterListItem> getContractParameterListItemList(int parameterTypeId) throws BGException {
        // computeIfAbsent creates the Async for a parameter type only on its first request. Later
        // calls with the same id reuse it instead of calling the service again, and the cache
        // lives as long as the view-scoped bean.
        return contractParameterListItemListMap
                .computeIfAbsent(
                        parameterTypeId,
                        key -> Async.of(
                                () -> {
                                    // получение значений списка договорного параметра
                                    List<ContractParameterListItem> result = Utils
                                            .maskNull(contractParameterService.contractParameterListItemList(parameterTypeId));
                                    // сортировка в алфавитном порядке
                                    Collections.sort(result, (a, b) -> {
                                        return Utils.maskNull(a.getTitle()).compareTo(Utils.maskNull(b.getTitle()));
                                    });
                                    return result;
                                }))
                .get();
    }

    /**
     * @return the contractTitle
     */
    public String getContractTitle() {
        return contractTitle;
    }

    /**
     * @param contractTitle the contractTitle to set
     */
    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    /**
     * @return the contractType
     */
    public String getContractType() {
        return contractType;
    }

    /**
     * @param contractType the contractType to set
     */
    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    /**
     * @return the contractDate
     */
    public String getContractDate() {
        return contractDate;
    }

    /**
     * @param contractDate the contractDate to set
     */
    public void setContractDate(String contractDate) {
        this.contractDate = contractDate;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddressOfReg() {
        return addressOfReg;
    }

    public void setAddressOfReg(String addressOfReg) {
        this.addressOfReg = addressOfReg;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getFindError() {
        return findError;
    }

    public void setFindError(String findError) {
        this.findError = findError;
    }

    public List<IdTitle> getTariffList() {
        return tariffList;
    }

    public void setTariffList(List<IdTitle> tariffList) {
        this.tariffList = tariffList;
    }

    public int getTariffId() {
        return tariffId;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public boolean isTariffError() {
        return tariffError;
    }

    public void setTariffError(boolean tariffError) {
        this.tariffError = tariffError;
    }

    public Part getPhotoDocument3 () {
        return photoDocument[2];
    }

    public void setPhotoDocument3 (Part photoDocument3) {
        this.photoDocument[2] = photoDocument3;
    }

    public Part getPhotoDocument4 () {
        return photoDocument[3];
    }

    public void setPhotoDocument4 (Part photoDocument4) {
        this.photoDocument[3] = photoDocument4;
    }

    public Part getPhotoDocument5 () {
        return photoDocument[4];
    }

    public void setPhotoDocument5 (Part photoDocument5) {
        this.photoDocument[4] = photoDocument5;
    }

    public Part getPhotoDocument6 () {
        return photoDocument[5];
    }

    public void setPhotoDocument6 (Part photoDocument6) {
        this.photoDocument[5] = photoDocument6;
    }

    public Part getPhotoDocument7 () {
        return photoDocument[6];
    }

    public void setPhotoDocument7 (Part photoDocument7) {
        this.photoDocument[6] = photoDocument7;
    }

    public int getTvId() {
        return tvId;
    }

    public void setTvId(int tvId) {
        this.tvId = tvId;
    }

    /**
     * The result of compressJpeg. size -1 with a null stream means no image was produced;
     * otherwise is holds exactly size bytes of JPEG data.
     */
    private class JpegStruct{
        InputStream is = null;
        long size = -1;
    }

    /**
     * Re-encodes an upload as a JPEG at quality 0.8 and closes the upload's stream. On unreadable
     * input or IOException it returns size -1 and a null stream, which readPhoto treats as "skip
     * this slot". A missing jpg writer throws instead and ends the whole registration.
     */
    private JpegStruct compressJpeg(InputStream in) {
        JpegStruct res = new JpegStruct();
        // upload and in are the same object, so the try-with-resources closes the caller's stream
        // on every path, including the early return for an undecodable image.
        try (InputStream upload = in) {
            float quality = 0.8f;
            int scaledWidth = 1280;
            int scaledHeight = 720;

            // ImageIO.read returns null when no registered reader recognises the data.
            BufferedImage inputImage = ImageIO.read(in);
            // not a readable image: leave size at -1 so the file is skipped
            if (inputImage == null)
                return res;

            // Every image is drawn into exactly 1280x720, so the source aspect ratio is not kept.
            // For example, a 3000x3000 photo is squeezed to 16:9. A custom type can't be created
            // and JPEG has no alpha, so such images are drawn into plain RGB.
            int type = inputImage.getType() == BufferedImage.TYPE_CUSTOM || inputImage.getColorModel().hasAlpha()
                    ? BufferedImage.TYPE_INT_RGB : inputImage.getType();
            BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, type);
            Graphics2D g2d = outputImage.createGraphics();
            // Passing a target width and height scales the whole source into the 1280x720 canvas
            // from its top-left corner.
            g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
            g2d.dispose();

            // Uses the first jpg writer ImageIO returns.
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
            if (!writers.hasNext())
                throw new IllegalStateException("No writers found");
            ImageWriter writer = writers.next();

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The writer encodes into an in-memory stream, so the whole encoded image is held in
            // memory as a byte array.
            ImageOutputStream ios = ImageIO.createImageOutputStream(os);
            writer.setOutput(ios);

            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode is required for setCompressionQuality to take effect; 0.8 gives up
            // some detail for a smaller file.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);

            // No stream metadata, thumbnails or image metadata are passed, so the writer uses its
            // defaults for them.
            writer.write(null, new IIOImage(outputImage, null, null), param);

            // The byte count becomes the size sent for this slot, and a new ByteArrayInputStream
            // over the same bytes becomes the holder's data.
            byte[] bytes = os.toByteArray();
            res.size = bytes.length;
            res.is = new ByteArrayInputStream(bytes);

            // Closing these streams does not affect the copy toByteArray has already taken.
            os.close();
            ios.close();
            writer.dispose();
        } catch (IOException e){
            // An IOException is only printed; res keeps size -1, so readPhoto sends no data for
            // that slot.
            e.printStackTrace();
        }
        return res;
    }

    public void validateSer(FacesContext context, UIComponent comp, Object value) {
        String ser = (String) value;
        String msg = null;
        // Empty input, a length other than 4, or any non-digit all give the same message: 12a4
        // fails on the digit check and 12345 on length.
        if(Utils.isEmptyString(ser) || ser.length() != 4 || !ser.matches("\\d+")) {
            msg = "Серия должна состоять из 4 цифр";
        }
        addValidationMsg(context, comp, msg);
    }

    public void validateNum(FacesContext context, UIComponent comp, Object value) {
        String num = (String) value;
        String msg = null;
        // Same rule as the series check, but with exactly 6 digits: 12345 fails on length and
        // 12a456 on the digit check.
        if(Utils.isEmptyString(num) || num.length() != 6 || !num.matches("\\d+")) {
            msg = "Номер должен состоять из 6 цифр";
        }
        addValidationMsg(context, comp, msg);
    }

    /**
     * A null message means the value passed. Otherwise the input is marked invalid, which stops
     * JSF from applying the value to the bean. The message is attached under that component's
     * client id, so the page can show it beside the field.
     */
    private void addValidationMsg(FacesContext context, UIComponent comp, String msg) {
        if (msg != null) {
            ((UIInput) comp).setValid(false);
            FacesMessage message = new FacesMessage(msg);
            context.addMessage(comp.getClientId(context), message);
        }
    }
}
