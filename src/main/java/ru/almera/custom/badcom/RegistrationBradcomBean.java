/*
 * Collects a subscriber registration form (personal data, identity document, device serial numbers
 * and up to nine photos) in a view-scoped JSF bean, checks the phone and document fields, and
 * sends everything to a registration service. registration() copies the fields into a string map
 * and calls readPhoto(), which re-encodes each uploaded Part as a JPEG wrapped in a DataHandler
 * holder. It then passes the map and nine name/holder pairs to the service and keeps the returned
 * contract id and text. exportContractCard() builds a PDF card from that kept id, so it depends on
 * a prior registration() call. findContract() looks contracts up by phone and moves step to 1, and
 * the parameter list getters cache their results per parameter type for the life of the view.
 */
package ru.almera.custom.badcom;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Part;
import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Result;
import ru.seltevo.almera.kernel.common.AbstractBean;
import ru.seltevo.almera.kernel.common.MyApplicationBean;
import ru.seltevo.almera.kernel.common.inject.BGInject;
import ru.seltevo.almera.kernel.common.inject.BGInjection;
import ru.seltevo.almera.kernel.common.utils.XmlUtils;
import ru.almera.custom.badcom.registration.RegistrationBradcomService;

@Named
@ViewScoped
@BGInjection
public class RegistrationBradcomBean extends AbstractBean implements Serializable
{
    private static final Logger logger = LoggerFactory.getLogger( RegistrationBradcomBean.class );
    /**
     * Performs both the contract search by phone and the registration call itself.
     */
    @BGInject( module = false)
    private RegistrationBradcomService registrationService;

    @BGInject( module = false)
    private ContractCardService contractCardService;

    @BGInject( module = false)
    private ContractParameterService contractParameterService;

    /**
     * Marked transient so the request helper stays out of the bean's serialized view state; only
     * the multi-list XML query uses it.
     */
    @Inject
    private  transient MyApplicationBean.HttpRequest httpRequest;


    String patternId;
    /**
     * These defaults are shown in the form until the user edits them, and are sent as they are if
     * left unchanged.
     */
    String name = "Имя";
    String lastName = "Фамилия";
    String middleName = "Отчество";


    String email  = "test.mail.ru";

    String phone = "89000000000";
    /**
     * Set by findContract(): the number of contracts found for the phone, as text, or empty when
     * there are none.
     */
    String phoneN = "";
    /**
     * Starts at 0; findContract() sets it to 1 whether or not a contract was found.
     */
    int step = 0;
    /**
     * Left unset it stays 0, and it is sent to the service as its decimal text.
     */
    int documentType;

    String docSer  = "123";

    String docNum = "456";

    String docSubject = "Рувд";
    String docDate = "01.02.2010";

    String addressOfReg = "Адрес1";

    String addressOfAccount = "Адерс2";

    String comment = "Кометарий";

    String SN = "12333";

    String deviceType; // код типа устройства
    String routerSN = "55533";

    String routerDeviceType; // код типа устройства для маршрутизатора


    /**
     * Length of all four parallel photo arrays, which share indexes 0 to 8; registration() passes
     * exactly nine name/holder pairs, so changing this also means changing that call.
     */
    int photoCount = 9;

    /**
     * Raw uploads, filled only through the named setters below: each named photo property reads
     * and writes one fixed index.
     */
    Part photoDocument[] = new Part[photoCount];
    /**
     * Filled by readPhoto(): a holder is set only where the upload was re-encoded into a non-empty
     * JPEG.
     */
    Holder <DataHandler> photoDocumentHolder[] = new Holder[photoCount];
    String   photoDocumentFileName[] = new String[photoCount];
    Long photoDocumentSize[] =  new Long[photoCount];




    private String resultText = null;
    /**
     * Stays -1 until a registration returns a parseable "cid" attribute; exportContractCard()
     * exports the card for this id.
     */
    private int cid=-1;
    @Override
    protected void init() throws BGException
    {
        logger.info("init");
        populate();
    }

    public void populate()
    {
        logger.info("populate");

    }


    public void registration() throws BGException, IOException
    {
        System.out.println("name=>"+name);
        System.out.println("lastName=>"+lastName);

        // Every value goes to the service as text, so numbers and null-capable fields are
        // converted first.
        Map <String, String> param = new HashMap<>();


        param.put( "patternId", patternId );

        param.put( "name", name );
        param.put( "lastName", lastName );
        param.put( "middleName", middleName );
        param.put( "email", email );
        // For example "8-900-123-45-67" is sent as "89001234567", so the service receives digits
        // only.
        param.put( "phone", phone.replace("-","")  );  // убираем маску
        param.put( "phoneN", phoneN  );

        param.put( "documentType", String.valueOf( documentType ) );
        param.put( "docSer", docSer );
        param.put( "docNum", docNum );
        param.put( "docSubject", docSubject );
        param.put( "docDate", docDate );
        param.put( "addressOfReg", addressOfReg );
        param.put( "addressOfAccount", addressOfAccount );
        param.put( "comment", comment );
        param.put( "SN", SN );

        // String.valueOf on a null String yields the four-letter text "null", not a null value;
        // routerDeviceType behaves the same way.
        param.put( "deviceType", String.valueOf( deviceType ) );
        param.put( "routerSN", routerSN );
        param.put( "routerDeviceType", String.valueOf( routerDeviceType ) );

        // The contract id from the base bean goes to the service as the agent id.
        param.put( "agentId", String.valueOf( getContractId() ) );

        // Must run before the call below, because it fills the file name and holder arrays that
        // the call reads.
        readPhoto();

        // Slots without an upload pass a null name and a null holder; a slot whose file was not a
        // readable image passes its name with a null holder.
        Result <String> res =  registrationService.
                registrationContract( new MapHolder( param ),

                        photoDocumentFileName[0], photoDocumentHolder[0],
                        photoDocumentFileName[1], photoDocumentHolder[1],
                        photoDocumentFileName[2], photoDocumentHolder[2],
                        photoDocumentFileName[3], photoDocumentHolder[3],
                        photoDocumentFileName[4], photoDocumentHolder[4],
                        photoDocumentFileName[5], photoDocumentHolder[5],
                        photoDocumentFileName[6], photoDocumentHolder[6],
                        photoDocumentFileName[7], photoDocumentHolder[7],
                        photoDocumentFileName[8], photoDocumentHolder[8]


                 );

        // A missing or non-numeric "cid" attribute leaves cid at -1, the same value it has before
        // any registration.
        cid = Utils.parseInt( (String) res.getAttribute( "cid" ), -1);
        resultText = ((String) res.getAttribute( "contractText" ));

        // populate() only logs, so this adds a log line and does not change the bean's state.
        populate();

    }

    private void readPhoto() throws IOException
    {
        // a slot that is empty now sends nothing from an earlier call
        Arrays.fill( photoDocumentFileName, null );
        Arrays.fill( photoDocumentHolder, null );
        Arrays.fill( photoDocumentSize, null );
        // Walks all nine slots in index order, so the position of each result matches the service
        // call's argument pairs.
        for(int i =0; i< photoDocument.length; i++)
        {
            if(photoDocument[i] != null)
            {
                // The name is taken before compression, so it stays set even when the file turns
                // out not to be an image.
                photoDocumentFileName[i] = getSubmittedFileName( photoDocument[i] );
                // compressJpeg closes the upload's stream whatever the outcome, and returns size
                // -1 on failure.
                JpegStruct res = compressJpeg( photoDocument[i].getInputStream() );

                // A size of -1 (unreadable image or IOException) leaves this slot's holder and
                // size null.
                if(res.size>0)
                {
                    photoDocumentHolder[i] = createHolder( photoDocumentFileName[i], res.is );
                    photoDocumentSize[i] = res.size;
                }
            }
        }

    }
    /**
     * Wraps an already open stream as a read-only DataSource typed as generic binary data and
     * named after the uploaded file.
     */
    private Holder <DataHandler> createHolder( String fileName, InputStream is )
    {
        DataHandler dh = new DataHandler( new DataSource()
        {

            public String getContentType()
            {
                return "application/octet-stream";
            }


            public InputStream getInputStream() throws IOException
            {
                // Returns the same stream object on every call rather than a new one, so a second
                // reader continues where the first stopped.
                return is;
            }


            public String getName()
            {
                return fileName;
            }


            public OutputStream getOutputStream() throws IOException
            {
                return null;
            }
        } );
        return new Holder <DataHandler>( dh );

    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public void setMiddleName( String middleName )
    {
        this.middleName = middleName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone( String phone )
    {
        this.phone = phone;
    }

    /**
     * Empty input, any character other than digits and dashes, or fewer than 10 digits fails.
     * Dashes are not counted in the length.
     */
    public void validatePhone( FacesContext context,    UIComponent component, Object value )
    {
        System.out.println("phone validate method");
        String phone = (String) value;
        String msg = null;
        if(Utils.isEmptyString(phone))
        {
            msg = "Не заполнено поле \"Телефон\"";
        }
        else
        {
            // Dashes are removed before the digit check: "8-900" passes as "8900", while "8 900"
            // fails because of the space.
            if(!phone.replace( "-","" ).matches( "\\d+" ))
            {
                msg = "В поле \"Телефон\" могут быть только цифры и тире";
            }
            else
            {
                // Example: "8-900-123" becomes "8900123", which has 7 digits and fails;
                // "8-900-123-45-67" has 11 and passes.
                if(phone.replace( "-","" ).length()<10)
                {
                    msg = "Телефон короче 10 цифр";
                }
            }
        }

        // A null msg means the value passed, and the component is left as it is.
        addValidationMsg( context, component, msg );
    }

    public void validateSer( FacesContext context,    UIComponent component, Object value )
    {
        String ser = (String) value;
        String msg = null;
        // The empty check comes first, so length() and matches() are never called on a null value.
        // "12a4" fails the digit pattern and "123" fails the length.
        if(Utils.isEmptyString( ser ) || ser.length()!= 4 || !ser.matches( "\\d+" ))
        {
            msg = "Серия должна состоять из 4 цифр";
        }
        addValidationMsg( context, component, msg );

    }
    public void validateNum( FacesContext context,    UIComponent component, Object value )
    {
        String num = (String) value;
        String msg = null;
        // Same rule as the series check, with six digits: "123456" passes, while "12345" and
        // "12345a" fail.
        if(Utils.isEmptyString( num ) || num.length()!= 6 || !num.matches( "\\d+" ))
        {
            msg = "Номер должен состоять из 6 цифр";
        }
        addValidationMsg( context, component, msg );
    }
    /**
     * Shared by the three validators: it marks the input invalid and attaches the text to that
     * component's client id, so the message shows next to the field.
     */
    private void addValidationMsg( FacesContext context, UIComponent component, String msg )
    {
        if(msg != null)
        {
            ((UIInput) component).setValid( false );

            FacesMessage message = new FacesMessage( msg );

            context.addMessage( component.getClientId( context ), message );
        }

    }




    public int getDocumentType()
    {
        return documentType;
    }

    public void setDocumentType( int documentType )
    {
        this.documentType = documentType;
    }

    public String getDocSer()
    {
        return docSer;
    }

    public void setDocSer( String docSer )
    {
        this.docSer = docSer;
    }

    public String getDocNum()
    {
        return docNum;
    }

    public void setDocNum( String docNum )
    {
        this.docNum = docNum;
    }

    public String getDocSubject()
    {
        return docSubject;
    }

    public void setDocSubject( String docSubject )
    {
        this.docSubject = docSubject;
    }

    public String getDocDate()
    {
        return docDate;
    }

    public void setDocDate( String docDate )
    {
        this.docDate = docDate;
    }

    public String getAddressOfReg()
    {
        return addressOfReg;
    }

    public void setAddressOfReg( String addressOfReg )
    {
        this.addressOfReg = addressOfReg;
    }

    public String getAddressOfAccount()
    {
        return addressOfAccount;
    }

    public void setAddressOfAccount( String addressOfAccount )
    {
        this.addressOfAccount = addressOfAccount;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public String getSN()
    {
        return SN;
    }

    public void setSN( String sN )
    {
        SN = sN;
    }



    public String getResultText()
    {
        return resultText;
    }

    public void setResultText( String resultText )
    {
        this.resultText = resultText;
    }

    public String getPatternId()
    {
        return patternId;
    }

    public void setPatternId( String patternId )
    {
        this.patternId = patternId;
    }


    public Part getPhotoDocument1()
    {
        return photoDocument[0];
    }

    public void setPhotoDocument1( Part fotoDocument1 )
    {
        this.photoDocument[0] = fotoDocument1;
    }

    public Part getPhotoDocument2()
    {
        return photoDocument[1];
    }

    public void setPhotoDocument2( Part fotoDocument2 )
    {
        this.photoDocument[1] = fotoDocument2;
    }

    public Part getPhotoDevice()
    {
        return photoDocument[2];
    }

    public void setPhotoDevice( Part fotoDevice )
    {
        this.photoDocument[2] = fotoDevice;
    }

    /**
     * Uses the cid kept by registration(); the service writes the exported card into the holder,
     * and the base bean streams it out as card_contract.pdf.
     */
    public void exportContractCard() throws BGException
    {
        populate();
        Holder <DataHandler> holder = new Holder <DataHandler>();
        contractCardService.contractCardExport( cid, "card_contract.xsl", holder );

        writeToOutput( holder.value, "card_contract.pdf", false );
    }

    public Part getPhotoRouter()
    {
        return photoDocument[3];
    }

    public void setPhotoRouter( Part fotoRouter )
    {
        this.photoDocument[3] = fotoRouter;
    }

    public Part getPhotoMount1()
    {
        return photoDocument[4];
    }

    public void setPhotoMount1( Part fotoMount1 )
    {
        this.photoDocument[4] = fotoMount1;
    }

    public Part getPhotoMount2()
    {
        return photoDocument[5];
    }

    public void setPhotoMount2( Part fotoMount2 )
    {
        this.photoDocument[5] = fotoMount2;
    }

    public Part getPhotoMount3()
    {
        return photoDocument[6];
    }

    public void setPhotoMount3( Part fotoMount3 )
    {
        this.photoDocument[6] = fotoMount3;
    }

    public Part getPhotoMount4()
    {
        return photoDocument[7];
    }

    public void setPhotoMount4( Part fotoMount4 )
    {
        this.photoDocument[7] = fotoMount4;
    }

    public Part getPhotoMount5()
    {
        return photoDocument[8];
    }

    public void setPhotoMount5( Part fotoMount5 )
    {
        this.photoDocument[8] = fotoMount5;
    }


    /**
     * One entry per parameter type, created on first request and kept for the whole view, so later
     * calls for the same type reuse the stored Async instead of querying again.
     */
    private Map <Integer,  Async <List <ContractParameterListItem>>> contractParameterListItemListMap  = new HashMap<>( );

    public List <ContractParameterListItem> getContractParameterListItemList( int parameterTypeId ) throws BGException
    {

        return contractParameterListItemListMap.computeIfAbsent(parameterTypeId,  key -> Async
            .of( () -> {
                // Titles go through Utils.maskNull before comparing, and the list is ordered by
                // plain String comparison, which is case-sensitive.
                List <ContractParameterListItem> result = Utils.maskNull( contractParameterService.contractParameterListItemList( parameterTypeId ));
                Collections.sort( result, (first, second)->Utils.maskNull( first.getTitle() ).compareTo( Utils.maskNull( second.getTitle() ) ) );
                return result;
            })).get();

    }
    /**
     * Plain per-type cache: an empty list is stored too, so a type with no selected values is not
     * requested again during the view.
     */
    private Map <Integer,  List <IdTitle>> contractParameterMultiListItemListMap  = new HashMap<>( );

    public List <IdTitle> getContractParameterMultiListItemList( int parameterTypeId ) throws BGException
    {

        List <IdTitle> result = contractParameterMultiListItemListMap.get( parameterTypeId );

        if(result != null )
            return result;

        result = new ArrayList <IdTitle>();

        // Queries the contract module with GetMultiListParam for the current contract, passing the
        // parameter type as "pid".
        Document doc = httpRequest.requestXml( "contract", 0, "GetMultiListParam", getContractId(), new Object[] {"pid", parameterTypeId} );
            // разобрать doc
        Element values = (Element) XmlUtils.selectElement( doc, "//values" );
        // The value attribute holds the selected ids separated by semicolons, e.g. "3;7" gives
        // ["3","7"]; with no values element the loop below is skipped.
        String currentValue = values != null ? values.getAttribute( "value" ) : "";
        List <String> cvList = Arrays.asList( currentValue.split( ";" ) );
        if(values != null && values.hasChildNodes())
        {
            for(Element item : XmlUtils.elements( values.getChildNodes() ))
            {
                String id  = item.getAttribute("id");
                // Keeps only the items whose id is among the selected ids, so the result holds the
                // current selection rather than every option.
                if(id!=null && cvList.contains( id ))
                {
                    // Expects titles in the form name_number: "Router_15" gives IdTitle(15,
                    // "Router"). The IdTitle id comes from the title suffix, not the item's id
                    // attribute, and a non-numeric suffix gives -1.
                    String[] val =  item.getAttribute( "title" ).split( "_" );
                    result.add( new IdTitle( Utils.parseInt( val[1], -1 ) , val[0]) );
                }
            }
        }
        contractParameterMultiListItemListMap.put( parameterTypeId, result );
        return result;
    }

    public String getDeviceType()
    {
        return deviceType;
    }


    public void setDeviceType( String deviceType )
    {
        this.deviceType = deviceType;
    }


    public String getPhoneN()
    {
        return phoneN;
    }


    public void setPhoneN( String phoneN )
    {
        this.phoneN = phoneN;
    }


    public int getStep()
    {
        return step;
    }


    public void setStep( int step )
    {
        this.step = step;
    }


    public String getRouterSN()
    {
        return routerSN;
    }


    public void setRouterSN( String routerSN )
    {
        this.routerSN = routerSN;
    }


    public String getRouterDeviceType()
    {
        return routerDeviceType;
    }


    public void setRouterDeviceType( String routerDeviceType )
    {
        this.routerDeviceType = routerDeviceType;
    }

    /**
     * Result of compressJpeg: size stays -1 and is stays null unless encoding succeeded.
     */
    private class JpegStruct
    {
        InputStream is = null;
        long size = -1;
    }
    /**
     * Redraws any image onto a fixed 1280x720 canvas, ignoring the source aspect ratio, and
     * re-encodes it as JPEG at quality 0.8, closing the upload's stream. On an unreadable image or
     * an IOException the result keeps size -1 and a null stream.
     */
    private  JpegStruct compressJpeg( InputStream in )
    {
        JpegStruct res = new JpegStruct();
        // Try-with-resources closes the upload stream on every path, including the early return
        // for an unreadable image.
        try( InputStream upload = in )
        {
            float quality = 0.8f;

            int scaledWidth = 1280;
            int scaledHeight = 720;
            BufferedImage inputImage = ImageIO.read( in);
            // not a readable image: leave size at -1 so the file is skipped
            if (inputImage == null)
                return res;

            // a custom type can't be created and JPEG has no alpha: such images are drawn into plain RGB
            int type = inputImage.getType() == BufferedImage.TYPE_CUSTOM || inputImage.getColorModel().hasAlpha()
                ? BufferedImage.TYPE_INT_RGB : inputImage.getType();
             // The canvas size is fixed regardless of the source: a 4000x3000 photo (4:3) is
             // stretched to 1280x720 (16:9).
             BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, type);

                Graphics2D g2d = outputImage.createGraphics();
                g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
                g2d.dispose();



            // get a jpeg writer
            Iterator<ImageWriter> writers =  ImageIO.getImageWritersByFormatName("jpg");
            // This IllegalStateException is not an IOException, so the catch below does not handle
            // it and it propagates out of registration().
            if (!writers.hasNext())
                throw new IllegalStateException("No writers found");

            ImageWriter writer = writers.next();
            // create the output stream
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(os);
            writer.setOutput(ios);

            // set the compression quality
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode is required before setCompressionQuality is called; otherwise
            // ImageWriteParam throws IllegalStateException.
            param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT);

            param.setCompressionQuality(quality);

            // write the scaled image
            writer.write(null, new IIOImage( outputImage , null, null), param );

            byte[] bytes = os.toByteArray();
            // This byte count is what readPhoto checks to be above zero before it builds a holder.
            res.size = bytes.length;
            res.is = new ByteArrayInputStream(bytes );
            os.close();
            ios.close();
            writer.dispose();

        }
        catch (IOException e)
        {
             e.printStackTrace();
        }
        return res;
    }

    public void findContract() throws BGException, IOException
    {
        logger.info("findContract");
        // Passes the phone as typed, dashes included, whereas registration() strips them.
        int count = registrationService.findContract( phone );
        if(count == 0)
        {
            phoneN = "";
            step = 1;
            return;
        }

        // Example: 2 matching contracts give phoneN "2"; both branches set step to 1.
        phoneN = String.valueOf(count);
        step = 1;
    }

}
