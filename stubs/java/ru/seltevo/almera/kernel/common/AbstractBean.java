// Stand-in for the web-cabinet host (can't be had here): the base of its form beans. create() does what the
// host's container does with a bean: fills its @BGInject and @Inject fields from the billing-server stand-in
// (stub.billing.BillingServer), then calls init() once.
package ru.seltevo.almera.kernel.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.activation.DataHandler;
import javax.inject.Inject;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.seltevo.almera.kernel.common.inject.BGInject;
import ru.seltevo.almera.kernel.common.inject.BGInjection;
import ru.seltevo.bgbilling.common.BGException;
import stub.billing.BillingServer;

public abstract class AbstractBean
{
    private static final Logger logger = LoggerFactory.getLogger( AbstractBean.class );

    public static <T extends AbstractBean> T create( Class<T> type ) throws Exception
    {
        T bean = type.newInstance();
        for( Field field : type.getDeclaredFields() )
        {
            if( (field.isAnnotationPresent( BGInject.class ) && type.isAnnotationPresent( BGInjection.class ))
                || field.isAnnotationPresent( Inject.class ) )
            {
                field.setAccessible( true );
                field.set( bean, BillingServer.get().service( field.getType() ) );
            }
        }
        bean.init();
        return bean;
    }

    protected abstract void init() throws BGException;

    /**
     * The contract logged in to the cabinet: the system property almera.contractId, 1 by default.
     */
    public int getContractId()
    {
        return Integer.getInteger( "almera.contractId", 1 );
    }

    public String getSubmittedFileName( Part part )
    {
        return part.getSubmittedFileName();
    }

    /**
     * Hands the file to the browser: here it is stored under its name in the folder that the system
     * property almera.downloadDir names, target by default.
     */
    public void writeToOutput( DataHandler data, String fileName, boolean inline ) throws BGException
    {
        File file = new File( System.getProperty( "almera.downloadDir", "target" ), fileName );
        file.getAbsoluteFile().getParentFile().mkdirs();
        try( OutputStream out = new FileOutputStream( file ) )
        {
            data.writeTo( out );
        }
        catch( IOException e )
        {
            throw new BGException( "Не удалось сохранить файл " + file + ": " + e.getMessage() );
        }
        logger.info( "Файл сохранён: " + file.getAbsolutePath() );
    }
}
