// Stand-in for an upload that the web-cabinet host hands to a bean: a javax.servlet.http.Part over a file.
package stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.Part;

public class FilePart implements Part
{
    private final File file;

    public FilePart( String path )
    {
        file = new File( path );
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream( file );
    }

    @Override
    public String getContentType()
    {
        // A fixed type, unlike Part, which gives the upload's own Content-Type.
        return "application/octet-stream";
    }

    @Override
    public String getName()
    {
        return "file";
    }

    @Override
    public String getSubmittedFileName()
    {
        return file.getName();
    }

    @Override
    public long getSize()
    {
        return file.length();
    }

    @Override
    public void write( String fileName )
    {
        // Throws here; Part writes the upload to disk.
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete()
    {
    }

    @Override
    public String getHeader( String name )
    {
        return null;
    }

    @Override
    public Collection<String> getHeaders( String name )
    {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getHeaderNames()
    {
        return Collections.emptyList();
    }
}
