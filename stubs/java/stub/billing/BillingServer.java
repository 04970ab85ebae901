// Stand-in for the billing server (can't be had here). It answers the beans' services from in-memory contracts
// loaded at start from billing.txt (stubs/resources); registrations change them for the life of the process.
package stub.billing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.ws.Holder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.almera.custom.badcom.registration.RegistrationBradcomService;
import ru.almera.custom.dialog.registration.RegistrationDialogService;
import ru.seltevo.almera.kernel.common.MyApplicationBean;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Result;

public class BillingServer
{
    static class Contract
    {
        int id;
        String title;
        byte face;
        String phone;
        int tariffId;
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static BillingServer instance;

    private final List<Contract> contracts = new ArrayList<>();
    private final List<IdTitle> tariffs = new ArrayList<>();
    private final Map<Integer, List<ContractParameterListItem>> lists = new HashMap<>();
    private final List<String[]> multiListItems = new ArrayList<>();
    private final List<Object> services = Arrays.asList( new Bradcom(), new Dialog(), new Parameters(), new Card(), new Request() );

    public static synchronized BillingServer get()
    {
        if( instance == null )
            instance = new BillingServer();
        return instance;
    }

    private BillingServer()
    {
        try( BufferedReader in = new BufferedReader( new InputStreamReader( getClass().getResourceAsStream( "/billing.txt" ), StandardCharsets.UTF_8 ) ) )
        {
            for( String line; (line = in.readLine()) != null; )
            {
                String[] f = line.split( ";" );
                switch( f[0] )
                {
                    case "contract":
                        Contract contract = new Contract();
                        contract.id = Integer.parseInt( f[1] );
                        contract.title = f[2];
                        contract.face = Byte.parseByte( f[3] );
                        contract.phone = f[4];
                        contract.tariffId = Integer.parseInt( f[5] );
                        contracts.add( contract );
                        break;
                    case "tariff":
                        tariffs.add( new IdTitle( Integer.parseInt( f[1] ), f[2] ) );
                        break;
                    case "list":
                        lists.computeIfAbsent( Integer.parseInt( f[1] ), key -> new ArrayList<>() )
                            .add( new ContractParameterListItem( Integer.parseInt( f[2] ), f[3] ) );
                        break;
                    case "multi":
                        multiListItems.add( f );
                        break;
                }
            }
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * The stand-in's service of the given type, as the host hands it to a bean's field.
     */
    public Object service( Class<?> type )
    {
        return services.stream().filter( type::isInstance ).findFirst().orElse( null );
    }

    private synchronized Contract contract( Predicate<Contract> test )
    {
        return contracts.stream().filter( test ).findFirst().orElse( null );
    }

    private static Result<String> text( String contractText )
    {
        Result<String> result = new Result<>();
        result.setAttribute( "contractText", contractText );
        return result;
    }

    /**
     * Stores the form's fields and the attached files (each read whole, named by its DataHandler) in the contract.
     */
    private static Result<String> register( Contract contract, Map<String, String> fields, List<Holder<DataHandler>> holders )
    {
        int count = 0;
        for( Holder<DataHandler> holder : holders )
        {
            if( holder != null && holder.value != null )
            {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try
                {
                    holder.value.writeTo( data );
                }
                catch( IOException e )
                {
                    throw new UncheckedIOException( e );
                }
                contract.files.put( holder.value.getName(), data.toByteArray() );
                count++;
            }
        }
        contract.fields.putAll( fields );
        Result<String> result = text( "Договор " + contract.title + " зарегистрирован на абонента "
            + fields.get( "lastName" ) + " " + fields.get( "name" ) + " " + fields.get( "middleName" )
            + ", прикреплено файлов: " + count );
        result.setAttribute( "cid", String.valueOf( contract.id ) );
        return result;
    }

    class Bradcom implements RegistrationBradcomService
    {
        @Override
        public Integer findContract( String contractTitle )
        {
            Contract contract = contract( c -> c.phone.equals( contractTitle ) );
            return contract == null ? 0 : contract.id;
        }

        @Override
        public Result<String> registrationContract( MapHolder<String, String> param, String fileName0, Holder<DataHandler> fileData0,
                                                    String fileName1, Holder<DataHandler> fileData1, String fileName2, Holder<DataHandler> fileData2,
                                                    String fileName3, Holder<DataHandler> fileData3, String fileName4, Holder<DataHandler> fileData4,
                                                    String fileName5, Holder<DataHandler> fileData5, String fileName6, Holder<DataHandler> fileData6,
                                                    String fileName7, Holder<DataHandler> fileData7, String fileName8, Holder<DataHandler> fileData8 )
        {
            Map<String, String> fields = param.getMap();
            if( Utils.isEmptyString( fields.get( "patternId" ) ) )
                return text( "Договор не создан: не указан шаблон договора (patternId)" );
            Contract contract = new Contract();
            synchronized( BillingServer.this )
            {
                contract.id = contracts.stream().mapToInt( c -> c.id ).max().orElse( 0 ) + 1;
                contract.title = "B-" + contract.id;
                contract.phone = Utils.maskNull( fields.get( "phone" ) );
                contracts.add( contract );
            }
            return register( contract, fields, Arrays.asList( fileData0, fileData1, fileData2, fileData3, fileData4,
                fileData5, fileData6, fileData7, fileData8 ) );
        }
    }

    class Dialog implements RegistrationDialogService
    {
        @Override
        public Result<IdTitle> findContract( String query )
        {
            Result<IdTitle> result = new Result<>();
            Contract contract = contract( c -> c.title.equals( query ) );
            if( contract == null )
            {
                result.setAttribute( "cid", -1 );
                result.setAttribute( "errorMsg", "Договор " + query + " не найден" );
                return result;
            }
            result.setAttribute( "cid", contract.id );
            result.setAttribute( "fc", contract.face );
            if( contract.face == 0 )
                result.getList().addAll( tariffs );
            else
                result.setAttribute( "tariffError", contract.tariffId == 0 );
            return result;
        }

        // the files are named by their DataHandlers
        @Override
        public Result<String> registrationContract( MapHolder<String, String> req, String photoDocument1FileName, Holder<DataHandler> photoDocument1Holder, Long photoDocument1Size, String photoDocument2FileName, Holder<DataHandler> photoDocument2Holder,
                                                    Long photoDocument2Size, String photoDocument3FileName, Holder<DataHandler> photoDocument3Holder, Long photoDocument3Size, String photoDocument4FileName,
                                                    Holder<DataHandler> photoDocument4Holder, Long photoDocument4Size, String photoDocument5FileName, Holder<DataHandler> photoDocument5Holder, Long photoDocument5Size, String photoDocument6FileName, Holder<DataHandler> photoDocument6Holder,
                                                    Long photoDocument6Size, String photoDocument7FileName, Holder<DataHandler> photoDocument7Holder, Long photoDocument7Size )
        {
            Map<String, String> fields = req.getMap();
            Contract contract = contract( c -> c.title.equals( fields.get( "contractTitle" ) ) );
            if( contract == null )
                return text( "Договор " + fields.get( "contractTitle" ) + " не найден, абонент не зарегистрирован" );
            contract.tariffId = Utils.parseInt( fields.get( "tariffId" ), contract.tariffId );
            return register( contract, fields, Arrays.asList( photoDocument1Holder, photoDocument2Holder, photoDocument3Holder,
                photoDocument4Holder, photoDocument5Holder, photoDocument6Holder, photoDocument7Holder ) );
        }
    }

    class Parameters implements ContractParameterService
    {
        @Override
        public List<ContractParameterListItem> contractParameterListItemList( int parameterTypeId )
        {
            return new ArrayList<>( lists.getOrDefault( parameterTypeId, Collections.emptyList() ) );
        }
    }

    class Card implements ContractCardService
    {
        /**
         * A one-page PDF; its standard font draws Latin letters and digits only.
         */
        @Override
        public void contractCardExport( int contractId, String template, Holder<DataHandler> result ) throws BGException
        {
            Contract contract = contract( c -> c.id == contractId );
            if( contract == null )
                throw new BGException( "Договор с id=" + contractId + " не найден" );
            try( PDDocument document = new PDDocument() )
            {
                PDPage page = new PDPage();
                document.addPage( page );
                try( PDPageContentStream content = new PDPageContentStream( document, page ) )
                {
                    content.beginText();
                    content.setFont( PDType1Font.HELVETICA, 14 );
                    content.newLineAtOffset( 50, 700 );
                    content.showText( "Contract card, template " + template );
                    content.newLineAtOffset( 0, -24 );
                    content.showText( "Contract id: " + contract.id + ", title: " + contract.title );
                    content.endText();
                }
                File file = File.createTempFile( "card", ".pdf" );
                file.deleteOnExit();
                document.save( file );
                result.value = new DataHandler( new FileDataSource( file ) );
            }
            catch( IOException e )
            {
                throw new BGException( "Не удалось сформировать карточку договора: " + e.getMessage() );
            }
        }
    }

    class Request implements MyApplicationBean.HttpRequest
    {
        /**
         * Only contract/GetMultiListParam: the parameter "pid" of the contract as one values element whose value
         * lists the selected item ids.
         */
        @Override
        public Document requestXml( String module, int moduleId, String action, int contractId, Object[] params ) throws BGException
        {
            if( !"contract".equals( module ) || !"GetMultiListParam".equals( action ) )
                throw new BGException( "Неизвестный запрос: " + module + "/" + action );
            String pid = null;
            for( int i = 0; i + 1 < params.length; i += 2 )
            {
                if( "pid".equals( params[i] ) )
                    pid = String.valueOf( params[i + 1] );
            }
            try
            {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element values = document.createElement( "values" );
                document.appendChild( document.createElement( "data" ) ).appendChild( values );
                StringJoiner selected = new StringJoiner( ";" );
                for( String[] f : multiListItems )
                {
                    if( f[1].equals( String.valueOf( contractId ) ) && f[2].equals( pid ) )
                    {
                        Element item = document.createElement( "item" );
                        item.setAttribute( "id", f[3] );
                        item.setAttribute( "title", f[4] );
                        values.appendChild( item );
                        if( "1".equals( f[5] ) )
                            selected.add( f[3] );
                    }
                }
                values.setAttribute( "value", selected.toString() );
                return document;
            }
            catch( ParserConfigurationException e )
            {
                throw new BGException( e.getMessage() );
            }
        }
    }
}
