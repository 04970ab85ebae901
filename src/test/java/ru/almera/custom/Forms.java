package ru.almera.custom;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atMost;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.imageio.ImageIO;
import javax.xml.ws.Holder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.mockito.ArgumentCaptor;

import ru.seltevo.common.model.Result;
import stub.FilePart;

/**
 * What the tests of the three forms share: uploads, a page for the validators, a service that
 * records the registration call, and the exported card read back.
 */
public final class Forms
{
    public static final FilePart PHOTO = new FilePart( "stubs/photo.png" );
    public static final FilePart NOT_IMAGE = new FilePart( "pom.xml" );
    /** PNGs that read back as an image of custom type (grey with alpha) and as one with alpha (RGBA). */
    public static final FilePart GREY_ALPHA = png( "grey-alpha", new ComponentColorModel(
        ColorSpace.getInstance( ColorSpace.CS_GRAY ), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE ) );
    public static final FilePart ALPHA = png( "alpha", ColorModel.getRGBdefault() );

    private static FilePart png( String name, ColorModel model )
    {
        File file = new File( "target", name + ".png" );
        try
        {
            ImageIO.write( new BufferedImage( model, model.createCompatibleWritableRaster( 40, 30 ), false, null ), "png", file );
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
        return new FilePart( file.getPath() );
    }

    public interface Validator
    {
        void validate( FacesContext context, UIComponent component, Object value );
    }

    public interface Action
    {
        void run() throws Exception;
    }

    /**
     * The message the validator put on the page, or null; a message must come with the input marked invalid.
     */
    public static String validate( Validator validator, Object value )
    {
        FacesContext context = mock( FacesContext.class );
        UIInput input = mock( UIInput.class );
        validator.validate( context, input, value );
        ArgumentCaptor<FacesMessage> message = ArgumentCaptor.forClass( FacesMessage.class );
        verify( context, atMost( 1 ) ).addMessage( any(), message.capture() );
        if( message.getAllValues().isEmpty() )
        {
            verify( input, never() ).setValid( false );
            return null;
        }
        verify( input ).setValid( false );
        return message.getValue().getSummary();
    }

    /**
     * Puts in the bean's registrationService a service that answers with no cid and keeps the arguments it gets.
     */
    public static List<Object> serviceWithoutCid( Object bean, Class<?> serviceType ) throws Exception
    {
        List<Object> arguments = new ArrayList<>();
        Field field = bean.getClass().getDeclaredField( "registrationService" );
        field.setAccessible( true );
        field.set( bean, mock( serviceType, call -> {
            arguments.addAll( Arrays.asList( call.getArguments() ) );
            return new Result<String>();
        } ) );
        return arguments;
    }

    @SuppressWarnings( "unchecked" )
    public static Dimension imageSize( Object holder ) throws Exception
    {
        BufferedImage image = ImageIO.read( ((Holder<DataHandler>)holder).value.getInputStream() );
        return new Dimension( image.getWidth(), image.getHeight() );
    }

    /**
     * The text of the card that the export writes to target/card_contract.pdf.
     */
    public static String card( Action export ) throws Exception
    {
        File file = new File( "target/card_contract.pdf" );
        file.delete();
        export.run();
        try( PDDocument document = PDDocument.load( file ) )
        {
            return new PDFTextStripper().getText( document );
        }
    }
}
