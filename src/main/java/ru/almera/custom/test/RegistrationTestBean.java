/*
 * Backs a JSF registration page for a contract looked up by its title. findContract asks the
 * registration service for the contract and sets step, findError, tariffList and tariffError for
 * the page. registration packs the form fields into a string map, re-encodes each filled photo
 * slot to JPEG through readPhoto and compressJpeg, and sends it all in one service call. The cid
 * field is shared state: both of those calls overwrite it, and exportContractCard renders the card
 * for whatever id it holds. Phone and issue-date validators and a per-type cache of sorted
 * contract parameter items serve the same page.
 */
package ru.almera.custom.test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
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
 * View-scoped, so field values such as step, cid and the uploads persist across requests within
 * the same view.
 */
@Named
@ViewScoped
@BGInjection
public class RegistrationTestBean extends AbstractBean implements Serializable
{
    private final static Logger logger = LoggerFactory.getLogger(RegistrationTestBean.class);

    @BGInject(module = false)
    private RegistrationDialogService registrationService;

    @BGInject(module = false)
    private ContractCardService contractCardService;

    @BGInject(module = false)
    private ContractParameterService contractParameterService;

    /**
     * Page stage set by findContract: 0 when no contract was found, 1 when a tariff list came
     * back, and 2 when tariff selection is not offered. The page can also set it through the
     * setter.
     */
    int step = 0;
    /**
     * Set only when the lookup fails; a later successful lookup leaves it as it was.
     */
    String findError = "";

    /**
     * Filled from the find result's list only when its fc attribute is 0; otherwise it keeps its
     * earlier value.
     */
    List<IdTitle> tariffList;

    String   contractTitle = "";
    String   contractType = "";
    /**
     * Defaults to the day the bean is created, in day.month.year form, and goes to the service
     * unchanged under contractDate.
     */
    String   contractDate = TimeUtils.format(new Date(), "dd.MM.yyyy");
    String   name = "";
    String   lastName = "";
    String   middleName = "";
    String   birthDate = "";
    String   email = "";
    String   phone = "";
    /**
     * Sent to the service as decimal text, so the default 1 arrives as "1".
     */
    int      documentType = 1;
    String   docSer = "";
    String   docNum = "";
    String   docSubject = "";
    String   docDate = "";
    String   addressOfReg = "";
    String   addressOfAccount = "";
    String   comment = "";
    String   macAddress = "";
    /**
     * tariffId and tvId stay 0 if the page never sets them, and registration then sends them as
     * "0".
     */
    int      tariffId;
    int      tvId;
    boolean  tariffError = false;

    /**
     * Uploads bound from the page. readPhoto reads each non-null one and turns it into the file
     * name, holder and size fields below.
     */
    Part     photoDocument1;
    Part     photoDocument2;
    Part     photoDocument3;
    Part     photoDocument4;
    Part     photoDocument5;
    Part     photoDocument6;
    Part     photoDocument7;

    // для передачи данных в сервис
    Holder<DataHandler> photoDocument1Holder = null;
    /**
     * Keeps the submitted name even when compression fails, so the service can receive a name
     * together with a null holder and size -1.
     */
    String              photoDocument1FileName = null;
    /**
     * Size -1 with a null holder marks a slot that has no compressed photo. readPhoto clears
     * both, then sets them only when compression produced bytes.
     */
    Long                photoDocument1Size = -1l;
    Holder<DataHandler> photoDocument2Holder = null;
    String              photoDocument2FileName = null;
    Long                photoDocument2Size = -1l;
    Holder<DataHandler> photoDocument3Holder = null;
    String              photoDocument3FileName = null;
    Long                photoDocument3Size = -1l;
    Holder<DataHandler> photoDocument4Holder = null;
    String              photoDocument4FileName = null;
    Long                photoDocument4Size = -1l;
    Holder<DataHandler> photoDocument5Holder = null;
    String              photoDocument5FileName = null;
    Long                photoDocument5Size = -1l;
    Holder<DataHandler> photoDocument6Holder = null;
    String              photoDocument6FileName = null;
    Long                photoDocument6Size = -1l;
    Holder<DataHandler> photoDocument7Holder = null;
    String              photoDocument7FileName = null;
    Long                photoDocument7Size = -1l;

    /**
     * Holds the contractText attribute of the last registration result for the page to show.
     */
    private String      resultText  = null;
    /**
     * Stays -1 until findContract succeeds; registration sets the registered contract's id, or -1
     * when the service returns none. exportContractCard sends whatever value is here.
     */
    private int cid = -1;

    /**
     * Startup hook; it only logs and calls populate, which itself only logs, so no form state is
     * loaded here.
     */
    @Override
    protected void init() throws BGException
    {
        logger.info("init");
        populate();
    }

    /**
     * Only logs. findContract and registration call it at their end and exportContractCard before
     * exporting, so code added here runs at those points.
     */
    public void populate()
    {
        logger.info("populate");
    }

    /**
     * Looks up contractTitle through the service and turns the reply into page state. The cid
     * attribute is unboxed straight to int, so a missing cid throws instead of reading as not
     * found. A negative cid ends at step 0 with the not-found message. For a found contract, the
     * fc attribute picks between the tariff list and the no-tariff stage.
     */
    public void findContract() throws BGException, IOException {
        logger.info("findContract");

        Result<IdTitle> res = registrationService.findContract(contractTitle);
        cid = (int) res.getAttribute("cid");
        if (cid < 0) {
            findError = "Договор не найден";
            step = 0;
            return;
        } else {
            // The cast needs a Byte here; an Integer would fail it. For example, fc 0 leads to
            // step 1 with the list, and fc 1 leads to step 2.
            byte fc = (byte) res.getAttribute("fc");
            if (fc == 0) {
                //list tariffs
                tariffList = res.getList();
                step = 1;
            } else {
                // tariff selection is not available
                tariffError = (boolean) res.getAttribute("tariffError");
                step = 2;
            }
        }
        populate();
    }

    /**
     * Sends the whole form as one string map, with numbers as decimal text, plus the seven photo
     * slots, and stores what comes back. agentId is taken from the inherited getContractId, not
     * from the cid field.
     */
    public void registration() throws BGException, IOException {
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
        param.put("agentId", String.valueOf(getContractId()));

        // Must run right before the call, because it resets and refills the slot fields passed
        // below; without it, the previous submission's photos would be sent again.
        readPhoto();
        System.out.println("registrationContract...");
        // Each slot travels as name, holder and size. An empty slot is null, null, -1, and a slot
        // whose compression failed is name, null, -1.
        Result<String> res = registrationService.registrationContract(new MapHolder<String, String>(param),
                photoDocument1FileName, photoDocument1Holder, photoDocument1Size,
                photoDocument2FileName, photoDocument2Holder, photoDocument2Size,
                photoDocument3FileName, photoDocument3Holder, photoDocument3Size,
                photoDocument4FileName, photoDocument4Holder, photoDocument4Size,
                photoDocument5FileName, photoDocument5Holder, photoDocument5Size,
                photoDocument6FileName, photoDocument6Holder, photoDocument6Size,
                photoDocument7FileName, photoDocument7Holder, photoDocument7Size);
        // Here cid is read as a String attribute and parsed, unlike the int attribute that
        // findContract unboxes.
        cid = Utils.parseInt((String) res.getAttribute("cid"), -1);
        resultText = (String) res.getAttribute("contractText");
        populate();
    }

    /**
     * Result of compressJpeg: the JPEG bytes as a stream, and their count. The defaults, null and
     * -1, mean nothing usable was produced, which readPhoto detects by testing size > 0.
     */
    private class JpegStruct {
        InputStream is = null;
        long size = -1;
    }

    /**
     * Re-encodes an upload as JPEG at 800x600 and quality 0.7, buffering it fully in memory, and
     * closes the upload's stream. A file that is not an image gives the empty result. Only
     * IOException is caught; it is printed and the empty result is returned. Other runtime
     * exceptions reach the caller.
     */
    private JpegStruct compressJpeg(InputStream in) {
        JpegStruct res = new JpegStruct();
        // The try-with-resources closes the caller's stream on every exit, including the early
        // return for a non-image.
        try (InputStream upload = in) {
            float quality = 0.7f; // value 0 to 1
            int scaledWidth = 800;
            int scaledHeight = 600;
            // ImageIO.read gives null when no installed reader recognises the data, and that case
            // returns the empty result.
            BufferedImage inputImage = ImageIO.read(in);
            if (inputImage == null)
                return res;
            // A custom type can't be created and JPEG has no alpha, so such images are drawn into RGB.
            int type = inputImage.getType() == BufferedImage.TYPE_CUSTOM || inputImage.getColorModel().hasAlpha()
                    ? BufferedImage.TYPE_INT_RGB : inputImage.getType();
            // Always exactly 800 by 600, so other aspect ratios are stretched. A 1000x1000 scan
            // becomes 800x600, scaling width by 0.8 and height by 0.6.
            BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, type);
            Graphics2D g2d = outputImage.createGraphics();
            g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
            g2d.dispose();
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
            // With no JPEG writer installed, this throws IllegalStateException, which the
            // IOException handler below does not catch.
            if (!writers.hasNext())
                throw new IllegalStateException("No writers found");
            ImageWriter writer = writers.next();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(os);
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            // setCompressionQuality throws IllegalStateException unless the mode is MODE_EXPLICIT
            // first, so this order matters.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(outputImage, null, null), param);
            // The whole encoded image is held in memory, and its byte count becomes the size that
            // readPhoto tests.
            byte [] bytes = os.toByteArray();
            res.size = bytes.length;
            res.is = new ByteArrayInputStream(bytes);
            os.close();
            ios.close();
            writer.dispose();
        } catch (IOException e) {
            // res keeps its defaults unless the failure came after size and stream were already
            // set, as with an exception while closing the streams.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Clears the slots, then compresses each uploaded slot 1 to 7 and keeps its submitted file
     * name, even though the content is now JPEG. If compression fails, the slot has a name only.
     */
    private void readPhoto() throws IOException {
        // Reset first so a slot left empty this time does not keep the previous submission's
        // photo; each slot ends as null, null, -1 unless an upload fills it.
        photoDocument1Holder = null; photoDocument1FileName = null; photoDocument1Size = -1l;
        photoDocument2Holder = null; photoDocument2FileName = null; photoDocument2Size = -1l;
        photoDocument3Holder = null; photoDocument3FileName = null; photoDocument3Size = -1l;
        photoDocument4Holder = null; photoDocument4FileName = null; photoDocument4Size = -1l;
        photoDocument5Holder = null; photoDocument5FileName = null; photoDocument5Size = -1l;
        photoDocument6Holder = null; photoDocument6FileName = null; photoDocument6Size = -1l;
        photoDocument7Holder = null; photoDocument7FileName = null; photoDocument7Size = -1l;
        // Every slot follows this pattern: the name is kept whenever a part exists, but holder and
        // size are set only when compressJpeg returned bytes. For example, a text file in slot 1
        // leaves its name set, its holder null and its size -1.
        if(photoDocument1 != null) {
            photoDocument1FileName = getSubmittedFileName(photoDocument1);
            // getInputStream may throw IOException, which leaves readPhoto, and so registration,
            // before any service call.
            JpegStruct res = compressJpeg(photoDocument1.getInputStream());
            if(res.size > 0) {
                photoDocument1Holder = createHolder(photoDocument1FileName, res.is);
                photoDocument1Size = res.size;
            }
        }
        if(photoDocument2 != null) {
            photoDocument2FileName = getSubmittedFileName(photoDocument2);
            JpegStruct res = compressJpeg(photoDocument2.getInputStream());
            if(res.size > 0) {
                photoDocument2Holder = createHolder(photoDocument2FileName, res.is);
                photoDocument2Size = res.size;
            }
        }
        if(photoDocument3 != null) {
            photoDocument3FileName = getSubmittedFileName(photoDocument3);
            JpegStruct res = compressJpeg(photoDocument3.getInputStream());
            if(res.size > 0) {
                photoDocument3Holder = createHolder(photoDocument3FileName, res.is);
                photoDocument3Size = res.size;
            }
        }
        if(photoDocument4 != null) {
            photoDocument4FileName = getSubmittedFileName(photoDocument4);
            JpegStruct res = compressJpeg(photoDocument4.getInputStream());
            if(res.size > 0) {
                photoDocument4Holder = createHolder(photoDocument4FileName, res.is);
                photoDocument4Size = res.size;
            }
        }
        if(photoDocument5 != null) {
            photoDocument5FileName = getSubmittedFileName(photoDocument5);
            JpegStruct res = compressJpeg(photoDocument5.getInputStream());
            if(res.size > 0) {
                photoDocument5Holder = createHolder(photoDocument5FileName, res.is);
                photoDocument5Size = res.size;
            }
        }
        if(photoDocument6 != null) {
            photoDocument6FileName = getSubmittedFileName(photoDocument6);
            JpegStruct res = compressJpeg(photoDocument6.getInputStream());
            if(res.size > 0) {
                photoDocument6Holder = createHolder(photoDocument6FileName, res.is);
                photoDocument6Size = res.size;
            }
        }
        if(photoDocument7 != null) {
            photoDocument7FileName = getSubmittedFileName(photoDocument7);
            JpegStruct res = compressJpeg(photoDocument7.getInputStream());
            if(res.size > 0) {
                photoDocument7Holder = createHolder(photoDocument7FileName, res.is);
                photoDocument7Size = res.size;
            }
        }
    }

    /**
     * Wraps an upload without compression. Each read of the DataHandler opens the part's stream
     * again, and the name comes from getSubmittedFileName. The content type is generic binary, and
     * no output stream is offered.
     */
    private Holder<DataHandler> createHolder(Part part) {
        String fileName = getSubmittedFileName(part);
        DataHandler dh = new DataHandler(new DataSource() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return part.getInputStream();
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

    /**
     * Wraps a stream that is already filled. getInputStream returns that same stream object every
     * time, so the content can be read through only once. The content type is generic binary, and
     * getOutputStream gives null.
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
     * Faces validator for the phone field, checked in order: empty, non-digits, fewer than 11
     * digits; only the first failure is reported. For example, "8912345" passes the digit test but
     * has 7 digits and gets the too-short message. There is no upper length limit. On failure, the
     * input is marked invalid and the message is tied to the component's client id.
     */
    public void validatePhone(FacesContext context, UIComponent comp, Object value) {
        System.out.println("phone validate method");
        // The value is cast to String, so a converter on this input that produced another type
        // would throw ClassCastException.
        String phoneVal = (String)value;
        String msg = null;
        if(Utils.isEmptyString(phoneVal))
            msg = "Не заполнено поле \"Телефон\"";
        else if(!phoneVal.matches("\\d+"))
            msg = "В поле \"Телефон\" могут быть только цифры";
        else if(phoneVal.length() < 11)
            msg = "Телефон короче 11 цифр";
        if(null != msg) {
            ((UIInput) comp).setValid(false);
            FacesMessage message = new FacesMessage(msg);
            context.addMessage(comp.getClientId(context), message);
        }
    }

    /**
     * Faces validator for the issue date in dd.MM.yyyy. Only the year is compared with the current
     * date, so a date later in the current year passes, while any date in a later year is
     * rejected.
     */
    public void validateDocDate(FacesContext context, UIComponent comp, Object value) {
        System.out.println(" validate method");
        String date = (String)value;
        String msg = null;
        // Only null counts as not filled; any other string goes to parseCalendar, and text it
        // can't parse is wrong.
        if(date == null)
            msg = "Не заполнено поле \"Дата выдачи\"";
        else {
            Calendar dt = TimeUtils.parseCalendar(date, "dd.MM.yyyy");
            Calendar dt2 = new GregorianCalendar();
            if(dt == null || dt.get(Calendar.YEAR) > dt2.get(Calendar.YEAR))
                msg = "Неверно заполнено поле \"Дата выдачи\"";
        }
        if(null != msg) {
            ((UIInput) comp).setValid(false);
            FacesMessage message = new FacesMessage(msg);
            context.addMessage(comp.getClientId(context), message);
        }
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
     * The page's patternId property is another name for contractTitle, so both read and write the
     * same field that findContract and registration send.
     */
    public String getPatternId() {
        return contractTitle;
    }

    public void setPatternId(String patternId) {
        this.contractTitle = patternId;
    }

    public Part getPhotoDocument1() {
        return photoDocument1;
    }

    /**
     * The setters for the photo slots store the upload as is; readPhoto reads them only when
     * registration runs.
     */
    public void setPhotoDocument1(Part fotoDocument1) {
        this.photoDocument1 = fotoDocument1;
    }

    public Part getPhotoDocument2() {
        return photoDocument2;
    }

    public void setPhotoDocument2(Part fotoDocument2) {
        this.photoDocument2 = fotoDocument2;
    }

    /**
     * Renders the contract card through the card service with the card_contract.xsl template,
     * receiving the data in a holder. It then hands that data to the inherited writeToOutput under
     * the name card_contract.pdf.
     */
    public void exportContractCard() throws BGException
    {
        populate();
        Holder<DataHandler> holder = new Holder<>();
        // Uses the cid from the last findContract or registration, or -1 if neither gave one.
        contractCardService.contractCardExport(cid, "card_contract.xsl", holder);
        writeToOutput(holder.value, "card_contract.pdf", false);
    }

    /**
     * Cache of parameter item lists keyed by parameter type id, kept for as long as this
     * view-scoped bean lives.
     */
    private Map<Integer, Async<List<ContractParameterListItem>>> contractParameterListItemListMap = new HashMap<>();

    /**
     * The first call for a type id stores an Async that loads and sorts the list; later calls for
     * that id reuse the stored entry and return its get(). The service result and each title pass
     * through maskNull before sorting. Titles are ordered with String.compareTo, which is
     * case-sensitive.
     */
    public List<ContractParameterListItem> getContractParameterListItemList(int parameterTypeId)
            throws BGException
    {
        return  contractParameterListItemListMap.computeIfAbsent(parameterTypeId, key ->
                Async.of(() -> {
                    List<ContractParameterListItem> result =
                            Utils.maskNull(contractParameterService.contractParameterListItemList(
                                    parameterTypeId));

                    Collections.sort(result,
                            (a, b) -> Utils.maskNull(a.getTitle()).compareTo(Utils.maskNull(b.getTitle())));

                    return result;
                })
        ).get();
    }

    public String getContractTitle() {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    public String getContractType() {
        return contractType;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public String getContractDate() {
        return contractDate;
    }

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

    /**
     * Lets the page jump back to an earlier stage without calling findContract again.
     */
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

    /**
     * Copied from the find result only on the step 2 branch; otherwise it keeps its earlier value.
     */
    public boolean isTariffError() {
        return tariffError;
    }

    public void setTariffError(boolean tariffError) {
        this.tariffError = tariffError;
    }

    public Part getPhotoDocument3() {
        return photoDocument3;
    }

    public void setPhotoDocument3(Part photoDocument3) {
        this.photoDocument3 = photoDocument3;
    }

    public Part getPhotoDocument4() {
        return photoDocument4;
    }

    public void setPhotoDocument4(Part photoDocument4) {
        this.photoDocument4 = photoDocument4;
    }

    public Part getPhotoDocument5() {
        return photoDocument5;
    }

    public void setPhotoDocument5(Part photoDocument5) {
        this.photoDocument5 = photoDocument5;
    }

    public Part getPhotoDocument6() {
        return photoDocument6;
    }

    public void setPhotoDocument6(Part photoDocument6) {
        this.photoDocument6 = photoDocument6;
    }

    public Part getPhotoDocument7() {
        return photoDocument7;
    }

    public void setPhotoDocument7(Part photoDocument7) {
        this.photoDocument7 = photoDocument7;
    }

    /**
     * Bound from the page and read only by registration, which sends it as text under tvId.
     */
    public int getTvId() {
        return tvId;
    }

    public void setTvId(int tvId) {
        this.tvId = tvId;
    }
}
