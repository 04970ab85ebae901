// The example that plays the web-cabinet host (which can't be had here). Its argument is a bean's class name:
// it creates that bean through the host stand-in, then evaluates each line of standard input as an EL
// expression, as a JSF page's bindings do, and prints the line's value and the messages it added.
package stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELProcessor;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.faces.render.RenderKit;

import ru.seltevo.almera.kernel.common.AbstractBean;

public class Start
{
    public static void main( String[] args ) throws Exception
    {
        AbstractBean bean = AbstractBean.create( Class.forName( args[0] ).asSubclass( AbstractBean.class ) );
        List<String> messages = new ArrayList<>();
        FacesContext context = new FacesContextWrapper()
        {
            @Override
            public FacesContext getWrapped()
            {
                return null;
            }

            @Override
            public void addMessage( String clientId, FacesMessage message )
            {
                messages.add( clientId + ": " + message.getSummary() );
            }

            @Override
            public RenderKit getRenderKit()
            {
                return null;
            }
        };
        UIInput input = new UIInput();
        input.setId( "input" );
        input.setRendererType( null );

        ELProcessor el = new ELProcessor();
        el.defineBean( "bean", bean );
        el.defineBean( "context", context );
        el.defineBean( "input", input );
        el.defineFunction( "", "part", Start.class.getMethod( "part", String.class ) );

        BufferedReader in = new BufferedReader( new InputStreamReader( System.in, StandardCharsets.UTF_8 ) );
        for( String line; (line = in.readLine()) != null; )
        {
            if( line.trim().isEmpty() || line.startsWith( "#" ) )
                continue;
            int seen = messages.size();
            input.setValid( true );
            try
            {
                System.out.println( line + "  =>  " + el.eval( line ) );
            }
            catch( Exception e )
            {
                Throwable cause = e;
                while( cause.getCause() != null )
                    cause = cause.getCause();
                System.out.println( line + "  !!  " + cause.getClass().getSimpleName() + ": " + cause.getMessage() );
            }
            for( String message : messages.subList( seen, messages.size() ) )
                System.out.println( "    message " + message );
            if( !input.isValid() )
                System.out.println( "    input marked invalid" );
        }
    }

    /**
     * An upload over the file at the path, for a photo property: part('photo.png').
     */
    public static FilePart part( String path )
    {
        return new FilePart( path );
    }
}
